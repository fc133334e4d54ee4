/*
 * Hosts the settings_sleeptimer layout. The base context is wrapped by AppHelper for language and
 * then default font scale before attachment, with any exception swallowed. The ThemeHelper theme
 * is applied before inflation.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.epg.AppHelper;

import filter.ThemeHelper;

import de.zenrotec.dreamepg.tv.player.R;

public class SettingsSleeptimerActivity extends Activity {
    @Override
    public final void attachBaseContext(Context base) {
        try {
            base = AppHelper.updateLanguage(base);
            base = AppHelper.applyDefaultFontScale(base);
            super.attachBaseContext(base);
        } catch (final Exception e) {
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.getInstance().applyTheme(this);
        setContentView(R.layout.settings_sleeptimer_fragment);
    }
}

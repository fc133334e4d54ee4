/*
 * Hosts the settings screen: the base context gets the app's language and default font scale
 * before it is attached, and the theme is applied before the layout is inflated.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.epg.AppHelper;

import filter.ThemeHelper;

import de.zenrotec.dreamepg.tv.player.R;

public class SettingsViewActivity extends Activity {

    @Override
    public final void attachBaseContext(Context context) {
        try {
            super.attachBaseContext(AppHelper.applyDefaultFontScale(AppHelper.updateLanguage(context)));
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView, or the inflated views keep the previous
        // theme.
        ThemeHelper.getInstance();
        ThemeHelper.applyTheme(this);
        setContentView(R.layout.settings_view_fragment);
    }
}

/*
 * Hosts settings_timeline_fragment with the shared language, font-scale and theme setup. It clears
 * the static TVVideoActivity.isPinVerified flag whenever the activity pauses.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.epg.AppHelper;

import filter.ThemeHelper;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

public class SettingsTimelineActivity extends Activity {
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
        setContentView(R.layout.settings_timeline_fragment);
    }

    @Override
    public final void onPause() {
        // Runs on every pause, not only when the activity finishes, so the flag is also cleared
        // when another screen comes in front.
        TVVideoActivity.isPinVerified = false;
        super.onPause();
    }
}

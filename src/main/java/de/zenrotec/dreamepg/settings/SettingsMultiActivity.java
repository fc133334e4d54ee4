/*
 * Hosts one of four settings layouts, chosen by the "multi" string extra of the launching intent:
 * bouquet, livechannels, multi_select, or the default multi layout for any other value or no
 * extra. The base context gets the same language and font-scale wrapping as the other settings
 * activities. The theme is applied before inflating. Destroying the activity clears the static
 * TVVideoActivity.isPinVerified flag.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.epg.AppHelper;

import filter.ThemeHelper;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

public class SettingsMultiActivity extends Activity {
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
        boolean bouquet = false;
        boolean livechannels = false;
        boolean multiSelect = false;

        // The extra is tested in order, so at most one flag becomes true. A null intent or a
        // missing extra leaves all three false.
        if (getIntent() != null && "bouquet".equals(getIntent().getStringExtra("multi")))
            bouquet = true;
        else if (getIntent() != null && "livechannels".equals(getIntent().getStringExtra("multi")))
            livechannels = true;
        else if (getIntent() != null && "multi_select".equals(getIntent().getStringExtra("multi")))
            multiSelect = true;

        // When no flag is set, settings_multi_fragment is used.
        if (bouquet)
            setContentView(R.layout.settings_boquet_fragment);
        else if (livechannels)
            setContentView(R.layout.settings_livechannels_fragment);
        else if (multiSelect)
            setContentView(R.layout.settings_multi_select_fragment);
        else
            setContentView(R.layout.settings_multi_fragment);
    }

    @Override
    public final void onDestroy() {
        // Cleared on every destroy, before super.onDestroy runs.
        TVVideoActivity.isPinVerified = false;
        super.onDestroy();
    }
}

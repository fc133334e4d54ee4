/*
 * Hosts the settings_more layout in an activity whose base context is wrapped by AppHelper for
 * language and then default font scale before attachment, and which applies the ThemeHelper theme
 * before inflating. When a storage permission request for export or import comes back granted, it
 * posts a named event through AppHelper.runAsync. SettingsMoreFragment reacts to those event names
 * in its propertyChange. Denials and other request codes post nothing.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.epg.AppHelper;

import filter.ThemeHelper;

import de.zenrotec.dreamepg.tv.player.R;

public class SettingsMoreActivity extends Activity {
    @Override
    public final void attachBaseContext(Context base) {
        // The language wrapper is applied first and the font-scale wrapper wraps its result. If
        // either throws, the exception is swallowed and super.attachBaseContext is not reached.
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

        // Called before setContentView so the layout is inflated with the theme already in place.
        ThemeHelper.getInstance().applyTheme(this);
        setContentView(R.layout.settings_more_fragment);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 670: storage permission for export, 680: storage permission for import
        if (requestCode == 670 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // An event is posted only when grantResults is non-empty and its first entry is
            // granted. An empty array, as Android returns for a cancelled request, falls through
            // to nothing.
            AppHelper.getInstanceFor(this).runAsync(Boolean.TRUE, "PERMISSION_WRITE_RESULT_EXPORT");
        } else if (requestCode == 680 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppHelper.getInstanceFor(this).runAsync(Boolean.TRUE, "PERMISSION_WRITE_RESULT_IMPORT");
        }
    }
}

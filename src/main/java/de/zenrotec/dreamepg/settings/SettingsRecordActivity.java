/*
 * Hosts the settings_record layout with the shared language, font-scale and theme setup. It turns
 * the result of the permission request with code 0 into a PERMISSION_WRITE_RESULT event through
 * AppHelper.runAsync, carrying TRUE on grant and FALSE otherwise. SettingsRecordFragment declares
 * the same code as REQUEST_CODE and listens for that event.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.epg.AppHelper;

import filter.ThemeHelper;

import de.zenrotec.dreamepg.tv.player.R;

public class SettingsRecordActivity extends Activity {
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
        setContentView(R.layout.settings_record_fragment);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are ignored. An empty grantResults, as after a cancelled request, is
        // reported as FALSE rather than dropped.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppHelper.getInstanceFor(this).runAsync(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
            } else {
                AppHelper.getInstanceFor(this).runAsync(Boolean.FALSE, "PERMISSION_WRITE_RESULT");
            }
        }
    }
}

package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import de.zenrotec.dreamepg.tv.player.R;

import filter.ThemeHelper;
import app.epg.AppHelper;

public class SettingsTimeshiftActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.getInstance().applyTheme(this);
        setContentView(R.layout.settings_timeshift_fragment);
    }

    /**
     * Request code 0 matches SettingsTimeshiftFragment.PERMISSION_REQUEST_CODE. The result is
     * passed on as an AppHelper event, which the fragment picks up in propertyChange.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // async. for write external storage permission
        if (requestCode == 0) {
            // An empty grantResults array, as from a cancelled request, counts as denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppHelper.getInstanceFor(this).runAsync(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
            } else {
                AppHelper.getInstanceFor(this).runAsync(Boolean.FALSE, "PERMISSION_WRITE_RESULT");
            }
        }
    }
}

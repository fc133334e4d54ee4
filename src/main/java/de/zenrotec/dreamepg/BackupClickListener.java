/*
 * Starts the system document picker so the user can choose a backup file. The result comes back to
 * the admin fragment's onActivityResult with request code 2. The suggested title depends on
 * AppHelper.isLegacyPlayer. On API 26 and later the picker is also asked to open in the public
 * Downloads directory.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;

import app.epg.AppHelper;

public final class BackupClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public BackupClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.AdminPreferenceFragment fragment = this.fragment;
        AppHelper.getInstanceFor(fragment.getActivity());
        String backup = AppHelper.isLegacyPlayer ? "dreamPlayerBackup.bkp" : "dreamEPGBackup.bkp";
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, backup);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // The initial location is passed as a plain path string built from the Downloads
            // directory.
            intent.putExtra("android.provider.extra.INITIAL_URI", "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        }
        fragment.startActivityForResult(intent, 2);
        return false;
    }
}

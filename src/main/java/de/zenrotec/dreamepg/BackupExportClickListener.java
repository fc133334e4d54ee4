/*
 * Opens the system create-document picker for a backup file when the export preference is clicked.
 * The suggested file name depends on the app mode, and the hosting fragment gets the chosen
 * location as an activity result.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.provider.DocumentsContract;

import app.epg.AppHelper;

public final class BackupExportClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public BackupExportClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        String filename = "dreamEPGBackup.bkp";

        // Advanced mode is checked before the legacy player. If neither applies, the default name
        // stays.
        if (AppHelper.getInstanceFor(fragment.getActivity()).isAdvancedMode())
            filename = "dreamPlayerIPTV.bkp";
        else if (AppHelper.getInstanceFor(fragment.getActivity()).isLegacyPlayer)
            filename = "dreamPlayerBackup.bkp";


        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/x-backup");

        // Optionally, specify a URI for the file that should appear in the
        // system file picker when it loads.
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        // The initial picker location is supplied only on Android 8 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));

        // The fragment receives the picker result under request code 1.
        fragment.startActivityForResult(intent, 1);

        return false;
    }
}

/*
 * Opens DataUpdateDialog for a full update when the data update preference is clicked. Returning
 * false leaves the click unconsumed.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.DataUpdateDialog;

public final class DataUpdateClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.DataUpdatePreferenceFragment fragment;


    public DataUpdateClickListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FragmentManager fm = fragment.getFragmentManager();
        DataUpdateDialog dataUpdateDialog = new DataUpdateDialog();
        // Both fields are assigned before show, so they are already in place when the dialog is
        // displayed.
        dataUpdateDialog.activity = fragment.getActivity();
        dataUpdateDialog.fullUpdate = true;
        dataUpdateDialog.show(fm, "fragment_dataupdate_dialog");
        return false;
    }
}

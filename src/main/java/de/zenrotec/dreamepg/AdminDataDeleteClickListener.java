/*
 * Opens the data-deletion dialog from an admin preference click: a new DataDeleteDialog is given
 * the fragment's activity and is shown through the fragment's FragmentManager under the tag
 * fragment_datadelete_dialog.
 */
package de.zenrotec.dreamepg;

import android.app.FragmentManager;
import android.preference.Preference;

import app.dialogs.DataDeleteDialog;

public final class AdminDataDeleteClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminDataDeleteClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.AdminPreferenceFragment fragment = this.fragment;
        FragmentManager fm = fragment.getFragmentManager();
        DataDeleteDialog editDialog = new DataDeleteDialog();
        editDialog.activity = fragment.getActivity();
        editDialog.show(fm, "fragment_datadelete_dialog");
        // Returning false leaves the click unconsumed, so the preference's default click handling
        // can still run.
        return false;
    }
}

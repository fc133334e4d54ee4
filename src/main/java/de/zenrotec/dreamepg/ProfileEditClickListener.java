/*
 * Lists every profile name in a dialog for editing, and a tap goes to ProfileEditSelectListener,
 * which opens the wizard for that profile. Unlike the delete list, no entry is removed, so the
 * tapped index matches the profile position directly.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;

public final class ProfileEditClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ProfilePreferenceFragment fragment;

    public ProfileEditClickListener(SettingsActivity.ProfilePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.ProfilePreferenceFragment fragment = this.fragment;

        ProfilePreferences preferences = ProfilePreferences.initInstance(fragment.getActivity());
        ArrayList<String> profileNames = preferences.getProfileNames();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
        alertDialog.setTitle(R.string.choose_profile_edit);
        // Any exception while building or showing the dialog is ignored, and the click still
        // counts as handled.
        try {
            alertDialog.setItems(profileNames.toArray(new CharSequence[0]), new ProfileEditSelectListener(this));

            // The cancel-labelled positive button has no listener and only closes the dialog.
            alertDialog.setPositiveButton(R.string.cancel, null);

            alertDialog.create().show();
        } catch (Exception ignore) {
        }
        return true;
    }
}

/*
 * Starts creation of a new profile from the profile settings. Old receivers get a premium-only
 * dialog instead. Otherwise all queued tasks are cancelled and the wizard opens in profile mode
 * with "new" set, and it receives the current number of profiles as its profile id.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;

public final class ProfileAddClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ProfilePreferenceFragment fragment;

    public ProfileAddClickListener(SettingsActivity.ProfilePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.ProfilePreferenceFragment fragment = this.fragment;

        if (AppHelper.getInstanceFor(fragment.getActivity()).isOldReceiver()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            alertDialog.setTitle(R.string.only_premium_title);
            alertDialog.setMessage(R.string.only_premium_msg);

            alertDialog.setPositiveButton(R.string.close, null);
            final Dialog dialog = alertDialog.create();
            try {
                // Errors from showing the dialog are swallowed, and the click still returns true.
                dialog.show();
            } catch (Exception ignore) {
            }
        } else {
            // ProfileEditSelectListener and DeleteEpgConfirmListener take this same step before a
            // profile is changed.
            TaskManager.getInstanceForActivity(fragment.getActivity()).cancelAll();

            Intent profileIntent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
            profileIntent.putExtra("Settings", true);
            profileIntent.putExtra("profilemode", true);
            profileIntent.putExtra("new", true);

            ProfilePreferences preferences = ProfilePreferences.initInstance(fragment.getActivity());
            ArrayList<String> profileNames = preferences.getProfileNames();

            // The id is the count of names: with profiles "A" and "B" stored, the new profile is
            // opened with id 2.
            profileIntent.putExtra("profileid", profileNames.size());
            fragment.startActivity(profileIntent);
        }
        return true;
    }
}

/*
 * Shows the list of profiles that can be deleted. With a single profile it shows a cannot-delete
 * dialog. Otherwise it drops the first name from the list and hands taps to
 * ProfileDeleteSelectListener, which leads on to a confirmation dialog. The first profile
 * therefore never appears as a choice.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;

public final class ProfileDeleteClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ProfilePreferenceFragment fragment;

    public ProfileDeleteClickListener(SettingsActivity.ProfilePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.ProfilePreferenceFragment fragment = this.fragment;

        ProfilePreferences preferences = ProfilePreferences.initInstance(fragment.getActivity());
        ArrayList<String> profileNames = preferences.getProfileNames();
        // Exactly one stored profile blocks deletion, since it would leave none.
        if (profileNames.size() == 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                fragment.getActivity(),
                AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2()
            );
            alertDialog.setTitle(R.string.cannot_delete_profile);
            alertDialog.setMessage(R.string.cannot_delete_profile_msg);
            alertDialog.setPositiveButton(R.string.close, null);
            final Dialog dialog = alertDialog.create();
            try {
                dialog.show();
            } catch (Exception ignore) {
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            alertDialog.setTitle(R.string.choose_delete_profile);
            // Removing index 0 shifts every position by one, and ProfileDeleteSelectListener adds
            // 1 back. With [A, B, C] the list shows [B, C]; tapping C gives which 1, which is read
            // as position 2.
            profileNames.remove(0);
            alertDialog.setItems(profileNames.toArray(new CharSequence[0]), new ProfileDeleteSelectListener(this));
            // The positive button carries the cancel label and has no listener, so it only closes
            // the dialog.
            alertDialog.setPositiveButton(R.string.cancel, null);
            final Dialog dialog = alertDialog.create();
            dialog.show();
        }
        return true;
    }
}

/*
 * Opens stream settings for a profile from the decoder settings. With one profile the wizard opens
 * for it at once. With more profiles, a list of names is shown and CancelListener, given this
 * listener, receives the tap. openProfileEditor builds the wizard intent in profile mode, with
 * "StreamMode" set, for an existing profile.
 */
package de.zenrotec.dreamepg;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;

public final class StreamProfileClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.DecoderPreferenceFragment fragment;

    public StreamProfileClickListener(SettingsActivity.DecoderPreferenceFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * profileNumber is a list position that getProfileIdAt turns into an id; the single-profile
     * path passes 0.
     */
    public final void openProfileEditor(final int profileNumber) {
        final SettingsActivity.DecoderPreferenceFragment fragment = this.fragment;
        Intent profileIntent = new Intent(
            fragment.getActivity(),
            GuidedStepWizardActivity.class
        );
        profileIntent.putExtra("Settings", true);
        profileIntent.putExtra("new", false);
        profileIntent.putExtra("profilemode", true);
        // StreamMode is the only extra that differs from the otherwise matching intent built by
        // ProfileEditSelectListener.
        profileIntent.putExtra("StreamMode", true);

        final ProfilePreferences preferences = ProfilePreferences.initInstance(fragment.getActivity());
        profileIntent.putExtra("profileid", preferences.getProfileIdAt(profileNumber));
        fragment.startActivity(profileIntent);
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.DecoderPreferenceFragment fragment = this.fragment;
        ArrayList<String> profileNames = ProfilePreferences.initInstance(fragment.getActivity()).getProfileNames();

        // This uses the framework AlertDialog with getAlertDialogTheme, not the appcompat builder
        // with Theme2 used by the profile listeners.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
            fragment.getActivity(),
            AppHelper
                .getInstanceFor(fragment.getActivity())
                .getAlertDialogTheme()
        );
        alertDialog.setTitle(R.string.choose_profile_edit);
        // With exactly one profile there is nothing to choose, so the editor opens at once and no
        // dialog is shown.
        if (profileNames.size() == 1) {
            openProfileEditor(0);
        } else {
            alertDialog.setItems(profileNames.toArray(new CharSequence[0]), new CancelListener(this));
            alertDialog.setPositiveButton(R.string.cancel, null);
            alertDialog.create().show();
        }
        return true;
    }
}

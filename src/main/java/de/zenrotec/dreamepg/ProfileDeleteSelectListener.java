/*
 * Turns a tap in the delete list into a confirmation dialog. It maps the tapped index back to a
 * profile id, looks up that profile's name and whether it is active, and hands all three to
 * DeleteEpgConfirmListener, which runs only if OK is pressed.
 */
package de.zenrotec.dreamepg;

import app.task.CancelClickListener;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.text.MessageFormat;

public final class ProfileDeleteSelectListener implements DialogInterface.OnClickListener {
    public final ProfileDeleteClickListener owner;

    public ProfileDeleteSelectListener(ProfileDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfileDeleteClickListener owner = this.owner;

        ProfilePreferences preferences = ProfilePreferences.initInstance(owner.fragment.getActivity());
        // which + 1 undoes the removal of the first name in ProfileDeleteClickListener; without
        // it, the profile listed above the tapped one would be picked.
        int profileId = preferences.getProfileIdAt(which + 1);

        SettingsActivity.ProfilePreferenceFragment fragment = owner.fragment;
        String profileName = ProfilePreferences
                                 .initInstance(fragment.getActivity())
                                 .getProfileNameById(profileId);
        // isCurrent is fixed here, before the dialog opens, and it later decides whether the first
        // profile is activated.
        boolean isCurrent = ProfilePreferences.initInstance(fragment.getActivity()).activeProfile == profileId;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
            fragment.getActivity(),
            AppHelper
                .getInstanceFor(fragment.getActivity())
                .getAlertDialogTheme2()
        );

        alertDialog.setTitle(R.string.delete_profile);
        String confirmDeleteQuestion = fragment.getString(R.string.delete_profile_question);
        // MessageFormat inserts profileName into the localized question text.
        alertDialog.setMessage(MessageFormat.format(confirmDeleteQuestion, profileName));

        alertDialog.setPositiveButton(
            R.string.ok,
            new DeleteEpgConfirmListener(this, profileId, profileName, isCurrent)
        );
        // Cancel is handled by CancelClickListener.
        alertDialog.setNegativeButton(R.string.cancel, new CancelClickListener());

        final Dialog deleteDialog = alertDialog.create();

        // If show throws, the exception is ignored and nothing is deleted.
        try {
            deleteDialog.show();
        } catch (Exception ignore) {
        }
    }
}

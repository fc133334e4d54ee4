/*
 * Confirms deletion of a profile picked in the delete list. It removes the profile's preferences,
 * cancels queued tasks, deletes that profile's rows from three database tables in one transaction,
 * shows a toast, and switches to the first profile if the deleted one was active. The id, name and
 * active flag are fixed when ProfileDeleteSelectListener builds the confirmation dialog.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.widget.Toast;

import app.epg.AppHelper;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

import database.EpgDatabase;

import de.zenrotec.dreamepg.tv.player.R;

public final class DeleteEpgConfirmListener implements DialogInterface.OnClickListener {
    public final ProfileDeleteSelectListener owner;
    public final int profileId;
    public final String profileName;
    public final boolean isCurrent;

    public DeleteEpgConfirmListener(ProfileDeleteSelectListener owner, int profileId, String profileName, boolean isCurrent) {
        this.owner = owner;
        this.profileId = profileId;
        this.profileName = profileName;
        this.isCurrent = isCurrent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfileDeleteSelectListener owner = this.owner;
        // owner.owner walks from the selection listener back to ProfileDeleteClickListener, which
        // holds the fragment.
        ProfilePreferences.initInstance(owner.owner.fragment.getActivity()).deleteProfile(profileId);

        ProfileDeleteClickListener parent = owner.owner;
        TaskManager.getInstanceForActivity(parent.fragment.getActivity()).cancelAll();

        // Remove all EPG data stored for the deleted profile
        EpgDatabase database = AppHelper.getInstanceFor(parent.fragment.getActivity()).database;
        AppHelper.log("Database delete EPG data for profile " + profileId, false, false, false);
        // The three deletes share one transaction, so they are committed together only after
        // setTransactionSuccessful and endTransaction.
        database.db.beginTransactionNonExclusive();
        database.db.delete("events", EpgDatabase.buildProfileSelection(profileId, false, false), null);
        // The movies table gets a different third argument to buildProfileSelection than events
        // and timer.
        database.db.delete("movies", EpgDatabase.buildProfileSelection(profileId, false, true), null);
        database.db.delete("timer", EpgDatabase.buildProfileSelection(profileId, false, false), null);
        database.db.setTransactionSuccessful();
        database.db.endTransaction();
        AppHelper.log("Database delete EPG data finished for profile " + profileId, false, false, false);

        String toastText = parent.fragment.getString(R.string.deleted_profile) + " " + profileName;
        Toast toast = Toast.makeText(parent.fragment.getActivity(), toastText, Toast.LENGTH_LONG);
        // A failure to show the toast is ignored so that the profile switch below still runs.
        try {
            toast.show();
        } catch (Exception ignore) {
        }

        // This runs after the rows are gone, so the first remaining profile becomes active in
        // place of the deleted one.
        if (isCurrent) {
            ProfilePreferences.initInstance(parent.fragment.getActivity()).activateFirstProfile();
        }
    }
}

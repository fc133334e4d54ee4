/*
 * After a tap in the edit list, cancels all queued tasks and then opens the guided wizard in
 * profile mode for an existing profile.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.content.Intent;

import app.task.TaskManager;
import app.ui.ProfilePreferences;

public final class ProfileEditSelectListener implements DialogInterface.OnClickListener {
    public final ProfileEditClickListener owner;

    public ProfileEditSelectListener(ProfileEditClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfileEditClickListener owner = this.owner;

        TaskManager.getInstanceForActivity(owner.fragment.getActivity()).cancelAll();

        Intent profileIntent = new Intent(owner.fragment.getActivity(), GuidedStepWizardActivity.class);
        profileIntent.putExtra("Settings", true);
        // "new" is false here, where ProfileAddClickListener sets it to true.
        profileIntent.putExtra("new", false);
        profileIntent.putExtra("profilemode", true);

        // which is used unchanged because the edit list holds every profile; tapping the first
        // entry passes getProfileIdAt(0).
        profileIntent.putExtra("profileid", ProfilePreferences.initInstance(owner.fragment.getActivity()).getProfileIdAt(which));
        owner.fragment.startActivity(profileIntent);
    }
}

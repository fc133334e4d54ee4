/*
 * List-click handler for the profile dialogs on the main TV fragment. In mode 0 the clicked
 * position picks a profile to edit, and the guided-step wizard is started in profile edit mode
 * with that profile's id. In every other mode the clicked position picks a profile to delete, and
 * a yes/no message dialog is shown whose ProfileDeleteCallback performs the deletion.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.callbacks.MessageDialogFragment;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.text.MessageFormat;

public final class ProfileDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    public final MainFragmentTV fragment;
    public final int listenerMode;

    public ProfileDialogListener(MainFragmentTV mainfragmenttv, int i)
    {
        listenerMode = i;
        fragment = mainfragmenttv;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        switch (listenerMode)
        {
        case 0: // '\0'
            // The "guidedstep_workaround" flag is stored before the wizard is started, so it is
            // already set when the wizard opens.
            ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
            Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
            intent.putExtra("profilemode", true);
            intent.putExtra("edit", true);
            intent.putExtra("profileid", ProfilePreferences.initInstance(fragment.getActivity()).getProfileIdAt(i));
            fragment.startActivity(intent);
            return;

        default:
            break;
        }
        // Delete mode shifts the clicked position by one. For example, item 0 maps to stored
        // profile position 1, so position 0 can never be picked here, unlike in edit mode.
        int profileId = ProfilePreferences.initInstance(fragment.getActivity()).getProfileIdAt(i + 1);
        String profileName = ProfilePreferences.initInstance(fragment.getActivity()).getProfileNameById(profileId);
        boolean isActive;
        // Whether this profile is the active one is captured now and handed to the callback.
        if (ProfilePreferences.initInstance(fragment.getActivity()).activeProfile == profileId)
        {
            isActive = true;
        } else
        {
            isActive = false;
        }
        MessageDialogFragment.showWithStrings(fragment.getActivity(), fragment.getResources().getString(R.string.delete_profile), MessageFormat.format(fragment.getString(R.string.delete_profile_question), new Object[] {
            profileName
        }), fragment.getResources().getString(R.string.yes), null, fragment.getResources().getString(R.string.no), new ProfileDeleteCallback(this, profileId, profileName, isActive));
    }
}

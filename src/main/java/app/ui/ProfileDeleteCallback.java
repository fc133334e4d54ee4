/*
 * Dialog callback that carries out a profile deletion once the confirmation dialog reports that it
 * has closed; the other callbacks do nothing. It deletes the profile by id, shows a toast naming
 * it, activates the first profile if the deleted one had been active, and then sends
 * "LOCATIONS_DATA_CHANGED" through AppHelper.runAsync.
 */
package app.ui;

import android.app.Dialog;

import app.dialog.callbacks.DialogListener;
import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

public final class ProfileDeleteCallback
    implements DialogListener
{

    public final ProfileDialogListener parent;
    public final int profileId;
    public final String profileName;
    /**
     * Records whether the profile was active when the dialog was opened; the value is not read
     * again at deletion time.
     */
    public final boolean wasActive;

    public ProfileDeleteCallback(ProfileDialogListener profiledialoglistener, int i, String s, boolean flag)
    {
        parent = profiledialoglistener;
        profileId = i;
        profileName = s;
        wasActive = flag;
    }

    @Override
    public final void onDialogAction(Dialog dialog)
    {
    }

    @Override
    public final void onDialogClosed(Dialog dialog)
    {
        ProfileDialogListener profiledialoglistener = parent;
        ProfilePreferences.initInstance(profiledialoglistener.fragment.getActivity()).deleteProfile(profileId);
        AppHelper.getInstanceFor(profiledialoglistener.fragment.getActivity()).showStyledToast(profiledialoglistener.fragment.getActivity(), 1, R.color.tv_brand_blue_darker, (new StringBuilder()).append(profiledialoglistener.fragment.getString(R.string.deleted_profile)).append(" ").append(profileName).toString());
        if (wasActive)
        {
            // This runs after the deletion, so the first profile is chosen once the deleted one
            // has been removed.
            ProfilePreferences.initInstance(profiledialoglistener.fragment.getActivity()).activateFirstProfile();
        }
        AppHelper.getInstanceFor(profiledialoglistener.fragment.getActivity()).runAsync(null, "LOCATIONS_DATA_CHANGED");
    }

    @Override
    public final void onDialogDismissed()
    {
    }

    @Override
    public final void onDialogShown(Dialog dialog)
    {
    }
}

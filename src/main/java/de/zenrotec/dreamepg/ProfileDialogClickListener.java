package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.content.Intent;

import app.ui.ProfileActivity;

/**
 * Dialog button handler. It opens ProfileActivity in settings mode from the fragment held by
 * SetupWarningClickListener.
 */
public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final SetupWarningClickListener profileFragment;

    public ProfileDialogClickListener(SetupWarningClickListener profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(profileFragment.fragment.getActivity(), ProfileActivity.class);
        intent.putExtra("Settings", true);
        profileFragment.fragment.startActivity(intent);
    }
}

package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.content.Intent;


/**
 * Dialog button handler. It opens the setup wizard (GuidedStepWizardActivity) from the fragment
 * held by SetupWarningClickListener.
 */
public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final SetupWarningClickListener profileFragment;

    public ProfileDialogClickListener(SetupWarningClickListener profileFragment) {
        this.profileFragment = profileFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(profileFragment.fragment.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("Settings", true);
        profileFragment.fragment.startActivity(intent);
    }
}

package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class FtpRenvaliaClickListener implements Preference.OnPreferenceClickListener {

    public final ReceiverSettingsFragment fragment;

    public FtpRenvaliaClickListener(final ReceiverSettingsFragment f) {
        fragment = f;
    }

    /**
     * Opens the guided wizard with the "ftp_renvalia" extra. Returning true marks the click as
     * handled.
     */
    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        final Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("ftp_renvalia", true);
        fragment.startActivity(intent);
        return true;
    }
}

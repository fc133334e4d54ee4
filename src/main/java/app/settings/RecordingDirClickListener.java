/*
 * Handles clicks on the recording directory setting, which is gated by the "recording_dir_set"
 * profile flag; once the flag is set, the guided-step wizard activity is launched in
 * direct-download mode. Every click is reported as handled.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.tv.player.R;

public final class RecordingDirClickListener implements Preference.OnPreferenceClickListener {
    public final RecordSettingsFragment fragment;

    public RecordingDirClickListener(final RecordSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // Until "recording_dir_set" is true, only the setup dialog appears (not in the wizard theme)
        // and the wizard never opens.
        if (!ProfilePreferences.initInstance(this.fragment.getActivity()).getBoolean2("recording_dir_set", false)) {
            MessageDialogFragment.showWithCancelable(this.fragment.getActivity(), R.string.recording_dir_setup_title, R.string.recording_dir_setup_msg, R.string.ok, (Integer)null, false, null);
        } else {
            // The workaround flag is written before startActivity, so it is already stored when
            // the wizard starts.
            ProfilePreferences.initInstance(this.fragment.getActivity()).putBoolean("guidedstep_workaround", true);
            Intent intent = new Intent(this.fragment.getActivity(), GuidedStepWizardActivity.class);
            // The directdownload extra is always sent as true from this path.
            intent.putExtra("directdownload", true);
            this.fragment.startActivity(intent);
        }

        return true;
    }
}

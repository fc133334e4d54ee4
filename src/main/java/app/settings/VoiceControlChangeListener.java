/*
 * Shows a voice-control message with a single OK button on every change of its preference,
 * whatever the new value. It returns true, so the change is always stored.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import de.zenrotec.dreamepg.tv.player.R;

public final class VoiceControlChangeListener implements Preference.OnPreferenceChangeListener {
    public final MoreSettingsFragment fragment;

    public VoiceControlChangeListener(MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        MessageDialogFragment.showFiveButtons(fragment.getActivity(), R.string.voice_control, R.string.voice_control_msg, R.string.ok, null, null, null);

        return true;
    }
}

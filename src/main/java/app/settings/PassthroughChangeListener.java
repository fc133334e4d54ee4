/*
 * Shows an informational dialog when the audio passthrough option is switched on. It always
 * accepts the change, so the new value is stored whether it is enabled or disabled.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import de.zenrotec.dreamepg.tv.player.R;

public final class PassthroughChangeListener implements Preference.OnPreferenceChangeListener {

    public final AudioSettingsFragment fragment;

    public PassthroughChangeListener(final AudioSettingsFragment f) {
        fragment = f;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object obj) {
        if ((boolean)obj) {
            MessageDialogFragment.showThreeButtons(fragment.getActivity(), R.string.passthrough_title, R.string.passthrough_msg, R.string.ok, null);
        }
        return true;
    }
}

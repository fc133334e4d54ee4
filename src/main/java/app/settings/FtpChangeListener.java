/*
 * Vets a toggle on the receiver settings screen. Switching it on is refused with an explanatory
 * dialog while the profile flag "ftp_disabled" is set. Every other change is accepted.
 */
package app.settings;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

import app.dialog.callbacks.MessageDialogFragment;

public final class FtpChangeListener implements Preference.OnPreferenceChangeListener {

    public final ReceiverSettingsFragment fragment;

    public FtpChangeListener(final ReceiverSettingsFragment f) {
        fragment = f;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object obj) {
        // The new value must be a Boolean for this cast. Turning the option off skips the flag
        // lookup and is always accepted.
        if ((boolean)obj && ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("ftp_disabled", false)) {
            MessageDialogFragment.showThreeButtons(fragment.getActivity(), R.string.ftp_recommended, R.string.renvalia_ftp_disabled, R.string.ok, null);
            return false;
        }
        return true;
    }
}

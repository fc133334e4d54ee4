/*
 * Handles the PIN protection switch. Turning it on opens the PIN dialog with rememberPassword set
 * and rejects the change, so the switch is not flipped here directly. Turning it off is accepted
 * at once.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialogs.PinDialogFragment;

public final class PinToggleChangeListener implements Preference.OnPreferenceChangeListener {
    public final PasswordSettingsFragment fragment;

    public PinToggleChangeListener(PasswordSettingsFragment passwordSettingsFragment) {
        this.fragment = passwordSettingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((Boolean) newValue) {
            PasswordSettingsFragment fragment = this.fragment;
            PinDialogFragment pinDialog = new PinDialogFragment();
            pinDialog.activity = fragment.getActivity();
            pinDialog.rememberPassword = true;
            pinDialog.prefsFragment = fragment;
            try {
                // A failure to show the dialog is swallowed, and the change is still rejected.
                pinDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
            } catch (Exception e) {
                // failures to show the dialog are ignored
            }
            return false;
        } else {
            return true;
        }
    }
}

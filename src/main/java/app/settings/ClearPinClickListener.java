package app.settings;

import androidx.preference.Preference;

import app.dialogs.PinDialogFragment;

/**
 * Opens the PIN dialog to clear the PIN.
 */
public final class ClearPinClickListener implements Preference.OnPreferenceClickListener {
    public final PasswordSettingsFragment fragment;

    public ClearPinClickListener(PasswordSettingsFragment passwordSettingsFragment) {
        this.fragment = passwordSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PasswordSettingsFragment fragment = this.fragment;
        PinDialogFragment pinDialog = new PinDialogFragment();
        pinDialog.activity = fragment.getActivity();
        // Without rememberPassword the new PIN is stored but protection is not switched on.
        pinDialog.rememberPassword = false;
        pinDialog.prefsFragment = fragment;
        // Showing can throw once the fragment state is saved, and any such error is ignored.
        try {
            pinDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
        } catch (Exception e) {
            // failures to show the dialog are ignored
        }
        return false;
    }
}

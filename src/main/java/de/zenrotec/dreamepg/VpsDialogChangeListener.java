/*
 * When the VPS switch is turned on, opens VpsDialogFragment with the activity set; turning it off
 * is accepted without a dialog.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.dialogs.VpsDialogFragment;

public final class VpsDialogChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;

    public VpsDialogChangeListener(SettingsActivity.TimerPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        if (((Boolean) value).booleanValue()) {
            VpsDialogFragment vpsDialog = new VpsDialogFragment();
            // The activity is assigned before show, so the dialog already has it when it is shown.
            vpsDialog.activity = fragment.getActivity();
            try {
                // A failed show is ignored, and the switch still turns on.
                vpsDialog.show(fragment.getFragmentManager(), "fragment_vps_dialog");
            } catch (Exception e) {
            }
        }
        return true;
    }
}

/*
 * Opens VpsDialogFragment on every click of the preference, whatever its state, with the activity
 * set and the tag fragment_vps_dialog. A failed show is ignored and the click is still reported as
 * handled.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.dialogs.VpsDialogFragment;

public final class VpsDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;

    public VpsDialogClickListener(SettingsActivity.TimerPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        VpsDialogFragment vpsDialog = new VpsDialogFragment();
        vpsDialog.activity = fragment.getActivity();
        try {
            vpsDialog.show(fragment.getFragmentManager(), "fragment_vps_dialog");
        } catch (Exception e) {
        }
        return true;
    }
}

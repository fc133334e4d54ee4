/*
 * Shows a themed yes/no dialog for deleting saved cast devices. The deletion itself is left to the
 * listener on the positive button, which receives this object.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * Asks for confirmation before deleting saved cast devices. Only "yes" runs
 * DevicesClearClickListener.
 */
public final class DeleteCastDevicesClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ChromecastPreferenceFragment fragment;


    public DeleteCastDevicesClickListener(SettingsActivity.ChromecastPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
        builder.setTitle(R.string.delete_cast_devices_title);
        builder.setMessage(R.string.delete_cast_devices_question);

        // A null listener makes "no" simply dismiss the dialog.
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new DevicesClearClickListener(this));

        AlertDialog alert = builder.create();
        // If showing the dialog throws, the error is ignored and the click is still reported as
        // handled.
        try {
            alert.show();
        } catch (Exception e) {
            // ignore
        }

        return true;
    }
}

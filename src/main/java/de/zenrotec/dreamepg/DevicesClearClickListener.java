/*
 * Handles a dialog button by removing the DEVICES, DEVICES_INSTALLED and DEVICES_INSTALLED_NAMES
 * keys from the ProfilePreferences of the owner fragment's activity.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

import app.ui.ProfilePreferences;

public final class DevicesClearClickListener implements DialogInterface.OnClickListener {
    public final DeleteCastDevicesClickListener owner;

    public DevicesClearClickListener(DeleteCastDevicesClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so any button this listener is attached to clears all three
        // keys.
        ProfilePreferences prefs = ProfilePreferences.initInstance(this.owner.fragment.getActivity());
        prefs.removeKey("DEVICES");
        ProfilePreferences prefs2 = ProfilePreferences.initInstance(this.owner.fragment.getActivity());
        prefs2.removeKey("DEVICES_INSTALLED");
        ProfilePreferences prefs3 = ProfilePreferences.initInstance(this.owner.fragment.getActivity());
        prefs3.removeKey("DEVICES_INSTALLED_NAMES");
    }
}

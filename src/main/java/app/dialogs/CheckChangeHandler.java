/*
 * Reacts to a checked-state change in one of two ways chosen by mode. Mode 0 treats the host
 * fragment as a DataUpdateDialog and keeps its EPG check box in step with its bouquet check boxes.
 * Checking the changed button forces EPG on. Unchecking it sets EPG to whether any bouquet box is
 * still checked. Every other mode treats the host as a PlayerHolder, copies the new state onto the
 * stored button as a Switch, and on switching on opens a VPS dialog unless a profile preference is
 * set.
 */
package app.dialogs;

import android.app.Fragment;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.Set;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.player.PlayerHolder;
import app.ui.ProfilePreferences;

public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {
    /**
     * Cast in each branch, so it must be a DataUpdateDialog for mode 0 and a PlayerHolder for any
     * other mode; any other type throws ClassCastException.
     */
    public final Fragment fragment;
    /**
     * 0 selects the update-dialog logic; any other value selects the player switch logic.
     */
    public final int mode;
    public final CompoundButton button;

    public CheckChangeHandler(Fragment fragment, CompoundButton compoundButton, int i) {
        this.mode = i;
        this.fragment = fragment;
        this.button = compoundButton;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.mode;
        Fragment fragment = this.fragment;
        switch (i) {
            case 0:
                if (z) {
                    // The EPG box's listener is detached before setChecked and reattached after,
                    // so setting it here does not fire its own CheckedChangeListener.
                    if (!((DataUpdateDialog) fragment).epgCheckBox.isChecked()) {
                        ((DataUpdateDialog) fragment).epgCheckBox.setOnCheckedChangeListener(null);
                        ((DataUpdateDialog) fragment).epgCheckBox.setChecked(true);
                        ((DataUpdateDialog) fragment).epgCheckBox.setOnCheckedChangeListener(new CheckedChangeListener((DataUpdateDialog) fragment, 0));
                    }
                } else {
                    // z2 ends true if at least one bouquet box is checked. For example, with two
                    // bouquet boxes where the other one is still checked, EPG stays checked. With
                    // an empty map, EPG ends unchecked.
                    boolean z2 = false;
                    for (Bouquet bouquet : (Set<Bouquet>) ((DataUpdateDialog) fragment).bouquetChecks.keySet()) {
                        if (((CheckBox) ((DataUpdateDialog) fragment).bouquetChecks.get(bouquet)).isChecked()) {
                            z2 = true;
                        }
                    }
                    ((DataUpdateDialog) fragment).epgCheckBox.setOnCheckedChangeListener(null);
                    ((DataUpdateDialog) fragment).epgCheckBox.setChecked(z2);
                    ((DataUpdateDialog) fragment).epgCheckBox.setOnCheckedChangeListener(new CheckedChangeListener((DataUpdateDialog) fragment, 0));
                }
                BaseDialogFragment dialogFragment = (DataUpdateDialog) fragment;
                AppHelper appHelper = AppHelper.getInstanceFor(dialogFragment.getHostActivity());
                dialogFragment.getHostActivity();
                appHelper.getClass();
                return;
            default:
                // The stored button is set from the reported state z, not from the compoundButton
                // argument.
                if (z) {
                    ((Switch) this.button).setChecked(true);
                    PlayerHolder playerHolder = (PlayerHolder) fragment;
                    playerHolder.getClass();
                    // The VPS dialog opens only when check_timer_vps is false or absent, since
                    // false is the default passed.
                    if (!ProfilePreferences.initInstance(null).getBoolean2("check_timer_vps", false)) {
                        VpsDialogFragment vpsDialogFragment = new VpsDialogFragment();
                        vpsDialogFragment.holder = playerHolder;
                        vpsDialogFragment.activity = null;
                        vpsDialogFragment.show(playerHolder.getFragmentManager(), "fragment_vps_dialog");
                        return;
                    }
                    return;
                }
                ((Switch) this.button).setChecked(false);
                return;
        }
    }
}

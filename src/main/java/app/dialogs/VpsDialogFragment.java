/*
 * VPS setup dialog that registers itself as a property listener on AppHelper when created and
 * queues a VpsCheckTask, so the check's answer arrives through propertyChange. It unregisters when
 * dismissed. OK goes to ActionClickListener kind 17. saveCheckedItems writes the checked services
 * to the profile preferences and refills the given list from AppHelper.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import android.view.View;

import app.epg.AppHelper;
import app.player.PlayerHolder;
import app.task.TaskManager;
import app.task.VpsCheckTask;
import app.ui.ActionClickListener;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * VPS setup: the receiver is asked whether it supports VPS ("VPS_CHECK_FINISHED" with a Boolean),
 * and the services chosen for VPS are kept in VPS_SERVICES. OK stores check_timer_vps.
 */
public final class VpsDialogFragment extends BaseDialogFragment implements PropertyChangeListener {
    public View rootView;
    public boolean configured;
    /**
     * Holds the result of the last VPS_CHECK_FINISHED event for the UI update posted from
     * propertyChange.
     */
    public boolean checked;
    public PlayerHolder holder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        this.rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_vps, null);
        // The listener is registered before the check task is queued, so the finish event cannot
        // arrive before it is in place.
        AppHelper.getInstanceFor(getHostActivity()).addUniqueListener(this);
        TaskManager.getInstanceForActivity(getHostActivity()).addTask(new VpsCheckTask());
        // Cancel has no listener of its own, so it only closes the dialog.
        return new AlertDialog.Builder(getHostActivity(), AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme()).setTitle(R.string.vps_setup_desc).setView(this.rootView).setCancelable(true).setPositiveButton(R.string.ok, new ActionClickListener(this, 17)).setNegativeButton(R.string.cancel, null).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Unregistering here stops events from reaching a fragment whose dialog is gone.
        AppHelper.getInstanceFor(getHostActivity()).removeListener(this);
        super.onDismiss(dialog);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if ("VPS_CHECK_FINISHED".equals(event.getPropertyName())) {
            // Anything other than Boolean.TRUE, null included, counts as no VPS support.
            this.checked = Boolean.TRUE.equals(event.getNewValue());
            // propertyChange may be called off the UI thread, so the view update is posted to it
            // with the event and kind 14.
            getHostActivity().runOnUiThread(new android.support.v4.media.j_2(this, event, 14));
        }
    }

    /** Stores the services whose box is checked; commas in names are kept as "#31#". */
    public void saveCheckedItems(List boxes, List services, List vpsServices) {
        StringBuilder stored = new StringBuilder();
        // Boxes and services are paired by index, and the loop stops at the shorter list. For
        // example, checked services "A,B" and "C" are stored as "A#31#B,C".
        for (int i = 0; i < boxes.size() && i < services.size(); i++) {
            if (((CheckBox) boxes.get(i)).isChecked()) {
                if (stored.length() > 0) {
                    stored.append(",");
                }
                stored.append(String.valueOf(services.get(i)).replace(",", "#31#"));
            }
        }
        ProfilePreferences.initInstance(getHostActivity()).putString("VPS_SERVICES", stored.toString());
        // The caller's list is rebuilt from AppHelper instead of from the boxes, so it holds what
        // getVpsServices reads back after the save.
        vpsServices.clear();
        vpsServices.addAll(AppHelper.getInstanceFor(getHostActivity()).getVpsServices());
    }
}

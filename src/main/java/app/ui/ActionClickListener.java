/*
 * Routes dialog button and item clicks to one of many actions chosen by the action code given at
 * construction, casting the stored target to the type that code expects. Some codes only close the
 * dialog. Others queue background tasks through TaskManager or AppHelper, one saves a preference
 * and updates a switch, and one opens a follow-up bouquet list. The default records the clicked
 * position on a ServiceController.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import app.channels.ChannelListAdapter;
import app.dialogs.TranscodingDialog;
import app.dialogs.VpsDialogFragment;
import app.epg.AppHelper;
import data.EventLogger2;
import holder.HolderA;
import holder.HolderB;
import app.player.PlayerHolder;
import holder.ServiceController;
import app.task.ContactAgainTask;
import app.task.ContactDialogListener;
import app.task.StreamFailedTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * The target must match the type that its action code casts to. A mismatched pair fails with a
 * ClassCastException at click time, not at construction.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {

            case 0:
                // Gets the AppHelper instance tied to the listener's context and runs the
                // profile-switch request asynchronously, with a null first argument.
                AppHelper.getInstanceFor(((ProfileChangeListener) target).context).runAsync(null, "SHOW_PROFILE_SWITCH_DIALOG");
                return;
            case 1:
                throw null;
            case 2:
                throw null;
            case 3:
                throw null;
            case 4:
                throw null;
            case 5:
                break;
            case 6:
                break;
            case 7:
                // cancel() fires any OnCancelListener on the dialog before dismissing it, while
                // the codes that call dismiss() skip that listener.
                dialog.cancel();
                return;
            case 8:
                dialog.cancel();
                return;
            case 9:
                dialog.cancel();
                return;
            case 10:
                return;
            case 11:
                dialog.dismiss();
                return;
            case 12:
                dialog.cancel();
                return;
            case 13:
                return;
            case 14:
                dialog.cancel();
                return;
            case 15:
                dialog.cancel();
                return;
            case 16:
                final TranscodingDialog t = (TranscodingDialog) target;
                // When a file URL is set, the file is streamed through a queued StreamFailedTask.
                // Without one, AppHelper zaps to or streams the selected entry, using the dialog's
                // destination and flags.
                if (t.fileUrl != null) {
                    TaskManager taskManager = TaskManager.getInstanceForActivity(t.getActivity());
                    taskManager.addTask(new StreamFailedTask("Stream file", t.fileUrl, false, t.fileTitle, t.event));
                } else {
                    AppHelper.getInstanceFor(t.getActivity()).zapOrStream(t.getActivity(), t.selectedIndex, t.destination, false, t.flagA, t.flagB, null, t.event);
                }
                return;
            case 17:
                VpsDialogFragment f = (VpsDialogFragment) target;
                // With a holder present, the preference is written and the on-screen VPS switch is
                // set to the same value so the two match. Otherwise only the preference is
                // written, using the activity.
                if (f.holder != null) {
                    ProfilePreferences.initInstance(null).putBoolean("check_timer_vps", f.checked);
                    Switch s = f.holder.container.findViewById(R.id.switchVPS);
                    s.setChecked(f.checked);
                } else {
                    ProfilePreferences.initInstance(f.getActivity()).putBoolean("check_timer_vps", f.checked);
                }
                return;
            case 18:
                dialog.dismiss();
                return;
            case 19:
                return;
            case 20:
                return;
            case 21:
                ContactDialogListener c1 = (ContactDialogListener) target;
                TaskManager taskManager = TaskManager.getInstanceForActivity(c1.activity);
                taskManager.addTask(new ContactAgainTask(c1.task.address, c1.task.mac, c1.activity, c1.task.file));
                return;
            case 22:
                EventLogger2 owner = (EventLogger2) target;
                // The bouquet list takes its context and theme from the clicked dialog, so the
                // cast to Dialog must hold.
                int theme = AppHelper.getInstanceFor(((Dialog) dialog).getContext()).getAlertDialogTheme();
                AlertDialog.Builder builder = new AlertDialog.Builder(((Dialog) dialog).getContext(), theme);
                builder.setTitle(R.string.bouquets);
                ChannelListAdapter adapter = new ChannelListAdapter(((Dialog) dialog).getContext());
                // Item clicks in the new list go to a DialogClickListener that carries the same
                // owner, adapter and code 22.
                builder.setAdapter(adapter, new DialogClickListener(owner, adapter, 22));
                builder.setPositiveButton(R.string.cancel, null);
                Dialog bouquetDialog = builder.create();
                // Any exception from show() is swallowed, so the follow-up list simply does not
                // appear.
                try {
                    bouquetDialog.show();
                } catch (Exception e) {}
                return;
            case 23:
                // The player's pending action is cleared before the refresh, so the refresh no
                // longer sees it.
                PlayerHolder.current.pendingAction = null;
                ((HolderA) target).controller.refresh();
                return;
            case 24:
                // The pending result is cleared in the same way before this controller refreshes.
                PlayerHolder.current.pendingResult = null;
                ((HolderB) target).controller.refresh();
                return;
            default:
                ((ServiceController) target).selectedIndex = which;
        }
    }
}

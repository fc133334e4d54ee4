/*
 * Handles dialog buttons, with kind choosing the action. Kind 0 queues an AddTimerTask for a
 * TimerConflictDialog's timers and then dismisses that dialog. Any other kind restarts the app
 * from an AdminLanguageChangeListener's fragment activity. The owner is cast in each branch, so it
 * must match the kind.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.epg.AppHelper;
import app.task.AddTimerTask;
import app.task.TaskManager;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int kind;

    public ConfirmClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        switch (this.kind) {
            case 0 -> {
                final TimerConflictDialog timerConflictDialog = (TimerConflictDialog) owner;
                // The task receives the dialog's timers field directly and is queued before the
                // dialog is dismissed.
                TaskManager.getInstanceForActivity(timerConflictDialog.getHostActivity()).addTask(new AddTimerTask("Add timer", 2, timerConflictDialog.timers));
                timerConflictDialog.dismiss();
            }
            default -> {
                final de.zenrotec.dreamepg.AdminLanguageChangeListener adminLanguageChangeListener = (de.zenrotec.dreamepg.AdminLanguageChangeListener) owner;
                AppHelper.restartApp(adminLanguageChangeListener.fragment.getActivity());
            }
        }
    }
}

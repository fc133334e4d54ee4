package app.ui;

import android.app.Dialog;

import app.dialog.callbacks.DialogListener;
import app.task.PowerChangeTask;
import app.task.TaskManager;

/**
 * Confirmation of the POWEROFF menu entry: closing the dialog switches the receiver off.
 */
public final class OverviewPrimeListener implements DialogListener {
    public final TvItemClickHandler handler;

    public OverviewPrimeListener(TvItemClickHandler tvItemClickHandler) {
        this.handler = tvItemClickHandler;
    }

    @Override
    public final void onDialogShown(Dialog dialog) {
    }

    @Override
    public final void onDialogDismissed() {
    }

    @Override
    public final void onDialogAction(Dialog dialog) {
    }

    /**
     * Closing the dialog queues PowerChangeTask(2) on the task manager of the handler fragment's
     * activity; the other dialog events do nothing.
     */
    @Override
    public final void onDialogClosed(Dialog dialog) {
        TaskManager.getInstanceForActivity(this.handler.fragment.getActivity()).addTask(new PowerChangeTask(2));
    }
}

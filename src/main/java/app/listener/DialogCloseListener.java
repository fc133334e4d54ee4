package app.listener;

import android.app.Activity;
import android.app.Dialog;

import app.dialog.callbacks.DialogListener;
import app.task.VersionTask;

/**
 * Listener of VersionTask's message dialog: like FinishOnDismissListener, the activity finishes
 * when the dialog was not cancelable and it is closed.
 */
public final class DialogCloseListener implements DialogListener {
    public final VersionTask task;
    public final boolean cancelable;
    public final Activity activity;

    public DialogCloseListener(final VersionTask task, final boolean cancelable, final Activity activity) {
        this.task = task;
        this.cancelable = cancelable;
        this.activity = activity;
    }

    @Override
    public final void onDialogAction(final Dialog dialog) {
    }

    @Override
    public final void onDialogClosed(final Dialog dialog) {
    }

    @Override
    public final void onDialogDismissed() {
        if (!this.cancelable) {
            this.activity.finish();
        }
    }

    @Override
    public final void onDialogShown(final Dialog dialog) {
    }
}

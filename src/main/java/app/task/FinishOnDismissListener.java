/*
 * Finishes the given activity when a dialog is dismissed, but only when the flag passed in is
 * false. With true, dismissal leaves the activity open.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final Activity activity;
    public final boolean finishOnDismiss;

    public FinishOnDismissListener(final boolean finishOnDismiss, final Activity activity) {
        this.finishOnDismiss = finishOnDismiss;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        if (!this.finishOnDismiss) {
            this.activity.finish();
        }
    }
}

/*
 * Handles a dialog button for a timer-adding task. Mode 0 unlocks the task's timer and queues the
 * same task again with the activity's task manager. Any other mode adds the timer offline instead.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    public final AddTimerTask task;
    public final Activity activity;
    public final int mode;

    public RetryClickListener(final AddTimerTask task, final Activity activity, final int mode) {
        this.mode = mode;
        this.task = task;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
        case 0: {
            this.task.timer.locked = false;
            TaskManager.getInstanceForActivity(this.activity).addTask(this.task);
            return;
        }
        default: {
            this.task.addOfflineTimer(this.activity);
            return;
        }
        }
    }
}

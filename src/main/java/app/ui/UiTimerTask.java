/*
 * Timer task that, each time it fires on the timer's thread, moves the work onto the activity's UI
 * thread by posting a DispatchRunnable built from this task with code 6. The task carries the
 * fromCache and fromUser flags so that runnable can reach them.
 */
package app.ui;

import app.tasks.DispatchRunnable;

import de.zenrotec.dreamepg.MainActivityTV;

import java.util.TimerTask;

public final class UiTimerTask extends TimerTask
{

    public final MainActivityTV activity;
    public final boolean fromCache;
    public final boolean fromUser;

    public UiTimerTask(MainActivityTV activity, boolean fromCache, boolean fromUser)
    {
        this.activity = activity;
        this.fromCache = fromCache;
        this.fromUser = fromUser;
    }

    @Override
    public final void run()
    {
        activity.runOnUiThread(new DispatchRunnable(this, 6));
    }
}

/*
 * Timer callback that hands work to the UI according to kind. Kinds 0 to 2 post a DispatchRunnable
 * carrying this task and a code onto the UI thread of a TVVideoActivity, a TimeshiftTask's
 * activity or a TimelineActivity. Kind 4 and unknown kinds call postInvalidate, which Android
 * allows from the timer thread.
 */
package app.ui;

import app.common.PlaceholderTarget;
import app.tasks.DispatchRunnable;
import android.view.View;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;

import java.util.TimerTask;

public final class TimedUiTask extends TimerTask
{
    public final int         kind;
    /**
     * Its actual type must match what run casts it to for kind.
     */
    public final Object      target;

    public TimedUiTask(final Object target, final int type)
    {
        super();
        this.kind = type;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch(this.kind)
        {
        case 0:
        {
            final Runnable hide = new DispatchRunnable(this, 9);
            ((TVVideoActivity) this.target).runOnUiThread(hide);
            break;
        }
        case 1:
        {
            final Runnable hide = new DispatchRunnable(this, 10);
            ((TimeshiftTask) this.target).activity.runOnUiThread(hide);
            break;
        }
        case 2:
        {
            final Runnable hide = new DispatchRunnable(this, 12);
            ((TimelineActivity) this.target).runOnUiThread(hide);
            break;
        }
        case 3:
        {
            ((PlaceholderTarget) this.target).getClass();
            throw null;
        }
        case 4:
        default:
            ((View) this.target).postInvalidate();
        }
    }
}

/*
 * On each tick of the Timer that schedules it, this posts a new HeaderClockTask, built from this
 * task and so carrying the presenter and view holder, to the main looper, because the header views
 * may only be touched on the UI thread.
 */
package de.zenrotec.dreamepg.leanback;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.TimerTask;

/**
 * Timer tick of the channel EPG header clock: runs HeaderClockTask on the main thread.
 */
public final class CheckedChangeListener extends TimerTask {
    public final ClockHeaderPresenter2 presenter;
    public final AbstractMediaListHeaderPresenter.ViewHolder viewHolder;

    public CheckedChangeListener(final ClockHeaderPresenter2 presenter, final AbstractMediaListHeaderPresenter.ViewHolder viewHolder) {
        this.presenter = presenter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void run() {
        // The Handler is bound to the main looper, so posting works from the Timer's background
        // thread.
        new Handler(Looper.getMainLooper()).post(new HeaderClockTask(this));
    }
}

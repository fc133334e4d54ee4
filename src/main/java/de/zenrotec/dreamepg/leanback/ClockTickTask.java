/*
 * Runs on a Timer thread and, on each tick, posts a ClockHeaderUpdater built from this task to the
 * main looper, so the channel list header is updated on the UI thread.
 */
package de.zenrotec.dreamepg.leanback;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.TimerTask;

/**
 * Timer tick of the channel list header clock: runs ClockHeaderUpdater on the main thread.
 */
public final class ClockTickTask extends TimerTask {
    /**
     * The presenter and the view holder travel with this task into ClockHeaderUpdater.
     */
    public final ClockHeaderPresenter headerPresenter;
    public final AbstractMediaListHeaderPresenter.ViewHolder headerViewHolder;

    public ClockTickTask(final ClockHeaderPresenter headerPresenter, final AbstractMediaListHeaderPresenter.ViewHolder headerViewHolder) {
        this.headerPresenter = headerPresenter;
        this.headerViewHolder = headerViewHolder;
    }

    @Override
    public final void run() {
        // A new main-looper Handler is made on each tick, so this needs no prepared looper on the
        // calling thread.
        new Handler(Looper.getMainLooper()).post(new ClockHeaderUpdater(this));
    }
}

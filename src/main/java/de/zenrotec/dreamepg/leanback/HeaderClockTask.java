/*
 * Updates the clock header on each timer tick, reading the presenter and view holder held by its
 * CheckedChangeListener. While the channel EPG is shown it writes the presenter title, a dash and
 * the current time into the header view; otherwise it stops the shared static clock timer.
 */
package de.zenrotec.dreamepg.leanback;

import java.util.Date;
import java.util.Timer;

import database.EpgDatabase;
import app.ui.ScreenNavigator;

public final class HeaderClockTask implements Runnable {
    public final CheckedChangeListener owner;

    public HeaderClockTask(CheckedChangeListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (ScreenNavigator.channelEpgShown) {
            CheckedChangeListener checkedChangeListener = this.owner;
            // E.g. title "News" gives "News - <formatted time>   "; the trailing spaces keep the
            // end-aligned text off the edge.
            checkedChangeListener.viewHolder.getHeaderView().setText(
                    checkedChangeListener.presenter.title + " - " + EpgDatabase.getTimeFormatter().formatTime(new Date()) + "   ");
            return;
        }
        // The channel EPG is no longer shown, so the clock timer is stopped
        Timer timer = ClockHeaderPresenter2.clockTimer;
        if (timer != null) {
            timer.cancel();
        }
        // Clearing the field marks that no clock is running until the next header bind creates
        // one.
        ClockHeaderPresenter2.clockTimer = null;
    }
}

/*
 * Runnable tick that writes the header title plus the current formatted time while the channel
 * list is shown, and stops its own timer once the list is gone.
 */
package de.zenrotec.dreamepg.leanback;

import java.util.Date;

import database.EpgDatabase;
import app.ui.ScreenNavigator;

public final class ClockHeaderUpdater implements Runnable {
    public final ClockTickTask header;

    public ClockHeaderUpdater(ClockTickTask header) {
        this.header =header;
    }

    @Override
    public final void run() {
        if (ScreenNavigator.channelListShown) {
            ClockTickTask header = this.header;
            // Example: a title of "TV" gives "TV - " followed by the formatted time and three
            // trailing spaces.
            header.headerViewHolder.getHeaderView().setText(header.headerPresenter.title + " - " + EpgDatabase.getInstance().formatTime(new Date()) + "   ");
        } else {
            // Cancelling and clearing the shared static timer stops further ticks once the channel
            // list is no longer shown.
            if (ClockHeaderPresenter.refreshTimer != null) {
                ClockHeaderPresenter.refreshTimer.cancel();
            }
            ClockHeaderPresenter.refreshTimer = null;
        }
    }
}

/*
 * Header presenter with the dark brand background and end-aligned header text, refreshed by
 * ClockTickTask through one Timer that all instances share. Each bind cancels the previous timer
 * and starts a new one that runs the task immediately and then every 60000 ms (one minute). Only
 * the most recently bound header keeps being refreshed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;
import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.Timer;
import java.util.TimerTask;

public final class ClockHeaderPresenter extends AbstractMediaListHeaderPresenter
{

    public final String title;
    /**
     * Static, so a bind in any instance replaces the timer of every other instance.
     */
    public static Timer refreshTimer = null;

    public ClockHeaderPresenter(String title)
    {
        setBackgroundColor(app.epg.AppHelper.getInstance().getColor2(R.attr.defaultBrandColorDark));
        this.title = title;
    }

    @Override
    public void onBindMediaListHeaderViewHolder(final AbstractMediaListHeaderPresenter.ViewHolder vh, Object item)
    {
        TextView tv = vh.getHeaderView();
        tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

        // The old timer is cancelled first, so only one tick task runs at a time.
        if (ClockHeaderPresenter.refreshTimer != null)
            ClockHeaderPresenter.refreshTimer.cancel();

        ClockHeaderPresenter.refreshTimer = new Timer();

        TimerTask timerTask = new ClockTickTask(this, vh);

        ClockHeaderPresenter.refreshTimer.schedule(timerTask, 0, 60000);
    }
}

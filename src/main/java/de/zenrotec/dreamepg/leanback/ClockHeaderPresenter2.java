/*
 * Presents a media-list header in the dark brand colour that carries a clock, refreshed through
 * one static Timer shared by all instances. Each bind cancels any running timer and schedules a
 * CheckedChangeListener built from this presenter and the bound holder, first at once and then
 * every 60000 ms. HeaderClockTask cancels and clears that timer once the channel EPG is no longer
 * shown.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.View;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import java.util.Timer;

import app.epg.AppHelper;

public final class ClockHeaderPresenter2 extends AbstractMediaListHeaderPresenter {
    /**
     * Static, so a bind on any instance stops the previous clock before starting the next; null
     * when no clock runs.
     */
    public static Timer clockTimer;
    /**
     * Text shown in front of the time in the header.
     */
    public final String title;

    public ClockHeaderPresenter2(String title) {
        setBackgroundColor(AppHelper.getInstance().getColor2(R.attr.defaultBrandColorDark));
        this.title = title;
    }

    @Override
    public void onBindMediaListHeaderViewHolder(AbstractMediaListHeaderPresenter.ViewHolder holder, Object item) {
        holder.getHeaderView().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        // Refresh the header clock once a minute
        clockTimer = new Timer();
        clockTimer.schedule(new CheckedChangeListener(this, holder), 0L, 60000L);
    }
}

/*
 * Binds one program-guide row per ServiceInfoProvider item in a Leanback media-item list. For each
 * item it picks the row title, strips the default Leanback margins and padding, and shows a text
 * badge in place of the picon image. The badge holds either the start date and time, or a "now"
 * label with a progress bar when the event runs at the server's current time. Running events are
 * coloured yellow; other rows get the default Leanback text appearances back. When the shared
 * ChannelEpgRowsFragment.instance has showDetails set, the row also grows a second detail line.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.support.v4.media.e_2;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import database.EpgDatabase;
import app.epg.AppHelper;
import app.model2.ServiceInfoProvider;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.Date;

/**
 * ProgramGuide (EPG)
 */
public final class EpgRowPresenter extends AbstractMediaItemPresenter {


    /**
     * Set only on the first bind of an item whose number is 1, and never cleared here, so it keeps
     * pointing at that name view.
     */
    public TextView nowPlayingTextView;

    public EpgRowPresenter(int shadow) {
        super(shadow);
        // Draws a separator line between consecutive media rows.
        this.setHasMediaRowSeparator(true);
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public final void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder vh, Object item) {
        // Applied to number, name and duration text when the event is live.
        int currentColor = vh.view.getContext().getResources().getColor(R.color.yellow);
        int pastColor = vh.view.getContext().getResources().getColor(R.color.red);

        ServiceInfoProvider service = (ServiceInfoProvider) item;
        if (service.number == 1 && this.nowPlayingTextView == null)
            nowPlayingTextView = vh.getMediaItemNameView();

        String text = service.searchText;

        // filterText wins only when it is non-empty and not the literal "*****". A null
        // filterText, "" or "*****" keeps searchText as the title.
        if (service.filterText != null && service.filterText.length() > 0 && !service.filterText.equals("*****"))
            text = service.filterText;

        vh.getMediaItemNameView().setText(text);

        // Margins and paddings are zeroed so the row content starts at the left edge instead of
        // the default Leanback indent.
        LinearLayout.LayoutParams bglp = (LinearLayout.LayoutParams) vh.view.findViewById(androidx.leanback.R.id.background).getLayoutParams();
        bglp.setMarginStart(0);

        LinearLayout.LayoutParams pblp = (LinearLayout.LayoutParams) vh.view.findViewById(R.id.mediaItemRowProgress).getLayoutParams();
        pblp.setMarginStart(0);

        vh.view.findViewById(R.id.mediaItemRowProgress).setPadding(0, 0, 0, 0);

        vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemDetails).setPadding(0, 0, 0, 0);
        vh.view.findViewById(androidx.leanback.preference.R.id.mediaItemName).setPadding(10, 0, 0, 0);

        ((ImageView) vh.view.findViewById(R.id.imagePicon)).setImageBitmap(null);

        vh.view.findViewById(R.id.layoutPicon).setVisibility(View.VISIBLE);
        vh.view.findViewById(R.id.imagePicon).setVisibility(View.GONE);

        vh.view.findViewById(R.id.piconText).setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) vh.view.findViewById(R.id.piconText).getLayoutParams()).width = 220;

        // Alpha 0 keeps the selector view in the layout but invisible.
        vh.view.findViewById(androidx.leanback.preference.R.id.mediaRowSelector).setAlpha(0);

        // Both stay 0 unless endDate is set and visible is false. pos uses the device clock, while
        // live below uses the server date. Example: start 20:00 and end 21:00 give duration
        // 3,600,000 ms; at 20:15 pos is 900,000, so the bar shows 25%.
        long duration = 0L;
        long pos = 0L;
        if (service.endDate != null && !service.visible) {
            duration = service.endDate.getTime() - service.startDate.getTime();

            pos = System.currentTimeMillis() - service.startDate.getTime();
        }

        Date now = AppHelper.getServerDate();
        // Strictly between start and end; an event starting exactly at now is not live.
        boolean live = service.startDate != null && service.startDate.getTime() < now.getTime() && service.endDate != null && service.endDate.getTime() > now.getTime();

        // Even a live event gets the date/time text when duration is 0, for example when visible
        // is true.
        if (duration == 0 || !live) {
            vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
            ((TextView) vh.view.findViewById(R.id.piconText)).setText(AppHelper.getInstanceFor(vh.view.getContext()).formatDateFull(service.startDate, true, false, true, false, false, true) + " " + EpgDatabase.getInstance().formatTime(service.startDate));
        } else {
            ((ProgressBar) vh.view.findViewById(R.id.progressBarEventSmall)).setMax((int) duration);
            ((ProgressBar) vh.view.findViewById(R.id.progressBarEventSmall)).setProgress((int) pos);

            vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.VISIBLE);

            ((TextView) vh.view.findViewById(R.id.piconText)).setText(vh.view.getContext().getString(R.string.now));
        }

        // The non-live branch resets the text appearance because a reused view may still carry the
        // yellow colour from a live item.
        if (live) {
            vh.getMediaItemNumberView().setTextColor(currentColor);
            vh.getMediaItemNameView().setTextColor(currentColor);
            vh.getMediaItemDurationView().setTextColor(currentColor);
        } else {
            Context context = vh.getMediaItemNumberView().getContext();
            vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
            vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
            vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        }

        // Detail mode raises the background to 32 dp. When getDisplayName is empty, it shows the
        // fragment's noDetailsText instead.
        if (ChannelEpgRowsFragment.instance.showDetails) {
            LinearLayout.LayoutParams bglp2 = (LinearLayout.LayoutParams) vh.view.findViewById(androidx.leanback.R.id.background).getLayoutParams();
            bglp2.height = AppHelper.dpToPixels(32);
            String eventText = service.getDisplayName();
            if (eventText.length() == 0)
                eventText = ChannelEpgRowsFragment.instance.noDetailsText;

            ((TextView) vh.view.findViewById(R.id.mediaItemNameDetails)).setText(eventText);

            LinearLayout.LayoutParams tvlp = (LinearLayout.LayoutParams) vh.view.findViewById(R.id.mediaItemNameDetails).getLayoutParams();
            tvlp.setMarginStart(0);

            vh.view.findViewById(R.id.mediaItemNameDetails).setPadding(10, 0, 30, 10);
            ((TextView) vh.view.findViewById(R.id.mediaItemNameDetails)).setVisibility(View.VISIBLE);
            ((ProgressBar) vh.view.findViewById(R.id.progressBarEvent)).setVisibility(View.GONE);
            LinearLayout.LayoutParams pblp2 = (LinearLayout.LayoutParams) vh.view.findViewById(R.id.mediaItemRowProgress).getLayoutParams();
            pblp2.setMarginStart(0);

            vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.VISIBLE);
            vh.view.findViewById(R.id.mediaItemNameAfter).setVisibility(View.GONE);
        }

        // Shown for every row, whether or not detail mode is on.
        vh.view.findViewById(R.id.placeHolderView).setVisibility(View.VISIBLE);
    }

}

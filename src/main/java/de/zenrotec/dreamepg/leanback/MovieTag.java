/*
 * Leanback presenter for channel rows. Each bind reads its display options from the static
 * ChannelListFragment.instance, so that fragment must exist before any row is bound. It fills the
 * number, the name text, a picon or its text fallback, a progress bar for a running event and an
 * optional details line. The visibility of each optional view is set on every bind.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;

import app.epg.AppHelper;
import app.model2.ServiceInfoProvider;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.Date;

/**
 * Channel row of the channel list: number, channel name and running event, picon, progress and
 * details as the channel list options (ChannelListFragment.show*) set them.
 */
public final class MovieTag extends AbstractMediaItemPresenter {

    public MovieTag(final int themeResId) {
        super(themeResId);
        setHasMediaRowSeparator(true);
    }

    @Override
    public final void onBindMediaDetails(final ViewHolder vh, final Object item) {
        // If instance is null, the first option read throws NullPointerException.
        final ChannelListFragment list = ChannelListFragment.instance;
        final ServiceInfoProvider channel = (ServiceInfoProvider) item;
        final Context context = vh.view.getContext();
        vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);

        // The number shows only when showNumbers is on and the number is positive; 0 or a negative
        // number leaves the field blank.
        vh.getMediaItemNumberView().setText(list.showNumbers && channel.number > 0 ? String.valueOf(channel.number) : "");
        String text = channel.filterText;
        // When filterText is null or empty, searchText alone is used whatever the option says.
        // Otherwise, with showChannelName on, searchText "Ch" and filterText "News" give "Ch -
        // News"; with it off, only "News" is shown.
        if (list.showChannelName || text == null || text.length() == 0) {
            text = text != null && text.length() > 0 ? channel.searchText + " - " + text : channel.searchText;
        }
        vh.getMediaItemNameView().setText(text);

        // Picon, or the channel name in its place.
        final Bitmap picon = list.useRenvalia && channel.label != null ? AppHelper.getInstanceFor(context).loadPicon(channel.label, false, true) : null;
        // The picon block is always visible. A picon is only loaded when useRenvalia is on and
        // label is non-null; without a bitmap, the text view showing searchText takes its place.
        vh.view.findViewById(R.id.layoutPicon).setVisibility(View.VISIBLE);
        ((ImageView) vh.view.findViewById(R.id.imagePicon)).setImageBitmap(picon);
        vh.view.findViewById(R.id.imagePicon).setVisibility(picon != null ? View.VISIBLE : View.GONE);
        vh.view.findViewById(R.id.piconText).setVisibility(picon != null ? View.GONE : View.VISIBLE);
        ((TextView) vh.view.findViewById(R.id.piconText)).setText(channel.searchText);

        final Date now = AppHelper.getServerDate();
        // An event counts as live only when both dates are set, visible is false and now lies
        // strictly between start and end.
        final boolean live = channel.startDate != null && channel.endDate != null && !channel.visible
                && channel.startDate.getTime() < now.getTime() && channel.endDate.getTime() > now.getTime();
        final ProgressBar progress = (ProgressBar) vh.view.findViewById(R.id.progressBarEvent);
        if (list.showProgress && live) {
            // Max and progress are millisecond spans cast to int; a 90-minute event that is 30
            // minutes in gives max 5400000 and progress 1800000.
            progress.setMax((int) (channel.endDate.getTime() - channel.startDate.getTime()));
            progress.setProgress((int) (now.getTime() - channel.startDate.getTime()));
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
        vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
        // The container is shown when either option is on, even when the bar inside it is gone.
        vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(list.showProgress || list.showDetails ? View.VISIBLE : View.GONE);

        final TextView details = (TextView) vh.view.findViewById(R.id.mediaItemNameDetails);
        if (list.showDetails) {
            final String description = channel.getDisplayName();
            // An empty display name falls back to noDetailsText.
            details.setText(description.length() > 0 ? description : list.noDetailsText);
            details.setVisibility(View.VISIBLE);
        } else {
            details.setVisibility(View.GONE);
        }
        // These two views do not depend on the options: the after text is always hidden and the
        // placeholder is always shown.
        vh.view.findViewById(R.id.mediaItemNameAfter).setVisibility(View.GONE);
        vh.view.findViewById(R.id.placeHolderView).setVisibility(View.VISIBLE);
    }
}

/*
 * Leanback media-item row presenter with a row separator. Each bind reapplies the playback text
 * styles to the number, name and duration views, while the name text is set only once.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

public final class MediaDetailsPresenter extends AbstractMediaItemPresenter {
    public TextView mediaNameView;

    public MediaDetailsPresenter(final int layoutResourceId) {
        super(layoutResourceId);
        this.setHasMediaRowSeparator(true);
    }

    @Override
    public RowPresenter.ViewHolder createRowViewHolder(final ViewGroup parent) {

        return super.createRowViewHolder(parent);
    }

    @Override
    public void onBindMediaDetails(final ViewHolder vh, final Object item) {
        // Only the first bound holder's name view is captured, given
        // ChannelBrowseFragment.filterText and disabled; later holders skip this because
        // mediaNameView stays set.
        if (this.mediaNameView == null) {

            this.mediaNameView = vh.getMediaItemNameView();
            vh.getMediaItemNameView().setText(ChannelBrowseFragment.filterText);
            vh.getMediaItemNameView().setEnabled(false);
        }

        final Context context = vh.getMediaItemNumberView().getContext();

        vh.getMediaItemNumberView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        vh.getMediaItemNameView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
    }
}

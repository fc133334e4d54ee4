/*
 * Restyles each bound Leanback media item row into a plain, separated entry. Each bind hides the
 * event progress widgets and the picon, indents the background and progress row, reapplies the
 * standard Leanback playback text styles and shows a placeholder view. The bound item is ignored.
 * The name text comes from the channel held statically in ChannelEpgRowsFragment, and it is
 * written only on the first bind.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import de.zenrotec.dreamepg.tv.player.R;
import app.epg.AppHelper;

public final class MediaItemPresenter extends AbstractMediaItemPresenter {
    /**
     * Name view of the first bound holder; once it is non-null, the name block never runs again
     * for this presenter.
     */
    public TextView nameView;
    /**
     * Put in front of the service name; the constructor sets it to an empty string.
     */
    public final String namePrefix;

    public MediaItemPresenter(int themeResId) {
        super(themeResId);
        this.setHasMediaRowSeparator(true);
        this.namePrefix = "";
    }

    @Override  // androidx.leanback.widget.AbstractMediaItemPresenter
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup viewGroup) {
        return super.createRowViewHolder(viewGroup);
    }

    @Override  // androidx.leanback.widget.AbstractMediaItemPresenter
    public final void onBindMediaDetails(AbstractMediaItemPresenter.ViewHolder viewHolder, Object item) {
        if(this.nameView == null) {
            this.nameView = viewHolder.getMediaItemNameView();
            // The text is namePrefix followed by the serviceName of
            // ChannelEpgRowsFragment.currentChannel, read at the moment of this first bind.
            viewHolder.getMediaItemNameView().setText(this.namePrefix + ChannelEpgRowsFragment.currentChannel.serviceName);
            viewHolder.getMediaItemNameView().setEnabled(false);
        }
        ((ProgressBar)viewHolder.view.findViewById(R.id.progressBarEvent)).setVisibility(8);
        viewHolder.view.findViewById(R.id.mediaItemRowProgress).setVisibility(8);
        viewHolder.view.findViewById(R.id.layoutPicon).setVisibility(8);
        viewHolder.view.findViewById(R.id.progressBarEventSmall).setVisibility(8);
        ((LinearLayout.LayoutParams)((FrameLayout)viewHolder.view.findViewById(androidx.leanback.R.id.background)).getLayoutParams()).setMarginStart(AppHelper.dpToPixels(132));
        ((LinearLayout.LayoutParams)((LinearLayout)viewHolder.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams()).setMarginStart(AppHelper.dpToPixels(132));
        Context context = viewHolder.getMediaItemNumberView().getContext();
        viewHolder.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        viewHolder.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        viewHolder.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        // Visibility 0 is View.VISIBLE, so the placeholder is shown on every bind.
        viewHolder.view.findViewById(R.id.placeHolderView).setVisibility(0);
    }
}

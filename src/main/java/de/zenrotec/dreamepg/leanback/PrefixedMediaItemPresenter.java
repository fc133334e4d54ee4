/*
 * Presenter for a media list row that shows the current bouquet name behind a localized prefix. It
 * hides the progress bars, the row progress and the picon layout. It also shifts the row progress
 * and background 132 dp from the start edge and applies the leanback media item text styles.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

public final class PrefixedMediaItemPresenter extends AbstractMediaItemPresenter {
    public final String prefix;
    public TextView nameView;

    public PrefixedMediaItemPresenter(Activity activity, int duration) {
        super(duration);
        setHasMediaRowSeparator(true);
        // The prefix is the menubq string followed by ": ".
        prefix = activity.getString(R.string.menubq) + ": ";
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public final void onBindMediaDetails(ViewHolder vh, Object item) {
        // Only the first holder ever bound gets the prefixed name and is disabled; later binds
        // leave their name text unchanged. Example: a bouquetName of "Movies" gives the menubq
        // text, ": " and "Movies".
        if (this.nameView == null) {
            this.nameView = vh.getMediaItemNameView();
            vh.getMediaItemNameView().setText(prefix + ChannelListFragment.bouquetName);
            vh.getMediaItemNameView().setEnabled(false);
        }
        ((ProgressBar)vh.view.findViewById(R.id.progressBarEvent)).setVisibility(View.GONE);
        vh.view.findViewById(R.id.mediaItemRowProgress).setVisibility(View.GONE);
        vh.view.findViewById(R.id.layoutPicon).setVisibility(View.GONE);
        vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
        ((LinearLayout.LayoutParams)((LinearLayout)vh.view.findViewById(R.id.mediaItemRowProgress)).getLayoutParams()).setMarginStart(AppHelper.dpToPixels(132));
        ((LinearLayout.LayoutParams)((FrameLayout)vh.view.findViewById(androidx.leanback.R.id.background)).getLayoutParams()).setMarginStart(AppHelper.dpToPixels(132));
        Context context = vh.getMediaItemNumberView().getContext();
        vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
    }
}

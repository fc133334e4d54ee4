/*
 * Leanback media item presenter for recording rows. Each bind restyles the number, name and
 * duration text, sets the name from the item's label, and sets the picon block and both progress
 * bars to GONE while the placeholder view is made visible.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.View;

import androidx.leanback.widget.AbstractMediaItemPresenter;

import app.model2.ServiceLabelProvider;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * Recording row of the movie list: its label (name and info) with the row's EPG action.
 */
public final class MovieItemPresenter extends AbstractMediaItemPresenter {

    public MovieItemPresenter(final int themeResId) {
        super(themeResId);
        // Rows are drawn with separators between them.
        setHasMediaRowSeparator(true);
    }

    @Override
    public final void onBindMediaDetails(final ViewHolder vh, final Object item) {
        // The three text appearances are set again on every bind, with the view's own context.
        final Context context = vh.view.getContext();
        vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        // The item must implement ServiceLabelProvider; any other item throws ClassCastException.
        vh.getMediaItemNameView().setText(((ServiceLabelProvider) item).getLabel());
        // Visibility is set on every bind, so a row never shows a picon or progress for a
        // recording.
        vh.view.findViewById(R.id.layoutPicon).setVisibility(View.GONE);
        vh.view.findViewById(R.id.progressBarEvent).setVisibility(View.GONE);
        vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
        vh.view.findViewById(R.id.placeHolderView).setVisibility(View.VISIBLE);
    }
}

/*
 * Presenter for media list rows whose items are plain strings. It shows the string as the item
 * name and applies the leanback media item text styles. Items of any other type leave the row
 * unchanged.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.R;
import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

public final class StringMediaItemPresenter extends AbstractMediaItemPresenter {
    /**
     * Holds the name view of the first holder ever bound and is not replaced later.
     */
    public TextView nameView;

    public StringMediaItemPresenter(int duration) {
        super(duration);
        setHasMediaRowSeparator(true);
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public final void onBindMediaDetails(ViewHolder vh, Object item) {
        // Non-String items skip all binding, so a recycled row keeps its previous text.
        if (item instanceof String) {
            String string = (String)item;
        if (this.nameView == null) {
            this.nameView = vh.getMediaItemNameView();
        }
        vh.getMediaItemNameView().setText(string);

        Context context = vh.getMediaItemNumberView().getContext();
        vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        }
    }
}

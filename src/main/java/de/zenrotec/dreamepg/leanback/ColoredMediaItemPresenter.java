/*
 * Presenter for media list rows that binds Bouquet items. It shows each bouquet's title, hides the
 * row selector and applies the leanback media item text styles. Password-protected bouquets get a
 * gray name color. The placeholder view is made visible for every item, including items that are
 * not bouquets.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

import app.model2.Bouquet;
import de.zenrotec.dreamepg.tv.player.R;

public final class ColoredMediaItemPresenter extends AbstractMediaItemPresenter {
    /**
     * Holds the name view of the first holder ever bound and is not replaced later.
     */
    public TextView nameView;

    public ColoredMediaItemPresenter(int duration) {
        super(duration);
        setHasMediaRowSeparator(true);
    }

    @Override
    public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        return super.createRowViewHolder(parent);
    }

    @Override
    public final void onBindMediaDetails(ViewHolder vh, Object item) {
        // A resolved color value, not a resource id, later passed to setTextColor.
        int secondaryColorId = vh.view.getContext().getResources().getColor(R.color.gray_viewpager_light);
        if (item instanceof Bouquet) {
            Bouquet bouquet= (Bouquet)item;
            
            
        if (this.nameView == null) {
            this.nameView = vh.getMediaItemNameView();
        }
        vh.getMediaItemNameView().setText(bouquet.title);
        // Alpha 0 hides the selector while keeping it in the layout.
        vh.view.findViewById(androidx.leanback.preference.R.id.mediaRowSelector).setAlpha(0.0f);
        Context context = vh.getMediaItemNumberView().getContext();
        vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        
        // Set after the text appearances, because setTextAppearance can replace the text color.
        if (BouquetRowsFragment.isPasswordProtected(context, bouquet))
            vh.getMediaItemNameView().setTextColor(secondaryColorId);
        
        }
        // Outside the Bouquet check, so it also runs for any other item type.
        vh.view.findViewById(R.id.placeHolderView).setVisibility(View.VISIBLE);
    }
}

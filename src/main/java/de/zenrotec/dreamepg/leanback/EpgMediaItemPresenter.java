/*
 * Leanback media-item row presenter that writes String items into the item name view and applies
 * the leanback playback text styles to the number, name and duration views, with separators drawn
 * between rows.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;
import androidx.leanback.widget.RowPresenter;

public final class EpgMediaItemPresenter extends AbstractMediaItemPresenter {
	/**
	 * Holds the name view of the first String item bound and is not replaced by later binds.
	 */
	public TextView titleView;

	public EpgMediaItemPresenter(int id) {
		// The int is the theme resource id leanback's AbstractMediaItemPresenter applies to its
		// rows.
		super(id);

		setHasMediaRowSeparator(true);
	}

	@Override
	public final void onBindMediaDetails(ViewHolder vh, Object item) {
		// Items that are not Strings leave the views unchanged.
		if (item instanceof String) {
			String str = (String) item;
			if (titleView == null)
				titleView = vh.getMediaItemNameView();
			vh.getMediaItemNameView().setText(str);

			Context context = vh.getMediaItemNumberView().getContext();

			vh.getMediaItemNumberView().setTextAppearance(context,
					androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
			vh.getMediaItemNameView().setTextAppearance(context,
					androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
			vh.getMediaItemDurationView().setTextAppearance(context,
					androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
		}
	}

	@Override
	public final RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
		// Returns the holder from the superclass unchanged.
		RowPresenter.ViewHolder rowVh = super.createRowViewHolder(parent);
		return rowVh;
	}
}

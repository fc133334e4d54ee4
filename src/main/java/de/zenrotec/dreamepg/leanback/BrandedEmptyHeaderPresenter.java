/*
 * Header presenter that blanks the header text on every bind; its background is set once in the
 * constructor to the colour resolved for defaultBrandColorDark.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.epg.AppHelper;

public final class BrandedEmptyHeaderPresenter extends AbstractMediaListHeaderPresenter {

	@Override
	public final void onBindMediaListHeaderViewHolder(ViewHolder vh, Object item) {
		vh.getHeaderView().setText("");
	}

	public BrandedEmptyHeaderPresenter() {
		setBackgroundColor(AppHelper.getInstance().getColor2(R.attr.defaultBrandColorDark));
	}
}

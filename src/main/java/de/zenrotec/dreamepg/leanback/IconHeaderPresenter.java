/*
 * Renders browse-row headers as an icon above a label and dims them by selection level.
 * onCreateViewHolder inflates the header layout and reads the unselected alpha from leanback
 * resources; onSelectLevelChanged then moves the alpha from that value toward full opacity.
 * onBindViewHolder expects every item to be a ListRow: it picks the icon by the header's content
 * description and sizes the label by the length of the header name.
 */
package de.zenrotec.dreamepg.leanback;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

public final class IconHeaderPresenter extends RowHeaderPresenter {
	/**
	 * Set in onCreateViewHolder, so it has its resource value before any select-level callback
	 * uses it.
	 */
	public float unselectedAlpha;

	@Override
	public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
		ListRow drawable = (ListRow) item;

		HeaderItem headerItem = drawable.getHeaderItem();
		View view = viewHolder.view;
		view.setFocusable(true);
		ImageView iconView = view.findViewById(R.id.header_icon);
		// Matches are exact and case-sensitive; "Radio_LOCKED" shares the radio icon, and any
		// other description, including null, falls through to the live TV icon.
		if ("Movie".equals(headerItem.getContentDescription())) {
			iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.movie_large2));
		} else {
			if ("Settings".equals(headerItem.getContentDescription())) {
				iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.settings_large));
			} else {
				if ("Logout".equals(headerItem.getContentDescription())) {
					iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_verified_user_large));
				} else {
					if ("Radio".equals(headerItem.getContentDescription())
							|| "Radio_LOCKED".equals(headerItem.getContentDescription())) {
						iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_radio_white_48dp));
					} else {
						if ("Power".equals(headerItem.getContentDescription())) {
							iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.power_large));
						} else {
							if ("Profile".equals(headerItem.getContentDescription())) {
								iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.profiles_large));
							} else {
								if ("Timer".equals(headerItem.getContentDescription())) {
									iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.timer_large));
								} else {
									if ("Download".equals(headerItem.getContentDescription())) {
										iconView.setImageDrawable(view.getResources()
												.getDrawable(R.drawable.baseline_download_for_offline_white_48));
									} else {
										if ("HbbTV".equals(headerItem.getContentDescription())) {
											iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.outline_subscriptions_white_48));
										} else {
											if ("PiP".equals(headerItem.getContentDescription())) {
												iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.baseline_picture_in_picture_white_48dp));
											} else {
												iconView.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_live_tv_white_48dp));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		TextView labelView = view.findViewById(R.id.header_label);
		String textInput = headerItem.getName();

		// The cast requires the label's parent to be a LinearLayout; these params are changed in
		// place and set back on the label below.
		ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) labelView.getLayoutParams();

		// This branch sets only the size, so line count, ellipsis and margins stay as the layout
		// or an earlier bind of the reused view left them.
		if (AppHelper.isFontScaled(null)) {
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30f);
		} else if (textInput.length() > 20) {
			int textSize = 14;

			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			labelView.setSingleLine(false);
			labelView.setLines(2);

			// Two-line labels get no top margin, while the single-line tiers use 5dp or 3dp.
			params.setMargins(AppHelper.dpToPixels(6), AppHelper.dpToPixels(0), 0, 0);
			labelView.setEllipsize(TextUtils.TruncateAt.END);
		} else if (textInput.length() > 14) {
			int textSize = 15;

			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			labelView.setSingleLine(true);
			labelView.setLines(1);

			labelView.setEllipsize(null);
			params.setMargins(AppHelper.dpToPixels(6), AppHelper.dpToPixels(5), 0, 0);
		} else if (textInput.length() > 11) {
			int textSize = 18;

			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			labelView.setSingleLine(true);
			labelView.setLines(1);

			params.setMargins(AppHelper.dpToPixels(6), AppHelper.dpToPixels(3), 0, 0);
			labelView.setEllipsize(null);
		} else {
			labelView.setSingleLine(true);
			labelView.setLines(1);

			int textSize = 20;

			labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

			params.setMargins(AppHelper.dpToPixels(6), AppHelper.dpToPixels(3), 0, 0);
			labelView.setEllipsize(null);
		}
		// Setting the params again makes the view lay out with the changed margins.
		labelView.setLayoutParams(params);

		labelView.setText(textInput);
	}

	@Override
	public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// getFraction with base 1 and parent base 1 returns the resource fraction as a plain alpha
		// between 0 and 1.
		this.unselectedAlpha = parent.getResources()
				.getFraction(androidx.leanback.preference.R.fraction.lb_browse_header_unselect_alpha, 1, 1);
		LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
		// Inflating with a null parent means the root's layout_* attributes from the XML are not
		// applied.
		View view = inflater.inflate(R.layout.item_icon_header, null);
		// New headers start dimmed, so an unfocused header looks right before its first
		// select-level change.
		view.setAlpha(this.unselectedAlpha);
		return new ViewHolder(view);
	}

	@Override
	public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
	}

	@Override
	public final void onSelectLevelChanged(ViewHolder holder) {
		// Linear interpolation: if unselectedAlpha is 0.5, a level of 0 gives 0.5, 0.5 gives 0.75
		// and 1 gives full opacity.
		holder.view.setAlpha(
				this.unselectedAlpha + holder.getSelectLevel() * (1.0F - this.unselectedAlpha));
	}
}

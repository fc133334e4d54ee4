/*
 * Media list header presenter with a brand-colored background that shows one fixed title on every
 * header, whatever item is bound.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

import app.epg.AppHelper;

public final class TextHeaderPresenter extends AbstractMediaListHeaderPresenter {
    public final String title;

    public TextHeaderPresenter(String title) {
            // The background color is resolved once from the theme attribute when the presenter is
            // constructed.
            setBackgroundColor(AppHelper.getInstance().getColor2(R.attr.defaultBrandColorDark));
            this.title = title;
    }

    @Override
    public final void onBindMediaListHeaderViewHolder(ViewHolder vh, Object item) {
            vh.getHeaderView().setText(title);
    }
}

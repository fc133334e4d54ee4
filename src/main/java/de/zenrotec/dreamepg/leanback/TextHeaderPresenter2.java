/*
 * Header presenter with the dark brand background set once in its constructor. Each bind writes
 * the fixed title given at construction into the header TextView and ignores the bound item.
 */
package de.zenrotec.dreamepg.leanback;

import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.AbstractMediaListHeaderPresenter;

public final class TextHeaderPresenter2 extends AbstractMediaListHeaderPresenter
{

    public final String title;

    public TextHeaderPresenter2(String title)
    {
        setBackgroundColor(app.epg.AppHelper.getInstance().getColor2(R.attr.defaultBrandColorDark));
        this.title = title;
    }

    @Override
    public void onBindMediaListHeaderViewHolder(AbstractMediaListHeaderPresenter.ViewHolder vh, Object item)
    {

        TextView tv = vh.getHeaderView();
        // The same title is shown whatever item is bound.
        tv.setText(title);
    }
}

package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

/**
 * Detail row of the player controls; the item of the current channel or movie starts selected.
 */
public final class ChannelListPresenter extends ListRowPresenter {
    public final int selectedIndex;

    public ChannelListPresenter(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onBindRowViewHolder(final RowPresenter.ViewHolder holder, final Object item) {
        super.onBindRowViewHolder(holder, item);
        ((ListRowPresenter.ViewHolder) holder).getGridView().setSelectedPosition(this.selectedIndex);
    }
}

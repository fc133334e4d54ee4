/*
 * Zaps the player to a clicked BaseService through the owning PlayerControlsFragment's video
 * activity and then hides the controls; clicks on any other item type are ignored.
 */
package de.zenrotec.dreamepg.leanback;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.model2.BaseService;

public final class ContentItemClickListener implements OnItemViewClickedListener {
    public final PlayerControlsFragment owner;

    public ContentItemClickListener(PlayerControlsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Row row2 = row;
        if (item instanceof BaseService) {
           this.owner.getVideoActivity().zapToService((BaseService) item);
            this.owner.getVideoActivity().hideControls();
        }
    }
}

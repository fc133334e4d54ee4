/*
 * Turns a click on a search-result card into playback. Only BaseService items react: they start
 * the player chosen for that service, from the fragment's host activity. A click on any other item
 * type does nothing.
 */
package app.ui;

import android.app.Activity;

import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.model2.BaseService;
import de.zenrotec.dreamepg.SearchFragment;
import de.zenrotec.dreamepg.TVVideoActivity;

/**
 * A search result (event, channel or movie) plays in the player the user prefers for it.
 */
public final class ItemClickListener implements OnItemViewClickedListener {
    public final SearchFragment fragment;

    public ItemClickListener(final SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Row row) {
        if (item instanceof BaseService) {
            final BaseService service = (BaseService) item;
            final Activity activity = this.fragment.getHostActivity();
            // The same service is passed as the item to play and, through getReference, as its
            // reference. The preferred player is looked up for this service just before the start.
            TVVideoActivity.startPlayer(activity, service, service.getReference(), TVVideoActivity.getPreferredPlayer(activity, service));
        }
    }
}

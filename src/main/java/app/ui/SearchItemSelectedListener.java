/*
 * Row selection listener for the search screen: each time an item in the result rows becomes
 * selected, including after a move into a different row, it has the owning fragment recompute
 * whether the search bar is visible.
 */
package app.ui;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public final class SearchItemSelectedListener
    implements OnItemViewSelectedListener
{

    public final BaseSearchFragment owner;

    public SearchItemSelectedListener(BaseSearchFragment basesearchfragment)
    {
        owner = basesearchfragment;
    }

    @Override
    public final void onItemSelected(Presenter.ViewHolder viewholder, Object item, RowPresenter.ViewHolder viewholder1, Row rowItem)
    {
        BaseSearchFragment basesearchfragment = owner;
        Row row = (Row)rowItem;
        basesearchfragment.updateSearchBarVisibility();
    }
}

package app.ui;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Only takes the selected row on selection; nothing else is done with it.
 */
public final class RowItemSelectedListener implements OnItemViewSelectedListener {

    @Override
    public final void onItemSelected(Presenter.ViewHolder viewHolder, Object obj, RowPresenter.ViewHolder viewHolder2, Row obj2) {
        Row row = (Row) obj2;
    }
}

package app.ui;

import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Only casts the selected row on selection. A non-Row value throws ClassCastException; null
 * passes.
 */
public final class RowItemSelectedListener implements OnItemViewSelectedListener {

    @Override
    public final void onItemSelected(Presenter.ViewHolder viewHolder, Object obj, RowPresenter.ViewHolder viewHolder2, Object obj2) {
        Row row = (Row) obj2;
    }
}

/*
 * Base for RecyclerView adapters whose cursor hooks are switched off: loadCursor, createItem and
 * createColumnMap return null, and the cursor item count is zero.
 */
package app.channels;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.list.ColumnMapBase;
import app.model2.BaseService;

public abstract class EpgListAdapterBase<T, VH extends RecyclerView.ViewHolder> extends app.list.BasePlayerActivity<VH> {

    public EpgListAdapterBase(FragmentActivity activity, RecyclerView view, DiffUtil.ItemCallback callback) {
        super(activity, null, view, callback, null, 0);
    }

    @Override
    public final Cursor loadCursor() {
        return null;
    }

    @Override
    public boolean areItemsTheSame(BaseService oldItem, BaseService newItem) {
        return super.areItemsTheSame(oldItem, newItem) || oldItem != null && newItem != null && oldItem.getName() != null && oldItem.getName().equals(newItem.getName());
    }

    @Override
    public final int getCursorItemCount() {
        return 0;
    }

    @Override
    public final BaseService createItem(Cursor cursor, ColumnMapBase row) {
        return null;
    }

    @Override
    public final ColumnMapBase createColumnMap(Cursor cursor) {
        return null;
    }
}

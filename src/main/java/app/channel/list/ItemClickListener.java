/*
 * Sends a tap on a bouquet selection row, or on its name, to the adapter's onItemSelected. The
 * holder's adapter position is read at click time, not at bind time, so it stays right after items
 * move.
 */
package app.channel.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemClickListener implements View.OnClickListener {

    public final int action;
    public final BouquetSelectionAdapter adapter;
    public final RecyclerView.ViewHolder holder;

    public ItemClickListener(final BouquetSelectionAdapter adapter, final RecyclerView.ViewHolder holder, final int sel) {
        action = sel;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(final View view) {
        // Both action codes lead to the same call.
        switch (action) {
            case 0:
                adapter.onItemSelected(holder.getAdapterPosition());
                break;
            default:
                adapter.onItemSelected(holder.getAdapterPosition());
                break;
        }
    }
}

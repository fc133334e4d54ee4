package app.dialogs;

import android.view.View;

import app.epg.AppHelper;
import app.model2.BaseService;

/**
 * Click on a row of the time list (kind 0 the row, 1 its label): the time at the holder's position
 * is posted under the adapter's title.
 */
public final class LocationListFragment implements View.OnClickListener {
    public final TimeSelectionAdapter adapter;
    public final TimeViewHolder holder;
    public final int kind;

    public LocationListFragment(TimeSelectionAdapter adapter, TimeViewHolder holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        BaseService item = this.adapter.getItem(this.holder.getAdapterPosition(), true);
        AppHelper.getInstanceFor(null).runAsync(item, this.adapter.title);
    }
}

/*
 * Passes a click on a bouquet detail row, or on its logo button, to the adapter's item-click
 * handling, using the row view and service captured at bind time.
 */
package app.channel.list;

import android.view.View;

import app.model2.ServiceReference;

public final class BouquetClickListener implements View.OnClickListener {

    public final int action;
    public final BouquetDetailAdapter adapter;
    public final View itemView;
    public final ServiceReference service;

    public BouquetClickListener(final BouquetDetailAdapter adapter, final View itemView, final ServiceReference bouquetDetailService, final int sel) {
        action = sel;
        this.adapter = adapter;
        this.itemView = itemView;
        service = bouquetDetailService;
    }

    @Override
    public final void onClick(final View view) {
        // The action code only tells the row listener from the logo listener, both made in
        // bindView. Both branches call the same handler.
        switch (action) {
            case 0:
                adapter.onItemClick(itemView, service);
                break;
            default:
                adapter.onItemClick(itemView, service);
                break;
        }
    }
}

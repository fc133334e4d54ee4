/*
 * Click handler that ServicesSelectionAdapter attaches to each bound row; every mode takes the
 * same path. At click time it turns the holder's position into a ServiceReference, makes it the
 * manager's selected service and hands it to runAsync under the adapter's eventName.
 */
package app.channel.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.AppHelper;
import app.model2.ServiceReference;

public final class ItemClickListener2 implements View.OnClickListener {
    public final RecyclerView.ViewHolder holder;
    public final ServicesSelectionAdapter owner;
    public final int mode;

    public ItemClickListener2(ServicesSelectionAdapter owner, RecyclerView.ViewHolder holder, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            default:
                ServicesSelectionAdapter adapter = this.owner;
                // The position is read at click time rather than bind time, so it follows rows
                // that moved after binding.
                int pos = this.holder.getAdapterPosition();
                
                final ServiceReference service = (ServiceReference) adapter.getItem(pos, true);
                // Fails early on a missing item.
                String updatedEvent = service.serviceName;
                adapter.manager.setSelectedService(service);
                
                AppHelper.getInstanceFor(null).runAsync(service, adapter.eventName);
                return;
        }
    }
}

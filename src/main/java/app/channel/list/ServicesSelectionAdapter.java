/*
 * Lists the non-marker services of the ChannelSpec's bouquet for selection, narrowed by
 * filterText, as one unpaged result. The constructor, refresh and onFilterChanged each call
 * reload. loadPage builds the whole filtered list in a single PageResult, and onPageLoaded passes
 * SPINNER_SERVICE_DATA_AVAILABLE to runAsync. Binding shows each service's number, name and
 * optional picon and highlights the one matching the manager's selection. Clicks go to
 * ItemClickListener2, which records the choice on the same ChannelSpec.
 */
package app.channel.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.list.PageResult;
import app.epg.AppHelper;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.epg.now.ChannelSpec;

import app.channels.EpgListAdapterBase;

import java.util.ArrayList;
import java.util.List;

public final class ServicesSelectionAdapter extends EpgListAdapterBase {
    public String filterText;
    /**
     * The name that ItemClickListener2 passes to runAsync when a service is picked.
     */
    public final String eventName;
    public final int layoutId = de.zenrotec.dreamepg.tv.player.R.layout.listitem_service_selection;
    public final ChannelSpec manager;
    public final boolean showLogos;

    public ServicesSelectionAdapter(FragmentActivity activity, RecyclerView recyclerView, ChannelSpec utils, String notificationKey, boolean tvMode) {
        super(activity, recyclerView, new ServiceDiffCallback());
        this.tag = "ServicesSelection";
        this.eventName = notificationKey;
        // manager and showLogos are assigned before the reload call below.
        this.manager = utils;
        // Logos are shown only when both tvMode and renvaliaEnabled are true.
        this.showLogos = tvMode && renvaliaEnabled;
        reload(null, null, false);
    }

    @Override
    public final int getPageSize() {
        return 10000;
    }

    @Override
    public final boolean supportsPaging() {
        return false;
    }

    @Override
    public final void refresh(int page) {
        // page is ignored, and every refresh rebuilds the full list.
        reload(null, null, false);
    }

    @Override
    public final void onFilterChanged(String text) {
        this.filterText = text;
        reload(null, null, false);
    }

    @Override
    public final void onPageLoaded(int total, List list) {
        AppHelper.getInstanceFor(null).runAsync("", "SPINNER_SERVICE_DATA_AVAILABLE");
    }

    @Override
    public final PageResult loadPage(int page, int total, Bouquet bouquet, ServiceReference selected) {
        // page, total, bouquet and selected are ignored. The result always starts at offset 0 and
        // counts every kept service, and a null manager gives an empty result.
        PageResult result = new PageResult(0);
        ArrayList filtered = new ArrayList();
        
        ChannelSpec manager = this.manager;
        if (manager != null) {
            // getBouquet must not return null here. Marker entries are dropped before the filter
            // is applied, and kept services stay in bouquet order.
            ArrayList servicess = manager.getBouquet().getServices();
            for (int i = 0; i < servicess.size(); i++) {
                ServiceReference s = (ServiceReference) servicess.get(i);
                if (!s.marker) {
                    // A null or blank filter keeps every service. Otherwise it is a
                    // case-insensitive substring match on serviceName, e.g. "bbc" matches "BBC
                    // One".
                    if (this.filterText == null || this.filterText.trim().length() == 0 || s.serviceName.toLowerCase().contains(this.filterText.toLowerCase())) {
                        filtered.add(s);
                    }
                }
            }
            
        }
        
        result.items = filtered;
        result.count = filtered.size();
        result.offset = 0;
        return result;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int page) {
        ServiceViewHolder holder = (ServiceViewHolder) paramViewHolder;
        ServiceReference service = (ServiceReference) getItem(page, true);
        // The shown number is index plus one, e.g. index 0 and name News give 1 - News.
        holder.titleView.setText(new StringBuilder().append(service.index + 1).append(" - ").append(service.serviceName).toString());
        if (this.showLogos) {
            // A logo needs showLogos and a picon for the reference. Otherwise the logo is GONE
            // (8); VISIBLE is 0.
            if (AppHelper.getInstanceFor(null).hasPicon(service.getReference())) {
                holder.logoView.setImageBitmap(AppHelper.getInstanceFor(null).loadPicon(service.getReference(), false, false));
                holder.logoView.setVisibility(0);
            } else {
                holder.logoView.setVisibility(8);
            }
        } else {
            holder.logoView.setVisibility(8);
        }
        ChannelSpec manager = this.manager;
        // Selection is matched by reference string, not by object. getSelected is called twice and
        // must stay non-null between the calls.
        if (manager.getSelected() != null && service.getReference().equals(manager.getSelected().getReference())) {
            if (AppHelper.getInstanceFor(null).isFullVersion()) {
                holder.selectionLine.setBackgroundResource(de.zenrotec.dreamepg.tv.player.R.drawable.chip_selection_dark);
            } else {
                holder.selectionLine.setBackgroundResource(de.zenrotec.dreamepg.tv.player.R.drawable.chip_selection);
            }
            // Style 1 is bold and 0 is normal.
            holder.titleView.setTypeface(null, 1);
        } else {
            holder.titleView.setTypeface(null, 0);
            // Both branches set typeface and background because a recycled holder still carries
            // the previous row's styling.
            holder.selectionLine.setBackgroundDrawable(null);
        }
        // The row and its title get separate listeners, and both take the same path in
        // ItemClickListener2.
        holder.itemView.setOnClickListener(new ItemClickListener2(this, holder, 0));
        holder.titleView.setOnClickListener(new ItemClickListener2(this, holder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        // Inflates listitem_service_selection with the parent for layout parameters but
        // unattached, as RecyclerView requires.
        return new ServiceViewHolder(LayoutInflater.from(this.context).inflate(this.layoutId, paramViewGroup, false));
    }
}

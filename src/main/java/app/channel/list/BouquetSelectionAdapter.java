/*
 * Lists every known bouquet in a RecyclerView as one unpaged page, highlights the bouquet the
 * listener reports as selected, and reports taps back to that listener. The constructor calls
 * reload at once. loadPage builds the page from AppHelper's bouquet list, and onPageLoaded posts a
 * SPINNER_BQ_AVAILABLE notice. Each bound row gets ItemClickListeners that call onItemSelected
 * with the holder's current adapter position; that method tells the listener and posts the chosen
 * bouquet under this adapter's tag.
 */
package app.channel.list;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.AppHelper;
import app.list.PageResult;
import app.model2.Bouquet;
import app.model2.BaseService;
import app.model2.ServiceReference;
import app.epg.now.ChannelSpec;
import app.util.AppUtils;

import app.channels.EpgListAdapterBase;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public final class BouquetSelectionAdapter extends EpgListAdapterBase {

    public final Drawable radioIcon;
    public final Drawable tvIcon;
    /**
     * The key posted with the chosen bouquet in onItemSelected. It is separate from the base class
     * tag, which is set to BouquetSelection.
     */
    public final String tag;
    /**
     * Always false here, so loadPage takes the flat-list branch.
     */
    public final boolean groupedMode;
    public final ChannelSpec listener;
    /**
     * Always null here, so no bouquet is filtered out.
     */
    public final Integer filterId;
    public final int itemLayout;

    public BouquetSelectionAdapter(final FragmentActivity activity, final RecyclerView recyclerView, final ChannelSpec listener, final String tag) {
        super(activity, recyclerView, new BouquetDiffCallback());
        super.tag = "BouquetSelection";
        this.tag = tag;
        this.groupedMode = false;
        this.tvIcon = AppHelper.getInstanceFor(activity).getDrawableForAttr(R.attr.icon_bq_tv);
        this.radioIcon = AppHelper.getInstanceFor(activity).getDrawableForAttr(R.attr.icon_bq_radio);
        this.itemLayout = R.layout.listitem_bouquet_selection;
        this.listener = listener;
        this.filterId = null;
        this.reload(null, null, false);
    }

    @Override
    public final int getPageSize() {
        // A page size of 10000, together with supportsPaging returning false, puts all bouquets on
        // one page.
        return 10000;
    }

    @Override
    public final PageResult loadPage(final int n, final int n2, final Bouquet service, final ServiceReference bouquetDetailService) {
        final PageResult bliveEpgChannelListPageLoader = new PageResult(0);
        final List<Bouquet> list = new ArrayList<Bouquet>();
        // With a filter set, any bouquet whose tag equals the filter id's text is left out.
        if (this.filterId != null) {
            final boolean active = AppUtils.active;
            for (final Bouquet service2 : AppHelper.getInstanceFor(null).getBouquets()) {
                if (!this.filterId.toString().equals(service2.tag)) {
                    list.add(service2);
                }
            }
        } else {
            final boolean active = AppUtils.active;
            list.addAll(AppHelper.getInstanceFor(null).getBouquets());
        }
        // The whole list goes on one page at offset 0, with count equal to its size; for example,
        // 12 bouquets give count 12.
        if (!this.groupedMode) {
            bliveEpgChannelListPageLoader.items = list;
            bliveEpgChannelListPageLoader.count = list.size();
            bliveEpgChannelListPageLoader.offset = 0;
        } else {
            final List<BaseService> list2 = new ArrayList<BaseService>();
            final List<BaseService> list3 = new ArrayList<BaseService>();
            final List<BaseService> list4 = new ArrayList<BaseService>();
            final boolean active = AppUtils.active;
            throw null;
        }
        return bliveEpgChannelListPageLoader;
    }

    @Override
    public final boolean supportsPaging() {
        return false;
    }

    @Override
    public final boolean areItemsTheSame(final BaseService baseService, final BaseService baseService2) {
        // Falls back to equal non-null names when the base check finds no match. A null item or a
        // null name can therefore match only through the base check.
        return super.areItemsTheSame(baseService, baseService2) || (baseService != null && baseService2 != null && baseService.getName() != null && baseService.getName().equals(baseService2.getName()));
    }

    public final void onItemSelected(final int n) {
        final Bouquet service = (Bouquet) getItem(n, true);
        final String title = service.title;
        // The listener is told first, and then the bouquet is posted asynchronously under tag.
        if (this.listener != null) {
            this.listener.onBouquetSelected(service);
        }
        final boolean active = AppUtils.active;
        AppHelper.getInstanceFor(null).runAsync(service, this.tag);
    }

    @Override
    public final void refresh(final int n) {
        this.reload(null, null, false);
    }

    @Override
    public final void onPageLoaded(final int n, final List list) {
        final boolean active = AppUtils.active;
        // Posts an empty value under SPINNER_BQ_AVAILABLE after each loaded page, whatever the
        // page contains.
        AppHelper.getInstanceFor(null).runAsync("", "SPINNER_BQ_AVAILABLE");
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int n) {
        final BouquetViewHolder viewHolder2 = (BouquetViewHolder) viewHolder;
        final Bouquet bouquet = (Bouquet) this.getItem(n, true);
        viewHolder2.nameText.setText(bouquet.title);
        if (bouquet.radio) {
            viewHolder2.logoView.setImageDrawable(this.radioIcon);
        } else {
            viewHolder2.logoView.setImageDrawable(this.tvIcon);
        }
        // A row is highlighted when its tag matches the tag of the listener's selected bouquet.
        // The highlight drawable depends on isFullVersion.
        if (this.listener != null && this.listener.getSelectedBouquet() != null && bouquet.tag.equals(this.listener.getSelectedBouquet().tag)) {
            final boolean active = AppUtils.active;
            if (AppHelper.getInstanceFor(null).isFullVersion()) {
                viewHolder2.selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
            } else {
                viewHolder2.selectionLine.setBackgroundResource(R.drawable.chip_selection);
            }
            viewHolder2.nameText.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder2.nameText.setTypeface(null, Typeface.NORMAL);
            viewHolder2.selectionLine.setBackgroundDrawable(null);
        }
        // Both the row and its name text get a listener, so a tap on either one selects the
        // bouquet.
        viewHolder.itemView.setOnClickListener(new ItemClickListener(this, viewHolder, 0));
        viewHolder2.nameText.setOnClickListener(new ItemClickListener(this, viewHolder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        return new BouquetViewHolder(LayoutInflater.from(this.context).inflate(this.itemLayout, viewGroup, false));
    }
}

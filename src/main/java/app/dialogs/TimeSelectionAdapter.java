/*
 * Lists selectable time entries in a RecyclerView, one row per overview item from AppHelper. The
 * constructor reloads right away. loadPage turns each TimedLabel into a BaseService that holds the
 * label as its name, the time as its start time and its index in the parental rating field, all in
 * one page because paging is off. onPageLoaded signals SPINNER_TIME_AVAILABLE, and
 * onBindViewHolder highlights the row whose name equals selectedText and attaches click listeners
 * with modes 0 and 1.
 */
package app.dialogs;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.channels.EpgListAdapterBase;
import app.epg.AppHelper;
import app.model2.Bouquet;
import app.model2.BaseService;
import app.model2.ServiceReference;
import app.model2.TimedLabel;
import app.list.PageResult;
import app.util.AppUtils;
import de.zenrotec.dreamepg.tv.player.R;

public final class TimeSelectionAdapter extends EpgListAdapterBase<BaseService, TimeViewHolder> {
    public final Drawable bouquetIcon;
    public final Drawable timerIcon;
    public final int layoutRes;
    /**
     * A null selection is stored as an empty string, so the equals check in onBindViewHolder never
     * meets null.
     */
    public final String title, selectedText;
    /**
     * When true, the overview items are requested with both extra flags set.
     */
    public final boolean extended;

    public TimeSelectionAdapter(FragmentActivity activity, RecyclerView recyclerView, String title, CharSequence selectedText, boolean extended) {
        super(activity, recyclerView, new TimeSelectionDiffCallback());
        tag = "TimeSelection";
        this.title = title;
        this.bouquetIcon = AppHelper.getInstanceFor(activity).getDrawableForAttr(R.attr.icon_drawer_bouquet);
        this.timerIcon = AppHelper.getInstanceFor(activity).getDrawableForAttr(R.attr.icon_list_timer);
        this.layoutRes = R.layout.listitem_time_selection;
        this.extended = extended;
        if (selectedText != null)
            this.selectedText = selectedText.toString();
        else
            this.selectedText = "";

        // Fills the list at construction; refresh repeats the same call whatever position it is
        // given.
        reload(null, null, false);
    }

    @Override
    public int getPageSize() {
        // One oversized page. With supportsPaging() false, everything comes from a single loadPage call.
        return 10000;
    }

    @Override
    public PageResult loadPage(int page, int pageSize, Bouquet transportstream, ServiceReference reference) {
        PageResult pageResult = new PageResult(0);

        List<BaseService> toLoad = new ArrayList<BaseService>();

        boolean enabled = AppUtils.enabled;
        int i = 0;
        // The index i is stored in the parental rating field, so each row keeps its position in
        // the source list; for example, the third label gets 2.
        for (TimedLabel l : AppHelper.getInstanceFor(null).getOverviewItems(0, false, extended, extended)) {
            BaseService s = new BaseService();
            s.setName(l.label);
            s.setStartTime(l.time);
            s.setParentalRating(i);

            toLoad.add(s);

            i++;
        }

        // Everything sits in one page at offset 0, with count equal to the number of labels.
        pageResult.items = toLoad;
        pageResult.count = toLoad.size();
        pageResult.offset = 0;

        return pageResult;
    }

    @Override
    public boolean supportsPaging() {
        return false;
    }

    @Override
    public void refresh(int position) {
        reload(null, null, false);
    }

    @Override
    public void onPageLoaded(final int offset, List serviceList) {
        boolean enabled = AppUtils.enabled;
        // Tells listeners that the time list is ready; the page contents are not passed along.
        AppHelper.getInstanceFor(null).runAsync("", "SPINNER_TIME_AVAILABLE");
    }


    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
        BaseService item = getItem(position, true);
        holder.timeText.setText(item.getName());

        // Rows whose name contains "Prime" get the bouquet icon and all others get the timer icon;
        // the check is case-sensitive.
        if (item.getName().contains("Prime"))
            holder.logo.setImageDrawable(bouquetIcon);
        else
            holder.logo.setImageDrawable(timerIcon);

        boolean selected = selectedText.equals(item.getName());
        // The selected row gets a bold label and a chip background, the dark one in the full
        // version. Other rows are reset to normal text and no background, because recycled holders
        // keep their earlier styling.
        if (selected) {
            if (AppHelper.getInstance().isFullVersion())
                holder.selectionLine.setBackgroundResource(R.drawable.chip_selection_dark);
            else
                holder.selectionLine.setBackgroundResource(R.drawable.chip_selection);

            holder.timeText.setTypeface(null, Typeface.BOLD);
        } else {
            holder.timeText.setTypeface(null, Typeface.NORMAL);
            holder.selectionLine.setBackgroundDrawable(null);
        }

        // The row and its label get separate listeners, told apart by modes 0 and 1.
        holder.itemView.setOnClickListener(new LocationListFragment(this, holder,0));
        holder.timeText.setOnClickListener(new LocationListFragment(this, holder,1));
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }
}

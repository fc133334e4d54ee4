/*
 * Builds its whole list in one load at construction: the given timer first, then each active timer
 * from the database whose time range overlaps it. Each row shows the name, start, channel and
 * logo. The row's action controls are hidden, so the list can only be read.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.AppHelper;
import app.epg.ui2.EventViewHolder;
import app.list.BasePlayerActivity;
import app.list.PageResult;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.model2.Timer2;
import database.EpgDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * List of a new timer followed by the active timers whose time overlaps it.
 */
public final class ItemListAdapter extends BasePlayerActivity {
    public final int layoutRes;
    public final BaseService timer;

    public ItemListAdapter(RecyclerView view, int layoutRes, Activity activity, String tag, BaseService timer) {
        super(activity, null, view, null, null, 0);
        this.layoutRes = layoutRes;
        this.tag = tag;
        this.timer = timer;
        // reload is the last step, so layoutRes, tag and timer are already set when the first load
        // runs.
        reload(null, null, false);
    }

    /**
     * Both timers need a start and an end, and each must start strictly before the other ends.
     * Example: 20:00–21:00 and 21:00–22:00 only touch, so this gives false; 20:00–21:00 and
     * 20:30–22:00 give true.
     */
    public static boolean overlaps(BaseService a, BaseService b) {
        return a.startTime != null && a.endTime != null && b.startTime != null && b.endTime != null
                && a.startTime.before(b.endTime) && b.startTime.before(a.endTime);
    }

    @Override
    public PageResult loadPage(int offset, int pageSize, Bouquet bouquet, ServiceReference service) {
        // offset and pageSize are ignored: the one page holds every row, and a null timer gives an
        // empty page.
        PageResult page = new PageResult(0);
        List<BaseService> rows = new ArrayList<>();
        if (this.timer != null) {
            rows.add(this.timer);
            for (Timer2 other : EpgDatabase.readTimers(AppHelper.getInstanceFor(this.activity).database.getActiveTimersCursor(0))) {
                if (overlaps(other, this.timer)) {
                    rows.add(other);
                }
            }
        }
        page.items = rows;
        page.count = rows.size();
        return page;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(this.activity).inflate(this.layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EventViewHolder row = (EventViewHolder) holder;
        BaseService item = getItem(position, false);
        row.eventName.setText(item.getName());
        row.eventTime.setText(item.getNameWithStart());
        row.channelName.setText(item.getServiceName());
        setPicon(row.logoImageButton, AppHelper.getInstanceFor(this.activity).findServiceInBouquet(null, item.getReference()));
        // Each control is hidden only when the row layout contains it.
        if (row.timerButton != null) {
            row.timerButton.setVisibility(View.GONE);
        }
        if (row.streamButton != null) {
            row.streamButton.setVisibility(View.GONE);
        }
        if (row.progressBarMovie != null) {
            row.progressBarMovie.setVisibility(View.GONE);
        }
    }
}

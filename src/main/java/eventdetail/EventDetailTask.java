/*
 * Fills the event detail page in two steps. doInBackground reads from EpgDatabase the neighbouring
 * events on the event's service and every broadcast whose cleaned title equals the given title,
 * and keeps them in this task's fields. onPostExecute then, on the main thread, shows the
 * neighbour titles and builds the bottom sheet pager from the broadcast list. Two statics are
 * shared with the page: mode, which setEvent raises and onPostExecute clears, and
 * PlayerState.currentIndex, the pager position of the shown event. A result that arrives after the
 * page has moved to another event is dropped.
 */
package eventdetail;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.epg.AppHelper;
import app.model2.BaseService;

import database.EpgDatabase;

import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

import player.PlayerState;

/**
 * Loads, off the main thread, what the detail page shows around its event: the previous and next
 * event of the same service (the navigation row) and the other broadcasts of the same title (the
 * pages of the bottom sheet). A tap on a page sends DETAIL_CLICKED with that broadcast.
 */
public final class EventDetailTask extends AsyncTask<Void, Void, Void> {
    /** 1 once setEvent has replaced the shown event: the pager then moves to the new event's page. */
    public static int mode;

    public final EventDetailFragment fragment;
    public final String title;
    public final BaseService event;
    /**
     * Written by doInBackground and read by onPostExecute, which Android runs after it, so the
     * main thread sees the finished values; null when there is no neighbour or the lookup failed.
     */
    public BaseService previous;
    public BaseService next;
    /**
     * Filled only in doInBackground and afterwards read by the pager adapter, which reads this
     * list on each call, so its page count is the list size at that moment.
     */
    public final List<BaseService> broadcasts = new ArrayList<BaseService>();

    public EventDetailTask(final EventDetailFragment fragment, final String title, final BaseService event) {
        this.fragment = fragment;
        this.title = title;
        this.event = event;
    }

    /** The event before (forward false) or after the given one on its service, or null. */
    public static BaseService findNeighbour(final BaseService event, final boolean forward) {
        // Without a start time or a service reference there is nothing to compare with, so there
        // is no neighbour.
        if (event == null || event.startTime == null || event.getReference() == null) {
            return null;
        }
        BaseService found = null;
        Cursor cursor = EpgDatabase.getInstance().getEvents(event.getReference(), false);
        try {
            while (cursor.moveToNext()) {
                BaseService candidate = EpgDatabase.fromCursor(cursor);
                // A row without a start time can be neither before nor after the event.
                if (candidate.startTime == null) {
                    continue;
                }
                // Going back overwrites found on each hit, so it ends as the last earlier row
                // read; going forward returns the first later row read. Either is the nearest
                // neighbour only when the cursor yields rows in start order, and a row with
                // exactly the same start is never chosen.
                if (!forward && candidate.startTime.before(event.startTime)) {
                    found = candidate;
                } else if (forward && candidate.startTime.after(event.startTime)) {
                    return candidate;
                }
            }
        } finally {
            // Closed in finally, so an early return or an exception still frees the cursor.
            cursor.close();
        }
        return found;
    }

    @Override
    public Void doInBackground(final Void... params) {
        try {
            this.previous = findNeighbour(this.event, false);
            this.next = findNeighbour(this.event, true);
            // A blank title such as "  " or a missing event skips the search; the list then stays
            // empty and the pager gets no pages.
            if (this.title != null && this.title.trim().length() > 0 && this.event != null) {
                Cursor cursor = EpgDatabase.getInstance().searchEvents(this.title, null, false, true, false);
                try {
                    while (cursor.moveToNext()) {
                        BaseService broadcast = EpgDatabase.fromCursor(cursor);
                        // Only names that equal the title after AppHelper.cleanTitle, ignoring
                        // case, become pages; other search hits are skipped.
                        if (this.title.equalsIgnoreCase(AppHelper.cleanTitle(broadcast.getName()))) {
                            // The index is the list size before the add, which is the page this
                            // broadcast will get: with two matching broadcasts before it, it is 2.
                            // It is set only while still negative, so the first broadcast that
                            // matches the event wins.
                            if (PlayerState.currentIndex < 0 && broadcast.matches(this.event)) {
                                PlayerState.currentIndex = this.broadcasts.size();
                            }
                            this.broadcasts.add(broadcast);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the task still ends normally; onPostExecute then shows
            // whatever was loaded before it.
            AppHelper.logException("Event details", e);
        }
        return null;
    }

    @Override
    public void onPostExecute(final Void result) {
        View v = this.fragment.v;
        // A newer event is shown: a later task fills the page.
        if (v == null || !this.fragment.isAdded() || this.fragment.getEvent() != this.event) {
            return;
        }
        showNeighbour(v, this.previous, R.id.imageViewPrev, R.id.textViewPrevEvent);
        showNeighbour(v, this.next, R.id.imageViewNext, R.id.textViewNextEvent);

        ViewPager pager = v.findViewById(R.id.viewpager_details_sheet);
        // The current page is read before setAdapter so it can be restored once the new adapter is
        // in place.
        int page = pager.getCurrentItem();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return broadcasts.size();
            }

            @Override
            public boolean isViewFromObject(final View view, final Object object) {
                // instantiateItem returns the page view itself as its key, so key and view are one
                // object.
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(final int position) {
                return broadcasts.get(position).getServiceName();
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                final BaseService broadcast = broadcasts.get(position);
                TextView page = new TextView(container.getContext());
                page.setPadding(24, 16, 24, 16);
                // The date from formatDateTime, then the start time when there is one, then the
                // service name and the event name, each on its own line.
                page.setText(AppHelper.getInstanceFor(null).formatDateTime(broadcast.startTime, false, false, false, false, false) + " "
                        + (broadcast.startTime != null ? EpgDatabase.getTimeFormatter().format(broadcast.startTime) : "") + "\n"
                        + broadcast.getServiceName() + "\n" + broadcast.getName());
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // A tap hands that broadcast to runAsync under DETAIL_CLICKED instead of
                        // changing the page here.
                        AppHelper.getInstanceFor(null).runAsync(broadcast, "DETAIL_CLICKED");
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(final ViewGroup container, final int position, final Object object) {
                container.removeView((View) object);
            }
        });
        // A refresh of the same event keeps the page the user chose.
        if (mode == 1 && PlayerState.currentIndex >= 0) {
            pager.setCurrentItem(PlayerState.currentIndex, false);
        } else if (page < this.broadcasts.size()) {
            // The earlier page is restored only while it is still in range: with page 3 and two
            // broadcasts it is not set.
            pager.setCurrentItem(page, false);
        }
        // Cleared after each run, so only the first fill after setEvent jumps to the event's page.
        mode = 0;
        ((CustomTitlePageIndicator) v.findViewById(R.id.titlepager_details_sheet)).setViewPager(pager);
    }

    public static void showNeighbour(final View v, final BaseService neighbour, final int arrowId, final int textId) {
        // Only ever shows the views; with a null neighbour they keep whatever visibility the
        // layout or an earlier call gave them.
        if (neighbour != null) {
            ((TextView) v.findViewById(textId)).setText(neighbour.getName());
            v.findViewById(arrowId).setVisibility(View.VISIBLE);
            v.findViewById(textId).setVisibility(View.VISIBLE);
        }
    }
}

/*
 * RecyclerView adapter base for the EPG and selection lists. reload and getItem start a ListLoader
 * on the app's thread pool. On the worker, loadRows reads a cursor from loadCursor, skipping
 * header rows, or falls back to loadPage when there is no cursor. On the main thread, applyRows
 * keeps the rows before the offset, appends the loaded ones, diffs the result against the shown
 * list with RowDiff and dispatches the changes. totalCount moves from worker to main thread
 * through a ThreadLocal read in doInBackground. A new reload cancels the running loader, and
 * getItem starts another page only while no loader is set.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.ui.ProfilePreferences;
import database.EpgDatabase;
import de.zenrotec.dreamepg.tv.player.R;
import util.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Base of the EPG and selection lists: a RecyclerView adapter whose rows are loaded off the main
 * thread, either from a cursor (loadCursor, createColumnMap, createItem) or page by page
 * (loadPage), and merged into the shown rows with DiffUtil. Also the row helpers the lists share.
 */
public abstract class BasePlayerActivity<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public final Activity activity;
    public final Context context;
    public final AppUtils propertyPresenter;
    public final RecyclerView recyclerView;
    /**
     * When null, rows match only when they are the same instance and never count as unchanged, so
     * every kept row is rebound.
     */
    public final DiffUtil.ItemCallback diffCallback;
    public final EpgListController listController;
    /**
     * Set only when the controller is a BaseFragment; propagateRefresh uses it to drop cached page
     * adapters.
     */
    public final BaseFragment pager;
    public final int index;
    /**
     * applyRows replaces this list whole after diffing, instead of changing it in place.
     */
    public List<BaseService> items = new ArrayList<>();
    /**
     * The count given by the last load: the row count for a cursor, page.count for paging. getItem
     * keeps fetching pages while items.size() is below it.
     */
    public int totalCount;
    /**
     * Equals cursor.getCount() of the last cursor load, so it includes header rows.
     */
    public int cursorCount;
    public String tag;
    public String title;
    public String filterText;
    public Bouquet bouquet;
    public ServiceReference service;
    public BaseService selectedEvent;
    public Calendar lastRefresh;
    public int scrollPosition;
    /**
     * Stays -1 until set; getDetailTextSize scales it by 0.8, so 20 gives 16.
     */
    public int titleSize = -1;
    /**
     * Added to the picon width in layoutRow.
     */
    public int extraWidth;
    public final boolean largeMode;
    public final boolean compact;
    public final boolean showIndicators;
    /**
     * Read from the check_usepicons setting; bindActions loads picons only when this is true.
     */
    public final boolean renvaliaEnabled;
    /**
     * When true, applyRows calls requestUpdates after each load.
     */
    public boolean smartUpdate;
    public ListLoader loader;
    /**
     * Carries the loaded count from loadRows to the ListLoader running on the same worker thread.
     * doInBackground clears it first, so a value left on a pooled thread by an earlier task is not
     * reused.
     */
    private static final ThreadLocal<Integer> LOADED_COUNT = new ThreadLocal<>();

    public BasePlayerActivity(Activity activity, AppUtils owner, RecyclerView view, DiffUtil.ItemCallback diffCallback, EpgListController controller, int index) {
        this.activity = activity;
        this.context = activity;
        this.propertyPresenter = owner;
        this.recyclerView = view;
        this.diffCallback = diffCallback;
        this.listController = controller;
        this.pager = controller instanceof BaseFragment ? (BaseFragment) controller : null;
        this.index = index;
        // These settings are read once here, so a change to any of them takes effect only in a new
        // adapter.
        this.largeMode = AppHelper.getInstanceFor(activity).isPiconWidthLarge();
        this.compact = ProfilePreferences.initInstance(activity).getBoolean2("compact_mode", true);
        this.showIndicators = ProfilePreferences.initInstance(activity).getBoolean2("check_show_movie", true);
        this.renvaliaEnabled = ProfilePreferences.initInstance(activity).getBoolean2("check_usepicons", true);
    }

    // ---- loading ----

    /** Loads the rows again; a null bouquet or service keeps the one of the last load. */
    public void reload(Bouquet bouquet, ServiceReference service, boolean smartUpdate) {
        // A null argument keeps the bouquet and service of the previous load, because loadPage
        // reads the fields.
        if (bouquet != null) {
            this.bouquet = bouquet;
        }
        if (service != null) {
            this.service = service;
        }
        this.smartUpdate = smartUpdate;
        // A cancelled AsyncTask never reaches onPostExecute, so an older load cannot overwrite the
        // rows of this one.
        if (this.loader != null) {
            this.loader.cancel(true);
        }
        // Offset 0 makes applyRows replace every row.
        this.loader = new ListLoader(this, 0);
        // executeOnExecutor runs the load on the app's pool rather than AsyncTask's serial default
        // executor.
        this.loader.executeOnExecutor(AppHelper.getInstanceFor(this.activity).getThreadPool(0));
    }

    /**
     * The position is ignored: this reloads everything with the current bouquet and service, with
     * smart updates off.
     */
    public void refresh(int position) {
        reload(null, null, false);
    }

    /** Keeps the scroll position of the list before it is loaded again. */
    public void prepareReload(int position) {
        // Written out in full because util.AppUtils is imported under the same simple name.
        app.util.AppUtils.storeScrollPosition(this.recyclerView, this.tag);
    }

    /** The page shown at this position changed: its cached rows are dropped by the page host. */
    public void propagateRefresh(int position) {
        if (this.pager != null) {
            // The int is boxed to an Integer, so only this page's adapter is forgotten; a null
            // would clear all of them.
            this.pager.onItemRemoved(position);
        }
    }

    public void applyFilter(String text) {
        this.filterText = text;
        onFilterChanged(text);
    }

    public void onFilterChanged(String text) {
        // applyFilter has already stored the text in filterText by the time this runs.
        reload(null, null, false);
    }

    /**
     * A null cursor sends loadRows to loadPage instead.
     */
    public Cursor loadCursor() {
        return null;
    }

    public ColumnMapBase createColumnMap(Cursor cursor) {
        return null;
    }

    public BaseService createItem(Cursor cursor, ColumnMapBase columns) {
        return null;
    }

    /** Rows at the top of the cursor that are no list rows. */
    public int getHeaderCount() {
        // Rows before this cursor position are skipped, although cursorCount still counts them.
        return 0;
    }

    public int getCursorItemCount() {
        return this.cursorCount;
    }

    public PageResult loadPage(int offset, int pageSize, Bouquet bouquet, ServiceReference service) {
        // With neither loadCursor nor loadPage overridden, loadRows returns null and the shown
        // rows stay as they are.
        return null;
    }

    public int getPageSize() {
        // Rows requested per loadPage call, and also the step of each next-page fetch.
        return 50;
    }

    public boolean supportsPaging() {
        // getItem fetches more pages only when this returns true.
        return false;
    }

    public void onPageLoaded(int offset, List items) {
    }

    /** Called after a smart load with the rows, to queue updates for rows without data. */
    public void requestUpdates(int offset, List items) {
    }

    /** Runs on the worker thread: the rows of one load, or null. */
    public List<BaseService> loadRows(int offset) {
        // Runs on the worker thread, so overrides must not touch views.
        Cursor cursor = loadCursor();
        if (cursor != null) {
            List<BaseService> rows = new ArrayList<>();
            try {
                ColumnMapBase columns = createColumnMap(cursor);
                this.cursorCount = cursor.getCount();
                // For example, with 3 cursor rows and 1 header, reading starts at position 1 and
                // yields 2 items. When the cursor has no more rows than headers, moveToPosition
                // fails and the list stays empty.
                if (cursor.moveToPosition(getHeaderCount())) {
                    do {
                        rows.add(createItem(cursor, columns));
                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is closed even if createItem throws; the exception then reaches
                // ListLoader, which logs it.
                cursor.close();
            }
            // For a cursor load, the number of rows read becomes totalCount.
            LOADED_COUNT.set(rows.size());
            return rows;
        }
        // Paging reads the bouquet and service fields as they are now.
        PageResult page = loadPage(offset, getPageSize(), this.bouquet, this.service);
        if (page == null) {
            return null;
        }
        // page.count becomes totalCount, while page.items holds only this page.
        LOADED_COUNT.set(page.count);
        return page.items;
    }

    /** Runs on the main thread with the rows a load gave. */
    public void applyRows(int offset, List<BaseService> rows) {
        // Clearing the loader lets getItem start the next page.
        this.loader = null;
        // Null comes from a failed load or from having no source, and the shown rows are left
        // unchanged.
        if (rows == null) {
            return;
        }
        List<BaseService> newItems = new ArrayList<>();
        // For example, at offset 50 with 50 rows shown and 50 rows loaded, the result is 100 rows.
        // Math.min guards against a list that got shorter than the offset while the page was
        // loading.
        if (offset > 0) {
            newItems.addAll(this.items.subList(0, Math.min(offset, this.items.size())));
        }
        newItems.addAll(rows);
        // The diff is computed on the main thread and compares every old row with every new one.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new RowDiff(this, this.items, newItems));
        this.items = newItems;
        // items is swapped before dispatch, so getItemCount already gives the new size when
        // RecyclerView handles the notifications.
        diff.dispatchUpdatesTo(this);
        this.lastRefresh = Calendar.getInstance();
        onPageLoaded(offset, rows);
        if (this.smartUpdate) {
            requestUpdates(offset, rows);
        }
    }

    public boolean areItemsTheSame(BaseService oldItem, BaseService newItem) {
        // Without a callback, only the same instance counts as the same row.
        return this.diffCallback != null ? this.diffCallback.areItemsTheSame(oldItem, newItem) : oldItem == newItem;
    }

    public boolean areContentsTheSame(BaseService oldItem, BaseService newItem) {
        // Without a callback, no row counts as unchanged, so DiffUtil reports a change for every
        // match.
        return this.diffCallback != null && this.diffCallback.areContentsTheSame(oldItem, newItem);
    }

    // ---- rows ----

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /** The row at position; with loadMore the next page is fetched when the last row is reached. */
    public BaseService getItem(int position, boolean loadMore) {
        // Records the row most recently requested.
        this.scrollPosition = position;
        // For example, with totalCount 120 and 50 rows shown, getItem(49, true) starts a loader at
        // offset 50. It starts nothing while another loader runs.
        if (loadMore && supportsPaging() && this.loader == null && position == this.items.size() - 1 && this.items.size() < this.totalCount) {
            this.loader = new ListLoader(this, this.items.size());
            this.loader.executeOnExecutor(AppHelper.getInstanceFor(this.activity).getThreadPool(0));
        }
        // List.get throws for a position outside 0 to size-1.
        return this.items.get(position);
    }

    public void invalidateItem(int position) {
        notifyItemChanged(position);
    }

    public ServiceReference getService() {
        return this.service;
    }

    public Bouquet getBouquet() {
        return this.bouquet;
    }

    public View getListView() {
        return this.recyclerView;
    }

    public boolean isEventList() {
        return false;
    }

    public boolean isMovieList() {
        return false;
    }

    public boolean isSingleService() {
        return false;
    }

    public boolean isSelectable() {
        return true;
    }

    /** Whether the shown rows are out of date. */
    public boolean needsRefresh() {
        return false;
    }

    public void setLocationFilter(String filter) {
        this.filterText = filter;
    }

    public int getPreloadCount() {
        // Returns the adapter's index.
        return this.index;
    }

    public int getMenuRes() {
        return R.menu.menu_actionbar_baseepg;
    }

    public int getEmptyTextRes() {
        return R.string.no_data_epgsingle;
    }

    public int getItemHeight() {
        return -1;
    }

    public Drawable getItemBackground(BaseService item) {
        return null;
    }

    /** A click on a row selects it. */
    public void applyGroupFilter(BaseService item) {
        // notifyDataSetChanged rebinds every row, which also clears the activated state of the row
        // selected before.
        this.selectedEvent = item;
        notifyDataSetChanged();
    }

    public int getTitleSize() {
        return this.titleSize;
    }

    public float getDetailTextSize() {
        // Returns a negative size while titleSize is still -1.
        return this.titleSize * 0.8f;
    }

    public static Date parseDate(String text) throws ParseException {
        return EpgDatabase.parseDate(text);
    }

    public boolean isOnAirAt(Date now, Date start, Date end) {
        // The interval includes start but not end: a now equal to end is not on air, and any null
        // date is not on air.
        return now != null && start != null && end != null && !now.before(start) && now.before(end);
    }

    /** Whole minutes from start to now. */
    public int computeProgress(Date start, Date now) {
        // Division by 60000 truncates, so 90 seconds gives 1. A now earlier than start gives a
        // negative value.
        return (int) ((now.getTime() - start.getTime()) / 60000L);
    }

    public static int getPiconWidth(Integer piconSize, boolean withName, boolean large) {
        // For example, large mode, piconSize 2 and withName true give 100 + 32 + 48 = 180 dp
        // before conversion to pixels.
        int width = large ? 100 : 64;
        if (piconSize != null) {
            width += piconSize * 16;
        }
        return AppHelper.dpToPixels(withName ? width + 48 : width);
    }

    public void layoutRow(View left) {
        if (left != null && left.getLayoutParams() != null) {
            // The width is the picon width without the name part, plus extraWidth.
            left.getLayoutParams().width = this.extraWidth + getPiconWidth(ProfilePreferences.initInstance(this.activity).getStringAsInteger(0, "picon_size"), false, this.largeMode);
        }
    }

    /** Background of the row and whether it shows as the selected one. */
    public void bindItemState(View row, BaseService item, boolean noData) {
        Drawable background = getItemBackground(item);
        if (background != null) {
            row.setBackground(background);
        }
        // Selection compares instances, so an equal but reloaded item does not show as selected; a
        // row with noData never does.
        row.setActivated(!noData && item == this.selectedEvent);
    }

    public void bindExtras(View row, BaseService item) {
        // A click selects the row through applyGroupFilter.
        row.setOnClickListener(new RowClickListener(this, item));
    }

    /** Shows the timer icon for an event with a timer; true when the button shows. */
    public boolean bindRecordButton(ImageButton button, BaseService item, boolean highlight) {
        if (button == null) {
            return false;
        }
        // Any colorIndex above 0 shows the timer icon.
        if (item.colorIndex > 0) {
            button.setImageDrawable(AppHelper.getInstanceFor(this.activity).getDrawableForAttr(R.attr.icon_list_timer));
            button.setVisibility(View.VISIBLE);
            return true;
        }
        button.setVisibility(View.GONE);
        return false;
    }

    /** The movie button shows when the event is stored as a recording. */
    public void updateMovieButton(ImageButton button, boolean isMovie, BaseService item) {
        if (button != null) {
            button.setVisibility(isMovie ? View.VISIBLE : View.GONE);
        }
    }

    public void setPicon(ImageButton button, ServiceReference service) {
        if (button == null) {
            return;
        }
        // A null service, or a picon that cannot be loaded, hides the button.
        Bitmap picon = service != null ? AppHelper.getInstanceFor(this.activity).loadPicon(service.getReference(), false, true) : null;
        if (picon != null) {
            button.setImageBitmap(picon);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /** The channel part of a row: picon, or the name on a button where there is none, number and name. */
    public void bindActions(String ref, String name, ImageButton piconButton, Button nameButton, int position, boolean showPicon, BaseService item, View channelInfo, boolean showNumber, boolean showName, int piconSize, int textSize) {
        // A picon is loaded only when showPicon and renvaliaEnabled are both true and ref is not
        // null.
        Bitmap picon = showPicon && this.renvaliaEnabled && ref != null ? AppHelper.getInstanceFor(this.activity).loadPicon(ref, false, true) : null;
        if (piconButton != null) {
            if (picon != null) {
                piconButton.setImageBitmap(picon);
            }
            piconButton.setVisibility(picon != null ? View.VISIBLE : View.GONE);
        }
        if (nameButton != null) {
            nameButton.setText(name);
            // The name button shows exactly when there is no picon, so the channel appears either
            // as an image or as text.
            nameButton.setVisibility(picon != null ? View.GONE : View.VISIBLE);
        }
        if (channelInfo instanceof TextView) {
            // For example, position 4 with name Sport gives "5 Sport"; with number and name both
            // off the text is empty and the view is hidden.
            String text = (showNumber ? (position + 1) + " " : "") + (showName && name != null ? name : "");
            ((TextView) channelInfo).setText(text.trim());
            channelInfo.setVisibility(text.trim().length() > 0 ? View.VISIBLE : View.GONE);
            // A textSize of -1 keeps the current size; unit 2 is TypedValue.COMPLEX_UNIT_SP, and
            // the size used is 0.8 of textSize.
            if (textSize != -1) {
                ((TextView) channelInfo).setTextSize(2, textSize * 0.8f);
            }
        }
    }

    /** Selects the row it belongs to. */
    public static final class RowClickListener implements View.OnClickListener {
        public final BasePlayerActivity adapter;
        public final BaseService item;

        public RowClickListener(BasePlayerActivity adapter, BaseService item) {
            this.adapter = adapter;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // Routes the click through the adapter, so subclasses that override applyGroupFilter
            // handle it too.
            this.adapter.applyGroupFilter(this.item);
        }
    }

    /** Compares the shown rows with the loaded ones through the adapter's item checks. */
    public static final class RowDiff extends DiffUtil.Callback {
        public final BasePlayerActivity adapter;
        public final List<BaseService> oldItems;
        public final List<BaseService> newItems;

        public RowDiff(BasePlayerActivity adapter, List<BaseService> oldItems, List<BaseService> newItems) {
            this.adapter = adapter;
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return this.oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return this.newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldPosition, int newPosition) {
            // Delegates to the adapter, which uses diffCallback or instance identity.
            return this.adapter.areItemsTheSame(this.oldItems.get(oldPosition), this.newItems.get(newPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldPosition, int newPosition) {
            return this.adapter.areContentsTheSame(this.oldItems.get(oldPosition), this.newItems.get(newPosition));
        }
    }

    /** Loads rows from the given offset off the main thread. */
    public static final class ListLoader extends AsyncTask<Void, Void, List<BaseService>> {
        public final BasePlayerActivity adapter;
        public final int offset;
        private Integer count;

        public ListLoader(BasePlayerActivity adapter, int offset) {
            this.adapter = adapter;
            this.offset = offset;
        }

        @Override
        protected List<BaseService> doInBackground(Void... params) {
            try {
                // Cleared first, because pool threads run many tasks and may still hold a count
                // from an earlier load.
                LOADED_COUNT.remove();
                List<BaseService> rows = this.adapter.loadRows(this.offset);
                // Read on the thread that ran loadRows, the only thread that sees the value.
                this.count = LOADED_COUNT.get();
                return rows;
            } catch (Exception e) {
                // Any exception from loading ends as null, so applyRows leaves the shown rows as
                // they are.
                AppHelper.logException("List load " + this.adapter.tag, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<BaseService> rows) {
            // count is null after a failed or empty load, and totalCount then keeps its last
            // value.
            if (this.count != null) {
                this.adapter.totalCount = this.count;
            }
            // onPostExecute runs on the main thread, where the rows can be applied.
            this.adapter.applyRows(this.offset, rows);
        }
    }
}

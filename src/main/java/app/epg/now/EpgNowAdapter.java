/*
 * Lists one EPG event per channel for a moment chosen by the RecyclerView's id: 0 gives each
 * channel's earliest event in the next four hours, 1 gives prime time, 2 gives now, and higher ids
 * give a time from the overview list. loadCursor queries the database and records in nextStart
 * when that list goes stale; createColumnMap resolves the column indexes once, and createItem
 * turns each row into a BaseService. onBindViewHolder renders each item as a marker, pending,
 * no-data or full event row. requestUpdates copies nextStart into lastRefresh, needsRefresh tests
 * it against the clock, and refreshAt reloads with a fresh server time.
 */
package app.epg.now;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import de.zenrotec.dreamepg.tv.player.R;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.model2.TimedLabel;
import app.task.DataUpdateDialogTask;
import app.task.TaskManager;

import database.EpgDatabase;

import app.list.BasePlayerActivity;
import app.list.ColumnMapBase;
import app.list.EpgListController;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import app.ui.ProfilePreferences;

import app.util.AppUtils;
import util.DateUtils;

public final class EpgNowAdapter extends BasePlayerActivity {
    /**
     * Copied from the RecyclerView's id; it picks the time window in loadCursor and, in
     * onBindViewHolder, whether stream buttons and zero progress bars appear on every row (id 2)
     * and whether channel numbers are shown (any id but 0).
     */
    public final int viewId;
    /**
     * Service references already queued for an EPG update task; requestUpdates checks it so each
     * reference is queued at most once.
     */
    public final ArrayList updateRequested = new ArrayList();
    public boolean showAfter;
    public boolean showProgress;
    public boolean showChannelNumber;
    public boolean showChannelName;
    /**
     * Cursor row indexes whose reference counts as special, filled by loadCursor only when channel
     * numbers are shown; onBindViewHolder subtracts the ones before a row to number the channels.
     */
    public ArrayList skippedPositions = null;
    public int piconSize;
    public boolean showStreamButton = true;
    /**
     * Read once here and used while binding; requestUpdates reads the same preference again on
     * each call.
     */
    public final boolean smartUpdate;
    public final String noDataText;
    public final String noDataDummyText;
    public final String afterText;
    public final String oclockText;
    public final String minutesShortText;
    public final String noDescText;
    /**
     * Server time used for on-air tests and progress bars; taken at construction and again on each
     * refreshAt, so it does not advance between refreshes.
     */
    public Date currentTime;
    public final Bouquet bouquet;
    /**
     * Screen width, applied as the label width of marker rows.
     */
    public final int titleWidth;
    public final Activity activity;
    /**
     * Moment after which the loaded list is out of date, set by loadCursor for each view id; it
     * can stay null, for example when the "now" query returns no rows.
     */
    public Calendar nextStart;
    public final int itemLayoutId;
    public final RecyclerView listView;

    /**
     * Every field is assigned before reload is called on the last line.
     */
    public EpgNowAdapter(Activity activity, ChannelSpec channelSpec, RecyclerView view, Bouquet bouquet, ItemActionHandler actionHandler, boolean reload, EpgListController controller, int index) {
        super(activity, channelSpec, view, actionHandler, controller, index);
        itemLayoutId = R.layout.listitem_event;
        tag = "EPGNow";
        this.bouquet = bouquet;
        this.activity = activity;
        titleWidth = AppHelper.getInstance().getScreenWidth();
        noDataText = activity.getString(R.string.no_epg_data);
        noDataDummyText = activity.getString(R.string.no_epg_data_dummy);
        afterText = activity.getString(R.string.after2);
        oclockText = activity.getString(R.string.oclock);
        minutesShortText = activity.getString(R.string.minutes_short);
        noDescText = activity.getString(R.string.no_desc);
        showAfter = ProfilePreferences.initInstance(activity).getBoolean2("check_show_after", true);
        showProgress = ProfilePreferences.initInstance(activity).getBoolean2("check_show_progress", true);
        showChannelNumber = ProfilePreferences.initInstance(activity).getBoolean2("show_channel_number", false);
        showChannelName = ProfilePreferences.initInstance(activity).getBoolean2("show_channel_name", false);
        piconSize = ProfilePreferences.initInstance(activity).getStringAsInteger(0, "picon_size");
        showStreamButton = ProfilePreferences.initInstance(null).getBoolean2("show_stream_button", true);
        currentTime = AppHelper.getServerDate();
        smartUpdate = ProfilePreferences.initInstance(activity).getBoolean2("smart_update", true);
        viewId = view.getId();
        listView = view;
        reload(bouquet, null, reload);
    }

    @Override
    public final boolean isEventList() {
        return true;
    }

    /**
     * Rows count as unchanged when the base comparison says so or when reference, title, start
     * seconds and on-air state all match; a null reference or title on the old item makes them
     * differ.
     */
    @Override
    public final boolean areContentsTheSame(BaseService oldItem, BaseService newItem) {
        if (super.areContentsTheSame(oldItem, newItem)) {
            return true;
        }
        if (oldItem == null || newItem == null) return false;
        if (oldItem.getReference() != null && oldItem.getReference().equals(newItem.getReference())
                && oldItem.getName() != null && oldItem.getName().equals(newItem.getName())
                && oldItem.getStartSeconds() == newItem.getStartSeconds()
                && oldItem.isOnAir() == newItem.isOnAir()) {
            return true;
        }
        return false;
    }

    /**
     * The scroll position is saved under the adapter tag and currentTime is renewed before
     * reloading, so on-air tests and progress use the new time.
     */
    public final void refreshAt(int position, ServiceReference service) {
        invalidateItem(position);
        AppUtils.storeScrollPosition(listView, tag);
        currentTime = AppHelper.getServerDate();
        reload(bouquet, service, false);
    }

    @Override
    public final void refresh(int position) {
        refreshAt(position, null);
    }

    /**
     * For prime time (id 1) the list goes stale once the day of year differs from lastRefresh, so
     * tonight's list holds until midnight. For ids 0 and 2 it goes stale once the clock passes
     * lastRefresh; for example, if the earliest running event ends at 20:45, this returns true
     * from 20:45 on. With no lastRefresh, or any other id, it returns false.
     */
    @Override
    public final boolean needsRefresh() {
        if (listView != null && lastRefresh != null && listView.getId() == 1) {
            Calendar c = new GregorianCalendar();
            if (c.get(Calendar.DAY_OF_YEAR) != lastRefresh.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        } else if (listView != null && lastRefresh != null && listView.getId() == 2) {
            Calendar c = new GregorianCalendar();
            if (c.after(lastRefresh)) return true;
        } else if (listView != null && lastRefresh != null && listView.getId() == 0) {
            Calendar c = new GregorianCalendar();
            if (c.after(lastRefresh)) return true;
        }
        return false;
    }

    @Override
    public final View getListView() {
        return listView;
    }

    @Override
    public final void requestUpdates(int basePosition, List items) {
        // Marks the moment at which needsRefresh will report the list as stale.
        lastRefresh = nextStart;
        Activity activity = this.activity;
        ProfilePreferences profilePreferences = ProfilePreferences.initInstance(activity);
        // Items with an empty display name have no event data; each non-marker one is queued as a
        // delayed EPG update task for its service.
        if (profilePreferences.getBoolean2("smart_update", true)) {
            Iterator i = items.iterator();
            while (i.hasNext()) {
                BaseService service = (BaseService) i.next();
                if (service.getDisplayName().length() == 0) {
                    // Repeated references, in this batch or earlier ones, are skipped via
                    // updateRequested; the task runs after a 3000 ms delay.
                    if (!updateRequested.contains(service.getReference()) && !service.isMarker()) {
                        String referenceName = service.getServiceName();
                        updateRequested.add(service.getReference());
                        TaskManager taskManager = TaskManager.getInstanceForContext(activity);
                        DataUpdateDialogTask updateTask = new DataUpdateDialogTask("EPG Update " + referenceName, 5, service.toServiceReference(), false, false, false, true, false);
                        taskManager.addTaskDelayed(updateTask, 3000);
                    }
                }
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final EventViewHolder eventViewHolder = (EventViewHolder) holder;
        final BaseService service = getItem(position, true);
        boolean validTimers = false;
        // Marker rows collapse to zero height with every view hidden and are tagged "MARKER", so
        // they take no space in the list.
        if (service.isMarker()) {
            eventViewHolder.labelText.setText(service.subGenre == null ? "" : service.subGenre);
            eventViewHolder.titleText.setText("");
            eventViewHolder.timeText.setText("");
            eventViewHolder.descriptionText.setText("");
            eventViewHolder.nextEventText.setText("");
            eventViewHolder.progressBar.setVisibility(View.GONE);
            eventViewHolder.piconButton.setVisibility(View.GONE);
            eventViewHolder.channelButton.setVisibility(View.GONE);
            eventViewHolder.channelInfoView.setVisibility(View.GONE);
            eventViewHolder.actionButton.setVisibility(View.GONE);
            eventViewHolder.timerStateButton.setVisibility(View.GONE);
            eventViewHolder.streamButton.setVisibility(View.GONE);
            eventViewHolder.labelText.setVisibility(View.GONE);
            eventViewHolder.itemView.getLayoutParams().height = 0;
            eventViewHolder.itemView.setTag("MARKER");
            return;
        }
        // Holders are recycled, so a row that was once a marker must get its height and tag reset
        // here.
        eventViewHolder.itemView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        eventViewHolder.itemView.setTag(null);
        // A pending item is blanked and all its buttons are hidden until its data arrives.
        if (service.pending) {
            eventViewHolder.titleText.setText("");
            eventViewHolder.timeText.setText("");
            eventViewHolder.descriptionText.setText("");
            eventViewHolder.nextEventText.setText("");
            eventViewHolder.progressBar.setVisibility(View.GONE);
            eventViewHolder.piconButton.setVisibility(View.GONE);
            eventViewHolder.channelButton.setVisibility(View.GONE);
            eventViewHolder.channelInfoView.setVisibility(View.GONE);
            eventViewHolder.actionButton.setVisibility(View.GONE);
            eventViewHolder.timerStateButton.setVisibility(View.GONE);
            eventViewHolder.streamButton.setVisibility(View.GONE);
            eventViewHolder.labelText.setVisibility(View.GONE);
            return;
        }
        if (getTitleSize() != -1) {
            eventViewHolder.titleText.setTextSize(2, getTitleSize());
            eventViewHolder.descriptionText.setTextSize(2, getDetailTextSize());
            eventViewHolder.nextEventText.setTextSize(2, getDetailTextSize());
            eventViewHolder.timeText.setTextSize(2, getDetailTextSize());
        }
        final String title = service.getName();
        // A title of exactly "*****" marks a hidden event; such a title, an empty one or the
        // no-data text means the row has no usable event.
        final boolean hidden = "*****".equals(title);
        if (!hidden && title != null && title.length() > 0 && !title.equals(noDataText)) {
            validTimers = true;
        }
        eventViewHolder.titleText.setText(service.getName());
        eventViewHolder.streamButton.setVisibility(View.GONE);
        // Rows without a usable event get the spacer in place of the action and timer-state
        // buttons.
        if (!validTimers || service.isMarker()) {
            eventViewHolder.buttonSpacer.setVisibility(View.VISIBLE);
            if (eventViewHolder.actionButton != null) eventViewHolder.actionButton.setVisibility(View.GONE);
            if (eventViewHolder.timerStateButton != null) eventViewHolder.timerStateButton.setVisibility(View.GONE);
            if (service.isMarker()) {
                eventViewHolder.labelText.setText(service.getServiceName() != null ? service.getServiceName() : "");
                eventViewHolder.timeText.setVisibility(View.GONE);
                eventViewHolder.titleText.setVisibility(View.GONE);
                eventViewHolder.descriptionText.setVisibility(View.GONE);
                eventViewHolder.nextEventText.setVisibility(View.GONE);
                eventViewHolder.channelButton.setVisibility(View.GONE);
                eventViewHolder.buttonSpacer.setVisibility(View.GONE);
                eventViewHolder.detailsView.setVisibility(View.GONE);
                eventViewHolder.labelText.setWidth(titleWidth);
                eventViewHolder.labelText.setVisibility(View.VISIBLE);
                eventViewHolder.infoLayout.setVisibility(View.GONE);
                eventViewHolder.itemView.setOnClickListener(null);
                eventViewHolder.itemView.setOnLongClickListener(null);
                if (eventViewHolder.piconButton != null) eventViewHolder.piconButton.setVisibility(View.GONE);
                if (eventViewHolder.progressBar != null) eventViewHolder.progressBar.setVisibility(View.GONE);
            } else {
                service.favorite = true;
                bindItemState(eventViewHolder.itemView, service, true);
            }
        } else {
            // The timer-state button is highlighted when indicators are on and the item's
            // sortIndex, read from the "movie" column, is 1.
            boolean highlightSort = showIndicators && service.sortIndex == 1;
            boolean showOptions = bindRecordButton(eventViewHolder.actionButton, service, false);
            updateMovieButton(eventViewHolder.timerStateButton, highlightSort, service);
            // The stream button appears on every row of the "now" list, and elsewhere only when
            // the event is on air at currentTime; any visible button hides the spacer.
            if (showStreamButton && (viewId == 2 || isOnAirAt(currentTime, service.startTime, service.endTime))) {
                eventViewHolder.streamButton.setVisibility(View.VISIBLE);
                showOptions = true;
            }
            eventViewHolder.buttonSpacer.setVisibility(showOptions ? View.GONE : View.VISIBLE);
            layoutRow(eventViewHolder.infoLayout);
            bindItemState(eventViewHolder.itemView, service, false);
        }
        if (!service.isMarker()) {
            eventViewHolder.infoLayout.setVisibility(View.VISIBLE);
            eventViewHolder.detailsView.setVisibility(View.VISIBLE);
            eventViewHolder.labelText.setVisibility(View.GONE);
            eventViewHolder.titleText.setVisibility(View.VISIBLE);
            eventViewHolder.timeText.setVisibility(View.VISIBLE);
            eventViewHolder.descriptionText.setVisibility(View.VISIBLE);
            eventViewHolder.nextEventText.setVisibility(View.VISIBLE);
            // A hidden event shows the dummy no-data text and any other unusable title shows the
            // plain no-data text.
            if (!validTimers) {
                if (hidden) {
                    eventViewHolder.titleText.setText(noDataDummyText);
                } else {
                    eventViewHolder.titleText.setText(noDataText);
                }
            } else {
                eventViewHolder.titleText.setText(service.getName() != null ? service.getName() : "");
            }
            // No-data rows say they are waiting on an update; without smart update, the action
            // button shows the picon of the service found by this reference, and the "now" list
            // adds an empty progress bar and, if enabled, the stream button.
            if (!validTimers) {
                final Activity activity = this.activity;
                if (hidden) {
                    eventViewHolder.timeText.setText(R.string.waiting_on_update);
                    final String reference = service.getReference();
                    if (!smartUpdate) {
                        setPicon(eventViewHolder.actionButton, AppHelper.getInstanceFor(activity).findServiceInBouquet(null, reference));
                        eventViewHolder.buttonSpacer.setVisibility(View.GONE);
                    } else {
                        eventViewHolder.buttonSpacer.setVisibility(View.VISIBLE);
                    }
                    if (viewId == 2) {
                        eventViewHolder.progressBar.setProgress(0);
                        eventViewHolder.progressBar.setVisibility(View.VISIBLE);
                        if (showStreamButton) {
                            eventViewHolder.streamButton.setVisibility(View.VISIBLE);
                            eventViewHolder.buttonSpacer.setVisibility(View.GONE);
                        }
                    } else {
                        eventViewHolder.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    eventViewHolder.timeText.setText(R.string.waiting_on_update);
                    final String reference = service.getReference();
                    if (!smartUpdate) {
                        setPicon(eventViewHolder.actionButton, AppHelper.getInstanceFor(activity).findServiceInBouquet(null, reference));
                        eventViewHolder.buttonSpacer.setVisibility(View.GONE);
                    } else {
                        eventViewHolder.buttonSpacer.setVisibility(View.VISIBLE);
                    }
                    if (viewId == 2) {
                        eventViewHolder.progressBar.setProgress(0);
                        eventViewHolder.progressBar.setVisibility(View.VISIBLE);
                        if (showStreamButton) {
                            eventViewHolder.streamButton.setVisibility(View.VISIBLE);
                            eventViewHolder.buttonSpacer.setVisibility(View.GONE);
                        }
                    } else {
                        eventViewHolder.progressBar.setVisibility(View.GONE);
                    }
                }
            } else {
                // Duration divided by 60 is shown beside the minutes text; for example 5400 gives
                // 90, and the same value becomes the progress bar maximum.
                int diff = service.duration / 60;
                Date start = service.startTime;
                Date end = service.endTime;
                if (start != null && end != null) {
                    eventViewHolder.timeText.setText(EpgDatabase.getDisplayTimeFormat().format(start) + " - " + EpgDatabase.getDisplayTimeFormat().format(end) + " " + oclockText + " (" + diff + " " + minutesShortText + ")");
                }
                // The progress bar appears only for events running at currentTime and only when
                // the progress preference is on; its value comes from computeProgress using the
                // start and currentTime.
                if (showProgress && isOnAirAt(currentTime, start, end)) {
                    if (start != null && end != null) {
                        try {
                            eventViewHolder.progressBar.setMax(diff);
                            int progress = computeProgress(start, currentTime);
                            eventViewHolder.progressBar.setProgress(progress);
                        } catch (Exception e) {
                        }
                    }
                    eventViewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    eventViewHolder.progressBar.setVisibility(View.GONE);
                }
            }
            // When subGenre is null the label stays hidden as set above.
            if (service.subGenre != null) {
                eventViewHolder.labelText.setVisibility(View.VISIBLE);
                eventViewHolder.labelText.setText(service.subGenre == null ? "" : service.subGenre);
            }
            final String titleForState = service.getReference();
            final String lastTitleEvent = service.getServiceName();
            ImageButton recordButton = eventViewHolder.piconButton;
            Button timerButton = eventViewHolder.channelButton;
            // The channel number is the row position minus the skipped positions before it; with
            // skipped positions 0 and 5, row 7 gets number index 5.
            int position2 = position;
            if (showChannelNumber) {
                if (skippedPositions != null) {
                    int skipWith = 0;
                    Iterator iterator = skippedPositions.iterator();
                    while (iterator.hasNext()) {
                        Integer pos = (Integer) iterator.next();
                        if (pos < position) {
                            skipWith = skipWith + 1;
                        }
                    }
                    position2 = position - skipWith;
                }
            }
            // Channel numbers are passed only when enabled and the list is not the id-0 list.
            bindActions(titleForState, lastTitleEvent, recordButton, timerButton, position2, true, service, eventViewHolder.channelInfoView, showChannelNumber && viewId != 0, showChannelName, piconSize, this.titleSize);
            if (!validTimers) {
                eventViewHolder.descriptionText.setText("");
                eventViewHolder.nextEventText.setText("");
            } else {
                // The description joins primary and secondary info through concatLimited with a
                // limit of 200, falling back to the no-description text when the result is empty.
                String nextTitleEvent = AppHelper.concatLimited(service.primaryInfo, service.secondaryInfo, 200);
                eventViewHolder.descriptionText.setText(nextTitleEvent.length() == 0 ? noDescText : nextTitleEvent);
                // The genre field holds the next event's title (createItem fills it from
                // "nextevent_title"); it is shown after the "after" text only when that option is
                // on and the title is not empty.
                String next = service.genre;
                if (next == null) {
                    next = "";
                }
                if (this.showAfter && next.length() > 0) {
                    eventViewHolder.nextEventText.setText(afterText + " " + next);
                    eventViewHolder.nextEventText.setVisibility(View.VISIBLE);
                } else {
                    eventViewHolder.nextEventText.setVisibility(View.GONE);
                }
            }
        }
        bindExtras(eventViewHolder.itemView, service);
        // Click handlers are bound only when the stream button ended up visible for this row.
        if (showStreamButton && eventViewHolder.streamButton.getVisibility() == View.VISIBLE) {
            eventViewHolder.streamButton.setOnClickListener(new ItemClickListener(this, service));
            eventViewHolder.streamButton.setOnLongClickListener(new ItemLongClickListener(this, service));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached; the RecyclerView
        // attaches it.
        return new EventViewHolder(LayoutInflater.from(activity).inflate(itemLayoutId, parent, false));
    }

    @Override
    public final ColumnMapBase createColumnMap(android.database.Cursor c) {
        ColumnIndexes indexes = new ColumnIndexes();
        c.getColumnIndexOrThrow("_id");
        indexes.titleIndex = c.getColumnIndexOrThrow("title");
        indexes.startIndex = c.getColumnIndexOrThrow("start");
        indexes.endIndex = c.getColumnIndexOrThrow("end");
        indexes.serviceRefIndex = c.getColumnIndexOrThrow("serviceref");
        indexes.durationIndex = c.getColumnIndexOrThrow("duration");
        indexes.serviceNameIndex = c.getColumnIndexOrThrow("servicename");
        indexes.descriptionIndex = c.getColumnIndexOrThrow("description");
        indexes.descriptionExtendedIndex = c.getColumnIndexOrThrow("description_extended");
        indexes.currentTimeIndex = c.getColumnIndexOrThrow("currenttime");
        indexes.eventIdIndex = c.getColumnIndexOrThrow("eventid");
        indexes.nextEventTitleIndex = c.getColumnIndexOrThrow("nextevent_title");
        indexes.movieIndex = c.getColumnIndexOrThrow("movie");
        indexes.timerIndex = c.getColumnIndexOrThrow("timer");
        indexes.genreIndex = c.getColumnIndexOrThrow("genre");
        c.getColumnIndexOrThrow("bqid");
        return indexes;
    }

    @Override
    public final android.database.Cursor loadCursor() {
        Date startDate;
        Date endDate;
        List overviewItems;
        Activity activity = this.activity;
        android.database.Cursor cursor = null;
        // List id 0: events that both start and end within the next four hours, from now with
        // seconds zeroed.
        if (viewId == 0) {
            GregorianCalendar date = new GregorianCalendar();
            date.set(Calendar.SECOND, 0);
            startDate = date.getTime();
            date.add(Calendar.HOUR_OF_DAY, 4);
            endDate = date.getTime();
            EpgDatabase databaseAdapter = AppHelper.getInstanceFor(activity).database;
            // Index of this bouquet in the bouquet list, matched by tag; the query filters bqid on
            // it unless events from all bouquets are wanted. If no tag matches, the index equals
            // the list size.
            int b_position = 0;
            ArrayList bouquets = (ArrayList) AppHelper.getInstanceFor(databaseAdapter.context).getBouquets();
            Iterator iterator = bouquets.iterator();
            while (iterator.hasNext()) {
                Bouquet bq = (Bouquet) iterator.next();
                if (bouquet.tag.equals(bq.tag)) {
                    break;
                }
                b_position++;
            }
            boolean allBouquets = ProfilePreferences.getInstance().getBoolean2("check_soon_all_bqs", false);
            String st1 = EpgDatabase.getStorageDateFormat().format(startDate);
            String et1 = EpgDatabase.getStorageDateFormat().format(endDate);
            StringBuilder sa = new StringBuilder();
            sa.append("(start >= \"");
            sa.append(st1);
            sa.append("\" AND end < \"");
            sa.append(et1);
            sa.append("\")");
            if (!allBouquets) {
                sa.append(" AND ");
                sa.append("bqid");
                sa.append("=");
                sa.append(b_position);
                sa.append(" ");
            }
            // The inner query picks, per serviceref, the row with the smallest start (SQLite takes
            // bare columns from the MIN row), and joining on its eventid keeps each channel's
            // first event in the window. The outer GROUP BY removes duplicate events, and rows are
            // ordered by start, then _id.
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ");
            sb.append("view_events_overview");
            sb.append(" v INNER JOIN ( SELECT MIN(start) AS mindate, eventid FROM view_events_overview ");
            sb.append(" WHERE ");
            sb.append(sa);
            sb.append(" GROUP BY serviceref");
            sb.append(") j ON v.eventid = j.eventid");
            sb.append(" WHERE ");
            sb.append(sa);
            sb.append(" GROUP BY v.eventid ORDER BY v.start ASC,_id");
            cursor = databaseAdapter.db.rawQuery(sb.toString(), null);

            // The earliest start, found by comparing the stored strings, becomes nextStart; if
            // parsing fails, the calendar keeps the current time, and with no rows nextStart is
            // null.
            int columnIndex = cursor.getColumnIndex("start");
            cursor.moveToFirst();
            String currentS = null;
            while (!cursor.isAfterLast()) {
                String s = cursor.getString(columnIndex);
                if (currentS == null || (s != null && s.compareTo(currentS) < 0)) {
                    currentS = s;
                }
                cursor.moveToNext();
            }
            Calendar cal = null;
            if (currentS != null) {
                cal = Calendar.getInstance();
                try {
                    cal.setTime(DateUtils.parseDate(currentS, EpgDatabase.getStorageDateFormat().pattern));
                } catch (Exception e) {
                }
            }
            nextStart = cal;
            ProfilePreferences.getInstance().getBoolean2("check_soon_all_bqs", false);
        } else {
            // Prime time list: only the hour and minute of the saved "prime_time" value are used,
            // applied to today; with no saved value the time is 20:15.
            if (viewId == 1) {
                ProfilePreferences profilePreferences = ProfilePreferences.initInstance(AppHelper.getInstanceFor(activity).getContext(false));
                long t_primetime = profilePreferences.getLong2("prime_time", 0);
                GregorianCalendar dateprime = new GregorianCalendar();
                int hours;
                int minutes;
                if (t_primetime > 0) {
                    dateprime.setTimeInMillis(t_primetime);
                    hours = dateprime.get(Calendar.HOUR_OF_DAY);
                    minutes = dateprime.get(Calendar.MINUTE);
                } else {
                    hours = 20;
                    minutes = 15;
                }
                GregorianCalendar date = new GregorianCalendar();
                date.set(Calendar.MINUTE, minutes);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                date.set(Calendar.HOUR_OF_DAY, hours);
                date.setTimeZone(AppHelper.getSavedTimeZone());
                Date endDateX = date.getTime();
                cursor = AppHelper.getInstanceFor(activity).database.getEventsAt(endDateX, bouquet);
                // needsRefresh compares only the day of year for this list, so this value mainly
                // dates the list.
                nextStart = date;
            } else if (viewId == 2) {
                GregorianCalendar date = new GregorianCalendar();
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                Date endDateX = date.getTime();
                cursor = AppHelper.getInstanceFor(activity).database.getEventsAt(endDateX, bouquet);

                String fieldName = "end";

                Calendar cal = null;
                try {
                    int columnIndex = cursor.getColumnIndex(fieldName);
                    cursor.moveToFirst();
                    String currentS = null;
                    while (!cursor.isAfterLast()) {
                        String s = cursor.getString(columnIndex);
                        if (currentS == null || (s != null && s.compareTo(currentS) < 0)) {
                            currentS = s;
                        }
                        cursor.moveToNext();
                    }
                    if (currentS != null) {
                        cal = Calendar.getInstance();
                        cal.setTime(DateUtils.parseDate(currentS, EpgDatabase.getStorageDateFormat().pattern));
                    }
                } catch (Exception e) {

                }
                nextStart = cal;
            } else if (viewId > 2) {
                // Ids above 2 take that index in the overview items, or the last item when the
                // list is shorter; for example, with 3 items id 5 uses item 2. The list must not
                // be empty.
                overviewItems = AppHelper.getInstanceFor(activity).getOverviewItems(0, true, false, false);
                TimedLabel time;
                if (overviewItems.size() > viewId)
                    time = (TimedLabel) overviewItems.get(viewId);
                else
                    time = (TimedLabel) overviewItems.get(overviewItems.size() - 1);
                cursor = AppHelper.getInstanceFor(activity).database.getEventsAt(time.time, bouquet);
                nextStart = Calendar.getInstance();
                nextStart.setTime(time.time);
            }
        }
        // Rows with special references are recorded so onBindViewHolder can leave them out of the
        // channel numbering; the cursor is rewound afterwards so item creation starts at the first
        // row.
        if (showChannelNumber && cursor != null) {
            skippedPositions = new ArrayList();
            cursor.moveToFirst();
            int refIdx = cursor.getColumnIndexOrThrow("serviceref");
            int nameIdx = cursor.getColumnIndexOrThrow("servicename");
            int idx = 0;
            while (!cursor.isAfterLast()) {
                String ref = cursor.getString(refIdx);
                String name = cursor.getString(nameIdx);
                if (BaseService.isSpecialReference(ref, name)) {
                    skippedPositions.add(idx);
                }
                cursor.moveToNext();
                idx++;
            }
            cursor.moveToFirst();
        }
        return cursor;
    }

    @Override
    public final BaseService createItem(Cursor c, ColumnMapBase cols) {
        BaseService service = new BaseService();
        ColumnIndexes indexes = (ColumnIndexes) cols;
        service.group = c.getString(indexes.currentTimeIndex);
        service.setName(c.getString(indexes.titleIndex));
        service.setPrimaryInfo(c.getString(indexes.descriptionIndex));
        service.setSecondaryInfo(c.getString(indexes.descriptionExtendedIndex));
        service.tag = c.getString(indexes.eventIdIndex);
        service.parent = null;
        service.setServiceName(c.getString(indexes.serviceNameIndex));
        service.setReference(c.getString(indexes.serviceRefIndex));
        service.genre = c.getString(indexes.nextEventTitleIndex);
        service.sortIndex = c.getInt(indexes.movieIndex);
        service.colorIndex = c.getInt(indexes.timerIndex);
        service.episodeNumber = c.getInt(indexes.genreIndex);
        // A start or end that cannot be parsed leaves that time unset, not the whole row rejected.
        try {
            Date start = parseDate(c.getString(indexes.startIndex));
            service.setStartTime(start);
        } catch (ParseException ignored) {
        }
        service.setDuration(c.getString(indexes.durationIndex));
        try {
            Date end = parseDate(c.getString(indexes.endIndex));
            service.setEndTime(end);
        } catch (ParseException ignored) {
        }

        // The parental rating is set last because computeKey runs after every other field has been
        // filled.
        service.setParentalRating(service.computeKey());
        return service;
    }

    @Override
    public final int getHeaderCount() {
        // With no header rows, adapter positions match cursor rows.
        return 0;
    }

    @Override
    public final Drawable getItemBackground(BaseService currentChangelogItem) {
        if (currentChangelogItem.isMarker()) {
            Drawable drawable = null;
            AppHelper looper = AppHelper.getInstanceFor(null);
            drawable = looper.getDrawableForAttr(R.attr.markerBackground);
            return drawable;
        }
        return null;
    }
}

/*
 * Loads a window of EPG events around a chosen time for either a timeline view or a magazine view,
 * and publishes them as one event list per channel. On the worker thread, loadData turns the
 * view's scroll offset into a 1-based window of channel positions. It then queries events for
 * those services from 18 hours before to 18 hours after the calendar time, and groups the cursor
 * rows into one list per bouquet service, adding extra lists for references not found among them.
 * It posts a replacement of the view's static channel list to the main thread and may queue EPG
 * update tasks for channels with few events. onPostExecute then records the loaded window on the
 * view, clears a database cache and repaints. The mode field, set by the constructors, decides
 * which view type every cast expects.
 */
package app.epg.load;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.model2.BaseService;
import app.model2.ServiceReference;
import app.task.DataUpdateDialogTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.DreamTimelineTVView;

import database.EpgDatabase;
import app.timeline.TimelineServiceEvents;
import util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Loads EPG events for the visible part of one bouquet on a worker thread and hands them to either
 * a DreamMagazineView (mode 0) or a DreamTimelineTVView (mode 1). Any mode other than 1 is handled
 * as magazine, so the view must match the mode.
 */
public final class EpgLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * May be null. loadData then queries with no refs and builds channels only from the cursor
     * rows.
     */
    public final Bouquet bouquet;
    /**
     * A clone of the caller's calendar, so later changes by the caller do not move the window this
     * task loads.
     */
    public final Calendar calendar;
    public final Context context;
    /**
     * Opened in loadData and read by both add methods at whatever row it currently points to.
     */
    public Cursor cursor;
    /**
     * startIndex and endIndex are 1-based positions. loadData writes them on the worker thread and
     * applyResult copies them to the view.
     */
    public int endIndex;
    public int mode;
    public int startIndex;
    public final View view;

    /**
     * The trailing int is not used. This delegates to the four-argument magazine constructor,
     * which already sets mode 0.
     */
    public EpgLoadTask(DreamMagazineView view, Context context, Bouquet bouquet, Calendar calendar, int i) {
        this(view, context, bouquet, calendar);
        this.mode = 0;
    }

    /**
     * The float and int arguments are not used. This delegates to the four-argument timeline
     * constructor.
     */
    public EpgLoadTask(DreamTimelineTVView view, Context context, Bouquet bouquet, Calendar calendar, float f, int i) {
        this(view, context, bouquet, calendar);
        this.mode = 1;
    }

    /**
     * Builds one event from the row the cursor currently sits on and adds it to the magazine
     * channel unless an equal event is already there. It must be called while this.cursor points
     * at the row whose other values were passed in, because duration and movie are read from the
     * cursor directly.
     */
    public final void addMagazineEvent(int durationIdx, int movieIdx, MagazineServiceEvents channelEvents, String ref, String serviceName, String title, String primaryInfo, String secondaryInfo, Date start, Date end, Integer episodeNumber) {
        // A row whose start string was null, empty or not yet set is dropped here, so callers may
        // pass a null start without checking.
        if (start == null) {
            return;
        }
        // The duration column is multiplied by 60, so 45 becomes 2700. This read happens outside
        // the try, so a failure here reaches the caller's catch.
        int duration = this.cursor.getInt(durationIdx) * 60;
        BaseService base = new BaseService();
        base.setName(title);
        base.setStartTime(start);
        base.setReference(ref);
        base.setServiceName(serviceName);
        base.setPrimaryInfo(primaryInfo);
        base.setSecondaryInfo(secondaryInfo);
        try {
            base.duration = duration;
        } catch (Exception ignored) {
        }
        // updateEndTime runs first and setEndTime with the row's end value runs after it, so the
        // row's value is applied last.
        base.updateEndTime();
        base.setEndTime(end);
        // Only a movie value of exactly 1 marks the event as recorded; 0 or 2 do not.
        base.recorded = this.cursor.getInt(movieIdx) == 1;
        // The timer check happens after name, reference, start and end are set on the event.
        base.hidden = AppHelper.getInstanceFor(this.context).hasTimer(base);
        // loadData passes the genre column value in this parameter.
        base.episodeNumber = episodeNumber;

        // Linear scan with BaseService.matches: a channel holding n events costs up to n
        // comparisons for each new row, and the first match stops the scan.
        boolean duplicate = false;
        Iterator<BaseService> it = channelEvents.events.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (base.matches(it.next())) {
                duplicate = true;
                break;
            }
        }
        if (!duplicate) {
            channelEvents.events.add(base);
        }
    }

    /**
     * Builds the event in the same way as addMagazineEvent, but appends it with no duplicate
     * check, so a repeated row gives two entries in the timeline channel.
     */
    public final void addTimelineEvent(int durationIdx, int movieIdx, TimelineServiceEvents channelEvents, String ref, String serviceName, String title, String primaryInfo, String secondaryInfo, Date start, Date end, Integer episodeNumber) {
        if (start == null) {
            return;
        }
        int duration = this.cursor.getInt(durationIdx) * 60;
        BaseService base = new BaseService();
        base.setName(title);
        base.setStartTime(start);
        base.setReference(ref);
        base.setServiceName(serviceName);
        base.setPrimaryInfo(primaryInfo);
        base.setSecondaryInfo(secondaryInfo);
        try {
            base.duration = duration;
        } catch (Exception ignored) {
        }
        base.updateEndTime();
        base.setEndTime(end);
        base.recorded = this.cursor.getInt(movieIdx) == 1;
        base.hidden = AppHelper.getInstanceFor(this.context).hasTimer(base);
        base.episodeNumber = episodeNumber;

        channelEvents.events.add(base);
    }

    /**
     * Runs on the worker thread. Both branches follow the same steps: compute the window, collect
     * its refs, query, build channels, fill them from the cursor, post the new list, then request
     * updates for sparse channels. An exception inside the try is logged and ends the pass before
     * the posting step, so the view keeps its previous list.
     */
    public final void loadData() {
        switch (this.mode) {
            case 1: {
                // The window starts 15 rows above the first visible row and is clamped to 1. It is
                // 1-based. For example, shiftY 2000 and rowHeight 50 give 40 - 15 = 25.
                this.startIndex = Float.valueOf(Math.abs(DreamTimelineTVView.shiftY / DreamTimelineTVView.rowHeight)).intValue() - 15;
                if (this.startIndex < 1) {
                    this.startIndex = 1;
                }
                // The window spans the rows on screen plus 30 more past startIndex. For example,
                // screenHeight 1000 and rowHeight 50 with startIndex 25 give 20 + 25 + 30 = 75.
                this.endIndex = Float.valueOf(Math.abs(DreamTimelineTVView.screenHeight / DreamTimelineTVView.rowHeight)).intValue() + this.startIndex + 30;
                ArrayList<String> refs = new ArrayList<>();
                if (this.bouquet != null) {
                    this.bouquet.getServices();
                    int i = 1;
                    Iterator<ServiceReference> it = this.bouquet.selectableServices.iterator();
                    while (it.hasNext()) {
                        ServiceReference svc = it.next();
                        // Positions count from 1 over selectableServices. The service at endIndex
                        // + 1 is still added before the break, so a window of 25 to 75 collects
                        // refs for positions 25 to 76.
                        if (i >= this.startIndex) {
                            refs.add(svc.getReference());
                        }
                        if (i > this.endIndex) {
                            break;
                        }
                        i++;
                    }
                }
                AppHelper.log("Loading data from " + this.startIndex + " to " + this.endIndex, false, false, false);
                // The IPTV path filters by bouquet title and sorts by start; the other path passes
                // the bouquet object. Both cover 18 hours either side of the calendar time, so
                // 20:00 gives 02:00 that day to 14:00 the next.
                if (AppHelper.getInstanceFor(this.context).iptvPlayer) {
                    this.cursor = AppHelper.getInstanceFor(this.context).database.queryEventsSorted(DateUtils.shiftHours(-18, this.calendar.getTime()), DateUtils.shiftHours(18, this.calendar.getTime()), this.bouquet != null ? this.bouquet.title : null, refs, "start");
                } else {
                    this.cursor = AppHelper.getInstanceFor(this.context).database.queryEvents(DateUtils.shiftHours(-18, this.calendar.getTime()), DateUtils.shiftHours(18, this.calendar.getTime()), this.bouquet, refs);
                }
                // maps a service reference to its channel index, or to a list of indexes if it occurs more than once
                HashMap<String, Object> indexMap = new HashMap<>();
                ArrayList<TimelineServiceEvents> channels = new ArrayList<>();
                // Every selectable service gets a channel here, not only those in the window. A
                // channel's 0-based list index is therefore its 1-based position minus one, and
                // the window only limits which refs are queried.
                if (this.bouquet != null) {
                    this.bouquet.getServices();
                    Iterator<ServiceReference> it = this.bouquet.selectableServices.iterator();
                    while (it.hasNext()) {
                        ServiceReference ref = it.next();
                        channels.add(new TimelineServiceEvents(this.context, ref.getReference(), ref.serviceName));
                        // A reference seen again turns its Integer entry into a list. A service at
                        // indexes 3 and 7 maps to [3, 7]; a third copy at 9 copies that list and
                        // appends 9, giving [3, 7, 9].
                        if (indexMap.containsKey(ref.getReference())) {
                            ArrayList<Integer> list = new ArrayList<>();
                            Object existing = indexMap.get(ref.getReference());
                            if (existing instanceof Integer) {
                                list.add((Integer) indexMap.get(ref.getReference()));
                            } else if (existing instanceof List) {
                                list.addAll((List) indexMap.get(ref.getReference()));
                            }
                            list.add(channels.size() - 1);
                            indexMap.remove(ref.getReference());
                            indexMap.put(ref.getReference(), list);
                        } else {
                            indexMap.put(ref.getReference(), channels.size() - 1);
                        }
                    }
                }
                try {
                    // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop
                    // adds nothing. The bouquet's channels are still posted, with no events.
                    this.cursor.moveToFirst();
                    int durationIdx = this.cursor.getColumnIndex("duration");
                    int movieIdx = this.cursor.getColumnIndex("movie");
                    int serviceRefIdx = this.cursor.getColumnIndex("serviceref");
                    int serviceNameIdx = this.cursor.getColumnIndex("servicename");
                    int titleIdx = this.cursor.getColumnIndex("title");
                    int descIdx = this.cursor.getColumnIndex("description");
                    int extDescIdx = this.cursor.getColumnIndex("description_extended");
                    int startIdx = this.cursor.getColumnIndex("start");
                    int endIdx = this.cursor.getColumnIndex("end");
                    int genreIdx = this.cursor.getColumnIndex("genre");
                    while (true) {
                        if (this.cursor.isAfterLast()) {
                            break;
                        }
                        String serviceRef = this.cursor.getString(serviceRefIdx);
                        String serviceName = this.cursor.getString(serviceNameIdx);
                        String title = this.cursor.getString(titleIdx);
                        String desc = this.cursor.getString(descIdx);
                        String extDesc = this.cursor.getString(extDescIdx);
                        Integer genre = this.cursor.getInt(genreIdx);
                        Date startTime = null;
                        Date endTime = null;
                        try {
                            String startStr = this.cursor.getString(startIdx);
                            // A null or empty time string leaves the date null; for the start
                            // time, the add method then drops the row.
                            if (startStr != null && startStr.length() > 0) {
                                startTime = DateUtils.parseDate(startStr, EpgDatabase.getDateFormat());
                            }
                            String endStr = this.cursor.getString(endIdx);
                            if (endStr != null && endStr.length() > 0) {
                                endTime = DateUtils.parseDate(endStr, EpgDatabase.getDateFormat());
                            }
                        } catch (ParseException e) {
                            // rows with unparsable times are skipped
                            this.cursor.moveToNext();
                            continue;
                        }
                        // Rows whose reference begins with either prefix are left out. A null
                        // reference passes this test and is grouped under a null key, which
                        // HashMap allows.
                        if (serviceRef == null || (!serviceRef.startsWith("1:64:") && !serviceRef.startsWith("1:832:"))) {
                            // A row for a reference that occurs several times in the bouquet is
                            // added to every one of its channels.
                            if (indexMap.containsKey(serviceRef)) {
                                Object existing = indexMap.get(serviceRef);
                                if (existing instanceof Integer) {
                                    TimelineServiceEvents event = channels.get(((Integer) indexMap.get(serviceRef)));
                                    addTimelineEvent(durationIdx, movieIdx, event, serviceRef, serviceName, title, desc, extDesc, startTime, endTime, genre);
                                } else if (existing instanceof List) {
                                    Iterator<Integer> iter = ((List) indexMap.get(serviceRef)).iterator();
                                    while (iter.hasNext()) {
                                        TimelineServiceEvents event = channels.get(iter.next());
                                        addTimelineEvent(durationIdx, movieIdx, event, serviceRef, serviceName, title, desc, extDesc, startTime, endTime, genre);
                                    }
                                }
                            } else {
                                // A reference matching no bouquet service gets a new channel
                                // appended after the bouquet's channels. It is also mapped, so its
                                // later rows join that same channel.
                                TimelineServiceEvents event = new TimelineServiceEvents(this.context, serviceRef, serviceName);
                                channels.add(event);
                                indexMap.put(serviceRef, channels.size() - 1);
                                addTimelineEvent(durationIdx, movieIdx, event, serviceRef, serviceName, title, desc, extDesc, startTime, endTime, genre);
                            }
                        }
                        this.cursor.moveToNext();
                    }
                    // The shared static list is replaced as a whole rather than merged, on the main
                    // thread, which draws it and handles the keys. Channels loaded earlier outside
                    // the current window lose their events.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DreamTimelineTVView.channelList.clear();
                            DreamTimelineTVView.channelList.addAll(channels);
                            // The old row objects are gone: the keys find the selected row again by
                            // the selected event's reference.
                            ((DreamTimelineTVView) view).selectedRow = null;
                            // Exceptions from buildTimerLanes are dropped, so the new channel list
                            // stays in place even if the lanes cannot be built.
                            try {
                                ((DreamTimelineTVView) view).buildTimerLanes();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    // A channel is updated when it has fewer than 10 events and its 0-based index
                    // lies from startIndex - 1 to endIndex. For the window 25 to 75 that means
                    // indexes 24 to 75.
                    if (AppHelper.getInstanceFor(this.context).autoEpgUpdate) {
                        int i2 = 0;
                        while (i2 < channels.size()) {
                            if (channels.get(i2).events.size() < 10 && i2 >= this.startIndex - 1 && i2 <= this.endIndex) {
                                // The timeline branch takes the service from the channel itself;
                                // the magazine branch looks it up by channel name.
                                ServiceReference svc = channels.get(i2).getService();
                                // The updatingServices set blocks a second update task for the same
                                // reference on later loads.
                                if (svc != null && !((DreamTimelineTVView) this.view).updatingServices.contains(svc.getReference())) {
                                    ((DreamTimelineTVView) this.view).updatingServices.add(svc.getReference());
                                    // The task is only handed to TaskManager and not awaited, so
                                    // its results do not reach this pass.
                                    TaskManager.getInstanceForContext(this.context).addTask(new DataUpdateDialogTask("EPG Update " + svc.serviceName, 5, svc, false, false, false, true, false));
                                    AppHelper.log("Timeline EPG Update for " + svc.serviceName, false, false, false);
                                }
                            }
                            i2++;
                        }
                    }
                    // The cursor is closed once every row has been read and the update tasks are
                    // queued.
                    this.cursor.close();
                    return;
                } catch (Exception e) {
                    AppHelper.log(e.getMessage(), false, false, false);
                    return;
                }
            }
            case 0:
            default: {
                DreamMagazineView magazineView = (DreamMagazineView) this.view;
                // Here columns take the place of rows. Math.abs makes a shift of -3000 count the
                // same as 3000: with columnWidth 100 and screenWidth 800 that gives startIndex 30
                // - 15 = 15 and endIndex 8 + 15 + 30 = 53.
                this.startIndex = Float.valueOf(Math.abs(magazineView.getShiftX() / DreamMagazineView.columnWidth)).intValue() - 15;
                if (this.startIndex < 1) {
                    this.startIndex = 1;
                }
                this.endIndex = Float.valueOf(Math.abs(magazineView.getScreenWidth() / DreamMagazineView.columnWidth)).intValue() + this.startIndex + 30;
                ArrayList<String> refs = new ArrayList<>();
                if (this.bouquet != null) {
                    int i = 1;
                    // Window positions here are counted over the list getServices returns, while
                    // the channels below are built from selectableServices.
                    Iterator<ServiceReference> it = this.bouquet.getServices().iterator();
                    while (it.hasNext()) {
                        ServiceReference svc = it.next();
                        if (i >= this.startIndex) {
                            refs.add(svc.getReference());
                        }
                        if (i > this.endIndex) {
                            break;
                        }
                        i++;
                    }
                }
                AppHelper.log("Loading data from " + this.startIndex + " to " + this.endIndex, false, false, false);
                // The query choice and the 18-hour span are the same as in the timeline branch.
                if (AppHelper.getInstanceFor(this.context).iptvPlayer) {
                    this.cursor = AppHelper.getInstanceFor(this.context).database.queryEventsSorted(DateUtils.shiftHours(-18, this.calendar.getTime()), DateUtils.shiftHours(18, this.calendar.getTime()), this.bouquet != null ? this.bouquet.title : null, refs, "start");
                } else {
                    this.cursor = AppHelper.getInstanceFor(this.context).database.queryEvents(DateUtils.shiftHours(-18, this.calendar.getTime()), DateUtils.shiftHours(18, this.calendar.getTime()), this.bouquet, refs);
                }
                // maps a service reference to its channel index, or to a list of indexes if it occurs more than once
                HashMap<String, Object> indexMap = new HashMap<>();
                // Same index map and duplicate-reference handling as the timeline branch, but with
                // magazine channel objects.
                ArrayList<MagazineServiceEvents> channels = new ArrayList<>();
                if (this.bouquet != null) {
                    this.bouquet.getServices();
                    Iterator<ServiceReference> it = this.bouquet.selectableServices.iterator();
                    while (it.hasNext()) {
                        ServiceReference ref = it.next();
                        channels.add(new MagazineServiceEvents(this.context, ref.getReference(), ref.serviceName));
                        if (indexMap.containsKey(ref.getReference())) {
                            ArrayList<Integer> list = new ArrayList<>();
                            Object existing = indexMap.get(ref.getReference());
                            if (existing instanceof Integer) {
                                list.add((Integer) indexMap.get(ref.getReference()));
                            } else if (existing instanceof List) {
                                list.addAll((List) indexMap.get(ref.getReference()));
                            }
                            list.add(channels.size() - 1);
                            indexMap.remove(ref.getReference());
                            indexMap.put(ref.getReference(), list);
                        } else {
                            indexMap.put(ref.getReference(), channels.size() - 1);
                        }
                    }
                }
                try {
                    this.cursor.moveToFirst();
                    int durationIdx = this.cursor.getColumnIndex("duration");
                    int movieIdx = this.cursor.getColumnIndex("movie");
                    int serviceRefIdx = this.cursor.getColumnIndex("serviceref");
                    int serviceNameIdx = this.cursor.getColumnIndex("servicename");
                    int titleIdx = this.cursor.getColumnIndex("title");
                    int descIdx = this.cursor.getColumnIndex("description");
                    int extDescIdx = this.cursor.getColumnIndex("description_extended");
                    int startIdx = this.cursor.getColumnIndex("start");
                    int endIdx = this.cursor.getColumnIndex("end");
                    int genreIdx = this.cursor.getColumnIndex("genre");
                    while (true) {
                        if (this.cursor.isAfterLast()) {
                            break;
                        }
                        String serviceRef = this.cursor.getString(serviceRefIdx);
                        String serviceName = this.cursor.getString(serviceNameIdx);
                        String title = this.cursor.getString(titleIdx);
                        String desc = this.cursor.getString(descIdx);
                        String extDesc = this.cursor.getString(extDescIdx);
                        Integer genre = this.cursor.getInt(genreIdx);
                        Date startTime = null;
                        Date endTime = null;
                        try {
                            String startStr = this.cursor.getString(startIdx);
                            if (startStr != null && startStr.length() > 0) {
                                startTime = DateUtils.parseDate(startStr, EpgDatabase.getDateFormat());
                            }
                            String endStr = this.cursor.getString(endIdx);
                            if (endStr != null && endStr.length() > 0) {
                                endTime = DateUtils.parseDate(endStr, EpgDatabase.getDateFormat());
                            }
                        } catch (ParseException e) {
                            // rows with unparsable times are skipped
                            this.cursor.moveToNext();
                            continue;
                        }
                        // Same prefix filter, null handling and fan-out to repeated references as
                        // the timeline branch, but each row goes through addMagazineEvent, which
                        // drops duplicates.
                        if (serviceRef == null || (!serviceRef.startsWith("1:64:") && !serviceRef.startsWith("1:832:"))) {
                            if (indexMap.containsKey(serviceRef)) {
                                Object existing = indexMap.get(serviceRef);
                                if (existing instanceof Integer) {
                                    MagazineServiceEvents event = channels.get(((Integer) indexMap.get(serviceRef)));
                                    addMagazineEvent(durationIdx, movieIdx, event, serviceRef, serviceName, title, desc, extDesc, startTime, endTime, genre);
                                } else if (existing instanceof List) {
                                    Iterator<Integer> iter = ((List) indexMap.get(serviceRef)).iterator();
                                    while (iter.hasNext()) {
                                        MagazineServiceEvents event = channels.get(iter.next());
                                        addMagazineEvent(durationIdx, movieIdx, event, serviceRef, serviceName, title, desc, extDesc, startTime, endTime, genre);
                                    }
                                }
                            } else {
                                MagazineServiceEvents event = new MagazineServiceEvents(this.context, serviceRef, serviceName);
                                channels.add(event);
                                indexMap.put(serviceRef, channels.size() - 1);
                                addMagazineEvent(durationIdx, movieIdx, event, serviceRef, serviceName, title, desc, extDesc, startTime, endTime, genre);
                            }
                        }
                        this.cursor.moveToNext();
                    }
                    // The shared static list is replaced as a whole on the main thread, the same as
                    // in the timeline branch.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DreamMagazineView.channelColumns.clear();
                            DreamMagazineView.channelColumns.addAll(channels);
                        }
                    });
                    ArrayList<ServiceReference> pendingTasks = new ArrayList<>();
                    if (AppHelper.getInstanceFor(this.context).autoEpgUpdate) {
                        int i2 = 0;
                        while (i2 < channels.size()) {
                            // Same sparse-channel test and index range as the timeline branch.
                            if (channels.get(i2).events.size() < 10 && i2 >= this.startIndex - 1 && i2 <= this.endIndex) {
                                // The service is looked up through findServiceInBouquet with a
                                // null first argument and the channel's name field. A channel
                                // whose service is not found gets no update.
                                ServiceReference svc = AppHelper.getInstanceFor(this.context).findServiceInBouquet(null, channels.get(i2).name);
                                if (svc != null && !((DreamMagazineView) this.view).updatingServices.contains(svc.getReference())) {
                                    ((DreamMagazineView) this.view).updatingServices.add(svc.getReference());
                                    // This call differs from the timeline one only in its seventh
                                    // argument, false instead of true.
                                    TaskManager.getInstanceForContext(this.context).addTask(new DataUpdateDialogTask("EPG Update " + svc.serviceName, 5, svc, false, false, false, false, false));
                                    AppHelper.log("Magazine EPG Update for " + svc.serviceName, false, false, false);
                                }
                            }
                            i2++;
                        }
                    }
                    this.cursor.close();
                    return;
                } catch (Exception e) {
                    AppHelper.log(e.getMessage(), false, false, false);
                    return;
                }
            }
        }
    }

    /**
     * Runs on the main thread after loadData, whether or not loadData finished its pass. The
     * view's busy flag is therefore always cleared, and the loaded range records the window that
     * was attempted even after a logged failure. The casts follow mode, as in loadData.
     */
    public final void applyResult() {
        switch (this.mode) {
            case 1: {
                ((DreamTimelineTVView) this.view).loadedMinOffset = this.startIndex;
                ((DreamTimelineTVView) this.view).loadedMaxOffset = this.endIndex;
                // The timeline branch sets timelineCache to null, while the magazine branch clears
                // eventCache in place.
                EpgDatabase.timelineCache = null;
                ((DreamTimelineTVView) this.view).loading = false;
                // The redraw is requested after the loaded range and flags are set, so the next
                // draw sees them together with the list posted by loadData.
                this.view.invalidate();
                return;
            }
            case 0:
            default: {
                ((DreamMagazineView) this.view).loadedFirstIndex = this.startIndex;
                ((DreamMagazineView) this.view).loadedLastIndex = this.endIndex;
                EpgDatabase.eventCache.clear();
                ((DreamMagazineView) this.view).isRefreshing = false;
                this.view.invalidate();
                return;
            }
        }
    }

    /**
     * The calendar is cloned before it is stored; the log line formats the caller's instance,
     * which at this point holds the same time.
     */
    public EpgLoadTask(DreamTimelineTVView view, Context context, Bouquet bouquet, Calendar calendar) {
        this.mode = 1;
        this.context = context;
        this.view = view;
        this.bouquet = bouquet;
        this.calendar = (Calendar) calendar.clone();
        AppHelper.log("Timeline data update for " + EpgDatabase.getTimeHelper().formatDate(calendar), false, false, false);
    }

    /**
     * The magazine constructor logs the same text as the timeline one, so the log does not tell
     * the two modes apart.
     */
    public EpgLoadTask(DreamMagazineView view, Context context, Bouquet bouquet, Calendar calendar) {
        this.mode = 0;
        this.context = context;
        this.view = view;
        this.bouquet = bouquet;
        this.calendar = (Calendar) calendar.clone();
        AppHelper.log("Timeline data update for " + EpgDatabase.getTimeHelper().formatDate(calendar), false, false, false);
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final Void doInBackground(Void... voids) {
        // The cursor work runs off the main thread. loadData posts the replacement of the shared
        // lists to the main thread, where it runs before onPostExecute applies the loaded window.
        loadData();
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        // AsyncTask calls this on the main thread after doInBackground returns, and makes the
        // startIndex and endIndex written there visible here.
        applyResult();
    }
}

/*
 * Loads the service rows of one bouquet for a BouquetRowAdapter on a background thread and wraps
 * them in optional header rows. On the UI thread it swaps them into the adapter only when they are
 * newer than what the adapter shows. The background half may instead queue an EPG update when it
 * finds a finished event, and it records the highest timestamp among the rows. onPostExecute
 * compares that timestamp with the adapter's lastTitle and stores it back. If another load was
 * requested meanwhile, it schedules a DelayedCursorLoad one second later.
 */
package app.channels;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

import database.EpgDatabase;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.task.EpgUpdateTask;
import app.task.TaskManager;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Objects;

public final class CursorLoadTask extends AsyncTask {
    public final boolean compactMode;
    public Cursor cursor;
    public final WeakReference contextRef;
    public final boolean deferUpdates;
    /**
     * Time in milliseconds of the last finished-event scan, where zero means no scan yet. It is
     * handed back to the owner as lastEventTime and carried into the next load through
     * DelayedCursorLoad.
     */
    public long lastLoadTime;
    /**
     * Largest timestamp string in the loaded rows, or null when no row had one.
     */
    public String lastTimestamp;
    public final BouquetRowAdapter owner;
    public final Bouquet service;
    public final boolean showDescriptions;
    public final boolean showRenvalia;

    public CursorLoadTask(BouquetRowAdapter owner, Context context, Bouquet service, boolean showRenvalia, boolean showDescriptions, boolean deferUpdates, long lastLoadTime, boolean compactMode) {
        this.contextRef = new WeakReference(context);
        this.owner = owner;
        this.service = service;
        this.showRenvalia = showRenvalia;
        this.showDescriptions = showDescriptions;
        this.deferUpdates = deferUpdates;
        this.lastLoadTime = lastLoadTime;
        this.compactMode = compactMode;
        Objects.toString(owner);
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        this.cursor = null;
        WeakReference weakReference = this.contextRef;
        boolean z = this.deferUpdates;
        Bouquet bouquet = this.service;
        try {
            if (bouquet != null) {
                // deferUpdates is passed to queryServices and also suppresses the finished-event
                // scan below.
                if (z) {
                    this.cursor = AppHelper.getInstanceFor((Context) weakReference.get()).database.queryServices(bouquet.title, true);
                } else {
                    this.cursor = AppHelper.getInstanceFor((Context) weakReference.get()).database.queryServices(bouquet.title, false);
                }
                // The header wrappers stack in this order: descriptions, renvalia, then group, each
                // wrapping the result of the one before.
                if (this.showDescriptions) {
                    this.cursor = MenuCursors.getInstance().addChannelListHeader(this.cursor, EpgDatabase.getTitleKey(bouquet.title));
                }
                if (this.showRenvalia) {
                    this.cursor = MenuCursors.getInstance().addTimelineHeader(this.cursor, EpgDatabase.getTitleKey(bouquet.title));
                }
                if (this.compactMode && ProfilePreferences.initInstance((Context) weakReference.get()).getBoolean2("group_selection_button", true)) {
                    this.cursor = MenuCursors.getInstance().addGroupHeader(this.cursor, EpgDatabase.getTitleKey(bouquet.title));
                }
            }
            // The finished-event scan runs at most once per 50000 ms (50 seconds). With
            // lastLoadTime 0 it runs at once; with a time 30 seconds old it is skipped.
            if (!z && (this.lastLoadTime == 0 || new Date().getTime() - this.lastLoadTime > 50000)) {
                this.lastLoadTime = new Date().getTime();
                try {
                    this.cursor.moveToFirst();
                    while (!this.cursor.isAfterLast()) {
                        BaseService readEvent = RowCursorMapper.readEvent(this.cursor);
                        // The first finished event queues one EpgUpdateTask for the whole bouquet
                        // and returns early, so lastTimestamp is not computed for this load. The
                        // finally block still rewinds the cursor.
                        if (readEvent.isFinished()) {
                            String str = bouquet.title;
                            Objects.toString(readEvent.endTime);
                            TaskManager.getInstanceForContext((Context) weakReference.get()).addTask(new EpgUpdateTask("Event update bq " + bouquet.title, bouquet));
                            return null;
                        }
                        this.cursor.moveToNext();
                    }
                } finally {
                    this.cursor.moveToFirst();
                }
            }
            Cursor cursor = this.cursor;
            try {
                cursor.moveToFirst();
                // Timestamps are compared as strings, so the maximum is the lexically greatest
                // one. Null entries are skipped, and an empty cursor gives null.
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("timestamp");
                String str2 = null;
                while (!cursor.isAfterLast()) {
                    String string = cursor.getString(columnIndexOrThrow);
                    if (string != null && (str2 == null || str2.compareTo(string) < 0)) {
                        str2 = string;
                    }
                    cursor.moveToNext();
                }
                this.lastTimestamp = str2;
            } finally {
                // Rewound so the UI thread starts reading from the first row.
                cursor.moveToFirst();
            }
        } catch (Exception e2) {
            AppHelper.logException("Error in bqrowadapter", e2);
        }
        return null;
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        Objects.toString(this.owner);
        try {
            Cursor cursor = this.cursor;
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        BouquetRowAdapter owner = this.owner;
        Objects.toString(owner);
        Cursor cursor = this.cursor;
        long loadTime = this.lastLoadTime;
        String timestamp = this.lastTimestamp;
        try {
            owner.lastEventTime = loadTime;
            if (!owner.isTablet && cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("serviceref");
                int collected = 0;
                // Adds up to 5 non-null service refs to the shared list, unless isTablet is
                // set.
                while (!cursor.isAfterLast() && collected < 5) {
                    if (cursor.getString(columnIndex) != null) {
                        BouquetRowAdapter.openAdapters.add(cursor.getString(columnIndex));
                        collected++;
                    }
                    cursor.moveToNext();
                }
                cursor.moveToFirst();
            }
            // Clearing loadTask lets a later DelayedCursorLoad start the next load.
            owner.loadTask = null;
            // Header rows that are part of the cursor without being services
            int headerRows = owner.showDescriptions ? 1 : 0;
            if (owner.showRenvalia) {
                headerRows++;
            }
            Bouquet bouquet = owner.bouquet;
            String previousTimestamp;
            // A result whose timestamp is not newer than the last one shown is dropped. When
            // lastTitle equals the new timestamp or sorts after it, the cursor is closed and the
            // adapter keeps its current data.
            if (cursor != null && (previousTimestamp = owner.lastTitle) != null && timestamp != null && previousTimestamp.compareTo(timestamp) >= 0) {
                String title = bouquet.title;
                cursor.close();
            } else if (cursor != null && cursor.getCount() > headerRows) {
                String title = bouquet.title;
                owner.changeCursor(cursor);
            } else if (cursor != null) {
                String title = bouquet.title;
                cursor.close();
            }
            // Stored even when the cursor was dropped, so the next load compares against this
            // timestamp.
            owner.lastTitle = timestamp;
        } catch (Exception e) {
            AppHelper.logException("Cursor: Exception closing", e);
        }
        // Cleared after every load, so the delayed reload below passes false unless deferUpdates
        // is set again in the meantime.
        owner.deferUpdates = false;
        if (owner.updatePending) {
            owner.updatePending = false;
            // The reload is posted on the UI thread's looper one second later and carries this
            // load's scan time.
            new Handler().postDelayed(new DelayedCursorLoad(owner, loadTime), 1000L);
        }
    }
}

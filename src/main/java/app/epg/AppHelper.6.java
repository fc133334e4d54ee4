package app.epg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;

import db.EpgDatabase;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import ftp.FtpClient;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import remote.RemoteFile;
import settings.Platform;
import app.ui.ProfilePreferences;
import util.DateUtils;

public final class AppHelper {

    public static boolean isReady = false;
    public static boolean debugEnabled = false;
    public static final HashMap instances = new HashMap<>();
    public static final ArrayList ignoredIds = new ArrayList<>();
    public Bouquet currentBouquet;
    public CopyOnWriteArrayList itemList;
    public DreamMagazineView magazineView;
    public PowerManager.WakeLock wakeLock;
    public TaskRunner taskRunner;
    public boolean updating;
    public EpgDatabase database = null;
    public final CopyOnWriteArrayList<Bouquet> changeListeners2 = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<Bouquet> bouquets = new CopyOnWriteArrayList<>();
    public WeakReference<Context> contextRef = null;

    /**
     * Fetches bouquets from the receiver and stores them under bouquetId. Runs only when the
     * profile is unchanged and the internal host passes checkFtpHost. Every exception is logged,
     * not thrown.
     */
    public final void saveBouquets(int bouquetId, boolean saveToDb, Bouquet bouquet) {
        if (bouquet != null) {
            bouquet.toString();
        }
        try {
            // Starts from the changeListeners2 entries, so those are saved again when the receiver
            // returns nothing.
            ArrayList<Bouquet> newBouquets = new ArrayList<>();
            if (changeListeners2 != null) {
                newBouquets.addAll(changeListeners2);
            }
            if (!ProfilePreferences.initInstance(getContext(false)).changed) {
                if (Enigma2Connection.getInstance().checkFtpHost(ProfilePreferences.getInstance().getString3("edittext_host_internal", ""))) {
                    // The receiver is queried over the network below. On the main thread
                    // StrictMode is relaxed first, and the relaxed policy stays in place for that
                    // thread afterwards.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
                        android.os.StrictMode.ThreadPolicy newPolicy = builder.permitAll().build();
                        StrictMode.setThreadPolicy(newPolicy);
                        log("Disabled strict mode", false, false, false);
                    }
                    List<Bouquet> receivedBouquets = Enigma2Connection.getInstance().getBouquets(getContext(false), saveToDb);
                    if (receivedBouquets != null && receivedBouquets.size() > 0) {
                        newBouquets.clear();
                        newBouquets.addAll(receivedBouquets);
                        // Received bouquets are renumbered 0, 1, 2 ... in the order the receiver
                        // sent them.
                        int position = 0;
                        for (Bouquet record : receivedBouquets) {
                            record.position = position;
                            position++;
                        }
                    }

                    if (newBouquets.size() > 0) {
                        log("Saving " + newBouquets.size() + " to database. Profile: " + bouquetId, false, false, false);
                        for (Bouquet bouquet2 : newBouquets) {
                            String title = bouquet2.title;
                            bouquet2.getServices().size();
                        }
                        EpgDatabase epgDatabase = database;
                        synchronized (epgDatabase) {
                            epgDatabase.saveBouquets(bouquetId, newBouquets, false, false);
                        }
                        // While updating is set, the in-memory lists are left untouched, but
                        // BOUQUET_DATA_AVAILABLE is still sent.
                        if (!updating) {
                            changeListeners2.clear();
                            bouquets.clear();
                            clearBouquetCache();
                            getBouquets();
                        }
                        getInstanceFor(getContext(false)).runAsync(null, "BOUQUET_DATA_AVAILABLE");
                    }
                }
            }
        } catch (Exception e) {
            android.support.v4.media.e_2.w(e, new StringBuilder("ERROR: BQ: Update error"), true, false, false);
        }
        if (bouquet != null) {
            bouquet.toString();
        }
    }

    /**
     * Empties the renvalia table, then the three picon caches and the current picon.
     */
    public final void deleteAllRenvalia() {
        log("Deleting all renvalia", false, false, false);
        EpgDatabase epgDatabase = database;
        try {
            epgDatabase.sqlDatabase.delete("renvalia", null, null);
        } catch (Exception e) {
            // the in-memory caches are cleared even if the table delete fails
        }
        epgDatabase.piconCache.clear();
        epgDatabase.piconNameCache.clear();
        epgDatabase.piconFileCache.clear();
        epgDatabase.currentPicon = null;
    }

    /**
     * unusedFlag is ignored. This saves with no bouquet argument.
     */
    public final void updateBouquets(int bouquetId, boolean saveToDb, boolean unusedFlag) {
        saveBouquets(bouquetId, saveToDb, null);
    }

    /**
     * With onlyMissing, only recordings whose cover blob is null are looked up; otherwise every
     * recording is.
     */
    public final void loadCoverFiles(boolean onlyMissing) {
        EpgDatabase epgDatabase = database;
        Cursor cursor = epgDatabase.queryMovies(0, null);
        int columnIndex = cursor.getColumnIndex("servicereffile");
        int columnIndex2 = cursor.getColumnIndex("cover");

        List<String> serviceRefs = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            if (cursor.getBlob(columnIndex2) == null || !onlyMissing) {
                serviceRefs.add(cursor.getString(columnIndex));
            }
        }

        // The cursor is closed before any FTP work starts.
        if (!cursor.isClosed()) {
            cursor.close();
        }

        log("Singleton: Searching for cover for movies count: " + serviceRefs.size(), false, false, false);
        Enigma2Connection enigma2Connection = Enigma2Connection.getInstance();

        Context context = getContext(false);
        log("getAndSaveCoverFiles", false, false, false);

        String coverPath = "";

        FtpClient owlTerminalApi = enigma2Connection.openFtp();
        if (owlTerminalApi == null) {
            log("ERROR: getAndSaveCoverFiles: No FTP connection", false, false, false);
            return;
        }

        try {
            owlTerminalApi.connect();
            owlTerminalApi.enterPassiveMode();
            owlTerminalApi.setBinaryMode();

            int count = 0;
            // The start message carries the total n, and each count is sent before it is
            // incremented, so counts run from 0 to n-1.
            getInstanceFor(context).runAsync(Integer.valueOf(serviceRefs.size()), "PROGRESS_COVER_START");
            for (String serviceRef : serviceRefs) {
                try {
                    getInstanceFor(context).runAsync(Integer.valueOf(count), "PROGRESS_COVER_COUNT");
                    count++;
                    // Keeps the path from the slash after ":/", so
                    // "1:0:0:0:0:0:0:0:0:0:/media/hdd/movie/a.ts" gives "/media/hdd/movie/a.ts".
                    // Without ":/", indexOf is -1 and the whole string is used.
                    coverPath = serviceRef.substring(serviceRef.indexOf(":/") + 1);
                    // A path with no dot, or whose last dot is at position 0, is skipped.
                    if (coverPath.lastIndexOf(".") > 0) {
                        String basePath = coverPath.substring(0, coverPath.lastIndexOf("."));
                        String coverFile = basePath + ".jpg";
                        // Lookup order is base + .jpg, then base + .png, then the same two with
                        // encodeUmlauts applied to the base.
                        RemoteFile fetchCoverRemoteFile = owlTerminalApi.findFile(coverFile);

                        if (fetchCoverRemoteFile == null) {
                            coverFile = basePath + ".png";
                            log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
                            fetchCoverRemoteFile = owlTerminalApi.findFile(coverFile);
                        }

                        if (fetchCoverRemoteFile == null) {
                            coverFile = Enigma2Connection.encodeUmlauts(basePath) + ".jpg";
                            log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
                            fetchCoverRemoteFile = owlTerminalApi.findFile(coverFile);
                        }

                        if (fetchCoverRemoteFile == null) {
                            coverFile = Enigma2Connection.encodeUmlauts(basePath) + ".png";
                            log("getAndSaveCoverFiles: trying " + coverFile, false, false, false);
                            fetchCoverRemoteFile = owlTerminalApi.findFile(coverFile);
                        }

                        if (fetchCoverRemoteFile != null) {
                            log("getAndSaveCoverFiles: Cover found " + coverFile, false, false, false);
                            Bitmap safeBitmap = Enigma2Connection.getSafeBitmap(fetchCoverRemoteFile, owlTerminalApi, coverFile, 500, false, 500);
                            owlTerminalApi.completePendingCommand();
                            epgDatabase.saveCover(serviceRef, safeBitmap);
                        }
                    }
                } catch (Exception e) {
                    // After a failure on one recording, the connection is dropped and a new one is
                    // taken from openFtp. The loop then continues with the next entry.
                    log("Exception loading cover: " + coverPath, false, false, false);
                    try {
                        owlTerminalApi.disconnect();
                    } catch (IOException e2) {
                        // the connection is replaced below anyway
                    }
                    owlTerminalApi = enigma2Connection.openFtp();
                } catch (OutOfMemoryError e) {
                    // An out-of-memory error on one cover is logged, and the loop goes on with the
                    // same connection.
                    log("Exception loading cover: Out of memory " + coverPath, false, false, false);
                }
            }
        } catch (Exception e) {
            log("Exception loading cover: " + coverPath, false, false, false);
        } catch (OutOfMemoryError e) {
            log("Exception loading cover: Out of memory " + coverPath, false, false, false);
        } finally {
            try {
                owlTerminalApi.disconnect();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Replaces the stored events of one service for the active profile. Returns true only when a
     * non-empty list was received.
     */
    public final boolean updateEventList(String serviceName, ServiceReference serviceReference, boolean zap, boolean zapStream, boolean notifyListeners, boolean backgroundUpdate) {
        int profileIdIfOther = ProfilePreferences.initInstance(getContext(false)).getProfileIdIfOther();
        log("Singleton: Start updating eventlist for " + serviceName, false, false, false);
        String zapBefore = ProfilePreferences.getInstance().getString3("zap_before", "0");
        List<BaseService> eventList = Enigma2Connection.getInstance().getEventList(serviceReference, !backgroundUpdate && (zap || "3".equals(zapBefore)),
                !backgroundUpdate && (zapStream || "7".equals(zapBefore)));
        boolean hasEvents;
        // zap_before "1" and "5" retry once, with zapping or stream zapping, when fewer than two
        // events came back. "3" and "7" zap on the first request instead. Background updates never
        // zap.
        if (eventList != null && "1".equals(zapBefore) && eventList.size() < 2 && !zap && !backgroundUpdate) {
            StringBuilder sb2 = new StringBuilder("Singleton: Received empty eventlist for ");
            sb2.append(serviceName);
            sb2.append(" Trying with zapping.");
            log(sb2.toString(), false, false, false);
            eventList = Enigma2Connection.getInstance().getEventList(serviceReference, true, false);
        } else if (eventList != null && "5".equals(zapBefore) && eventList.size() < 2 && !zap && !backgroundUpdate) {
            StringBuilder sb3 = new StringBuilder("Singleton: Received empty eventlist for ");
            sb3.append(serviceName);
            sb3.append(" Trying with zapping (stream).");
            log(sb3.toString(), false, false, false);
            eventList = Enigma2Connection.getInstance().getEventList(serviceReference, false, true);
        }

        if (eventList != null) {
            StringBuilder sb4 = new StringBuilder("Singleton: Received eventlist for ");
            sb4.append(serviceName);
            sb4.append(" #events: ");
            sb4.append(eventList.size());
            log(sb4.toString(), false, false, false);
            hasEvents = eventList.size() != 0;

            EpgDatabase epgDatabase = database;
            Context context = epgDatabase.context;
            int parseInt = Integer.parseInt(ProfilePreferences.initInstance(context).getString3("epg_data_days", "1"));
            String now = EpgDatabase.getDateFormat().format(new Date());
            StringBuilder sb = new StringBuilder("serviceref=\"" + EpgDatabase.escape(serviceReference.getReference()) + "\"");
            // Deletes this service's current and future events, events without an end, and events
            // that ended before the epg_data_days window. Events that ended inside the window are
            // kept as history and are not rewritten.
            sb.append(" AND (end IS NULL OR end >= \"");
            sb.append(now);
            sb.append("\" OR end < \"");
            sb.append(EpgDatabase.getDateFormat().format(DateUtils.add(new Date(), 5, -parseInt)));
            sb.append("\")");
            // Profile filter: -1 matches every row except pid 999, 999 matches only pid 999, 0
            // matches only rows without a pid, and any other id matches exactly that pid. The same
            // filter also scopes the delete.
            if (profileIdIfOther == -1) {
                sb.append(" AND (pid != 999 OR pid IS NULL)");
            } else if (profileIdIfOther == 999) {
                sb.append(" AND pid = 999");
            } else if (profileIdIfOther == 0) {
                sb.append(" AND (pid IS NULL)");
            } else {
                sb.append(" AND (pid = ");
                sb.append(profileIdIfOther);
                sb.append(")");
            }
            // Start times of rows flagged sr = 1 are read before the delete, so the flag can be
            // set again on re-inserted events whose formatted start matches exactly.
            ArrayList<String> srStarts = new ArrayList<>();
            String srQuery = sb + " AND sr = 1";
            Cursor query = epgDatabase.sqlDatabase.query("events", null, srQuery, null, null, null, null);
            try {
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    srStarts.add(query.getString(query.getColumnIndex("start")));
                    query.moveToNext();
                }
            } catch (Throwable th) {
                if (query != null) {
                    query.close();
                }
                throw th;
            }
            query.close();
            // The delete and all inserts share one transaction, which is committed only after the
            // last insert. A failed delete is logged and the inserts still go ahead.
            epgDatabase.sqlDatabase.beginTransactionNonExclusive();
            try {
                epgDatabase.sqlDatabase.delete("events", sb.toString(), null);
            } catch (Exception e) {
                log(e.getMessage(), false, false, false);
            }

            Date date = new Date();
            HashMap<Bouquet, Integer> sortTable = new HashMap<>();
            for (Bouquet bouquet : (List<Bouquet>) getInstanceFor(context).getBouquets()) {
                int serviceIndex = bouquet.getServiceIndex(serviceReference);
                if (serviceIndex >= 0) {
                    sortTable.put(bouquet, serviceIndex);
                }
            }

            ArrayList<ContentValues> rows = new ArrayList<>();
            long lastEnd = 0L;
            for (int i = 0; i < eventList.size(); i++) {
                BaseService storeEvent = eventList.get(i);
                ContentValues contentValues = new ContentValues();

                // Events are expected in start order. One that ends before the previous end is
                // dropped. One that starts before the previous end is clipped: if the previous
                // event ends 20:15 and the next runs 20:00–21:00, it becomes 20:15–21:00, with a
                // duration of 2700 s, stored as 45.
                boolean patchEntryTimes = false;
                if (storeEvent.getStartMillis() < lastEnd) {
                    if (storeEvent.getEndMillis() < lastEnd) {
                        patchEntryTimes = true;
                    } else {
                        // overlapping event: let it start where the previous one ended
                        storeEvent.startTime = new Date(lastEnd);
                        storeEvent.startMinutes = BaseService.toMinutes(storeEvent.startTime);
                        Date endTime = storeEvent.endTime;
                        if (endTime != null && storeEvent.startTime != null) {
                            storeEvent.duration = (int) ((endTime.getTime() - storeEvent.startTime.getTime()) / 1000L);
                        }
                    }
                }
                // A zero-length event sitting exactly at the previous end is dropped too.
                if (storeEvent.getStartMillis() == lastEnd && storeEvent.getEndMillis() == lastEnd) {
                    patchEntryTimes = true;
                }

                if (!patchEntryTimes) {
                    contentValues.put("timestamp", EpgDatabase.getDateFormat().format(date));
                    contentValues.put("eventid", storeEvent.tag);
                    if (storeEvent.startTime != null) {
                        contentValues.put("start", EpgDatabase.getDateFormat().format(storeEvent.startTime));
                    }
                    if (storeEvent.endTime != null) {
                        contentValues.put("end", EpgDatabase.getDateFormat().format(storeEvent.endTime));
                        // lastEnd only advances for events that have an end time, so an event
                        // without one does not shift the overlap check.
                        lastEnd = storeEvent.getEndMillis();
                    }

                    // duration is held in seconds and stored in whole minutes, so 2759 s becomes
                    // 45.
                    contentValues.put("duration", Integer.valueOf(storeEvent.duration / 60));
                    contentValues.put("currenttime", storeEvent.group);
                    contentValues.put("title", storeEvent.getName());
                    contentValues.put("description", storeEvent.primaryInfo);
                    contentValues.put("description_extended", storeEvent.secondaryInfo);
                    contentValues.put("serviceref", serviceReference.getReference());
                    contentValues.put("servicename", storeEvent.getServiceName());
                    if (storeEvent.episodeNumber != null) {
                        contentValues.put("genre", storeEvent.episodeNumber);
                    }
                    // This follows the delete filter, except that -1 and 0 both leave pid unset,
                    // so rows written under -1 are later matched by profile 0 as well.
                    if (profileIdIfOther == 999) {
                        contentValues.put("pid", (Integer) 999);
                    } else if (!(profileIdIfOther == -1 || profileIdIfOther == 0)) {
                        contentValues.put("pid", Integer.valueOf(profileIdIfOther));
                    }
                    if (srStarts.contains(EpgDatabase.getDateFormat().format(storeEvent.startTime))) {
                        contentValues.put("sr", (Integer) 1);
                    }

                    // The last event gets no next event columns. A tag of "none" leaves out both
                    // columns, and a null tag writes only the title.
                    if (i < eventList.size() - 1) {
                        BaseService storeEvent2 = eventList.get(i + 1);
                        String nextTag = storeEvent2.tag;
                        try {
                            if (nextTag != null && !nextTag.equalsIgnoreCase("none")) {
                                contentValues.put("nextevent", Integer.valueOf(Integer.parseInt(nextTag)));
                            }
                            if (nextTag == null || !nextTag.equalsIgnoreCase("none")) {
                                contentValues.put("nextevent_title", storeEvent2.getName());
                            }
                        } catch (NumberFormatException e) {
                            // an unparsable next event id leaves out both next event columns
                        }
                    }
                }

                // One row is written per bouquet that contains the service, with that bouquet's
                // index as sortorder. A service in no loaded bouquet gets no rows.
                for (Bouquet bouquet : sortTable.keySet()) {
                    ContentValues contentValues2 = new ContentValues(contentValues);
                    contentValues2.put("sortorder", sortTable.get(bouquet));
                    contentValues2.put("bouquet", bouquet.title);
                    rows.add(contentValues2);
                }
            }
            for (ContentValues contentValues3 : rows) {
                epgDatabase.sqlDatabase.insert("events", null, contentValues3);
            }

            androidx.mediarouter.media.c_2.o(new StringBuilder("Saved ").append(rows.size())
                    .append(" events to database for service "), serviceReference.serviceName2, false, false, false);
            try {
                epgDatabase.sqlDatabase.setTransactionSuccessful();
                epgDatabase.sqlDatabase.endTransaction();
            } catch (Exception e) {
                logException("Exception", e);
            }
            if (backgroundUpdate) {
                epgDatabase.markServiceUpdated(serviceReference.getReference(), null);
            }
            if (notifyListeners) {
                runAsync(serviceReference, "EPG_SINGLE_DATA_AVAILABLE");
            }
            StringBuilder sb5 = new StringBuilder("Singleton: Done saving eventlist for ");
            sb5.append(serviceName);
            log(sb5.toString(), false, false, false);
            if (backgroundUpdate) {
                executeSearchRequests(contextRef.get());
            }
        } else {
            log("Singleton: Empty eventlist for " + serviceName, false, false, false);
            runAsync("Singleton: Empty eventlist for " + serviceName, "ERROR_OCCURED");
            hasEvents = false;
        }
        try {
            // Every call pauses 100 ms before returning, including when the list is empty.
            int apiLevel = Platform.apiLevel;
            Thread.sleep(100L);
        } catch (InterruptedException e2) {
        }
        return hasEvents;
    }
}

package app.epg;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import androidx.core.app.NotificationCompat;

import app.config.Config;
import app.db.EpgDatabase;
import app.enigma2.parse.TypedElementHandler;
import app.model2.Bouquet;
import app.model2.LabelHolder;
import app.model2.LocationList;
import app.model2.MovieRecord;
import app.model2.ServiceReference;
import app.search.SearchRequest;
import app.ui.BaseActivity;
import app.ui.ProfilePreferences;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds state shared across the app. The static fields, including the title-to-notification-id
 * map, live only as long as the process does.
 */
public final class AppHelper {
    public static boolean debugEnabled = false;
    public static boolean busy = false;
    public static boolean hasSchedule = false;
    // Notification id per search request title
    public static final HashMap<String, Integer> notificationIds = new HashMap<>();
    public static int mNotificationId = 1000;
    public static Config dataStore = null;
    public PowerManager.WakeLock wakeLock;
    public Worker worker;
    public boolean active;
    public List entries;
    public HashMap valueMap;
    public Integer cachedScreenHeight;
    public EpgDatabase database = null;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public WeakReference<Context> contextRef = null;
    public WeakReference<Activity> activityRef = null;

    // Execute searches
    public final void executeSearchRequests(Context context) {
        log("Singleton: ExecuteSearchRequests", false, false, false);

        ArrayList<SearchRequest> searchRequests = new ArrayList<>();
        // All requests are read and the cursor is closed before any search runs, so no request
        // cursor stays open while the results queries execute.
        Cursor requestCursor = database.getSearchRequestsCursor();
        try {
            requestCursor.moveToFirst();
            while (!requestCursor.isAfterLast()) {
                SearchRequest request = new SearchRequest();
                request.title = requestCursor.getString(requestCursor.getColumnIndex("title"));
                request.match = requestCursor.getString(requestCursor.getColumnIndex("match"));
                String bouquets = requestCursor.getString(requestCursor.getColumnIndex("bouquets"));
                // A null or empty column leaves the list empty. Otherwise the value is split on
                // commas, so "a,b" adds two bouquet entries.
                if (bouquets != null && bouquets.length() != 0) {
                    Collections.addAll(request.bouquets, bouquets.split(","));
                } else {
                    request.bouquets.clear();
                }
                request.setServiceRefs(requestCursor.getString(requestCursor.getColumnIndex("servicerefs")));
                request.setExclude(requestCursor.getString(requestCursor.getColumnIndex("exclude")));
                request.setInclude(requestCursor.getString(requestCursor.getColumnIndex("include")));
                request.setEnabled(requestCursor.getString(requestCursor.getColumnIndex("enabled")));
                request.dateFrom = requestCursor.getString(requestCursor.getColumnIndex("dt_from"));
                request.dateTo = requestCursor.getString(requestCursor.getColumnIndex("dt_to"));
                request.type = requestCursor.getInt(requestCursor.getColumnIndex("type"));
                request.fullText = requestCursor.getInt(requestCursor.getColumnIndex("fulltext")) == 1;
                request.lastBegin = requestCursor.getString(requestCursor.getColumnIndex("lastbegin"));
                request.endTime = requestCursor.getString(requestCursor.getColumnIndex("endtime"));
                searchRequests.add(request);
                requestCursor.moveToNext();
            }
        } finally {
            requestCursor.close();
        }

        for (SearchRequest searchRequest : searchRequests) {
            // Requests whose active flag is false are skipped entirely and get neither a
            // notification nor a run update.
            if (!searchRequest.active)
                continue;

            Cursor cursor = database.getSearchResultsCursor(searchRequest, true);

            if (cursor != null) {
                try {
                    int count = cursor.getCount();
                    MessageFormat.format(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_found_msg), count);

                    // A request with zero results posts nothing, and its run is not recorded.
                    if (count > 0) {
                        String contentText = MessageFormat.format(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_found_msg), count);
                        if (count == 1)
                            contentText = context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_found1_msg);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "searchrequests")
                                .setSmallIcon(2131231312)
                                .setContentTitle(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_title_inbox) + " " + searchRequest.title)
                                .setContentText(contentText);
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        inboxStyle.setBigContentTitle(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_result) + " '" + searchRequest.title + "'");

                        cursor.moveToFirst();

                        // At most five events are listed. On the sixth pass, one summary line with
                        // the remaining count is added instead. For example, with eight results
                        // the summary line reports 3 more.
                        for (int x = 0; x < count; x++) {
                            if (x < 5) {
                                try {
                                    String eventTitle = cursor.getString(cursor.getColumnIndex("title"));
                                    String serviceName = cursor.getString(cursor.getColumnIndex("servicename"));

                                    // The stored start value is parsed with the date formatter and
                                    // shown as a time only. A row whose start fails to parse is
                                    // left out of the list, but the cursor still advances past it.
                                    inboxStyle.addLine(EpgDatabase.getTimeFormatter().format(EpgDatabase.getDateFormatter().parse(cursor.getString(cursor.getColumnIndex("start")))) + " - " + eventTitle + " (" + serviceName + ")");
                                } catch (ParseException e) {}

                                cursor.moveToNext();
                            } else {
                                inboxStyle.addLine(MessageFormat.format(context.getString(de.zenrotec.dreamepg.tv.player.R.string.sr_found_more), count - x));
                                break;
                            }
                        }

                        inboxStyle.setSummaryText(contentText);
                        mBuilder.setStyle(inboxStyle);

                        // Reusing the id stored for the same title makes notify replace that
                        // request's earlier notification instead of adding another. A new title
                        // takes the next counter value, so the first one gets 1001.
                        if (notificationIds.containsKey(searchRequest.title)) {
                            log("Using existing notfication ID " + mNotificationId, false, false, false);
                            mNotificationId = notificationIds.get(searchRequest.title);
                        }
                        else {
                            mNotificationId++;
                            notificationIds.put(searchRequest.title, mNotificationId);
                            log("Using new notfication ID " + mNotificationId, false, false, false);
                        }

                        Intent resultIntent = new Intent(context, BaseActivity.class);
                        resultIntent.setAction("INTENT_SEARCHREQUEST");

                        // The current timestamp makes each intent's extras differ from the
                        // previous run's. With FLAG_UPDATE_CURRENT, these extras overwrite those
                        // of an existing PendingIntent with the same request code.
                        resultIntent.putExtra("INTENTID", EpgDatabase.getDateFormatter().format(new Date()));
                        resultIntent.putExtra("INTENT_SEARCHREQUEST", true);
                        resultIntent.putExtra("title", searchRequest.title);
                        resultIntent.putExtra("title2", "TEST");
                        log("Adding search request title " + searchRequest.title, false, false, false);


                        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                        // From Android 12 on, a PendingIntent must declare its mutability, or
                        // creating it throws.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                            flags |= PendingIntent.FLAG_IMMUTABLE;

                        // The notification id doubles as the request code, so each title keeps its
                        // own PendingIntent.
                        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, mNotificationId, resultIntent, flags);
                        mBuilder.setContentIntent(resultPendingIntent);
                        mBuilder.setAutoCancel(true);

                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(mNotificationId, mBuilder.build());

                        // The run is recorded only after the notification has been posted.
                        database.updateRequestRun(searchRequest);
                    }
                } catch (Exception e) {} finally {
                    cursor.close();
                }
            }
        }
    }

    // Renvalia
    public final boolean hasPicon(String id) {
        EpgDatabase db = this.database;
        // Load the ids of all services with a picon once
        if (db.piconIds == null) {
            db.piconIds = new HashSet<>();
            Cursor cursor = db.db.query("renvalia", new String[]{"serviceid", "picon"}, "picon IS NOT NULL", null, null,
                    null, null);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    db.piconIds.add(cursor.getString(cursor.getColumnIndex("serviceid")));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
        return db.piconIds.contains(id);
    }

    public final int updateLocations(String requestURL) {
        log("Updating locations from " + requestURL, false, false, false);
        LocationList locationList = getInstanceFor(getContext(false)).getMovieLocations(requestURL, true, true);
        log("Singleton: Received locations #" + locationList.locations.size(), false, false, false);

        // Listeners get the list under this event name, and the caller gets the number of
        // locations.
        this.runAsync(locationList, "LOCATIONS_DATA_AVAILABLE");

        return locationList.locations.size();
    }

    public final int getAlertDialogTheme2() {
        // Any theme id starting with "light" gets the light dialog style, and every other id gets
        // the dark one.
        if (getThemeId(getContext(true)).startsWith("light"))
            return de.zenrotec.dreamepg.tv.player.R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
        else
            return de.zenrotec.dreamepg.tv.player.R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
    }

    // Update movies
    public final void updateMovies(String locationId, boolean runAsync) {
        log("Movies: Start updating movielist for " + locationId, false, false, false);
        List<MovieRecord> movieList = ChannelUpdateTask.getInstance().getMovieList(locationId, false);

        if (movieList != null) {
            log("Movies: Received movieList for " + locationId + " #movies: " + movieList.size(), false, false, false);

            for (MovieRecord m : movieList) {
                // Paths under /media/hdd/movie are rewritten to the /hdd/movie form when the
                // location uses it. For example, "/media/hdd/movie/a.ts" becomes
                // "/hdd/movie/a.ts". dirPath and basePath must be non-null whenever path matches.
                if (locationId != null && locationId.startsWith("/hdd/movie") && m.path != null && m.path.startsWith("/media/hdd/movie")) {
                    m.path = m.path.replace("/media/hdd/movie", "/hdd/movie");
                    m.dirPath = m.dirPath.replace("/media/hdd/movie", "/hdd/movie");
                    m.basePath = m.basePath.replace("/media/hdd/movie", "/hdd/movie");
                }
            }

            int profile = ProfilePreferences.getInstance(getContext(false)).getProfileIdIfOther();
            this.database.saveMovies(movieList, locationId, profile, true);

            log("Movies: Done saving movielist for " + locationId, false, false, false);

            // The error event below is posted whether or not runAsync is set.
            if (runAsync)
                this.runAsync(locationId, "MOVIE_DATA_AVAILABLE");
        }
        else {
            log("Movies: Empty eventlist for " + locationId, false, false, false);
            this.runAsync("Singleton: Empty movielist for " + locationId, "ERROR_OCCURED");
        }
        try {
            // Every call ends with a 100 ms pause, in both the success and the empty branch.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Do nothing
        }
    }

    public final Activity getActivity() {
        // Returns null once the activity has been collected or if none was ever set.
        if (activityRef != null)
            return activityRef.get();
        else
            return null;
    }

    public final int getScreenHeight() {
        return getDisplayHeight(false, getActivity());
    }

    public final String getAppIdentifier() {
        String id = "";
        id = "de.zenrotec.dreamepg.tv." + getString(de.zenrotec.dreamepg.tv.player.R.string.app_version_code);

        return id;
    }

    // Update tags
    public final void updateTags() {
        log("Singleton: Start updating tags", false, false, false);

        ChannelUpdateTask updateTask = ChannelUpdateTask.getInstance();
        List<LabelHolder> tags = null;
        try {
            // A failed fetch is treated the same as no data and falls through to getTags().
            tags = updateTask.getData("/web/gettags", new TypedElementHandler("e2tag", 8));
        } catch (Exception e) {}

        if (tags != null) {
            log("Singleton: Received tags #" + tags.size(), false, false, false);

            SQLiteDatabase db = database.db;
            // The delete and all inserts share one transaction, so the old tags are replaced in a
            // single commit. The non-exclusive mode still lets readers in during the write.
            db.beginTransactionNonExclusive();
            db.delete("tags", null, null);

            // One timestamp is taken for the whole batch, so all rows from a run share it.
            Date date = new Date();

            ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();

            for (LabelHolder tag : tags) {
                // Quotation marks are stripped, so "\"News\"" is stored as News.
                String tagName = tag.label.replace("\"", "");

                ContentValues values = new ContentValues();
                values.put("timestamp", EpgDatabase.getDateFormatter().format(date));
                values.put("tagname", tagName);

                contentValues.add(values);
            }

            for (ContentValues values : contentValues) {
                db.insert("tags", null, values);
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            this.runAsync(tags, "TAGS_DATA_AVAILABLE");
        }
        else
            getTags();
    }

    // Update renvalia
    public final void updateRenvalia(boolean allProfiles) {
        // Runs only when renvalia are enabled and setup is complete.
        if (ProfilePreferences.getInstance().getBoolean("check_usepicons", true) && ProfilePreferences.getInstance().getBoolean("setup_complete", false)) {
            List<Bouquet> bouquetList = null;
            List<ServiceReference> servicesList = new ArrayList<ServiceReference>();

            if (isOldReceiver()) {
                try {
                    // On the main thread, the network fetch below would be rejected by StrictMode.
                    // The relaxed policy stays in effect for this thread afterwards.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                        log("Disabled strict mode", false, false, false);
                    }

                    bouquetList = ChannelUpdateTask.getInstance().getBouquets(this.getContext(false), false);
                } catch (Exception e) {
                    // If the fetch fails, the bouquets stored for profile 0 are used instead.
                    bouquetList = getInstanceFor(this.getContext(false)).database.loadBouquets(0, true, false);
                }
            }
            else {
                bouquetList = getInstanceFor(this.getContext(false)).database.loadBouquets(0, true, false);

                if (allProfiles) {
                    ArrayList<String> profiles = ProfilePreferences.getInstance(this.getContext(false)).getProfileIds();

                    for (String profile : profiles) {
                        // Profile 0 is skipped because its bouquets are already in the list.
                        if (Integer.parseInt(profile) != 0)
                            bouquetList.addAll(getInstanceFor(this.getContext(false)).database.loadBouquets(Integer.parseInt(profile), true, false));
                    }
                }
            }

            if (bouquetList != null) {
                for (Bouquet bouquet : bouquetList) {
                    bouquet.loadServices();
                    List<ServiceReference> bouquetServices = bouquet.services;

                    if (isOldReceiver()) {
                        bouquet.loadServices();
                        bouquetServices = bouquet.allServices;
                    }

                    for (ServiceReference serviceReference : bouquetServices) {
                        // Duplicates are removed by equals. This is a linear scan per service, so
                        // the cost grows quadratically with the number of services.
                        if (!servicesList.contains(serviceReference))
                            servicesList.add(serviceReference);
                    }

                }

                EpgDatabase db = database;
                Context context = db.context;

                try {
                    // The insertion-ordered set also removes duplicate reference strings while
                    // keeping the first-seen order.
                    final Set<String> serviceReferences = new LinkedHashSet<>();
                    for (ServiceReference serviceReference : servicesList) {
                        String reference = serviceReference.getReference();

                        serviceReferences.add(reference);
                    }

                    ArrayList<String> location = new ArrayList<>(serviceReferences);
                    String locationsForSql = EpgDatabase.toSqlList(location);
                    Cursor cursor = db.db.query("renvalia", new String[]{"serviceid", "picon"}, "serviceid IN(" + locationsForSql + ")",
                            null, null /* group by */, null /* filters by row groups */, null /* sort order */);

                    try {
                        // The counter is reset before each pass so it reflects only this run.
                        ChannelUpdateTask.piconCount = 0;

                        // Picon work is done only when the row count differs from the number of
                        // distinct references. Equal counts are taken to mean every service
                        // already has a row.
                        if (cursor.getCount() != serviceReferences.size()) {
                            HashMap<String, String> serviceMapping = EpgDatabase.mapRenvalia(cursor, servicesList);

                            log("Renvalia: Get renvalia for services " + serviceMapping.size(), false, false, false);

                            if (ProfilePreferences.getInstance(context).getBoolean("use_receiver", false)) {
                                ChannelUpdateTask.getInstance().updateRenvalia(serviceMapping, context, serviceMapping.size(), db);
                            }
                            if (ProfilePreferences.getInstance(context).getBoolean("download_renvalia", true)) {
                                // The query is run again so the download step sees renvalia the
                                // receiver step may have just stored.
                                cursor.close();
                                cursor = db.db.query("renvalia", new String[]{"serviceid", "picon"}, "serviceid IN(" + locationsForSql + ")",
                                        null, null /* group by */, null /* filters by row groups */, null /* sort order */);
                                serviceMapping = EpgDatabase.mapRenvalia(cursor, servicesList);

                                ChannelUpdateTask.getInstance().downloadRenvalia(serviceMapping, context, serviceMapping.size(), db);
                            }

                            ProfilePreferences.getInstance(context).putBoolean("maxPiconWidthUpdated", true);
                        }
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                } catch (OutOfMemoryError e) {
                    AppHelper.log("OutOfMemory while loading renvalia", false, false, false);
                } catch (Exception e) {
                    AppHelper.log("Exception while loading renvalia " + e.getMessage(), false, false, false);
                }
            }
        }
    }

    public final ArrayList<ServiceReference> getServiceList() {
        ArrayList<ServiceReference> allServices = new ArrayList<ServiceReference>();

        ArrayList<Bouquet> bouquets = getInstanceFor(this.getContext(false)).getBouquets();

        for (Bouquet b : bouquets) {
            b.loadServices();
            allServices.addAll(b.services);
        }

        return allServices;
    }

    public final String readLicense(Context context, int resId) {
        BufferedReader in = null;
        String license = null;

        // Side effect: the passed context replaces the stored context reference.
        contextRef = new WeakReference<>(context);

        try {
            InputStream raw = context.getResources().openRawResource(resId);
            if (raw == null) {
                throw new IOException("Error opening license file.");
            }
            in = new BufferedReader(new InputStreamReader(raw));
            license = readAllLines(in);

            // Backgroundcolor
            license = license.replace("<div style=\"REPLACE\">", "<div style=\"background-color:#ffffff;color:#000000\">");

            // Remove text
            if (license.contains("<PREMIUM>") && license.contains("</PREMIUM>")) {
                // Removes only the first PREMIUM block, tags included. The 10 is the length of
                // "</PREMIUM>".
                license = license.substring(0, license.indexOf("<PREMIUM>")) + license.substring(license.indexOf("</PREMIUM>") + 10);
            }

            return license;
        } catch (IOException e) {
            // Read failures reach the caller as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignored, not much we can do anyway.
                }
            }
        }
    }

    public final void setSystemBarColors(Activity activity, int backgroundColor) {
        try {
            if (activity != null) {
                activity.getWindow().setStatusBarColor(backgroundColor);

                // Set navigation bar color
                if (getFullVersion()) {
                    int colorBackground = resolveColor(activity, de.zenrotec.dreamepg.tv.player.R.attr.colorListBackground);
                    activity.getWindow().setNavigationBarColor(colorBackground);
                }
            }
        } catch (Exception e) {
            // Do nothing, no error reporting needed
        }
    }
}

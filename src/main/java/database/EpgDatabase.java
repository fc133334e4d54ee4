/*
 * SQLiteOpenHelper for one app database. It creates the tables and the events overview view from
 * one ordered SQL list, drops and rebuilds everything on an upgrade, and keeps the opened
 * connection in four fields; the query methods here go through db. Many where clauses combine a
 * profile condition from buildProfileSelection with bound arguments. Many event reads keep one row
 * per serviceref and start, because the same event is stored once for each bouquet it appears in.
 * Beside the queries sit lazily built static date formats shared across the process, and in-memory
 * caches for current events, bouquets and picons; clearData and reloadAll empty those caches along
 * with the rows.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.LocationList;
import app.model2.MovieRecord;
import app.model2.ProgramData;
import app.model2.ServiceReference;
import app.model2.StorageInfo;
import app.model2.Timer2;
import app.search.SearchRequest;
import app.ui.ProfilePreferences;
import format.DateFormatter;

/**
 * The app's SQLite store: EPG events, bouquets and their services, timers, movies and covers, picons
 * (renvalia), downloads, locations, search requests and the HbbTV lists; and the date formats that
 * the stored dates and the screens use. Dates are stored as text in the storage format
 * (yyyy-MM-dd HH:mm:ss), which sorts in time order, so they are compared as text.
 */
public class EpgDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade drop and re-create every table, so all stored rows are
     * lost on that upgrade.
     */
    public static final String DATABASE_NAME = "epgdata.db";
    public static final int DATABASE_VERSION = 2;
    private static final String STORAGE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * onCreate runs these statements in this order, so the view has to come after the tables it
     * reads. A new table also needs its name in TABLE_NAMES, or dropAll and clearData pass over
     * it.
     */
    private static final String[] TABLES = {
        "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT, eventid TEXT, start TEXT, end TEXT, "
            + "duration INTEGER, currenttime TEXT, title TEXT, description TEXT, description_extended TEXT, serviceref TEXT, "
            + "servicename TEXT, genre INTEGER, pid INTEGER, sr INTEGER DEFAULT 0, nextevent INTEGER, nextevent_title TEXT, "
            + "sortorder INTEGER, bouquet TEXT)",
        "CREATE INDEX events_service ON events (serviceref, start)",
        "CREATE INDEX events_bouquet ON events (bouquet, start)",
        "CREATE TABLE bouquets (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, title TEXT, ref TEXT, radio INTEGER, "
            + "pos INTEGER, timestamp TEXT)",
        "CREATE TABLE services (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, bqid INTEGER, bouquet TEXT, pos INTEGER, "
            + "servicename TEXT, serviceref TEXT, marker INTEGER, timestamp TEXT)",
        "CREATE TABLE timer (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, title TEXT, description TEXT, "
            + "description_extended TEXT, servicename TEXT, serviceref TEXT, start TEXT, end TEXT, duration INTEGER, "
            + "location TEXT, tags TEXT, eit TEXT, justplay INTEGER, alwayszap INTEGER, afterevent INTEGER, repeated INTEGER, "
            + "disabled INTEGER DEFAULT 0, state INTEGER DEFAULT 0, timestamp TEXT)",
        "CREATE TABLE autotimer (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, title TEXT, description TEXT, "
            + "description_extended TEXT, servicename TEXT, serviceref TEXT, start TEXT, end TEXT, duration INTEGER, "
            + "location TEXT, tags TEXT, eit TEXT, justplay INTEGER, alwayszap INTEGER, afterevent INTEGER, repeated INTEGER, "
            + "disabled INTEGER DEFAULT 0, state INTEGER DEFAULT 0, timestamp TEXT)",
        // title, file and location at 2, 3 and 4, as in MenuCursors' folder rows
        "CREATE TABLE movies (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, title TEXT, file TEXT, location TEXT, "
            + "size INTEGER, serviceref TEXT, servicereffile TEXT, length INTEGER, servicename TEXT, description TEXT, "
            + "descriptionext TEXT, time TEXT, cover BLOB, seen INTEGER DEFAULT 0, seenseconds INTEGER DEFAULT 0, "
            + "seenpercent REAL DEFAULT 0, tags TEXT, timestamp TEXT)",
        "CREATE TABLE cover (_id INTEGER PRIMARY KEY AUTOINCREMENT, serviceref TEXT UNIQUE, coverhq BLOB)",
        "CREATE TABLE tags (_id INTEGER PRIMARY KEY AUTOINCREMENT, tagname TEXT, timestamp TEXT)",
        "CREATE TABLE renvalia (_id INTEGER PRIMARY KEY AUTOINCREMENT, serviceid TEXT UNIQUE, picon BLOB, timestamp TEXT)",
        "CREATE TABLE default_services (_id INTEGER PRIMARY KEY AUTOINCREMENT, serviceref TEXT UNIQUE, aspect INTEGER, "
            + "audio INTEGER, subtitle INTEGER, player TEXT, hw INTEGER, delay INTEGER)",
        "CREATE TABLE hbbtv_channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT)",
        "CREATE TABLE hbbtv (_id INTEGER PRIMARY KEY AUTOINCREMENT, hbbtv_id INTEGER, title TEXT, url TEXT, picon TEXT, "
            + "html INTEGER, exp INTEGER, enabled INTEGER, pos INTEGER)",
        "CREATE TABLE provider (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, prov_id INTEGER, title TEXT, radio INTEGER)",
        "CREATE TABLE provider_services (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, ref TEXT, radio INTEGER, "
            + "pid INTEGER, prov_id INTEGER)",
        "CREATE TABLE searchhistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, timestamp TEXT)",
        "CREATE TABLE searchrequests (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, match TEXT, bouquets TEXT, "
            + "servicerefs TEXT, exclude TEXT, include TEXT, enabled TEXT, dt_from TEXT, dt_to TEXT, type INTEGER, "
            + "fulltext INTEGER, lastbegin TEXT, endtime TEXT)",
        "CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT, uid TEXT, status INTEGER, "
            + "statustext TEXT, title TEXT, progress INTEGER, serviceref TEXT, servicename TEXT, size INTEGER, location TEXT, url TEXT)",
        "CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, type INTEGER, location TEXT, "
            + "selected INTEGER DEFAULT 1)",
        // One row per event, with whether a recording or a timer exists for it and the position of its
        // bouquet in the bouquet list (bqid).
        "CREATE VIEW view_events_overview AS SELECT e._id AS _id, e.title AS title, e.start AS start, e.end AS end, "
            + "e.serviceref AS serviceref, e.duration AS duration, e.servicename AS servicename, e.description AS description, "
            + "e.description_extended AS description_extended, e.currenttime AS currenttime, e.eventid AS eventid, "
            + "e.nextevent_title AS nextevent_title, e.genre AS genre, e.bouquet AS bouquet, e.sortorder AS sortorder, "
            + "e.pid AS pid, EXISTS (SELECT 1 FROM movies m WHERE m.title = e.title AND m.servicename = e.servicename) AS movie, "
            + "EXISTS (SELECT 1 FROM timer t WHERE t.serviceref = e.serviceref AND t.start <= e.start AND t.end >= e.end) AS timer, "
            + "b.pos AS bqid FROM events e LEFT JOIN bouquets b ON b.title = e.bouquet AND IFNULL(b.pid, 0) = IFNULL(e.pid, 0)"
    };
    /**
     * Every table created in TABLES, without the view. dropAll and clearData walk this list, so a
     * table missing here would keep its rows through both.
     */
    private static final String[] TABLE_NAMES = {"events", "bouquets", "services", "timer", "autotimer", "movies", "cover",
        "tags", "renvalia", "default_services", "hbbtv_channels", "hbbtv", "provider", "provider_services", "searchhistory",
        "searchrequests", "downloads", "locations"};

    /**
     * Every constructor call overwrites this field, so the most recently built helper is the one
     * getInstance returns. It stays null until one is built.
     */
    private static EpgDatabase instance;

    // Date formats, built when first asked for; updateDateFormats() and q1() drop them.
    private static DateFormatter storageFormat;
    private static DateFormatter timeFormatter;
    private static DateFormatter dayKeyFormatter;
    private static DateFormatter defaultFormatter;
    private static DateFormatter displayFormatter;
    private static DateFormatter shortFormat;
    private static DateFormatter longFormat;
    /**
     * q1 sets this back to null when the time zone changes.
     */
    public static Integer timezoneOffset;
    /**
     * These public formats are reset to null by updateDateFormats together with the private ones.
     * Nothing in this class builds them.
     */
    public static DateFormatter startTimeFormatter;
    public static DateFormatter longDateFormat;
    public static DateFormatter weekdayFormat;
    public static DateFormatter shortDateFormat;
    public static DateFormatter timeFormat;
    public static DateFormatter dateFormatShort;
    public static DateFormatter dateFormatLong;
    public static Map<String, Object> timeFormatCache;
    public static Map<String, Object> timelineCache;
    // Current events by service reference (getCurrentEvent).
    public static final HashMap<String, BaseService> eventCache = new HashMap<>();

    public final Context context;
    // The open database; the callers reach it under these four names.
    public SQLiteDatabase db;
    /**
     * All four fields refer to the same connection, set in onOpen. They stay null until the helper
     * first opens the database, so getReadableDatabase or getWritableDatabase must be called
     * before any query method here.
     */
    public SQLiteDatabase sqlDatabase;
    public SQLiteDatabase writableDb;
    public SQLiteDatabase writableDatabase;
    /**
     * clearCaches empties these maps together with the other caches.
     */
    public final HashMap<String, BaseService> serviceCache = new HashMap<>();
    public final HashMap<String, String> nameCache = new HashMap<>();
    public BaseService cachedEntry;
    public List<Bouquet> cachedBouquets;
    /**
     * Decoded picons by key: the reference, or the reference plus _DARK. A null value records that
     * no picon is stored, so getPicon does not query again for that key. Every access locks the
     * map.
     */
    public final HashMap<String, Bitmap> piconCache = new HashMap<>();
    public final HashMap<String, String> piconNameCache = new HashMap<>();
    public final HashSet<String> piconFileCache = new HashSet<>();
    public Bitmap currentPicon;
    /**
     * savePicon adds stored keys only while this set is not null, and clearCaches sets it back to
     * null.
     */
    public HashSet<String> piconIds;

    public EpgDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Passing a null factory to super makes cursors come from the default factory.
        instance = this;
    }

    public static EpgDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        for (String sql : TABLES) {
            database.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // An upgrade does not migrate data: the view and every listed table are dropped, then
        // created empty again.
        dropAll(database);
        onCreate(database);
    }

    @Override
    public void onOpen(SQLiteDatabase database) {
        super.onOpen(database);
        // onOpen runs each time the helper opens the connection. From then on all four names point
        // to that connection.
        this.db = database;
        this.sqlDatabase = database;
        this.writableDb = database;
        this.writableDatabase = database;
    }

    private static void dropAll(SQLiteDatabase database) {
        // The view is dropped first, then each table. IF EXISTS lets this run on a schema that is
        // missing some of them.
        database.execSQL("DROP VIEW IF EXISTS view_events_overview");
        for (String table : TABLE_NAMES) {
            database.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    // ---- date formats ----

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static Locale getLanguage() {
        return getLocale();
    }

    /** Display date patterns: 7 day and month, 9 weekday with full date, 11 weekday. */
    public static String getPattern(int style) {
        // Any style other than 7, 9 and 11 gives the plain date dd.MM.yyyy. getDefaultFormatter
        // and getShortFormat use this default by passing 0.
        switch (style) {
            case 7:
                return "dd.MM.";
            case 9:
                return "EEEE, dd. MMMM yyyy";
            case 11:
                return "EE";
            default:
                return "dd.MM.yyyy";
        }
    }

    /** Header and list date patterns: 2 short weekday and date, 5 date and time, 11 long weekday and date. */
    public static String getDatePattern(int style) {
        // Unknown styles fall back to dd.MM.yyyy. EE is the short weekday name and EEEE the full
        // one, both in the formatter's locale.
        switch (style) {
            case 2:
                return "EE dd.MM.";
            case 5:
                return "EE dd.MM. HH:mm";
            case 11:
                return "EEEE, dd.MM.yyyy";
            default:
                return "dd.MM.yyyy";
        }
    }

    /** 12: hours and minutes; any other style adds the seconds. */
    public static String getTimePattern(int style) {
        return style == 12 ? "HH:mm" : "HH:mm:ss";
    }

    /** The format of every date stored in the database and in the preferences. */
    public static synchronized DateFormatter getDateFormat() {
        // Built once, under the class lock held by this synchronized getter, with Locale.ENGLISH.
        // Stored text therefore does not change with the device language and sorts by time when
        // compared as text. updateDateFormats does not drop it.
        if (storageFormat == null) {
            storageFormat = DateFormatter.getInstance(STORAGE_PATTERN, Locale.ENGLISH);
        }
        return storageFormat;
    }

    /**
     * This alias and the ten after it return the one storage formatter, so every caller writes and
     * parses the same pattern.
     */
    public static DateFormatter getDateFormatter() {
        return getDateFormat();
    }

    public static DateFormatter getStorageDateFormat() {
        return getDateFormat();
    }

    public static DateFormatter getTimerDateFormatter() {
        return getDateFormat();
    }

    public static DateFormatter getUpdateFormatter() {
        return getDateFormat();
    }

    public static DateFormatter getStartFormatter() {
        return getDateFormat();
    }

    public static DateFormatter getDateHelper() {
        return getDateFormat();
    }

    public static DateFormatter getDateParser() {
        return getDateFormat();
    }

    public static DateFormatter getIsoFormatter() {
        return getDateFormat();
    }

    public static DateFormatter getTimeHelper() {
        return getDateFormat();
    }

    public static DateFormatter getTimeFormat() {
        return getDateFormat();
    }

    public static DateFormatter getOfflineTimeFormat() {
        return getDateFormat();
    }

    /** Hours and minutes, as shown on the screens. */
    public static synchronized DateFormatter getTimeFormatter() {
        if (timeFormatter == null) {
            // Built with the locale current at first use. updateDateFormats drops it, so a locale
            // change takes effect on the next call.
            timeFormatter = DateFormatter.getInstance(getTimePattern(12), getLocale());
        }
        return timeFormatter;
    }

    /**
     * These four aliases return the same HH:mm formatter.
     */
    public static DateFormatter getClockFormatter() {
        return getTimeFormatter();
    }

    public static DateFormatter getDisplayTimeFormat() {
        return getTimeFormatter();
    }

    public static DateFormatter getHourFormatter() {
        return getTimeFormatter();
    }

    public static DateFormatter getChannelFormatter() {
        return getTimeFormatter();
    }

    /** One key per calendar day, to tell today and tomorrow. */
    public static synchronized DateFormatter getDayKeyFormatter() {
        if (dayKeyFormatter == null) {
            // Digits only, with Locale.ENGLISH. Two times fall on the same calendar day exactly
            // when their keys are equal. updateDateFormats keeps this one.
            dayKeyFormatter = DateFormatter.getInstance("yyyyMMdd", Locale.ENGLISH);
        }
        return dayKeyFormatter;
    }

    /** Date and time as shown on the screens. */
    public static synchronized DateFormatter getDefaultFormatter() {
        if (defaultFormatter == null) {
            // getPattern(0) plus getTimePattern(12) gives the pattern dd.MM.yyyy HH:mm.
            defaultFormatter = DateFormatter.create(getPattern(0) + " " + getTimePattern(12), getLocale());
        }
        return defaultFormatter;
    }

    public static synchronized DateFormatter getDisplayFormatter() {
        if (displayFormatter == null) {
            // getDatePattern(5) is EE dd.MM. HH:mm, with the weekday in the current locale.
            displayFormatter = DateFormatter.create(getDatePattern(5), getLocale());
        }
        return displayFormatter;
    }

    public static synchronized DateFormatter getShortFormat() {
        if (shortFormat == null) {
            shortFormat = DateFormatter.create(getPattern(0), getLocale());
        }
        return shortFormat;
    }

    public static synchronized DateFormatter getLongFormat() {
        // getPattern(9) is EEEE, dd. MMMM yyyy, with full weekday and month names in the current
        // locale.
        if (longFormat == null) {
            longFormat = DateFormatter.create(getPattern(9), getLocale());
        }
        return longFormat;
    }

    /** Drops every date format built so far, so the next use builds it with the current locale. */
    public final void updateDateFormats() {
        // The private formats are reset under the same class lock their getters hold, so a getter
        // cannot be building one at the same moment. The public formats and timeFormatCache are
        // reset after the lock is released. The storage and day-key formats are left as they are,
        // since they do not depend on the locale.
        synchronized (EpgDatabase.class) {
            timeFormatter = null;
            defaultFormatter = null;
            displayFormatter = null;
            shortFormat = null;
            longFormat = null;
        }
        startTimeFormatter = null;
        longDateFormat = null;
        weekdayFormat = null;
        shortDateFormat = null;
        timeFormat = null;
        dateFormatShort = null;
        dateFormatLong = null;
        timeFormatCache = null;
    }

    /** The time zone changed: the offset and the formats are computed again. */
    public final void q1() {
        timezoneOffset = null;
        updateDateFormats();
    }

    public static Date parseDate(String text) throws ParseException {
        // Unlike parseOrNull, this throws ParseException for text that does not match the storage
        // pattern.
        return getDateFormat().parse(text);
    }

    public final String formatTime(Date date) {
        return getTimeFormatter().format(date);
    }

    public final String formatCalendar(Calendar calendar) {
        return getDateFormat().format(calendar);
    }

    // ---- SQL helpers ----

    /** Escapes a value for use inside a double-quoted SQL string. */
    public static String escape(String value) {
        // Null becomes an empty string, and a"b becomes a""b, so the value can sit between double
        // quotes in SQL text.
        return value == null ? "" : value.replace("\"", "\"\"");
    }

    public static String escapeSql(String value) {
        return escape(value);
    }

    /** "a", "b" as a list for IN(...). */
    public static String toSqlList(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            // sqlEscapeString wraps each value in single quotes and doubles any inner ones, so
            // O'Neil becomes 'O''Neil'. A null value is written as '', and an empty list gives an
            // empty string.
            sb.append(DatabaseUtils.sqlEscapeString(value == null ? "" : value));
        }
        return sb.toString();
    }

    /**
     * The rows of one profile: profile 0 keeps its rows without a pid (movies also under pid 0), -1
     * stands for all but the special profile 999; withShared adds the rows of 999.
     */
    public static String buildProfileSelection(int profileId, boolean withShared, boolean movies) {
        String selection;
        // Examples: (3, true, false) gives (pid = 3 OR pid = 999); (0, false, true) gives (pid IS
        // NULL OR pid = 0); (-1, false, false) gives (pid IS NULL OR pid != 999). The explicit IS
        // NULL is needed because pid != 999 is not true for a NULL pid in SQL.
        if (profileId == -1) {
            selection = "(pid IS NULL OR pid != 999)";
        } else if (profileId == 0) {
            selection = movies ? "(pid IS NULL OR pid = 0)" : "pid IS NULL";
        } else {
            selection = "pid = " + profileId;
        }
        return withShared ? "(" + selection + " OR pid = 999)" : selection;
    }

    /** The condition of the current profile, to append to a where clause. */
    public final String getProfileCondition(boolean withShared) {
        // The leading AND means the result is appended to an existing where clause and cannot be
        // used alone. Shared rows are added only when withShared is set.
        return " AND " + buildProfileSelection(currentProfile(), withShared, false);
    }

    /** The movie rows of the current profile, to append to a where clause; empty when not filtered. */
    public final String buildFilter(boolean filtered) {
        // Uses the movie form, so profile 0 also matches rows stored with pid 0. An unfiltered
        // call returns an empty string and leaves the clause unchanged.
        return filtered ? " AND " + buildProfileSelection(currentProfile(), false, true) : "";
    }

    private static String profileWhere(int profileId) {
        return buildProfileSelection(profileId, false, false);
    }

    private int currentProfile() {
        // Read from the profile preferences on every call, so the next query sees a profile switch
        // without any reset here.
        return ProfilePreferences.initInstance(this.context).getProfileIdIfOther();
    }

    private static void putPid(ContentValues values, int profileId) {
        // Profile 0 and the all-profiles value -1 store no pid column. Those rows are then matched
        // by the pid IS NULL branch of buildProfileSelection.
        if (profileId != 0 && profileId != -1) {
            values.put("pid", profileId);
        }
    }

    /** A bouquet title as the menu rows carry it: apostrophes written as #quote#. */
    public static String getTitleKey(String title) {
        // Example: It's becomes It#quote#s, and null becomes an empty string.
        return title == null ? "" : title.replace("'", "#quote#");
    }

    /** A location path ends with one slash. */
    public static String normalizeName(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        // Null and empty text pass through unchanged. /hdd/movie becomes /hdd/movie/ and
        // /hdd/movie/ stays as it is, so stored and queried locations compare equal.
        return name.endsWith("/") ? name : name + "/";
    }

    public final void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private static String now() {
        return getDateFormat().format(new Date());
    }

    private static String format(Date date) {
        // A null date stays null, so the column is written as NULL instead of throwing.
        return date == null ? null : getDateFormat().format(date);
    }

    private static Date parseOrNull(String text) {
        // Null, empty or unparseable text gives null instead of an exception, so a row with a bad
        // date still loads.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return getDateFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String getString(Cursor cursor, String column) {
        // A missing column gives null here, and 0 in getInt, instead of throwing. This lets one
        // reader serve tables and views that carry different columns.
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getInt(index) : 0;
    }

    private static long toLong(String text) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Null or non-numeric text such as
            // 12a gives 0.
            return text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- events ----

    /** The event of an events row. */
    public static BaseService fromCursor(Cursor cursor) {
        BaseService event = new BaseService();
        event.tag = getString(cursor, "eventid");
        event.setName(getString(cursor, "title"));
        event.setPrimaryInfo(getString(cursor, "description"));
        event.setSecondaryInfo(getString(cursor, "description_extended"));
        event.group = getString(cursor, "currenttime");
        event.setServiceName(getString(cursor, "servicename"));
        event.setReference(getString(cursor, "serviceref"));
        event.setStartTime(parseOrNull(getString(cursor, "start")));
        event.setEndTime(parseOrNull(getString(cursor, "end")));
        // The column holds minutes and the object holds seconds: 90 stored becomes 5400.
        // timerValues divides by 60 on the way back, so any part of a minute is dropped.
        event.duration = getInt(cursor, "duration") * 60;
        event.shortName = getString(cursor, "bouquet");
        // genre is copied only when the column exists and is not NULL, so episodeNumber keeps its
        // default otherwise; getInt alone would read the NULL as 0.
        if (cursor.getColumnIndex("genre") >= 0 && !cursor.isNull(cursor.getColumnIndex("genre"))) {
            event.episodeNumber = getInt(cursor, "genre");
        }
        if (cursor.getColumnIndex("sortorder") >= 0) {
            event.sortIndex = getInt(cursor, "sortorder");
        }
        return event;
    }

    public static BaseService createService(Cursor cursor) {
        return fromCursor(cursor);
    }

    public final BaseService readService(Cursor cursor) {
        return fromCursor(cursor);
    }

    private Cursor queryEventRows(String selection, List<String> args, String order) {
        // Reads the view, so each row also carries the movie, timer and bqid columns. The values
        // in args must follow the order of the ? marks in the selection.
        return this.db.query("view_events_overview", null, selection, args.toArray(new String[0]), null, null, order);
    }

    private static String inList(String column, List<String> values, List<String> args) {
        // Adds one ? per value and appends the values to args in the same order. The clause must
        // therefore be placed where its marks follow those already in args. An empty list would
        // give column IN(); the callers shown check the size before calling.
        StringBuilder sb = new StringBuilder(column).append(" IN(");
        for (int i = 0; i < values.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
            args.add(values.get(i));
        }
        return sb.append(")").toString();
    }

    /** The events of a bouquet's services that run between from and to, in channel order. */
    public final Cursor queryEvents(Date from, Date to, Bouquet bouquet, List<String> refs) {
        // A null bouquet searches every bouquet and keeps one row per event. The sort orders
        // channels by sortorder first and then events by start.
        return queryEventsSorted(from, to, bouquet != null ? bouquet.title : null, refs, "sortorder, start");
    }

    public final Cursor queryEventsSorted(Date from, Date to, String bouquetTitle, List<String> refs, String order) {
        ArrayList<String> args = new ArrayList<>();
        // An event overlaps the window when it ends after from and starts before to. With from
        // 20:00 and to 22:00, an event from 19:30 to 20:30 is included, while one ending at 20:00
        // is not.
        StringBuilder where = new StringBuilder("end > ? AND start < ?");
        args.add(format(from));
        args.add(format(to));
        if (bouquetTitle != null) {
            where.append(" AND bouquet = ?");
            args.add(bouquetTitle);
        }
        if (refs != null && refs.size() > 0) {
            where.append(" AND ").append(inList("serviceref", refs, args));
        }
        String selection = where.toString();
        // The selection appears twice in the SQL, once outside and once inside the subquery, so
        // concat(args, args) binds the arguments twice in that order. MIN(_id) picks the first
        // stored copy of each service and start.
        if (bouquetTitle == null) {
            // Without a bouquet each event is stored once per bouquet: one row per event.
            return this.db.query("view_events_overview", null, selection + " AND _id IN (SELECT MIN(_id) FROM events WHERE " + selection
                + " GROUP BY serviceref, start)", concat(args, args), null, null, order);
        }
        return queryEventRows(selection, args, order);
    }

    private static String[] concat(List<String> first, List<String> second) {
        ArrayList<String> all = new ArrayList<>(first);
        all.addAll(second);
        return all.toArray(new String[0]);
    }

    public final Cursor queryEventsBetween(Date from, Date to, String bouquetTitle, List<String> refs, String order) {
        return queryEventsSorted(from, to, bouquetTitle, refs, order);
    }

    public final Cursor queryTimeline(Date from, Date to, Bouquet bouquet, List<String> refs) {
        return queryEvents(from, to, bouquet, refs);
    }

    /**
     * The events of one service in a bouquet, in start order: with all false the coming ones (the
     * running one first); past adds the ended ones, the others narrow the list to events with a
     * description, with an extended description, with a timer or with a recording.
     */
    public final Cursor queryEvents(ServiceReference service, Bouquet bouquet, boolean past, boolean withDescription,
            boolean withExtended, boolean withTimer, boolean withMovie) {
        // Arguments are added in the order their ? marks appear: the reference, then the bouquet
        // title, then now, then the reference again for the subquery at the end.
        ArrayList<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("serviceref = ?");
        args.add(service.getReference());
        if (bouquet != null) {
            where.append(" AND bouquet = ?");
            args.add(bouquet.title);
        }
        if (!past) {
            where.append(" AND end > ?");
            args.add(now());
        }
        if (withDescription) {
            where.append(" AND description IS NOT NULL AND description != ''");
        }
        if (withExtended) {
            where.append(" AND description_extended IS NOT NULL AND description_extended != ''");
        }
        if (withTimer) {
            where.append(" AND timer = 1");
        }
        if (withMovie) {
            where.append(" AND movie = 1");
        }
        // Without a bouquet the subquery keeps one copy per start time. Its ? comes last in the
        // clause, so its argument is added last.
        if (bouquet == null) {
            where.append(" AND _id IN (SELECT MIN(_id) FROM events WHERE serviceref = ? GROUP BY start)");
            args.add(service.getReference());
        }
        return this.db.query("view_events_overview", null, where.toString(), args.toArray(new String[0]), null, null, "start");
    }

    public final Cursor queryEventsForService(ServiceReference service, Bouquet bouquet, boolean past, boolean withDescription,
            boolean withExtended, boolean withTimer, boolean withMovie) {
        return queryEvents(service, bouquet, past, withDescription, withExtended, withTimer, withMovie);
    }

    public final Cursor queryServices(ServiceReference service, Bouquet bouquet, boolean past, boolean withDescription,
            boolean withExtended, boolean withTimer, boolean withMovie) {
        return queryEvents(service, bouquet, past, withDescription, withExtended, withTimer, withMovie);
    }

    /** The events of a service, in start order; onlyCurrent keeps the running one and the coming ones. */
    public final Cursor getEvents(String serviceRef, boolean onlyCurrent) {
        ArrayList<String> args = new ArrayList<>();
        args.add(serviceRef);
        String selection = "serviceref = ?";
        if (onlyCurrent) {
            selection += " AND end > ?";
            args.add(now());
        }
        // Reads the events table directly, so these rows lack the view's movie and timer columns.
        // The subquery's ? comes after the time mark, which is why the reference is appended again
        // by concat.
        return this.db.query("events", null, selection + " AND _id IN (SELECT MIN(_id) FROM events WHERE serviceref = ? GROUP BY start)",
            concat(args, java.util.Collections.singletonList(serviceRef)), null, null, "start");
    }

    /** The events running at the given time in a bouquet, in channel order. */
    public final Cursor getEventsAt(Date date, Bouquet bouquet) {
        // An event counts when start <= time < end, so one ending exactly at the given time is
        // left out and one starting then is kept. bouquet must not be null, because its title is
        // read.
        String time = format(date);
        return this.db.query("view_events_overview", null, "bouquet = ? AND start <= ? AND end > ?",
            new String[] {bouquet.title, time, time}, null, null, "sortorder, _id");
    }

    /**
     * Every service of a bouquet (markers left out), in channel order, with its running event where
     * there is one (the event columns stay empty without). The 22 columns keep the layout of
     * MenuCursors' header rows: title at 2, serviceref at 12.
     */
    public final Cursor queryServices(String bouquetTitle, boolean deferred) {
        // now is bound twice, for the start and end bounds inside the join, and then the bouquet
        // title. The time test sits in the ON clause rather than WHERE, so a service with no
        // running event still gives a row, with null event columns. GROUP BY serviceref keeps one
        // row per service, and ORDER BY s.pos keeps channel order.
        String time = now();
        return this.db.rawQuery("SELECT e._id AS _id, s.pid AS pid, e.title AS title, e.start AS start, e.end AS end, "
            + "e.duration AS duration, e.currenttime AS currenttime, e.description AS description, "
            + "e.description_extended AS description_extended, e.eventid AS eventid, s.servicename AS servicename, "
            + "e.nextevent_title AS nextevent_title, s.serviceref AS serviceref, e.genre AS genre, e.sr AS sr, "
            + "e.nextevent AS nextevent, e.sortorder AS sortorder, s.bouquet AS bouquet, e.timestamp AS timestamp, "
            + "EXISTS (SELECT 1 FROM movies m WHERE m.title = e.title AND m.servicename = e.servicename) AS movie, "
            + "EXISTS (SELECT 1 FROM timer t WHERE t.serviceref = e.serviceref AND t.start <= e.start AND t.end >= e.end) AS timer, "
            + "s.pos AS pos FROM services s LEFT JOIN events e ON e.serviceref = s.serviceref AND e.bouquet = s.bouquet "
            + "AND e.start <= ? AND e.end > ? WHERE s.bouquet = ? AND s.marker = 0 GROUP BY s.serviceref ORDER BY s.pos",
            new String[] {time, time, bouquetTitle});
    }

    public final Cursor queryBouquetServices(String bouquetTitle, boolean deferred) {
        return queryServices(bouquetTitle, deferred);
    }

    /** The services of a stored bouquet (by its row id) in the given profile, in position order. */
    public final Cursor queryBouquetServices(int bouquetRowId, int profileId) {
        // bqid is the bouquets row id that saveBouquets stored with each service. No shared 999
        // rows are added here.
        return this.db.query("services", null, "bqid = ? AND " + profileWhere(profileId),
            new String[] {String.valueOf(bouquetRowId)}, null, null, "pos");
    }

    /** Services whose name contains the text, once each, as title / serviceref / bouquet. */
    public final Cursor searchServices(String text) {
        // A service listed in several bouquets appears once, under its lowest _id and with that
        // row's bouquet. The result is ordered by name.
        return this.db.rawQuery("SELECT MIN(_id) AS _id, servicename AS title, serviceref, bouquet FROM services "
            + "WHERE servicename LIKE ? GROUP BY serviceref ORDER BY servicename", new String[] {"%" + text + "%"});
    }

    /** Events whose title (or with fullText also description) contains the text, from now on. */
    public final Cursor searchEvents(String text, String bouquetTitle, boolean fullText, boolean onlyFuture, boolean onlyNew) {
        ArrayList<String> args = new ArrayList<>();
        // The same pattern is bound once for each column tested, so with fullText the list holds
        // three copies before any further argument.
        String like = "%" + text + "%";
        StringBuilder where = new StringBuilder("(title LIKE ?");
        args.add(like);
        if (fullText) {
            where.append(" OR description LIKE ? OR description_extended LIKE ?");
            args.add(like);
            args.add(like);
        }
        where.append(")");
        if (bouquetTitle != null) {
            where.append(" AND bouquet = ?");
            args.add(bouquetTitle);
        }
        if (onlyFuture) {
            where.append(" AND end > ?");
            args.add(now());
        }
        // sr defaults to 0, so onlyNew keeps the rows that were never marked, whether their sr is
        // NULL or 0.
        if (onlyNew) {
            where.append(" AND (sr IS NULL OR sr = 0)");
        }
        String selection = where.toString();
        // As in queryEventsSorted, the selection repeats inside the subquery and concat binds its
        // arguments a second time.
        return this.db.query("events", null, selection + " AND _id IN (SELECT MIN(_id) FROM events WHERE " + selection
            + " GROUP BY serviceref, start)", concat(args, args), null, null, "start");
    }

    /**
     * The event running now on a service; without one, the service itself named noDetails. With
     * full the next event is its parent.
     */
    public final BaseService getCurrentEvent(String serviceRef, String serviceName, String noDetails, boolean full) {
        String time = now();
        // An event is stored once per bouquet: one row per start time.
        Cursor cursor = this.db.query("events", null, "serviceref = ? AND end > ?", new String[] {serviceRef, time}, "start", null,
            "start", full ? "2" : "1");
        try {
            BaseService event;
            // Rows are ordered by start and all end after now, so the first row is either the
            // running event or, when its start is still ahead, the next one. Only a start at or
            // before now counts as running. At 20:30 with 20:15-21:00 and 21:00-22:00 stored, the
            // first event is returned and, with full, the second becomes its parent. With only
            // 21:00-22:00 stored, a placeholder named noDetails is built instead.
            String start = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("start")) : null;
            if (start != null && time.compareTo(start) >= 0) {
                event = fromCursor(cursor);
                if (full && cursor.moveToNext()) {
                    event.parent = fromCursor(cursor);
                }
            } else {
                event = new BaseService();
                event.setName(noDetails);
                event.setServiceName(serviceName);
                event.setReference(serviceRef);
            }
            // The returned object, event or placeholder, is cached under the reference while
            // holding the cache lock, because eventCache is static and shared.
            synchronized (eventCache) {
                eventCache.put(serviceRef, event);
            }
            return event;
        } finally {
            cursor.close();
        }
    }

    public final BaseService findServiceByRef(String serviceRef, String serviceName, String noDetails, boolean full) {
        return getCurrentEvent(serviceRef, serviceName, noDetails, full);
    }

    /** Cached current events that run at the given time are dropped, so they are read again. */
    public final void markStale(Date date) {
        if (date == null) {
            return;
        }
        synchronized (eventCache) {
            java.util.Iterator<BaseService> it = eventCache.values().iterator();
            while (it.hasNext()) {
                BaseService event = it.next();
                // An entry is dropped when start <= date < end. Entries missing either time are
                // kept.
                if (event.startTime != null && event.endTime != null && !date.before(event.startTime) && date.before(event.endTime)) {
                    it.remove();
                }
            }
        }
    }

    /** The service's events were just loaded: its rows in services get the time. */
    public final void markServiceUpdated(String serviceRef, String bouquetTitle) {
        ContentValues values = new ContentValues();
        values.put("timestamp", now());
        // A null bouquet stamps the service's rows in every bouquet. Otherwise only the rows of
        // that bouquet are stamped.
        if (bouquetTitle == null) {
            this.db.update("services", values, "serviceref = ?", new String[] {serviceRef});
        } else {
            this.db.update("services", values, "serviceref = ? AND bouquet = ?", new String[] {serviceRef, bouquetTitle});
        }
    }

    /** The service reference of a live channel number (the 1-based position in the first bouquet). */
    public final String getChannelRef(String channelNumber) {
        int number;
        try {
            // A value that is not a number, null included, returns null before any query.
            number = Integer.parseInt(channelNumber.trim());
        } catch (Exception e) {
            return null;
        }
        // Services are ordered by their bouquet's list position and then by their own, across the
        // bouquets of the current profile; markers are skipped. Number 5 becomes OFFSET 4 and
        // picks the fifth service, while 0 or a negative number is clamped to the first.
        Cursor cursor = this.db.rawQuery("SELECT serviceref FROM services WHERE marker = 0 AND " + profileWhere(currentProfile())
            + " ORDER BY (SELECT pos FROM bouquets b WHERE b._id = services.bqid), pos LIMIT 1 OFFSET ?",
            new String[] {String.valueOf(Math.max(0, number - 1))});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public final void clearEpgData() {
        // The event cache is emptied along with the rows, so getCurrentEvent does not hand back
        // deleted events.
        this.db.delete("events", null, null);
        synchronized (eventCache) {
            eventCache.clear();
        }
    }

    // ---- bouquets and services ----

    /** The stored bouquets of a profile in list order; withServices fills their services too. */
    public final List<Bouquet> getBouquets(int profileId, boolean withServices, boolean errorOnEmpty) {
        ArrayList<Bouquet> bouquets = new ArrayList<>();
        Cursor cursor = this.db.query("bouquets", null, profileWhere(profileId), null, null, null, "pos");
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Bouquet bouquet = new Bouquet(Integer.MAX_VALUE);
                bouquet.setName(getString(cursor, "title"));
                bouquet.setReference(getString(cursor, "ref"));
                // A stored 1 sets radio, and a flag the new object already has stays set. rowId
                // and position tie the object back to its row.
                bouquet.radio = getInt(cursor, "radio") == 1 || bouquet.radio;
                bouquet.rowId = getInt(cursor, "_id");
                bouquet.position = getInt(cursor, "pos");
                bouquets.add(bouquet);
            }
        } finally {
            cursor.close();
        }
        // The check runs before the list is cached, so a throw leaves cachedBouquets as it was.
        // Without errorOnEmpty an empty list is returned and cached.
        if (bouquets.isEmpty() && errorOnEmpty) {
            throw new IllegalStateException("No bouquets stored for profile " + profileId);
        }
        if (withServices) {
            for (Bouquet bouquet : bouquets) {
                // Each bouquet's services are read in position order, one query per bouquet.
                bouquet.setServices(getServicesForBouquet(profileId, false, "pos", bouquet));
            }
        }
        this.cachedBouquets = bouquets;
        return bouquets;
    }

    public final List<Bouquet> loadBouquets(int profileId, boolean withServices, boolean errorOnEmpty) {
        return getBouquets(profileId, withServices, errorOnEmpty);
    }

    /**
     * Replaces the stored bouquets of a profile and their services; keepOthers replaces only the
     * bouquets of the list; radio marks them all as radio bouquets.
     */
    public final void saveBouquets(int profileId, List<Bouquet> bouquets, boolean keepOthers, boolean radio) {
        String where = profileWhere(profileId);
        // All deletes and inserts share one transaction, so a failure leaves the previous bouquets
        // and services in place.
        this.db.beginTransactionNonExclusive();
        try {
            // keepOthers deletes only rows whose title matches a bouquet in the list. Other stored
            // bouquets of the profile, and their services, stay.
            if (keepOthers) {
                for (Bouquet bouquet : bouquets) {
                    this.db.delete("services", where + " AND bouquet = ?", new String[] {bouquet.title});
                    this.db.delete("bouquets", where + " AND title = ?", new String[] {bouquet.title});
                }
            } else {
                this.db.delete("services", where, null);
                this.db.delete("bouquets", where, null);
            }
            String time = now();
            for (Bouquet bouquet : bouquets) {
                ContentValues values = new ContentValues();
                putPid(values, profileId);
                values.put("title", bouquet.title);
                values.put("ref", bouquet.getReference());
                values.put("radio", radio || bouquet.radio ? 1 : 0);
                values.put("pos", bouquet.position);
                values.put("timestamp", time);
                long rowId = this.db.insert("bouquets", null, values);
                // The new row id is written back to the object and into each service row's bqid,
                // which queryBouquetServices matches on later.
                bouquet.rowId = (int) rowId;
                int pos = 0;
                for (Object item : bouquet.allServices) {
                    ServiceReference service = (ServiceReference) item;
                    ContentValues serviceValues = new ContentValues();
                    putPid(serviceValues, profileId);
                    serviceValues.put("bqid", rowId);
                    serviceValues.put("bouquet", bouquet.title);
                    // pos restarts at 0 for each bouquet and follows the order of allServices, so
                    // it is the channel position within that bouquet.
                    serviceValues.put("pos", pos++);
                    serviceValues.put("servicename", service.getServiceName());
                    serviceValues.put("serviceref", service.getReference());
                    serviceValues.put("marker", service.marker ? 1 : 0);
                    this.db.insert("services", null, serviceValues);
                }
            }
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
        // The cached list no longer matches the rows, so it is dropped and the next getBouquets
        // rebuilds it.
        this.cachedBouquets = null;
    }

    /** The services of a bouquet, sorted by the given column ("pos" or "_id"). */
    public final List<ServiceReference> getServicesForBouquet(int profileId, boolean withMarkers, String sortColumn, Bouquet bouquet) {
        ArrayList<ServiceReference> services = new ArrayList<>();
        // Any sort value other than _id, null included, falls back to pos, so the caller's text
        // never reaches ORDER BY.
        String order = "_id".equals(sortColumn) ? "_id" : "pos";
        Cursor cursor = this.db.query("services", null, "bouquet = ? AND " + profileWhere(profileId), new String[] {bouquet.title},
            null, null, order);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ServiceReference service = new ServiceReference();
                service.setServiceName(getString(cursor, "servicename"));
                service.setReference(getString(cursor, "serviceref"));
                service.index = getInt(cursor, "pos");
                services.add(service);
            }
        } finally {
            cursor.close();
        }
        return services;
    }

    public final void clearBouquetData() {
        // Deletes the bouquets and services of all profiles, not just the current one.
        this.db.beginTransactionNonExclusive();
        try {
            this.db.delete("services", null, null);
            this.db.delete("bouquets", null, null);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
        this.cachedBouquets = null;
    }

    // ---- timers ----

    private static ContentValues timerValues(BaseService timer, int profileId) {
        ContentValues values = new ContentValues();
        // Dates go through format, so a null start or end is stored as NULL. The pid follows
        // putPid, so profiles 0 and -1 write none.
        putPid(values, profileId);
        values.put("title", timer.getName());
        values.put("description", timer.primaryInfo);
        values.put("description_extended", timer.secondaryInfo);
        values.put("servicename", timer.getServiceName());
        values.put("serviceref", timer.getReference());
        values.put("start", format(timer.startTime));
        values.put("end", format(timer.endTime));
        // Seconds become minutes by integer division: 5400 gives 90, and 5430 also gives 90.
        values.put("duration", timer.duration / 60);
        values.put("timestamp", now());
        // The receiver-specific columns are written only for Timer2 objects. A plain BaseService
        // leaves them unset, so disabled and state take their default of 0.
        if (timer instanceof Timer2) {
            Timer2 t = (Timer2) timer;
            values.put("location", t.location);
            values.put("tags", t.tags);
            values.put("eit", t.eit);
            values.put("justplay", t.justPlay);
            values.put("alwayszap", t.alwaysZap);
            values.put("afterevent", t.afterEvent);
            values.put("repeated", t.repeated);
            values.put("disabled", t.disabled);
            values.put("state", t.state);
        }
        return values;
    }

    /** The timer of a timer row. */
    public static Timer2 readTimer(Cursor cursor) {
        // Mirrors timerValues column for column, plus the row id, and turns the stored minutes
        // back into seconds.
        Timer2 timer = new Timer2();
        timer.id = getInt(cursor, "_id");
        timer.setName(getString(cursor, "title"));
        timer.setPrimaryInfo(getString(cursor, "description"));
        timer.setSecondaryInfo(getString(cursor, "description_extended"));
        timer.setServiceName(getString(cursor, "servicename"));
        timer.setReference(getString(cursor, "serviceref"));
        timer.setStartTime(parseOrNull(getString(cursor, "start")));
        timer.setEndTime(parseOrNull(getString(cursor, "end")));
        timer.duration = getInt(cursor, "duration") * 60;
        timer.location = getString(cursor, "location");
        timer.tags = getString(cursor, "tags");
        timer.eit = getString(cursor, "eit");
        timer.justPlay = getInt(cursor, "justplay");
        timer.alwaysZap = getInt(cursor, "alwayszap");
        timer.afterEvent = getInt(cursor, "afterevent");
        timer.repeated = getInt(cursor, "repeated");
        timer.disabled = getInt(cursor, "disabled");
        timer.state = getInt(cursor, "state");
        return timer;
    }

    /** The timers of a cursor; the cursor is closed. */
    public static ArrayList<Timer2> cursorToTimers(Cursor cursor) {
        ArrayList<Timer2> timers = new ArrayList<>();
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                timers.add(readTimer(cursor));
            }
        } finally {
            cursor.close();
        }
        return timers;
    }

    public static List<Timer2> toTimerList(Cursor cursor) {
        return cursorToTimers(cursor);
    }

    public static List<Timer2> readTimers(Cursor cursor) {
        return cursorToTimers(cursor);
    }

    public static Collection<Timer2> convertTimers(Cursor cursor) {
        return cursorToTimers(cursor);
    }

    /**
     * Replaces the receiver timers of a profile (the offline timers, state -100, stay); with
     * onlyActive the finished ones (state 3) are left out.
     */
    public final void saveTimers(int profileId, List timers, boolean keepExisting, boolean onlyActive) {
        this.db.beginTransactionNonExclusive();
        try {
            // Without keepExisting, the profile's rows are deleted except those with state -100. A
            // NULL state counts as deletable, because state != -100 alone is not true for NULL in
            // SQL. With keepExisting nothing is deleted, and the given timers are appended.
            if (!keepExisting) {
                this.db.delete("timer", profileWhere(profileId) + " AND (state IS NULL OR state != -100)", null);
            }
            for (Object item : timers) {
                BaseService timer = (BaseService) item;
                // Only Timer2 objects can be skipped, since the state field exists only on them.
                if (onlyActive && timer instanceof Timer2 && ((Timer2) timer).state == 3) {
                    continue;
                }
                this.db.insert("timer", null, timerValues(timer, profileId));
            }
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    public final void insertTimers(int profileId, List timers, boolean keepExisting, boolean onlyActive) {
        saveTimers(profileId, timers, keepExisting, onlyActive);
    }

    public final void saveAutoTimers(int profileId, List autoTimers) {
        this.db.beginTransactionNonExclusive();
        try {
            // The profile's autotimers are replaced within one transaction, using the same column
            // mapping as timers.
            this.db.delete("autotimer", profileWhere(profileId), null);
            for (Object item : autoTimers) {
                this.db.insert("autotimer", null, timerValues((BaseService) item, profileId));
            }
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /** Deletes the stored timer with this title, service and start. */
    public final void deleteTimer(BaseService timer) {
        // The row is matched by title, reference and start text, with no profile condition.
        this.db.delete("timer", "title = ? AND serviceref = ? AND start = ?",
            new String[] {timer.getName(), timer.getReference(), format(timer.startTime)});
    }

    /** The profile the timer queries read: 0 stands for the current profile. */
    private int timerProfile(int profileId) {
        // Any other id, -1 for all profiles included, is used as given.
        return profileId == 0 ? currentProfile() : profileId;
    }

    /** All timers of a profile, in start order. */
    public final Cursor getTimers(int profileId) {
        return this.db.query("timer", null, profileWhere(timerProfile(profileId)), null, null, null, "start");
    }

    public final Cursor getTimerItems(int profileId) {
        return getTimers(profileId);
    }

    public final Cursor getAutoTimerItems(int profileId) {
        return this.db.query("autotimer", null, profileWhere(timerProfile(profileId)), null, null, null, "start");
    }

    /** The timers that are not finished (state 1 is completed) and end after now. */
    public final Cursor queryTimers(int profileId) {
        // state != 1 alone would drop rows with a NULL state, hence the IS NULL branch. end > now
        // leaves out timers that are over.
        return this.db.query("timer", null, profileWhere(timerProfile(profileId)) + " AND (state IS NULL OR state != 1) AND end > ?",
            new String[] {now()}, null, null, "start");
    }

    public final Cursor getActiveTimersCursor(int profileId) {
        // Unlike queryTimers, this filters on the disabled column rather than on state.
        return this.db.query("timer", null, profileWhere(timerProfile(profileId)) + " AND disabled = 0 AND end > ?",
            new String[] {now()}, null, null, "start");
    }

    public final Cursor getFinishedTimersCursor() {
        // Reads the current profile regardless of any argument. Ended timers come newest first.
        return this.db.query("timer", null, profileWhere(currentProfile()) + " AND end <= ?", new String[] {now()}, null, null,
            "start DESC");
    }

    public final Cursor getDisabledTimersCursor(int profileId) {
        return this.db.query("timer", null, profileWhere(timerProfile(profileId)) + " AND disabled != 0", null, null, null, "start");
    }

    public final void clearTimerData() {
        // Empties both timer tables for all profiles, without a transaction.
        this.db.delete("timer", null, null);
        this.db.delete("autotimer", null, null);
    }

    // ---- movies ----

    private static String movieOrder(int sort) {
        String column;
        // sort / 2 picks the column and sort % 2 the direction. 0 and 1 sort by title ignoring
        // case, 4 and 5 by length, 6 and 7 by size, and other values such as 2 or 3 by time. Odd
        // values sort descending. Example: 5 gives length DESC, and 2 gives time ASC.
        switch (sort / 2) {
            case 0:
                column = "title COLLATE NOCASE";
                break;
            case 2:
                column = "length";
                break;
            case 3:
                column = "size";
                break;
            default:
                column = "time";
                break;
        }
        return column + (sort % 2 == 1 ? " DESC" : " ASC");
    }

    /**
     * The movies of a location (all with null), sorted; groupFilter keeps the titles that start with
     * it; virtualFolders shows each title once with the number of its movies (groupCount).
     */
    public final Cursor getMovies(int sort, String location, String groupFilter, boolean virtualFolders) {
        ArrayList<String> args = new ArrayList<>();
        // Uses the movie form of the profile condition, so profile 0 also sees rows stored with
        // pid 0.
        StringBuilder where = new StringBuilder(buildProfileSelection(currentProfile(), false, true));
        if (location != null) {
            where.append(" AND location = ?");
            args.add(normalizeName(location));
        }
        if (groupFilter != null) {
            where.append(" AND title LIKE ?");
            // The filter is a prefix: News gives the pattern News%.
            args.add(groupFilter + "%");
        }
        String[] selectionArgs = args.toArray(new String[0]);
        if (virtualFolders && groupFilter == null) {
            // Grouping by title gives one row per title, with groupCount holding its number of
            // movies. SQLite takes the other columns of each group from one of its rows. The where
            // clause is pasted into the SQL text, but its values are still bound as arguments.
            return this.db.rawQuery("SELECT *, COUNT(*) AS groupCount FROM movies WHERE " + where + " GROUP BY title ORDER BY "
                + movieOrder(sort), selectionArgs);
        }
        return this.db.query("movies", null, where.toString(), selectionArgs, null, null, movieOrder(sort));
    }

    /** Movies whose title contains the text; under a parent folder only its location (and with recursive its subfolders). */
    public final Cursor searchMovies(String text, BaseService parent, boolean recursive, int sort) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(buildProfileSelection(currentProfile(), false, true));
        where.append(" AND (title LIKE ? OR location = ?)");
        args.add("%" + text + "%");
        args.add(normalizeName(text));
        if (parent != null && parent.folder != null) {
            where.append(recursive ? " AND location LIKE ?" : " AND location = ?");
            // recursive uses a prefix match on the normalized folder: /hdd/movie/% takes in the
            // subfolders, and the trailing slash keeps /hdd/movies out.
            args.add(recursive ? normalizeName(parent.folder) + "%" : normalizeName(parent.folder));
        }
        return this.db.query("movies", null, where.toString(), args.toArray(new String[0]), null, null, movieOrder(sort));
    }

    /** The movies of a profile (all with a negative profile id); onlyLocation narrows to one location. */
    public final Cursor queryMovies(int profileId, String location) {
        ArrayList<String> args = new ArrayList<>();
        // A negative id drops the profile condition entirely, via 1 = 1. Otherwise the movie form
        // of the condition applies.
        String where = profileId < 0 ? "1 = 1" : buildProfileSelection(profileId, false, true);
        if (location != null) {
            where += " AND location = ?";
            args.add(normalizeName(location));
        }
        return this.db.query("movies", null, where, args.toArray(new String[0]), null, null, "time DESC");
    }

    /** The movies in a location (with recursive also in its subfolders) of a profile, sorted. */
    public final Cursor queryMovies(String location, int sort, int profileId, boolean recursive, boolean withSeen) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(buildProfileSelection(profileId, false, true));
        if (location != null) {
            where.append(recursive ? " AND location LIKE ?" : " AND location = ?");
            args.add(recursive ? normalizeName(location) + "%" : normalizeName(location));
        }
        // withSeen false keeps rows whose seen is NULL or 0. saveMovieProgress stores seen as the
        // whole watched percent, so a movie watched at least one percent is left out.
        if (!withSeen) {
            where.append(" AND (seen IS NULL OR seen = 0)");
        }
        return this.db.query("movies", null, where.toString(), args.toArray(new String[0]), null, null, movieOrder(sort));
    }

    /** The movies of one folder (ChannelBrowseFragment.filterText; all with none), as ChannelBrowseFragment lists them. */
    public final Cursor queryChannels(String filter, int sort, int profileId, boolean onlyUnseen, boolean withSeen) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder(buildProfileSelection(profileId, false, true));
        if (filter != null && filter.length() > 0) {
            where.append(" AND location = ?");
            args.add(normalizeName(filter));
        }
        // Either flag limits the list to unseen movies. Only with onlyUnseen false and withSeen
        // true is every movie of the folder listed.
        if (onlyUnseen || !withSeen) {
            where.append(" AND (seen IS NULL OR seen = 0)");
        }
        return this.db.query("movies", null, where.toString(), args.toArray(new String[0]), null, null, movieOrder(sort));
    }

    /** The services of a bouquet, in position order. */
    public final Cursor getServicesCursor(String bouquetTitle, boolean byRowId) {
        // byRowId sorts by insertion order instead of by channel position.
        return this.db.query("services", null, "bouquet = ? AND " + profileWhere(currentProfile()), new String[] {bouquetTitle},
            null, null, byRowId ? "_id" : "pos");
    }

    /** "90:12" or "1:30:12" (or plain seconds) as seconds. */
    private static long parseLength(String length) {
        // Each colon-separated part multiplies the total by 60 before being added. 1:30:12 gives
        // (1*60+30)*60+12 = 5412, and 90:12 gives 90*60+12 = 5412. A non-numeric part counts as 0,
        // and null gives 0.
        if (length == null) {
            return 0;
        }
        long seconds = 0;
        for (String part : length.trim().split(":")) {
            seconds = seconds * 60 + toLong(part);
        }
        return seconds;
    }

    /** Replaces the movies stored for a location of a profile; the seen marks and covers of known files stay. */
    public final void saveMovies(List<MovieRecord> movies, String location, int profileId, boolean keepSeen) {
        // The location is normalized first, so the delete matches rows stored with a trailing
        // slash.
        String dir = normalizeName(location);
        HashMap<String, ContentValues> kept = new HashMap<>();
        String where = buildProfileSelection(profileId, false, true) + " AND location = ?";
        // The seen marks and small covers of the current rows are read before the delete, keyed by
        // servicereffile. They are then copied onto the new row of the same file. A movie no
        // longer in the list loses them along with its row.
        if (keepSeen) {
            Cursor cursor = this.db.query("movies", new String[] {"servicereffile", "seen", "seenseconds", "seenpercent", "cover"}, where,
                new String[] {dir}, null, null, null);
            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("seen", cursor.getInt(1));
                    values.put("seenseconds", cursor.getInt(2));
                    values.put("seenpercent", cursor.getFloat(3));
                    values.put("cover", cursor.getBlob(4));
                    kept.put(cursor.getString(0), values);
                }
            } finally {
                cursor.close();
            }
        }
        this.db.beginTransactionNonExclusive();
        try {
            // The delete and the inserts share one transaction, so a failure keeps the old list.
            this.db.delete("movies", where, new String[] {dir});
            String time = now();
            for (MovieRecord movie : movies) {
                // servicereffile is the recording's service reference ("1:0:...:/hdd/movie/a.ts")
                String file = movie.serviceReference;
                ContentValues values = new ContentValues();
                putPid(values, profileId);
                values.put("title", movie.title);
                values.put("file", movie.fileName);
                values.put("size", toLong(movie.fileSize));
                values.put("serviceref", movie.serviceReference);
                values.put("servicereffile", file);
                values.put("length", parseLength(movie.length));
                values.put("servicename", movie.serviceName);
                values.put("description", movie.description);
                values.put("descriptionext", movie.descriptionExtended);
                // A movie's own dirPath, normalized, takes precedence over the location passed in.
                // Rows stored under another location are not deleted by this call.
                values.put("location", movie.dirPath != null ? normalizeName(movie.dirPath) : dir);
                // time holds seconds since the epoch: toLong reads it and * 1000L turns it into
                // milliseconds before it is written in the storage format.
                values.put("time", movie.time != null ? format(new Date(toLong(movie.time) * 1000L)) : null);
                values.put("tags", movie.tags);
                values.put("timestamp", time);
                ContentValues old = kept.get(file);
                if (old != null) {
                    // putAll overwrites the columns just set with the kept seen, seenseconds,
                    // seenpercent and cover values.
                    values.putAll(old);
                }
                this.db.insert("movies", null, values);
            }
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /** After a full update: the movies of locations that are no longer listed (except the movie dir) are deleted. */
    public final void cleanupMovies(String movieDir) {
        // Rows with a NULL location are always deleted. Other rows go only when all three
        // conditions hold: the location is not the movie dir; it is not a type-1 location, stored
        // with or without a trailing slash, hence the second subquery; and the row's timestamp is
        // older than now minus 86,400,000 ms, one day. A null movie dir is bound as an empty
        // string. Rows of every profile are checked.
        this.db.delete("movies", "location IS NULL OR (location != ? AND location NOT IN (SELECT location FROM locations WHERE type = 1) "
            + "AND location NOT IN (SELECT location || '/' FROM locations WHERE type = 1) "
            + "AND timestamp < ?)", new String[] {normalizeName(movieDir) == null ? "" : normalizeName(movieDir),
                getDateFormat().format(new Date(System.currentTimeMillis() - 24L * 3600L * 1000L))});
    }

    /** Stores a cover: full size in cover, a small copy in the movie rows of that file. */
    public final void saveCover(String serviceRef, Bitmap cover) {
        ContentValues values = new ContentValues();
        values.put("serviceref", serviceRef);
        // serviceref is UNIQUE and CONFLICT_REPLACE is used, so the full-size PNG replaces any
        // earlier cover of that reference.
        values.put("coverhq", toPng(cover));
        this.db.insertWithOnConflict("cover", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The copy is at most 200 px wide and keeps the aspect ratio: 800x600 gives 200x150, and
        // 150x100 stays 150x100. The max(1, ...) guards keep the height and the divisor above
        // zero.
        int width = Math.min(cover.getWidth(), 200);
        int height = Math.max(1, cover.getHeight() * width / Math.max(1, cover.getWidth()));
        ContentValues movieValues = new ContentValues();
        movieValues.put("cover", toPng(Bitmap.createScaledBitmap(cover, width, height, true)));
        // Matched on servicereffile, which saveMovies fills with the movie's service reference.
        this.db.update("movies", movieValues, "servicereffile = ?", new String[] {serviceRef});
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The download row of a file (its service reference), or null. */
    public final StorageInfo getStorageInfo(String serviceRef) {
        // Only the first matching row is read when a reference has several.
        Cursor cursor = this.db.query("downloads", null, "serviceref = ?", new String[] {serviceRef}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? readDownload(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public final void updateStorageInfo(StorageInfo info) {
        updateDownload(info);
    }

    /** Saves how far a movie was watched. */
    public final void saveMovieProgress(String serviceRefFile, int duration, float percent, int seconds) {
        ContentValues values = new ContentValues();
        // percent is a fraction; the movie rows hold the progress on the 0 to 100 scale
        values.put("seenpercent", percent * 100.0F);
        values.put("seenseconds", seconds);
        // seen gets the whole percent, cut down to an integer: 0.426 gives seenpercent 42.6 and
        // seen 42.
        values.put("seen", (int) (percent * 100.0F));
        // A duration of 0 or less leaves the stored length unchanged.
        if (duration > 0) {
            values.put("length", duration);
        }
        this.db.update("movies", values, "servicereffile = ?", new String[] {serviceRefFile});
    }

    public final void updateMoviePosition(String serviceRefFile, int duration, float percent, int seconds) {
        saveMovieProgress(serviceRefFile, duration, percent, seconds);
    }

    /** Clears all stored covers, so they are loaded again. */
    public final void clear() {
        this.db.beginTransactionNonExclusive();
        try {
            // The cover table and the small cover of every movie row are emptied within one
            // transaction, for all profiles.
            this.db.delete("cover", null, null);
            ContentValues values = new ContentValues();
            values.putNull("cover");
            this.db.update("movies", values, null, null);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    // ---- locations ----

    private static final int LOCATION_RECORDING = 0;
    /**
     * These are the values of locations.type: 0 recording, 1 movie, 2 top-level. cleanupMovies
     * writes the movie value as the literal 1 in its SQL.
     */
    private static final int LOCATION_MOVIE = 1;
    private static final int LOCATION_TOP = 2;

    private LocationList readLocations(int profileId, int type, boolean onlySelected) {
        LocationList list = new LocationList();
        // Only the location column is read, in insertion order by _id. onlySelected keeps rows
        // with selected = 1.
        Cursor cursor = this.db.query("locations", new String[] {"location"}, profileWhere(profileId) + " AND type = ?"
            + (onlySelected ? " AND selected = 1" : ""), new String[] {String.valueOf(type)}, null, null, "_id");
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.locations.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private void writeLocations(int profileId, int type, List<String> locations) {
        this.db.beginTransactionNonExclusive();
        try {
            // Replaces all rows of one type in the profile within one transaction. Every new row
            // starts selected, so earlier unchecked marks are lost.
            this.db.delete("locations", profileWhere(profileId) + " AND type = ?", new String[] {String.valueOf(type)});
            for (String location : locations) {
                ContentValues values = new ContentValues();
                putPid(values, profileId);
                values.put("type", type);
                values.put("location", location);
                values.put("selected", 1);
                this.db.insert("locations", null, values);
            }
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /** The receiver's recording locations stored for a profile. */
    public final LocationList getLocations(int profileId, boolean onlySelected) {
        return readLocations(profileId, LOCATION_RECORDING, onlySelected);
    }

    public final LocationList loadLocations(int profileId, boolean onlySelected) {
        return readLocations(profileId, LOCATION_RECORDING, onlySelected);
    }

    public final void saveLocations(LocationList locations, int profileId) {
        writeLocations(profileId, LOCATION_RECORDING, locations.locations);
    }

    /** The movie locations of a profile; onlySelected keeps the checked ones. */
    public final LocationList loadMovieLocations(int profileId, boolean onlySelected) {
        return readLocations(profileId, LOCATION_MOVIE, onlySelected);
    }

    public final void saveMovieLocations(LocationList locations, int profileId) {
        writeLocations(profileId, LOCATION_MOVIE, locations.locations);
    }

    /** Saves the chosen movie locations of the current profile; keepOthers adds them to the stored ones. */
    public final void saveLocations(ArrayList locations, boolean keepOthers) {
        ArrayList<String> all = new ArrayList<>();
        if (keepOthers) {
            // With keepOthers, the stored movie locations come first, unchecked ones included. New
            // entries follow, each text at most once, with order kept. All of them are then
            // rewritten as selected.
            all.addAll(loadMovieLocations(currentProfile(), false).locations);
        }
        for (Object location : locations) {
            if (!all.contains(location.toString())) {
                all.add(location.toString());
            }
        }
        writeLocations(currentProfile(), LOCATION_MOVIE, all);
    }

    public final void saveTopLevelLocations(ArrayList<String> locations, boolean keepOthers) {
        ArrayList<String> all = new ArrayList<>();
        if (keepOthers) {
            // Same merge as saveLocations, for the top-level location type.
            all.addAll(readLocations(currentProfile(), LOCATION_TOP, false).locations);
        }
        for (String location : locations) {
            if (!all.contains(location)) {
                all.add(location);
            }
        }
        writeLocations(currentProfile(), LOCATION_TOP, all);
    }

    /** Removes movie locations of the current profile and the movies stored for them. */
    public final void removeLocations(ArrayList locations) {
        this.db.beginTransactionNonExclusive();
        try {
            for (Object location : locations) {
                String path = location.toString();
                // Location rows match the text as given, while movie rows are matched on
                // normalizeName(path), the form saveMovies stores. So /hdd/movie also removes the
                // movies stored under /hdd/movie/.
                this.db.delete("locations", profileWhere(currentProfile()) + " AND type = " + LOCATION_MOVIE + " AND location = ?",
                    new String[] {path});
                this.db.delete("movies", buildProfileSelection(currentProfile(), false, true) + " AND location = ?",
                    new String[] {normalizeName(path)});
            }
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    public final void deleteLocations(ArrayList locations) {
        removeLocations(locations);
    }

    /** Checks or unchecks movie locations of the current profile. */
    public final void setLocationFlags(ArrayList locations, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("selected", selected ? 1 : 0);
        for (Object location : locations) {
            // Each location is updated on its own, outside a transaction. A location that is not
            // stored changes nothing.
            this.db.update("locations", values, profileWhere(currentProfile()) + " AND type = " + LOCATION_MOVIE + " AND location = ?",
                new String[] {location.toString()});
        }
    }

    /** Forgets the movie locations of a profile (with all also its top-level ones), so they are read anew. */
    public final void reloadForProfile(int profileId, boolean all) {
        // With all set the clause reads AND (type = 1 OR type = 2). Recording locations, type 0,
        // are kept either way.
        this.db.delete("locations", profileWhere(profileId) + " AND (type = " + LOCATION_MOVIE + (all ? " OR type = " + LOCATION_TOP : "")
            + ")", null);
    }

    public final void clearLocationData() {
        this.db.delete("locations", null, null);
    }

    // ---- picons ----

    /** The picon of a service (the dark one if asked for and stored), or null. */
    public final Bitmap getPicon(String serviceRef, boolean dark) {
        if (serviceRef == null) {
            return null;
        }
        // Dark picons are stored under the reference plus _DARK, and the cache uses the same text
        // as its key.
        String key = dark ? serviceRef + "_DARK" : serviceRef;
        synchronized (this.piconCache) {
            // containsKey is checked rather than testing get for null, because a stored null is a
            // cached miss that must not cause another query.
            if (this.piconCache.containsKey(key)) {
                return this.piconCache.get(key);
            }
        }
        Bitmap bitmap = null;
        Cursor cursor = this.db.query("renvalia", new String[] {"serviceid", "picon"}, "serviceid IN (?, ?)",
            new String[] {key, serviceRef}, null, null, null);
        try {
            byte[] fallback = null;
            byte[] bytes = null;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // The exact key takes precedence, and the plain picon is the fallback, so a
                // missing dark picon shows the normal one. Without dark, both arguments are the
                // same key.
                if (key.equals(cursor.getString(0))) {
                    bytes = cursor.getBlob(1);
                } else {
                    fallback = cursor.getBlob(1);
                }
            }
            if (bytes == null) {
                bytes = fallback;
            }
            if (bytes != null) {
                // decodeByteArray returns null for bytes it cannot decode, and that null is then
                // cached like a miss.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } finally {
            cursor.close();
        }
        synchronized (this.piconCache) {
            // The cache is filled after the query under a second lock. Two callers that miss at
            // the same time may both query, and both store the same result.
            this.piconCache.put(key, bitmap);
        }
        this.currentPicon = bitmap;
        return bitmap;
    }

    /** Stores a picon; returns its width. */
    public final int savePicon(String key, Bitmap picon, boolean replace) {
        ContentValues values = new ContentValues();
        values.put("serviceid", key);
        values.put("picon", toPng(picon));
        values.put("timestamp", now());
        // serviceid is UNIQUE. With replace the existing picon is overwritten; otherwise the
        // existing row stays and the new one is not stored, though its width is still returned.
        // The cache entry for the key is removed either way, so the next getPicon reads the row.
        this.db.insertWithOnConflict("renvalia", null, values, replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
        synchronized (this.piconCache) {
            this.piconCache.remove(key);
        }
        if (this.piconIds != null) {
            this.piconIds.add(key);
        }
        return picon.getWidth();
    }

    /** The services of the list that have no picon row in the cursor: reference to service name. */
    public static HashMap<String, String> mapRenvalia(Cursor cursor, List<ServiceReference> services) {
        HashSet<String> stored = new HashSet<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Columns 0 and 1 must be the service id and the picon. A row whose picon is NULL
            // counts as missing. The cursor is moved to its first row but is not closed here.
            if (!cursor.isNull(1)) {
                stored.add(cursor.getString(0));
            }
        }
        HashMap<String, String> missing = new HashMap<>();
        for (ServiceReference service : services) {
            String ref = service.getReference();
            // Markers and null references are never reported. A reference listed twice keeps the
            // name seen last.
            if (ref != null && !stored.contains(ref) && !service.marker) {
                missing.put(ref, service.getServiceName());
            }
        }
        return missing;
    }

    // ---- search requests ----

    public final Cursor getSearchRequestsCursor() {
        return this.db.query("searchrequests", null, null, null, null, null, "title");
    }

    /** The events that match a search request; onlyNew keeps those that start after its last run. */
    public final Cursor getSearchResultsCursor(SearchRequest request, boolean onlyNew) {
        ArrayList<String> args = new ArrayList<>();
        // The request title is matched anywhere in the event title, and with fullText in both
        // descriptions too. Only events that have not ended count.
        String like = "%" + request.title + "%";
        StringBuilder where = new StringBuilder("(title LIKE ?");
        args.add(like);
        if (request.fullText) {
            where.append(" OR description LIKE ? OR description_extended LIKE ?");
            args.add(like);
            args.add(like);
        }
        where.append(") AND end > ?");
        args.add(now());
        if (request.bouquets != null && request.bouquets.size() > 0) {
            ArrayList<String> titles = new ArrayList<>();
            for (Object bouquet : request.bouquets) {
                titles.add(bouquet.toString());
            }
            where.append(" AND ").append(inList("bouquet", titles, args));
        }
        // dateFrom and dateTo are compared as text against start, so they bound correctly only
        // when written in the storage format. Empty text means no bound.
        if (request.dateFrom != null && request.dateFrom.length() > 0) {
            where.append(" AND start >= ?");
            args.add(request.dateFrom);
        }
        if (request.dateTo != null && request.dateTo.length() > 0) {
            where.append(" AND start <= ?");
            args.add(request.dateTo);
        }
        // lastBegin is exclusive: an event that starts exactly at the last match is not reported
        // again.
        if (onlyNew && request.lastBegin != null && request.lastBegin.length() > 0) {
            where.append(" AND start > ?");
            args.add(request.lastBegin);
        }
        String selection = where.toString();
        // As in the other per-event searches, the selection repeats in the subquery and concat
        // binds the arguments twice.
        return this.db.query("events", null, selection + " AND _id IN (SELECT MIN(_id) FROM events WHERE " + selection
            + " GROUP BY serviceref, start)", concat(args, args), null, null, "start");
    }

    /** Records a run of a search request: later runs report only events that start after its latest match. */
    public final void updateRequestRun(SearchRequest request) {
        // Reads only the new matches, keeps the greatest start by text comparison, and stores it
        // under the request's title. With no new match, both the stored lastBegin and the object
        // stay as they were. Example: new matches starting at 20:15 and 22:00 set lastBegin to the
        // 22:00 start.
        Cursor cursor = getSearchResultsCursor(request, true);
        String lastBegin = null;
        try {
            int start = cursor.getColumnIndexOrThrow("start");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String value = cursor.getString(start);
                if (value != null && (lastBegin == null || value.compareTo(lastBegin) > 0)) {
                    lastBegin = value;
                }
            }
        } finally {
            cursor.close();
        }
        if (lastBegin != null) {
            ContentValues values = new ContentValues();
            values.put("lastbegin", lastBegin);
            this.db.update("searchrequests", values, "title = ?", new String[] {request.title});
            request.lastBegin = lastBegin;
        }
    }

    // ---- player defaults, HbbTV ----

    public final void deleteDefaultService(BaseService service) {
        // Removes the stored player defaults of the service. The table has no pid column, so this
        // applies to every profile.
        this.db.delete("default_services", "serviceref = ?", new String[] {service.getReference()});
    }

    /** The HbbTV entry with this id. */
    public final ProgramData findProgram(Integer id) {
        // String.valueOf turns a null id into the text null, which matches no row, so the method
        // then returns null.
        Cursor cursor = this.db.query("hbbtv", null, "hbbtv_id = ?", new String[] {String.valueOf(id)}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? readHbbtv(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static ProgramData readHbbtv(Cursor cursor) {
        // html and exp become true only for the stored value 1.
        Integer id = getInt(cursor, "hbbtv_id");
        return new ProgramData(id, getString(cursor, "title"), getString(cursor, "url"), id, getString(cursor, "picon"), null, true,
            getInt(cursor, "html") == 1, getInt(cursor, "exp") == 1);
    }

    /** The HbbTV portals offered for a channel name. */
    public final ArrayList<ProgramData> getProgramDataList(String channelName) {
        ArrayList<ProgramData> list = new ArrayList<>();
        // A portal is linked to a channel through equal URLs in hbbtv_channels and hbbtv. Only
        // enabled portals are returned, in pos order.
        Cursor cursor = this.db.rawQuery("SELECT h.* FROM hbbtv h JOIN hbbtv_channels c ON c.url = h.url WHERE c.name = ? "
            + "AND h.enabled = 1 ORDER BY h.pos", new String[] {channelName});
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(readHbbtv(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The HbbTV apps of a channel name (the same entries as getProgramDataList). */
    public final ArrayList<ProgramData> getHbbTvApps(String channelName) {
        return getProgramDataList(channelName);
    }

    // ---- downloads ----

    private static StorageInfo readDownload(Cursor cursor) {
        StorageInfo info = new StorageInfo();
        // The field-to-column pairs here must match downloadValues exactly. For example, note
        // holds serviceref, url holds servicename and freeMb holds progress, so the two methods
        // have to change together.
        info.created = parseOrNull(getString(cursor, "timestamp"));
        info.title = getString(cursor, "title");
        info.note = getString(cursor, "serviceref");
        info.url = getString(cursor, "servicename");
        info.freeMb = getInt(cursor, "progress");
        info.sizeMb = getInt(cursor, "size");
        info.label = getString(cursor, "uid");
        info.rank = getInt(cursor, "status");
        info.name = getString(cursor, "statustext");
        info.summary = getString(cursor, "location");
        info.subtitle = getString(cursor, "url");
        return info;
    }

    private static ContentValues downloadValues(StorageInfo info) {
        ContentValues values = new ContentValues();
        // A missing created date is stamped with the current time.
        values.put("timestamp", format(info.created != null ? info.created : new Date()));
        values.put("uid", info.label);
        values.put("status", info.rank);
        values.put("statustext", info.name);
        values.put("title", info.title);
        values.put("progress", info.freeMb);
        values.put("serviceref", info.note);
        values.put("servicename", info.url);
        values.put("size", info.sizeMb);
        values.put("location", info.summary);
        values.put("url", info.subtitle);
        return values;
    }

    /** The downloads with one of the statuses (all with an empty list). */
    public final List<StorageInfo> getDownloadsByStatus(List<Integer> statuses) {
        ArrayList<StorageInfo> list = new ArrayList<>();
        // Reads through getDownloadsCursor, so the list is newest first, and the cursor is closed
        // here.
        Cursor cursor = getDownloadsCursor(statuses);
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(readDownload(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public final List<StorageInfo> getDownloads(ArrayList statuses) {
        return getDownloadsByStatus(statuses);
    }

    /** The downloads with one of the statuses (all with null or an empty list), newest first. */
    public final Cursor getDownloadsCursor(List<Integer> statuses) {
        ArrayList<String> args = new ArrayList<>();
        String where = null;
        // Statuses are bound as text: [1, 3] gives status IN(?,?) with "1" and "3", and SQLite's
        // integer affinity on the column compares them as numbers. Null or an empty list leaves
        // where null, which returns every row.
        if (statuses != null && statuses.size() > 0) {
            ArrayList<String> values = new ArrayList<>();
            for (Object status : statuses) {
                values.add(String.valueOf(status));
            }
            where = inList("status", values, args);
        }
        return this.db.query("downloads", null, where, args.toArray(new String[0]), null, null, "timestamp DESC");
    }

    public final void insertDownload(StorageInfo info) {
        this.db.insert("downloads", null, downloadValues(info));
    }

    /** Writes a download back, found by its uid. */
    public final void updateDownload(StorageInfo info) {
        ContentValues values = downloadValues(info);
        // The creation timestamp is removed, so an update keeps the original. The row is found by
        // uid, which must be set.
        values.remove("timestamp");
        this.db.update("downloads", values, "uid = ?", new String[] {info.label});
    }

    /** Deletes the download of a local file. */
    public final void deleteDownload(String location) {
        this.db.delete("downloads", "location = ?", new String[] {location});
    }

    // ---- whole database ----

    /** Deletes every row of every table (the schema stays). */
    public final void clearData() {
        // Deletes the rows of every listed table within one transaction, then empties the
        // in-memory caches. The schema and the date formats stay.
        this.db.beginTransactionNonExclusive();
        try {
            for (String table : TABLE_NAMES) {
                this.db.delete(table, null, null);
            }
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
        clearCaches();
    }

    /** Builds the database anew, so that all data is loaded again. */
    public final void reloadAll() {
        // Unlike clearData, this drops and re-creates the schema, view included, outside a
        // transaction. The version number does not change.
        dropAll(this.db);
        onCreate(this.db);
        clearCaches();
    }

    private void clearCaches() {
        // eventCache is static, so one helper clearing it affects every instance. It and
        // piconCache are cleared under their own locks, as elsewhere. piconIds becomes null, so
        // savePicon stops recording keys.
        synchronized (eventCache) {
            eventCache.clear();
        }
        this.serviceCache.clear();
        this.nameCache.clear();
        this.cachedEntry = null;
        this.cachedBouquets = null;
        synchronized (this.piconCache) {
            this.piconCache.clear();
        }
        this.piconNameCache.clear();
        this.piconFileCache.clear();
        this.currentPicon = null;
        this.piconIds = null;
    }
}

package tvinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.ComponentName;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.Intent;
import android.widget.TextView;
import android.content.ContentValues;
import android.content.Context;
import android.media.tv.ITvInputManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;
import android.os.PersistableBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.epg.AppHelper;
import app.tvrecommend.PlaybackSession;
import app.ui.ProfilePreferences;
import app.widget.WidgetProvider;
import database.EpgDatabase;
import de.zenrotec.dreamepg.rich.RichChannelJobService;
import de.zenrotec.dreamepg.rich.RichSetupFragment;
import de.zenrotec.dreamepg.rich.RichTvInputService;
import de.zenrotec.dreamepg.tv.player.R;

/** Android TV live channels: the EPG sync job fills the TV provider, a tune plays the receiver's stream. */
@RunWith(RobolectricTestRunner.class)
public class TvInputTest {
    /**
     * Set by the default uncaught exception handler that receiverData installs; noCrash requires
     * it to stay null.
     */
    public Throwable crash;
    /**
     * The app's writable EPG database, filled by receiverData.
     */
    public SQLiteDatabase db;

    /** The system's TV provider is not in Robolectric: a plain one for the test, tables from TvContract's paths. */
    public static class TvProvider extends ContentProvider {
        public SQLiteDatabase tv;

        @Override
        public boolean onCreate() {
            // A database created with null is in memory, so each registered provider starts empty.
            tv = SQLiteDatabase.create(null);
            tv.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY, input_id, display_number, display_name, internal_provider_data, "
                    + "type, app_link_intent_uri, internal_provider_id)");
            tv.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY, channel_id INTEGER, title, short_description, long_description, "
                    + "start_time_utc_millis, end_time_utc_millis)");
            tv.execSQL("CREATE TABLE preview_program (_id INTEGER PRIMARY KEY, channel_id INTEGER, title, poster_art_uri, intent_uri, "
                    + "internal_provider_id, content_id, poster_art_aspect_ratio, type)");
            return true;
        }

        /**
         * Builds the selection from the URI alone, ignoring any selection the caller passes. "1"
         * lets every filter be appended with AND. A second path segment is taken as the row id,
         * and the input and channel query parameters map to input_id and channel_id. For example,
         * a programs URI for channel 5 carries channel=5, which gives "1 AND channel_id = ?" with
         * the argument "5".
         */
        String where(Uri uri, List<String> args) {
            String where = "1";
            if (uri.getPathSegments().size() > 1) {
                where += " AND _id = ?";
                args.add(uri.getLastPathSegment());
            }
            for (String[] filter : new String[][] {{"input", "input_id"}, {"channel", "channel_id"}}) {
                if (uri.getQueryParameter(filter[0]) != null) {
                    where += " AND " + filter[1] + " = ?";
                    args.add(uri.getQueryParameter(filter[0]));
                }
            }
            return where;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> args = new ArrayList<>();
            return tv.query(uri.getPathSegments().get(0), projection, where(uri, args), args.toArray(new String[0]), null, null, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id, so later calls on the returned URI find the row through
            // where().
            return Uri.withAppendedPath(uri, String.valueOf(tv.insert(uri.getPathSegments().get(0), null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            return tv.update(uri.getPathSegments().get(0), values, where(uri, args), args.toArray(new String[0]));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            return tv.delete(uri.getPathSegments().get(0), where(uri, args), args.toArray(new String[0]));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void receiverData() {
        // Installed first, so that failures on threads started by any test are recorded.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
        AppHelper.instance = null;
        ProfilePreferences.instance = null;
        RichSetupFragment.sharedInputId = null;
        // Registered before the AppHelper and the database are built, so everything the app
        // resolves under TvContract.AUTHORITY reaches this provider.
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        db = AppHelper.getInstanceFor(RuntimeEnvironment.getApplication()).database.writableDb;
        String[][] bouquets = {{"Favourites (TV)", "1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"userbouquet.favourites.tv\""},
            {"Sports", "1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"userbouquet.sports.tv\""}};
        for (int b = 0; b < 2; b++) {
            ContentValues bouquet = new ContentValues();
            bouquet.put("title", bouquets[b][0]);
            bouquet.put("ref", bouquets[b][1]);
            bouquet.put("pos", b);
            long bqid = db.insert("bouquets", null, bouquet);
            for (int s = 0; s < 2; s++) {
                ContentValues service = new ContentValues();
                service.put("bqid", bqid);
                service.put("bouquet", bouquets[b][0]);
                service.put("pos", s);
                service.put("marker", 0);
                service.put("servicename", bouquets[b][0] + " " + s);
                // The reference embeds the bouquet index and the service index. For b=1 and s=1
                // this gives "1:0:19:11:...", which is the reference of the event below, so the
                // event belongs to "Sports 1".
                service.put("serviceref", "1:0:19:" + b + s + ":0:0:0:0:0:0:");
                db.insert("services", null, service);
            }
        }
        ContentValues event = new ContentValues();
        event.put("serviceref", "1:0:19:11:0:0:0:0:0:0:");
        event.put("title", "Match of the day");
        event.put("start", EpgDatabase.getDateFormat().format(new Date()));
        event.put("end", EpgDatabase.getDateFormat().format(new Date(System.currentTimeMillis() + 3600000)));
        db.insert("events", null, event);
        ProfilePreferences prefs = ProfilePreferences.initInstance(RuntimeEnvironment.getApplication());
        // Only the Sports bouquet is chosen for live channels.
        prefs.putStringSet("live_bouquets", Set.of(bouquets[1][1]));
        prefs.putString("edittext_host_streaming", "127.0.0.1");
        // what the TV app's setup of this input stores
        prefs.putString("inputid", TvContract.buildInputId(new ComponentName(RuntimeEnvironment.getApplication(), RichTvInputService.class)));
    }

    @After
    public void noCrash() {
        assertNull(crash);
    }

    /**
     * Up to 100 rounds of idling the main looper and sleeping 50 ms, about 5 s in total. After
     * that the condition must hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Goes through the content resolver, which reaches TvProvider.
     */
    Cursor tv(Uri uri) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
    }

    @Test
    public void syncJobWritesTheChosenBouquetsChannelsAndPrograms() throws Exception {
        RichChannelJobService job = Robolectric.buildService(RichChannelJobService.class).create().get();
        // Builds the job parameters with job id 1 and an empty extras bundle. The end of the sync
        // is detected by LAST_EPG_SYNC being written.
        job.onStartJob(new JobParameters(null, null, 1, new PersistableBundle(), null, null, 0, false, false, false, null, null, null));
        waitFor(() -> ProfilePreferences.getInstance().getString3("LAST_EPG_SYNC", null) != null);

        Cursor channels = tv(TvContract.Channels.CONTENT_URI);
        // Two channels, because only the two Sports services are synced.
        assertEquals(2, channels.getCount());
        channels.moveToLast();
        // numbers run on over all bouquets: the second of the second bouquet is 4
        assertEquals("4", channels.getString(channels.getColumnIndex("display_number")));
        assertEquals("Sports 1", channels.getString(channels.getColumnIndex("display_name")));
        // Column 0 is _id. The programs URI filters on it through the channel parameter.
        Cursor programs = tv(TvContract.buildProgramsUriForChannel(channels.getLong(0)));
        assertTrue(programs.moveToFirst());
        assertEquals("Match of the day", programs.getString(programs.getColumnIndex("title")));
    }

    @Test
    public void tuneToAChannelPlaysItsReceiverStream() throws Exception {
        ContentValues channel = new ContentValues();
        channel.put("display_number", "3");
        // The channel row has only display number 3. The expected stream is the third service
        // across all bouquets, Sports 0 with reference "1:0:19:10:...", so the tune must resolve
        // the number.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(TvContract.Channels.CONTENT_URI, channel);
        // Robolectric publishes no TV input manager (the session asks for it): one that knows no inputs
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, ITvInputManager.class,
                (ITvInputManager) Proxy.newProxyInstance(ITvInputManager.class.getClassLoader(), new Class<?>[] {ITvInputManager.class},
                        (proxy, method, args) -> method.getReturnType() == List.class ? new ArrayList<>() : ReflectionHelpers.defaultValueForType(method.getReturnType().getName())));
        RichTvInputService input = Robolectric.buildService(RichTvInputService.class).create().get();
        PlaybackSession session = (PlaybackSession) input.onCreateSession("input");
        session.onTune(uri);
        // The player's media URL is set off the main thread, so the test polls for it.
        waitFor(() -> session.player.mediaUrl != null);
        assertEquals("http://127.0.0.1:8001/1:0:19:10:0:0:0:0:0:0:", session.player.mediaUrl);
    }

    @Test
    public void widgetRefreshShowsPrimeTimeOfTheFirstBouquet() {
        Context app = RuntimeEnvironment.getApplication();
        ContentValues event = new ContentValues();
        event.put("bouquet", "Favourites (TV)");
        event.put("servicename", "Favourites (TV) 0");
        event.put("title", "Film");
        // Keeps the first 11 characters of the storage format of now and appends a time of day, so
        // the event lies today from 20:00 to 21:45.
        String today = EpgDatabase.getDateFormat().format(new Date()).substring(0, 11);
        event.put("start", today + "20:00:00");
        event.put("end", today + "21:45:00");
        db.insert("events", null, event);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_prime);
        // the daily refresh AlarmManagerReceiver sets up
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction(WidgetProvider.ACTION_REFRESH));
        shadowOf(Looper.getMainLooper()).idle();
        TextView events = widgets.getViewFor(id).findViewById(R.id.widget_prime_events);
        // The first bouquet's first service, two spaces, the start time and the title, ending with
        // a newline.
        assertEquals("Favourites (TV) 0  20:00 Film\n", events.getText().toString());
    }
}

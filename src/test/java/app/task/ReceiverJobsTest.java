package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.model2.Timer2;
import app.ui.ProfilePreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import database.EpgDatabase;

import de.zenrotec.dreamepg.TVVideoActivity;

import receiver.ReceiverStandIn;

/** The receiver jobs as the task queue runs them against the receiver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverJobsTest {
    public ReceiverStandIn receiver;
    public HttpServer server;
    public Activity activity;
    public final Map<String, Object> seen = new ConcurrentHashMap<String, Object>();
    public final Set<Object> done = ConcurrentHashMap.newKeySet();

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a test in Robolectric's sandbox.
        ProfilePreferences.instance = null;
        ProfilePreferences.prefs = null;
        AppHelper.instance = null;
        TaskManager.instance = null;
        Enigma2Connection.instance = null;
        TaskCompletionListener.instance = null;
        receiver = new ReceiverStandIn();
        receiver.load(new File("stubs/receiver/sample-data.xml"));
        server = receiver.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // What the setup wizard's server step writes.
        ProfilePreferences prefs = ProfilePreferences.initInstance(activity);
        prefs.putString("edittext_host_internal", "127.0.0.1");
        prefs.putString("edittext_port_internal", String.valueOf(server.getAddress().getPort()));
        // MainActivityTV registers the listener that runs each task's follow-up on the screen.
        TaskCompletionListener.setActivity(activity);
        AppHelper.getInstanceFor(activity).addListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                seen.put(event.getPropertyName(), event.getNewValue() == null ? "" : event.getNewValue());
                if ("TASK_COMPLETED_DO_AFTER".equals(event.getPropertyName())) {
                    done.add(event.getNewValue());
                }
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Follow-up tasks finish before the next test resets the app.
        TaskManager tm = TaskManager.getInstance(activity);
        for (int i = 0; i < 500 && (tm.tasksRunning || tm.moveTasksRunning || tm.customTasksRunning || tm.parallelTasksRunning); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
    }

    /** Queues the task as the screens do; waits until the queue is done with it and the event came. */
    public final Object run(final BackgroundTask task, final String eventName) throws Exception {
        seen.remove(eventName);
        TaskManager.getInstanceForActivity(activity).addTask(task);
        long until = System.currentTimeMillis() + 20000;
        // Kind 2 runs beside the queues and its follow-up sends no completion event.
        while (task.kind != 2 && !done.contains(task) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        return await(eventName);
    }

    /** Idles the main looper until the app announces the event. */
    public final Object await(final String eventName) throws Exception {
        long until = System.currentTimeMillis() + 20000;
        while (!seen.containsKey(eventName) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no " + eventName + " in " + seen.keySet(), seen.containsKey(eventName));
        return seen.get(eventName);
    }

    public static BaseService event(final String ref, final String name, final long startSeconds) {
        BaseService event = new BaseService();
        event.reference = ref;
        event.name = name;
        event.serviceName = "Channel One HD";
        event.startTime = new Date(startSeconds * 1000L);
        event.endTime = new Date((startSeconds + 3600) * 1000L);
        return event;
    }

    public final String one(final String sql) {
        Cursor c = AppHelper.getInstanceFor(activity).database.db.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The timers as the app has them: a timer list update, then the rows of the timer table. */
    public final List<Timer2> timers() throws Exception {
        run(new TimerUpdateTask(5), "TIMER_DATA_AVAILABLE");
        Cursor c = AppHelper.getInstanceFor(activity).database.getTimers(0);
        try {
            return EpgDatabase.readTimers(c);
        } finally {
            c.close();
        }
    }

    @Test
    public void addTimerReachesReceiverAndTimerTable() throws Exception {
        long start = System.currentTimeMillis() / 1000L + 7200;
        BaseService event = event("1:0:19:2B66:3F3:1:C00000:0:0:0:", "Late News", start);
        run(new AddTimerTask("Add timer 1", 3, event), "TIMER_STATE_CHANGED");
        assertEquals(2, receiver.timers.size());
        assertEquals("Late News", receiver.timers.get(1).get("name"));
        assertEquals(String.valueOf(start), receiver.timers.get(1).get("begin"));
        assertEquals("1", one("SELECT COUNT(*) FROM timer WHERE title = 'Late News'"));
    }

    @Test
    public void timerListUpdateFillsTimerTable() throws Exception {
        List<Timer2> timers = timers();
        assertEquals(1, timers.size());
        assertEquals("Evening Film", timers.get(0).getName());
        assertEquals(receiver.timers.get(0).get("begin"), String.valueOf(timers.get(0).getStartSeconds()));
    }

    @Test
    public void deleteTimerRemovesItOnReceiverAndLocally() throws Exception {
        Timer2 timer = timers().get(0);
        run(new DeleteTimerTask("Delete timer 1", timer), "TIMER_REMOVED");
        assertEquals(0, receiver.timers.size());
        assertEquals("0", one("SELECT COUNT(*) FROM timer"));
    }

    @Test
    public void toggleTimerDisablesItOnReceiverAndLocally() throws Exception {
        Timer2 timer = timers().get(0);
        // The timer list's disable action.
        seen.remove("TIMER_STATE_CHANGED");
        TVVideoActivity.disableTimer(activity, timer);
        await("TIMER_STATE_CHANGED");
        assertEquals("1", receiver.timers.get(0).get("disabled"));
        assertEquals("1", one("SELECT disabled FROM timer"));
    }

    @Test
    public void zapTurnsReceiverToService() throws Exception {
        ServiceReference service = new ServiceReference();
        service.setReference("1:0:19:2B66:3F3:1:C00000:0:0:0:");
        service.serviceName = "Channel Two HD";
        run(new StandbyZapTask("Zap to Channel Two HD", 2, service), "ACTIVE_SERVICE_INFORMATION");
        assertEquals("1:0:19:2B66:3F3:1:C00000:0:0:0:", receiver.currentRef);
    }

    @Test
    public void powerMenuStandbyAndPowerOn() throws Exception {
        // The main menu's STANDBY and POWERON entries.
        run(new PowerChangeTask(1), "POWER_TASK_FINISHED");
        assertTrue(receiver.standby);
        run(new PowerChangeTask(0), "POWER_TASK_FINISHED");
        assertFalse(receiver.standby);
    }

    @Test
    public void bouquetUpdateThenEpgUpdateOfBouquet() throws Exception {
        run(new BouquetsChangedTask("Bouquets Update", 4, false), "BOUQUET_DATA_AVAILABLE");
        List<Bouquet> bouquets = AppHelper.getInstanceFor(activity).getBouquets();
        assertEquals(2, bouquets.size());
        assertEquals("Favourites (TV)", bouquets.get(0).getName());
        assertEquals("4", one("SELECT COUNT(*) FROM services WHERE bouquet = 'Favourites (TV)'"));
        run(new EpgUpdateTask("Event update bq Movies", bouquets.get(1)), "DATA_UPDATE_FINISH_OTHER");
        assertEquals("Classic Movie", one("SELECT title FROM events WHERE serviceref = '1:0:19:2B7A:3F3:1:C00000:0:0:0:'"));
    }

    @Test
    public void deviceInfoStoresReceiverMac() throws Exception {
        BackgroundTask task = new DeviceInfoTask();
        run(task, "TASK_COMPLETED_DO_AFTER");
        assertTrue(task.finished);
        assertEquals("00:11:22:33:44:55", ProfilePreferences.initInstance(activity).getString3("MAC", ""));
    }

    @Test
    public void locationsAndTagsUpdate() throws Exception {
        run(new LocationsUpdateTask(), "TASK_COMPLETED_DO_AFTER");
        assertEquals("2", one("SELECT COUNT(*) FROM locations"));
        run(new TagsUpdateTask("Tags Update", 5), "TASK_COMPLETED_DO_AFTER");
        assertEquals("2", one("SELECT COUNT(*) FROM tags"));
    }

    @Test
    public void movieUpdateThenDeleteMovesToTrash() throws Exception {
        run(new RecordingUpdateTask(5, "Movie Update", null, true, true), "MOVIE_DATA_AVAILABLE");
        assertEquals("2", one("SELECT COUNT(*) FROM movies"));
        // The movie list's entry: its note is the row's servicereffile.
        BaseService movie = new BaseService();
        movie.name = "Evening Film";
        movie.note = one("SELECT servicereffile FROM movies WHERE title = 'Evening Film'");
        ProfilePreferences.initInstance(activity).putString("edittext_trash_dir", "/hdd/movie/series");
        seen.remove("MOVIE_DELETED");
        TVVideoActivity.deleteMovie(activity, movie);
        await("MOVIE_DELETED");
        assertEquals(2, receiver.movies.size());
        assertTrue(receiver.movies.get(0).get("ref").endsWith(":/hdd/movie/series/20240101 2015 - Channel One HD - Evening Film.ts"));
        assertEquals("0", one("SELECT COUNT(*) FROM movies WHERE title = 'Evening Film' AND location = '/hdd/movie/'"));
    }

    @Test
    public void timezoneCheckWarnsWhenReceiverClockDiffers() throws Exception {
        run(new TimezoneCheckTask(), "TASK_COMPLETED_DO_AFTER");
        assertFalse(seen.containsKey("TIMEZONE_WRONG"));
        // The receiver's clock three hours away from this device's.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        minutes += minutes > 0 ? -180 : 180;
        receiver.device.put("timezone", String.format("GMT%+03d:%02d", minutes / 60, Math.abs(minutes % 60)));
        run(new TimezoneCheckTask(), "TIMEZONE_WRONG");
    }

    @Test
    public void unreachableReceiverKeepsTimerOffline() throws Exception {
        server.stop(0);
        ProfilePreferences prefs = ProfilePreferences.initInstance(activity);
        prefs.putBoolean("check_offlinetimer_auto", true);
        AddTimerTask task = new AddTimerTask("Add timer 2", 3, event("1:0:19:2B66:3F3:1:C00000:0:0:0:", "Late News", System.currentTimeMillis() / 1000L + 7200));
        run(task, "TIMER_STATE_CHANGED");
        assertEquals("OFFLINE", task.message);
        assertEquals("-100", one("SELECT state FROM timer WHERE title = 'Late News'"));
        assertTrue(prefs.getBoolean2("offline_timer_available", false));
    }

    @Test
    public void receiverLoginFromWizardAndWrongPasswordGives401() throws Exception {
        // A receiver whose web interface asks for a login (root / dreambox).
        server.stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(final HttpExchange exchange) throws IOException {
                if (("Basic " + Base64.getEncoder().encodeToString("root:dreambox".getBytes())).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    receiver.handle(exchange);
                } else {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"receiver\"");
                    exchange.sendResponseHeaders(401, -1);
                    exchange.close();
                }
            }
        });
        server.start();
        ProfilePreferences prefs = ProfilePreferences.initInstance(activity);
        prefs.putString("edittext_port_internal", String.valueOf(server.getAddress().getPort()));
        prefs.putBoolean("check_useauthentication_internal", true);
        prefs.putString("edittext_user_internal", "root");
        prefs.putString("edittext_password_internal", "dreambox");
        ServiceReference two = new ServiceReference();
        two.setReference("1:0:19:2B66:3F3:1:C00000:0:0:0:");
        StandbyZapTask task = new StandbyZapTask("Zap to Channel Two HD", 2, two);
        run(task, "ACTIVE_SERVICE_INFORMATION");
        assertTrue(task.finished);
        assertEquals(two.getReference(), receiver.currentRef);
        prefs.putString("edittext_password_internal", "wrong");
        ServiceReference one = new ServiceReference();
        one.setReference("1:0:19:283D:3FB:1:C00000:0:0:0:");
        task = new StandbyZapTask("Zap to Channel One HD", 2, one);
        run(task, "ACTIVE_SERVICE_INFORMATION");
        assertFalse(task.finished);
        assertTrue(task.message, task.message.startsWith("401"));
        assertEquals(two.getReference(), receiver.currentRef);
    }

    @Test
    public void liveStreamUrlFollowsWizardSettings() {
        ServiceReference service = new ServiceReference();
        service.setReference("1:0:19:283D:3FB:1:C00000:0:0:0:");
        // Without streaming settings: the receiver's host and the default streaming port.
        assertEquals("http://127.0.0.1:8001/1:0:19:283D:3FB:1:C00000:0:0:0:", TVVideoActivity.resolveStreamUrl(activity, false, false, service));
        // What the streaming step writes.
        ProfilePreferences prefs = ProfilePreferences.initInstance(activity);
        prefs.putString("edittext_host_streaming", "127.0.0.2");
        prefs.putString("edittext_port_streaming_service", "8010");
        prefs.putBoolean("check_useauthentication_stream", true);
        prefs.putString("edittext_user_stream", "tv");
        prefs.putString("edittext_password_stream", "p@ss");
        assertEquals("http://tv:p%40ss@127.0.0.2:8010/1:0:19:283D:3FB:1:C00000:0:0:0:", TVVideoActivity.resolveStreamUrl(activity, false, false, service));
    }

    @Test
    public void iptvServiceStreamsItsOwnUrl() {
        ServiceReference web = new ServiceReference();
        web.setReference("4097:0:1:0:0:0:0:0:0:0:http%3a//127.0.0.1%3a8099/live.ts:Web Channel");
        web.serviceName = "Web Channel";
        assertTrue(Enigma2Connection.isStreamUrl(web.getReference()));
        assertEquals("http://127.0.0.1:8099/live.ts", TVVideoActivity.resolveStreamUrl(activity, false, false, web));
        // Without the service name (Watch Next playback) a trailing name goes, a port stays.
        assertEquals("http://127.0.0.1:8099/live.ts", Enigma2Connection.getIptvUrl(web.getReference(), null));
        assertEquals("http://127.0.0.1:8099", Enigma2Connection.getIptvUrl("4097:0:1:0:0:0:0:0:0:0:http%3a//127.0.0.1%3a8099", null));
    }

    @Test
    public void recordingStreamsFromReceiverFile() throws Exception {
        File root = new File(System.getProperty("java.io.tmpdir"), "receiver-" + System.nanoTime());
        File file = new File(root, "hdd/movie/20240101 2015 - Channel One HD - Evening Film.ts");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {0x47, 1, 2, 3});
        receiver.root = root;
        ProfilePreferences.initInstance(activity).putString("edittext_port_streaming_movie", String.valueOf(server.getAddress().getPort()));
        BaseService movie = new BaseService();
        movie.note = receiver.movies.get(0).get("ref");
        movie.summary = "/hdd/movie/20240101 2015 - Channel One HD - Evening Film.ts";
        String url = TVVideoActivity.resolveStreamUrl(activity, false, false, movie);
        InputStream in = new URL(url).openStream();
        try {
            assertEquals(4, in.readAllBytes().length);
        } finally {
            in.close();
        }
    }
}

/*
 * Runs the app's background parts under Robolectric against a local HTTP server from a
 * ReceiverStandIn loaded with sample-data.xml: BackgroundService updates, alarms and boot
 * receivers, notifications, the web interface, downloads and timeshift recording. setUp resets the
 * static singletons, stops any web server left running, starts the receiver's server on a free
 * port and writes its host and port into the profile preferences with setup_complete on. Services
 * are built with Robolectric, started once, then polled by waitFor until they stop themselves, and
 * results are read from SQLite tables, scheduled alarms, notifications and files.
 */
package de.zenrotec.dreamepg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.StorageInfo;
import app.task.EpgUpdateTask;
import app.task.TaskCompletionListener;
import app.task.TaskManager;
import app.ui.ProfilePreferences;
import app.widget.WidgetProvider;
import com.sun.net.httpserver.HttpServer;
import database.EpgDatabase;
import de.zenrotec.dreamepg.tv.player.R;
import download.DownloadQueue;
import org.apache.ftpserver.FtpServer;
import receiver.ReceiverStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.TimeUnit;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;

/** The background jobs: the data update service, its alarms, boot, the timer notification. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    public Application app;
    public HttpServer server;
    public ReceiverStandIn receiver;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public ProfilePreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The singletons are static and outlive a test, so each is cleared before the next one is
        // built.
        AppHelper.instance = null;
        TaskManager.instance = null;
        TaskCompletionListener.instance = null;
        ProfilePreferences.instance = null;
        ProfilePreferences.prefs = null;
        Enigma2Connection.instance = null;
        DownloadQueue.instance = null;
        // A WebService started by an earlier test keeps its server in a static field; it is
        // stopped before anything else.
        stopWebServer();
        app = RuntimeEnvironment.getApplication();
        receiver = new ReceiverStandIn();
        // The path is relative to the working directory the tests run in.
        receiver.load(new File("stubs/receiver/sample-data.xml"));
        // Port 0 lets the system pick a free port, which is read back below for the preferences.
        server = receiver.start(0);
        prefs = ProfilePreferences.initInstance(app);
        prefs.putString("edittext_host_internal", "127.0.0.1");
        prefs.putString("edittext_port_internal", String.valueOf(server.getAddress().getPort()));
        // Marks setup as done; firstStartTurnsTheDailyUpdateOn clears it again.
        prefs.putBoolean("setup_complete", true);
    }

    @After
    public void tearDown() {
        // Stops the HTTP server with no grace period.
        server.stop(0);
        stopWebServer();
    }

    public static void stopWebServer() {
        if (WebService.webInterfaceServer != null) {
            // The field is set back to null after stopping, so the next check finds no server.
            WebService.webInterfaceServer.stop();
            WebService.webInterfaceServer = null;
        }
    }

    /** An HTTP request made off the main thread: the status code and the body. */
    public static String http(final String url, final String post) throws Exception {
        // The request runs on its own thread while the test thread waits up to 20 seconds; after
        // that get throws a TimeoutException.
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                // A body turns the request into a POST; without one it is a GET.
                if (post != null) {
                    c.setDoOutput(true);
                    c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
                }
                int code = c.getResponseCode();
                // The result reads as e.g. "200 <html>..."; codes of 400 and above are read from
                // the error stream, since getInputStream throws for them.
                return code + " " + new String((code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
            }
        });
        new Thread(task).start();
        return task.get(20, TimeUnit.SECONDS);
    }

    /** A recording of the stand-in's data, given content in its folder, at its /file URL. */
    public String movieUrl(byte[] content) throws Exception {
        // A path with folders and spaces; it is URL-encoded below so it survives as one query
        // parameter.
        String name = "/hdd/movie/20240101 2015 - Channel One HD - Evening Film.ts";
        // The receiver's root is a fresh folder, under which the recording is written.
        receiver.root = tmp.newFolder("receiver");
        File file = new File(receiver.root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/file?file=" + URLEncoder.encode(name, "UTF-8");
    }

    public static byte[] content() {
        // 700000 bytes of i × 31 cut to a byte, e.g. index 1 gives 31 and index 9 gives 279,
        // stored as 23; the varying pattern makes a lost or misplaced chunk fail
        // assertArrayEquals.
        byte[] content = new byte[700000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        return content;
    }

    public List<StorageInfo> downloads() {
        // Passes an empty status list; the download tests read the first row returned.
        return AppHelper.getInstanceFor(app).database.getDownloadsByStatus(new ArrayList<Integer>());
    }

    /**
     * Polls until the service has called stopSelf, which the services here do when their work is
     * done.
     */
    public static void waitStopped(final Service service) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 30 seconds with a "timed out" failure; the condition is checked before
        // each round, so a met condition returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the callbacks posted to the main looper, then sleeps 20 ms so
            // background threads can go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the first column of the first row, so it suits COUNT queries; the cursor is closed
     * even when reading fails.
     */
    public int count(String sql) {
        Cursor c = AppHelper.getInstanceFor(app).database.db.rawQuery(sql, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** The alarm whose broadcast goes to the receiver class, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, Class<?> receiver) {
        // Matches on the class name of the component in the alarm's saved intent and returns the
        // first match.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    public BackgroundService runUpdate(Intent intent) throws Exception {
        // Creates the service, starts it once with flags 0 and start id 1, and returns only after
        // it has stopped itself.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
        waitStopped(service);
        return service;
    }

    /** Bouquets stored before, as the setup wizard leaves them (fetched off the main thread). */
    public void storeBouquets() throws Exception {
        // saveBouquets fetches from the receiver and runs on its own thread.
        Thread t = new Thread(new Runnable() {
            public void run() {
                AppHelper.getInstanceFor(app).saveBouquets(0, false, null);
            }
        });
        t.start();
        // join blocks until the bouquets are saved, so the update that follows finds them.
        t.join();
    }

    @Test
    public void dataUpdateLoadsEpgOfChosenBouquetAndTimersDropsOldEpgAndSetsAlarms() throws Exception {
        storeBouquets();
        // An event dated in 2000 that the update must remove.
        AppHelper.getInstanceFor(app).database.db.execSQL("INSERT INTO events (title, start, end, serviceref) VALUES ('Old', '2000-01-01 10:00:00', '2000-01-01 11:00:00', 'x')");
        prefs.putBoolean("check_dataupdate", true);
        // The bouquet is chosen by an extra named with its title and set to true.
        BackgroundService service = runUpdate(new Intent(app, BackgroundService.class).putExtra("UPDATE_EPG", true).putExtra("UPDATE_TIMER", true).putExtra("Favourites (TV)", true));
        assertEquals(0, count("SELECT COUNT(*) FROM events WHERE title = 'Old'"));
        assertEquals(2, count("SELECT COUNT(*) FROM events WHERE serviceref = '1:0:19:283D:3FB:1:C00000:0:0:0:'"));
        assertEquals(0, count("SELECT COUNT(*) FROM events WHERE serviceref = '1:0:19:2B7A:3F3:1:C00000:0:0:0:'"));
        assertEquals(1, count("SELECT COUNT(*) FROM timer WHERE title = 'Evening Film'"));
        // the next update and the notification of the coming timer
        assertTrue(alarmFor(service, AlarmReceiver.class).triggerAtTime > System.currentTimeMillis());
        assertNotNull(alarmFor(app, NotificationAlarmReceiver.class));
    }

    @Test
    public void alarmUpdateWithNoScreenOpenAnnouncesItsEndAndReleasesTheWakeLock() throws Exception {
        // Bouquets are needed before any update can load data for them.
        storeBouquets();
        prefs.putBoolean("check_dataupdate", true);
        final ArrayList<String> events = new ArrayList<String>();
        // Records the name of every property change the update fires.
        AppHelper.getInstanceFor(app).addUniqueListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                events.add(event.getPropertyName());
            }
        });
        // An alarm-started update passes its extras as strings, as AlarmReceiver does in
        // alarmStartsTheAutoUpdateOnlyOnWifiWhenAskedTo.
        runUpdate(new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true").putExtra("PROFILE_USED", "0"));
        assertTrue(events.contains("DATA_UPDATE_FINISHED"));
        // The update must have released the wake lock it took.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void alarmUpdateStoresTheEpgAndRefreshesTheWidget() throws Exception {
        storeBouquets();
        // a programme over today's prime time (20:15) on the first bouquet's Web Channel
        Calendar prime = Calendar.getInstance();
        prime.set(Calendar.HOUR_OF_DAY, 20);
        prime.set(Calendar.MINUTE, 15);
        // The event starts 600 s before the earlier of now and 20:15 and ends an hour after the
        // later one, so it covers both whatever time the test runs: at 10:00 it runs from 9:50 to
        // 21:15.
        long start = Math.min(System.currentTimeMillis(), prime.getTimeInMillis()) / 1000 - 600;
        // A copy, so the receiver's first event stays unchanged.
        Map<String, String> event = new HashMap<String, String>(receiver.events.get(0));
        event.put("service", "4097:0:1:0:0:0:0:0:0:0:http%3a//127.0.0.1%3a8099/live.ts:Web Channel");
        event.put("title", "Prime");
        event.put("start", String.valueOf(start));
        event.put("duration", String.valueOf(Math.max(System.currentTimeMillis(), prime.getTimeInMillis()) / 1000 + 3600 - start));
        receiver.events.add(event);
        // Only created here; the widget is registered through this service's context before the
        // start command runs.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
                new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true").putExtra("PROFILE_USED", "0")).create();
        // the widget on the home screen (Robolectric keeps widgets per context: that of the service, which sends the refresh)
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(service.get()));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_prime);
        waitStopped(service.startCommand(0, 1).get());
        assertEquals(2, count("SELECT COUNT(*) FROM events WHERE serviceref = '1:0:19:283D:3FB:1:C00000:0:0:0:'"));
        // The widget's events text must show the new programme.
        assertTrue(((TextView) widgets.getViewFor(id).findViewById(R.id.widget_prime_events)).getText().toString().contains("Prime"));
    }

    @Test
    public void nextUpdateArmsTheNotificationOfATimerAddedMeanwhile() throws Exception {
        storeBouquets();
        Intent intent = new Intent(app, BackgroundService.class).putExtra("UPDATE_TIMER", true);
        // The first run stores the receiver's timers as they are.
        runUpdate(intent);
        Map<String, String> added = new HashMap<String, String>(receiver.timers.get(0));
        added.put("name", "Added");
        // A copy of the first timer with a new name, beginning 120 s later.
        added.put("begin", String.valueOf(Long.parseLong(added.get("begin")) + 120));
        receiver.timers.add(added);
        runUpdate(intent);
        boolean armed = false;
        // Every scheduled alarm is checked, since the one for the added timer is told apart only
        // by its title extra.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            armed |= "Added".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("title"));
        }
        assertTrue(armed);
    }

    @Test
    public void eventInsideTheRunningOneIsDroppedWithoutLeavingAnEmptyRow() throws Exception {
        // A copy of the second event that starts 600 s later and lasts 600 s, inserted right after
        // it.
        Map<String, String> inner = new HashMap<String, String>(receiver.events.get(1));
        inner.put("start", String.valueOf(Long.parseLong(inner.get("start")) + 600));
        inner.put("duration", "600");
        inner.put("title", "Inner");
        receiver.events.add(2, inner);
        storeBouquets();
        runUpdate(new Intent(app, BackgroundService.class).putExtra("UPDATE_EPG", true).putExtra("Favourites (TV)", true));
        assertEquals(2, count("SELECT COUNT(*) FROM events WHERE serviceref = '1:0:19:283D:3FB:1:C00000:0:0:0:'"));
        // Neither the inner event nor a row without a service reference may be left.
        assertEquals(0, count("SELECT COUNT(*) FROM events WHERE serviceref IS NULL OR title = 'Inner'"));
    }

    @Test
    public void searchRequestsWithNewResultsEachKeepTheirOwnNotification() throws Exception {
        // a bouquet's EPG refresh, as the main screen starts it, loads channel by channel: "u" finds
        // Quiz Show, then Documentary on the next channel; "v" finds Evening Film; "y" only Documentary
        for (String title : new String[] {"u", "v", "y"}) {
            // Each title becomes an enabled search request, passed as a bound parameter.
            AppHelper.getInstanceFor(app).database.db.execSQL("INSERT INTO searchrequests (title, enabled) VALUES (?, '1')", new Object[] {title});
        }
        storeBouquets();
        final TaskManager tasks = TaskManager.getInstanceForContext(app);
        // The bouquet's EPG update is queued as the main screen queues it, not through
        // BackgroundService.
        tasks.addTask(new EpgUpdateTask("Event update bq Favourites (TV)", AppHelper.getInstanceFor(app).findBouquetByTitle("Favourites (TV)")));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Done when no task runs and the queue is empty.
                return !tasks.tasksRunning && tasks.tasks.isEmpty();
            }
        });
        HashSet<String> titles = new HashSet<String>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        // Each request's notification title is the inbox string, a space and the request's title.
        String prefix = app.getString(R.string.sr_title_inbox) + " ";
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList(prefix + "u", prefix + "v", prefix + "y")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coverUpdateGoesOnAfterACoverThatIsNoPicture() throws Exception {
        // the newest recording's cover file is no picture, the next one's is
        File root = tmp.newFolder("ftp");
        File broken = new File(root, "hdd/movie/series/20240102 2015 - Channel Two HD - Documentary.jpg");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // An 8 × 8 bitmap compressed as JPEG at quality 90 gives a readable picture.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        Files.write(new File(root, "hdd/movie/20240101 2015 - Channel One HD - Evening Film.jpg").toPath(), picture.toByteArray());
        int port;
        // A socket on port 0 finds a free port, which is closed again before the FTP server takes
        // it.
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        FtpServer ftp = receiver.startFtp(port, root);
        try {
            prefs.putString("edittext_portftp", String.valueOf(port));
            // The FTP password is taken from the receiver's own settings, so the login matches.
            prefs.putString("edittext_password_ftp", receiver.ftp.get("password"));
            prefs.putBoolean("check_dataupdate", true);
            prefs.putBoolean("DATAUPDATE_CONTENT_COVER", true);
            runUpdate(new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true").putExtra("PROFILE_USED", "0"));
            // One cover row for Evening Film means the update went on after the broken cover.
            assertEquals(1, count("SELECT COUNT(*) FROM cover WHERE serviceref LIKE '%Evening Film.ts'"));
        } finally {
            // Stops the FTP server even when the assertion fails.
            ftp.stop();
        }
    }

    @Test
    public void autoUpdateWithReceiverOffIsRecordedAsFailedAndStillReschedules() throws Exception {
        // The receiver's server is stopped, so the update cannot reach it.
        server.stop(0);
        prefs.putBoolean("check_dataupdate", true);
        BackgroundService service = runUpdate(new Intent(app, BackgroundService.class).putExtra("AUTO_UPDATE", "true"));
        assertTrue(prefs.getBoolean2("lastUpdateFailed", false));
        // The running flag must be cleared after the failure as well.
        assertFalse(BackgroundService.dataUpdateRunning);
        assertNotNull(alarmFor(service, AlarmReceiver.class));
    }

    @Test
    public void firstStartTurnsTheDailyUpdateOn() {
        // Without setup_complete, building the main activity runs the first start.
        prefs.putBoolean("setup_complete", false);
        MainActivityTV main = Robolectric.buildActivity(MainActivityTV.class).setup().get();
        assertTrue(prefs.getBoolean2("check_dataupdate", false));
        assertNotNull(alarmFor(main, AlarmReceiver.class));
    }

    @Test
    public void bootSchedulesTheDailyUpdateAndStoresItsTime() throws Exception {
        prefs.putBoolean("check_dataupdate", true);
        // Boot with the daily update on and no earlier update stored.
        new AlarmManagerReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(app, AlarmReceiver.class);
        // The regular schedule uses request code 123, the retry after a missed update 124.
        assertEquals(123, shadowOf(alarm.operation).getRequestCode());
        // Milliseconds until the alarm fires.
        long in = alarm.triggerAtTime - System.currentTimeMillis();
        // within a day (25 h on a clock change)
        assertTrue(in > 0 && in <= 25 * 3600 * 1000L);
        // The stored next_autoupdate must be the alarm's trigger time in EpgDatabase's date
        // format.
        assertEquals(EpgDatabase.getDateFormat().format(new Date(alarm.triggerAtTime)), prefs.getString3("next_autoupdate", ""));
    }

    @Test
    public void bootAfterAMissedUpdateRetriesInAMinute() throws Exception {
        prefs.putBoolean("check_dataupdate", true);
        long now = System.currentTimeMillis();
        // The last update was two days ago and the next was due one day ago, so one was missed.
        prefs.putString("last_autoupdate", EpgDatabase.getDateFormat().format(new Date(now - 2 * 86400000L)));
        prefs.putString("next_autoupdate", EpgDatabase.getDateFormat().format(new Date(now - 86400000L)));
        new AlarmManagerReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(app, AlarmReceiver.class);
        assertEquals(124, shadowOf(alarm.operation).getRequestCode());
        // 60 s plus one second of slack for the time the code takes.
        assertTrue(alarm.triggerAtTime - now <= 61000);
        assertTrue(prefs.getBoolean2("resumedUpdate", false));
    }

    @Test
    public void alarmStartsTheAutoUpdateOnlyOnWifiWhenAskedTo() {
        // Only Wi-Fi is allowed, and the first network offered is mobile.
        prefs.putBoolean("check_only_wifi", true);
        prefs.putBoolean("check_autoupdate_wifi", false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        new AlarmReceiver().onReceive(app, new Intent());
        // On mobile data no service is started.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the app is not running: the update uses profile 0 and hands on the profile to go back to
        prefs.setActiveProfileId(2);
        new AlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("true", started.getStringExtra("AUTO_UPDATE"));
        assertEquals("0", started.getStringExtra("PROFILE_USED"));
        // All three extras are strings; PROFILE_BEFORE carries the active profile 2 set above.
        assertEquals("2", started.getStringExtra("PROFILE_BEFORE"));
    }

    @Test
    public void bootStartsTheWebServiceAndTheAppWhenAutostartIsOn() {
        prefs.putBoolean("autostart_boot", true);
        new StartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // getNextStartedService and getNextStartedActivity take the intent from Robolectric's
        // queue, so each check sees a new one.
        assertEquals(WebService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivityTV.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        new StartReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // A package update starts no service, even with autostart on.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void timerAlarmShowsTheRecordingNotificationAndCancelRemovesIt() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String end = EpgDatabase.getDateFormat().format(new Date(System.currentTimeMillis() + 3600000L));
        // The timer id doubles as the notification id, which the checks below read.
        new NotificationAlarmReceiver().onReceive(app, new Intent().putExtra("timerid", 7).putExtra("action", "NOTIFY")
                .putExtra("title", "Evening Film").putExtra("desc", "Drama").putExtra("end", end));
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Evening Film", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // CANCEL with the same timer id removes the notification posted for it.
        new NotificationAlarmReceiver().onReceive(app, new Intent().putExtra("timerid", 7).putExtra("action", "CANCEL"));
        assertNull(shadowOf(nm).getNotification(7));
    }

    @Test
    public void webInterfaceQueuesPostedDownloadUrlsAndServesStoredPicons() throws Exception {
        Robolectric.buildService(WebService.class).create().startCommand(0, 1);
        // The web interface's port comes from AppHelper.getPlaybackCode.
        String base = "http://127.0.0.1:" + AppHelper.getPlaybackCode(app);
        // A GET of /download returns the form.
        assertTrue(http(base + "/download", null).contains("<form"));
        // The form is posted URL-encoded; the url's host and port are only stored and queued.
        assertTrue(http(base + "/download", "name=Clip&url=" + URLEncoder.encode("http://127.0.0.1:1/a.mkv", "UTF-8")).startsWith("200 "));
        StorageInfo row = downloads().get(0);
        assertEquals("Clip", row.title);
        assertEquals("http://127.0.0.1:1/a.mkv", row.subtitle);
        // The target file's path ends with the row's label and the URL's extension.
        assertTrue(row.summary.endsWith(row.label + ".mkv"));
        // Queuing the download starts the download service.
        assertEquals(FetchDownloadServiceTV.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        AppHelper.getInstanceFor(app).database.savePicon("1:0:19:283D:3FB:1:C00000:0:0:0:", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), true);
        assertTrue(http(base + "/picon?sref=1:0:19:283D:3FB:1:C00000:0:0:0:", null).startsWith("200 "));
        // A reference with no stored picon gets 404.
        assertTrue(http(base + "/picon?sref=1:0:1:0:0:0:0:0:0:0:", null).startsWith("404 "));
    }

    @Test
    public void queuedDownloadIsFetchedIntoItsFileAndTheServiceStops() throws Exception {
        byte[] content = content();
        DownloadQueue.getInstance(app).addDownload(movieUrl(content), "Film");
        // The download service is built from the intent that addDownload started.
        waitStopped(Robolectric.buildService(FetchDownloadServiceTV.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get());
        StorageInfo row = downloads().get(0);
        // A finished download has rank 9, a failed one -1 as below.
        assertEquals(9, row.getRank().intValue());
        // The downloaded file at the row's summary path must equal what the receiver served, byte
        // for byte.
        assertArrayEquals(content, Files.readAllBytes(new File(row.summary).toPath()));
    }

    @Test
    public void failedDownloadIsMarkedAndTheServiceStops() throws Exception {
        // The receiver is asked for a file that was never written.
        DownloadQueue.getInstance(app).addDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/file?file=missing.ts", "Gone");
        waitStopped(Robolectric.buildService(FetchDownloadServiceTV.class).create().startCommand(0, 1).get());
        assertEquals(-1, downloads().get(0).getRank().intValue());
    }

    @Test
    public void timeshiftServiceRecordsTheStreamIntoItsFolderAndStops() throws Exception {
        byte[] content = content();
        File dir = tmp.newFolder("timeshift");
        // the device's disk: 4 GB free
        ShadowStatFs.registerStats(dir, 2000000, 1000000, 1000000);
        // Every extra, size and id included, is passed as a string.
        Intent intent = new Intent(app, TimeshiftService.class).putExtra("URI", movieUrl(content)).putExtra("DIRECTORY", dir.getPath())
                .putExtra("FILENAME", "timeshift.ts").putExtra("SIZE", "0").putExtra("ID", "1");
        waitStopped(Robolectric.buildService(TimeshiftService.class, intent).create().startCommand(0, 1).get());
        // The recorded file in the given folder must equal the served stream byte for byte.
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "timeshift.ts").toPath()));
    }
}

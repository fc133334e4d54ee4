package de.zenrotec.dreamepg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.tv.TvContract;
import android.os.Environment;
import android.view.KeyEvent;

import app.epg.AppHelper;
import app.ui.MainRowCardsTest;
import app.ui.ProfilePreferences;
import com.sun.net.httpserver.HttpServer;
import database.EpgDatabase;
import de.zenrotec.dreamepg.leanback.LeanbackScreensTest;
import de.zenrotec.dreamepg.tv.player.R;
import receiver.ReceiverStandIn;
import tvinput.TvInputTest;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The program's own start: the setup wizard on a new install, the receiver's bouquets once the wizard is done,
 * their home-screen channels; the main screen's wake-on-LAN card; a settings backup by keys, whose storage
 * permission request the launcher answers as a user who allows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MainActivityTVTest {
    public HttpServer server;
    public Throwable crash;

    @Before
    public void startReceiver() throws Exception {
        // the app's crash handler ends the process: keep the crash for the test instead
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crash = e;
            }
        });
        // a new device: no settings left from another test
        ProfilePreferences.prefs = null;
        LeanbackScreensTest.resetStatics();
        StartLauncher.stack.clear();
        StartLauncher.stopped.clear();
        StartLauncher.resumed = null;
        StartLauncher.services.clear();
        ReceiverStandIn receiver = new ReceiverStandIn();
        receiver.load(new File("stubs/receiver/sample-data.xml"));
        server = receiver.start(0);
    }

    @After
    public void stopReceiver() throws Exception {
        // the task queues run dry, the app's singletons go
        LeanbackScreensTest.stop(server);
        assertNull(crash);
    }

    /** The settings of a device whose setup wizard is done, with the update alarm on. */
    public ProfilePreferences setupDone(boolean initialUpdateDone) {
        StartLauncher.setReceiver(RuntimeEnvironment.getApplication(), server.getAddress().getPort());
        ProfilePreferences prefs = ProfilePreferences.initInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("setup_complete", true);
        prefs.putBoolean("initial_update", initialUpdateDone);
        prefs.putBoolean("check_dataupdate", true);
        return prefs;
    }

    @Test
    public void normalStartSetsTheRegularUpdateAlarm() throws Exception {
        ProfilePreferences prefs = setupDone(true);
        prefs.putString("last_autoupdate", EpgDatabase.getDateFormat().format(new Date()));
        prefs.putString("update_time_tv", "9");
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Activity main = StartLauncher.launch(MainActivityTV.class, null);
            ShadowAlarmManager.ScheduledAlarm alarm = BackgroundJobsTest.alarmFor(main, AlarmReceiver.class);
            assertEquals(123, shadowOf(alarm.operation).getRequestCode());
            // at the chosen hour of the day, where the device is
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void backAsksBeforeClosingWhenTheSettingSaysSo() throws Exception {
        Activity main = StartLauncher.completeSetup(StartLauncher.follow(StartLauncher.launch(MainActivityTV.class, null)), server.getAddress().getPort());
        ProfilePreferences.getInstance().putBoolean("ask_close_app", true);
        StartLauncher.press(main, KeyEvent.KEYCODE_BACK);
        assertFalse(main.isFinishing());
        assertTrue(StartLauncher.texts(main).contains(main.getString(R.string.ask_close_app_question)));
    }

    @Test
    public void firstStartAfterTheSetupUpdatesInTheBackgroundWithoutMovies() throws Exception {
        setupDone(false);
        StartLauncher.launch(MainActivityTV.class, null);
        // the launcher runs the update service that the start starts, as the system does, until it stops itself
        SQLiteDatabase db = AppHelper.getInstance().database.db;
        for (int i = 0; i < 300 && (DatabaseUtils.queryNumEntries(db, "events") == 0 || StartLauncher.services.containsKey(BackgroundService.class.getName())); i++) {
            StartLauncher.settle(100);
        }
        assertFalse(StartLauncher.services.containsKey(BackgroundService.class.getName()));
        assertTrue(DatabaseUtils.queryNumEntries(db, "events") > 0);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "timer"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "movies"));
    }

    @Test
    public void firstStartOpensTheWizardWhichLeadsToTheBouquets() throws Exception {
        Activity main = StartLauncher.launch(MainActivityTV.class, null);
        Intent next = shadowOf(main).peekNextStartedActivity();
        assertEquals(GuidedStepWizardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        main = StartLauncher.completeSetup(StartLauncher.follow(main), server.getAddress().getPort());
        assertTrue(main instanceof MainActivityTV);
        List<String> texts = StartLauncher.texts(main);
        // the focused header is marked with "> "
        assertTrue(texts.toString(), texts.contains("Favourites (TV)") || texts.contains("> Favourites (TV)"));
        assertTrue(texts.toString(), texts.contains("Movies") || texts.contains("> Movies"));
    }

    @Test
    public void setupPutsTheBouquetsOnTheHomeScreenWithTheirChannels() throws Exception {
        // the system's TV provider
        Robolectric.setupContentProvider(TvInputTest.TvProvider.class, TvContract.AUTHORITY);
        StartLauncher.completeSetup(StartLauncher.follow(StartLauncher.launch(MainActivityTV.class, null)), server.getAddress().getPort());
        for (int i = 0; i < 100 && ProfilePreferences.getInstance().getStringSet2("tv_channel_uris", null) == null; i++) {
            StartLauncher.settle(100);
        }
        ContentResolver tv = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor channels = tv.query(TvContract.Channels.CONTENT_URI, null, null, null, null);
        assertEquals(2, channels.getCount());
        channels.moveToFirst();
        assertEquals("Favourites (TV)", channels.getString(channels.getColumnIndex("display_name")));
        Cursor programs = tv.query(TvContract.buildPreviewProgramsUriForChannel(channels.getLong(0)), null, null, null, null);
        assertEquals(4, programs.getCount());
        programs.moveToFirst();
        assertEquals("Channel One HD", programs.getString(programs.getColumnIndex("title")));
    }

    @Test
    public void wakeOnLanSendsTheMagicPacketToTheReceiversAddress() throws Exception {
        Activity main = StartLauncher.completeSetup(StartLauncher.follow(StartLauncher.launch(MainActivityTV.class, null)), server.getAddress().getPort());
        MainFragmentTV fragment = (MainFragmentTV) main.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // the receiver's wake-on-LAN port, on this machine (port 9 needs root)
        try (DatagramSocket socket = new DatagramSocket(9, InetAddress.getByName("127.0.0.1"))) {
            // the first press asks the receiver for its MAC and address (none known yet), the second wakes it
            MainRowCardsTest.clickMenuCard(fragment, "WOL");
            for (int i = 0; i < 100 && ProfilePreferences.getInstance().getString3("IP", "").isEmpty(); i++) {
                StartLauncher.settle(100);
            }
            MainRowCardsTest.clickMenuCard(fragment, "WOL");
            socket.setSoTimeout(10000);
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            socket.receive(packet);
            assertEquals(102, packet.getLength());
            assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55}, Arrays.copyOf(packet.getData(), 12));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backingUpTheSettingsByKeysWritesTheFile() throws Exception {
        Activity main = StartLauncher.completeSetup(StartLauncher.follow(StartLauncher.launch(MainActivityTV.class, null)), server.getAddress().getPort());
        // the Settings header, its More card, "Back up settings"
        String keys = "DPAD_DOWN,".repeat(6) + "DPAD_RIGHT,".repeat(13) + "DPAD_CENTER," + "DPAD_DOWN,".repeat(19) + "DPAD_CENTER";
        for (String key : keys.split(",")) {
            StartLauncher.press(StartLauncher.follow(main), KeyEvent.class.getField("KEYCODE_" + key).getInt(null));
        }
        StartLauncher.follow(main);
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), AppHelper.getBackupFileName()).exists());
    }
}

package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import com.sun.net.httpserver.HttpServer;
import database.EpgDatabase;
import de.zenrotec.dreamepg.leanback.LeanbackScreensTest;
import receiver.ReceiverStandIn;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The program's own start: the setup wizard on a new install, the receiver's bouquets once the wizard is done. */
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
        LeanbackScreensTest.resetStatics();
        ReceiverStandIn receiver = new ReceiverStandIn();
        receiver.load(new File("stubs/receiver/sample-data.xml"));
        server = receiver.start(0);
    }

    @After
    public void stopReceiver() {
        server.stop(0);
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
        setupDone(true).putString("last_autoupdate", EpgDatabase.getDateFormat().format(new Date()));
        Activity main = StartLauncher.launch(MainActivityTV.class, null);
        assertEquals(123, shadowOf(BackgroundJobsTest.alarmFor(main, AlarmReceiver.class).operation).getRequestCode());
    }

    @Test
    public void firstStartAfterTheSetupUpdatesInTheBackgroundWithoutMovies() throws Exception {
        setupDone(false);
        StartLauncher.launch(MainActivityTV.class, null);
        Intent update;
        do {
            update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!BackgroundService.class.getName().equals(update.getComponent().getClassName()));
        BackgroundJobsTest.waitStopped(Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1).get());
        SQLiteDatabase db = AppHelper.getInstance().database.db;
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
}

/*
 * Exercises EpgDatabase on Robolectric's SQLite: event rows go straight into the events table
 * through the db field, timers go through saveTimers, and results are read back with
 * getCurrentEvent, queryEventsSorted and raw queries. Every row uses the one service reference
 * REF, with times given relative to now. setUp clears ProfilePreferences' static instance and
 * prefs before opening a new database.
 */
package database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import app.model2.Timer2;
import app.ui.ProfilePreferences;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store the background jobs rest on: events and timers as the data update saves them. */
@RunWith(RobolectricTestRunner.class)
public class EpgDatabaseTest {
    public static final String REF = "1:0:19:283D:3FB:1:C00000:0:0:0:";
    public EpgDatabase db;
    /**
     * Taken once per test instance, so all offsets in one test share the same base.
     */
    public long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        ProfilePreferences.instance = null;
        ProfilePreferences.prefs = null;
        db = new EpgDatabase(RuntimeEnvironment.getApplication());
        // Opened before any test writes through the db field.
        db.getWritableDatabase();
    }

    /** An event row as the data update writes it: one per bouquet that holds the service. */
    public void event(String bouquet, String title, long startMinutes, long endMinutes) {
        ContentValues v = new ContentValues();
        v.put("serviceref", REF);
        v.put("title", title);
        v.put("bouquet", bouquet);
        // Offsets are in minutes: -10 gives ten minutes before now, 70 gives 70 × 60000 ms after
        // it, both in EpgDatabase's date format.
        v.put("start", EpgDatabase.getDateFormat().format(new Date(now + startMinutes * 60000)));
        v.put("end", EpgDatabase.getDateFormat().format(new Date(now + endMinutes * 60000)));
        db.db.insert("events", null, v);
    }

    public Timer2 timer(String title, int state) {
        Timer2 timer = new Timer2();
        timer.setName(title);
        timer.setReference(REF);
        timer.setStartTime(new Date(now));
        timer.setEndTime(new Date(now + 3600000));
        // The state is set straight on the field; the tests pass 0, 3 and -100.
        timer.state = state;
        return timer;
    }

    @Test
    public void eventOfAServiceInTwoBouquetsIsOneEventAndTheNextIsTheFollowingOne() {
        event("TV", "News", -10, 10);
        event("HD", "News", -10, 10);
        event("TV", "Film", 10, 70);
        event("HD", "Film", 10, 70);
        // News runs now and Film follows it, each stored once per bouquet; with true the current
        // event's parent is the following event, Film.
        assertEquals("Film", db.getCurrentEvent(REF, "One", "No details", true).parent.getName());
        // Both events overlap the next hour, and the four rows must count as two, one per event
        // rather than per bouquet.
        Cursor c = db.queryEventsSorted(new Date(now), new Date(now + 3600000), null, null, "start");
        assertEquals(2, c.getCount());
        c.close();
    }

    @Test
    public void withoutARunningEventTheServiceStandsUnderTheNoDetailsText() {
        event("TV", "Film", 10, 70);
        // Film starts in ten minutes, so nothing runs now and the given fallback text is returned
        // as the name.
        assertEquals("No details", db.getCurrentEvent(REF, "One", "No details", false).getName());
    }

    @Test
    public void savedTimersReplaceTheProfilesOwnButKeepOfflineTimersAndOtherProfiles() {
        // Profile 0 first gets Old and a timer with state -100, profile 2 gets its own, then
        // profile 0 is saved again with New and Done and the last flag true.
        db.saveTimers(0, Arrays.asList(timer("Old", 0), timer("Queued offline", -100)), false, false);
        db.saveTimers(2, Arrays.asList(timer("Other profile", 0)), false, false);
        db.saveTimers(0, Arrays.asList(timer("New", 0), timer("Done", 3)), false, true);
        Cursor c = db.db.rawQuery("SELECT title FROM timer ORDER BY title", null);
        StringBuilder titles = new StringBuilder();
        while (c.moveToNext()) {
            titles.append(c.getString(0)).append(';');
        }
        c.close();
        // Titles are sorted; Old and Done are both missing from the expected list.
        assertEquals("New;Other profile;Queued offline;", titles.toString());
    }
}

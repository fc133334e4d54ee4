/*
 * Checks TimeshiftManager's segment paths, its folder checks and what stop leaves on disk, with
 * the timeshift_location preference pointing at a ts folder in the app's files directory. setUp
 * clears the static instances of ProfilePreferences, AppHelper and TimeshiftManager first, so each
 * test gets a fresh manager that reads this location.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.epg.AppHelper;

/** Timeshift rules: where segments go, which folders are accepted, what stopping removes. */
@RunWith(RobolectricTestRunner.class)
public class TimeshiftManagerTest {
    File dir;
    TimeshiftManager manager;

    @Before
    public void setUp() {
        ProfilePreferences.instance = null;
        AppHelper.instance = null;
        TimeshiftManager.instance = null;
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ts");
        // The location is stored before getInstance, so the new manager picks it up.
        ProfilePreferences.initInstance(RuntimeEnvironment.getApplication()).putString("timeshift_location", dir.getPath());
        manager = TimeshiftManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void segmentsAreNumberedFilesInTheChosenFolder() {
        assertEquals(dir.getPath() + "/timeshift.ts", manager.getSegmentPath(0, true));
        assertEquals("file://" + dir.getPath() + "/timeshift2.ts", manager.getSegmentPath(2, false));
        // This test never creates the folder, so getSegmentPath must have made it.
        assertTrue(dir.isDirectory());
    }

    @Test
    public void folderMustBeWritableAndProbeLeavesNoFile() throws Exception {
        dir.mkdirs();
        // The writability probe must delete whatever it writes.
        assertTrue(TimeshiftManager.canWriteTo(dir.getPath()));
        assertFalse(new File(dir, "timeshift.ts").exists());
        // A folder two levels below a missing one is not writable.
        assertFalse(TimeshiftManager.canWriteTo(new File(dir, "missing/deeper").getPath()));
        // 4000 MiB are needed; a folder that does not exist has none
        assertFalse(TimeshiftManager.hasFreeSpace(new File(dir, "missing").getPath()));
    }

    @Test
    public void stopRemovesSegmentsUnlessKeepingIsSet() throws Exception {
        // The manager's state is set directly, as if three segments had been recorded.
        manager.timeshiftActive = true;
        manager.currentSegment = 2;
        for (int i = 0; i <= 2; i++) {
            assertTrue(new File(manager.getSegmentPath(i, true)).createNewFile());
        }
        // With keeping on, stop leaves the segments but still ends the timeshift.
        ProfilePreferences.getInstance().putBoolean("dont_delete_timeshift", true);
        manager.stop();
        assertTrue(new File(manager.getSegmentPath(2, true)).exists());
        assertFalse(manager.timeshiftActive);
        // The second stop runs with timeshiftActive already false and must still remove every
        // segment.
        ProfilePreferences.getInstance().putBoolean("dont_delete_timeshift", false);
        manager.stop();
        assertEquals(0, dir.list().length);
    }
}

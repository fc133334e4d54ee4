/*
 * Robolectric tests that drive the settings screens and their dialogs through the same clicks and
 * key presses a user would make, on a landscape TV-sized configuration. They then check what is
 * left behind in the database, the preferences or the AppHelper listener events. Each test starts
 * with the AppHelper and ProfilePreferences singletons cleared and with background crashes
 * captured. Helpers build a settings screen, run a preference's click listener, press a dialog's
 * OK button, type PIN keys or poll until background work is done, and they idle the main looper
 * after each step so that posted work runs before the assertions.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.app.Fragment;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragment;
import androidx.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;
import de.zenrotec.dreamepg.settings.SettingsPasswordActivity;

/** Dialogs as the screens open them: delete data, PIN, backup, data update. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DialogsTest {

    /**
     * Holds the last uncaught exception from any thread; waitFor rethrows it so that it fails the
     * test.
     */
    static Throwable crash;

    @Before
    public void freshSingletons() {
        // Clearing the static singletons makes each test build them against its own activity
        // rather than reuse those of an earlier test.
        AppHelper.instance = null;
        ProfilePreferences.instance = null;
        crash = null;
        // the app's CrashHandler ends the process; a background failure fails the test instead
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms between checks, so
     * background work gets about five seconds. A captured crash fails the test before the final
     * check, and the condition must still hold after one last idle.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (crash != null) {
            throw new AssertionError(crash);
        }
        assertTrue(done.getAsBoolean());
    }

    static long rows(SQLiteDatabase db, String table) {
        // Counts all rows of the table through the same connection the app writes with.
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    /** A screen of SettingsActivity; click(key) runs its preference's click listener. */
    static android.preference.PreferenceFragment settings(Class<?> screen) {
        // The screen named in EXTRA_SHOW_FRAGMENT is opened as the activity's only fragment, which
        // is why get(0) returns it.
        Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName());
        Activity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (android.preference.PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    static void click(android.preference.PreferenceFragment screen, String key) {
        // Calls the listener directly with a null preference, so the listener must not rely on its
        // argument. The looper is then idled so that any dialog it shows is attached before the
        // test looks it up by tag.
        screen.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the fragment's dialog, which must be an androidx AlertDialog,
     * and lets the main looper run whatever the click posted.
     */
    static void ok(android.app.DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteDataTimerBoxClearsTimersOnly() throws Exception {
        // A timer row and a bouquet row are written straight into the app database. Ticking only
        // the timer box must empty the timer table and keep the bouquet row.
        android.preference.PreferenceFragment admin = settings(SettingsActivity.AdminPreferenceFragment.class);
        Activity activity = admin.getActivity();
        SQLiteDatabase db = AppHelper.getInstanceFor(activity).database.writableDb;
        ContentValues timer = new ContentValues();
        timer.put("title", "News");
        db.insert("timer", null, timer);
        ContentValues bouquet = new ContentValues();
        bouquet.put("title", "Favourites");
        db.insert("bouquets", null, bouquet);

        click(admin, "button_delete_data");
        // The dialog is found by the tag under which the admin screen shows it.
        DataDeleteDialog dialog = (DataDeleteDialog) activity.getFragmentManager().findFragmentByTag("fragment_datadelete_dialog");
        dialog.timerBox.setChecked(true);
        ok(dialog);

        // The deletion runs off the main thread, so the test polls until the timer table is empty.
        waitFor(() -> rows(db, "timer") == 0);
        assertEquals(1, rows(db, "bouquets"));
    }

    static void keys(PinDialogFragment pin, int... codes) {
        for (int code : codes) {
            // Each code is sent as a single key-up event, and the looper runs once after the whole
            // sequence.
            pin.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newPinIsAskedTwiceThenStoredAndSwitchedOn() {
        Activity activity = Robolectric.buildActivity(SettingsPasswordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getFragmentManager().getFragments().get(0);
        PreferenceFragment prefs = (PreferenceFragment) host.getChildFragmentManager().getFragments().get(0);
        SwitchPreference toggle = (SwitchPreference) prefs.findPreference("check_password_protection");
        // The switch refuses to turn on by itself (the change listener returns false) and opens a
        // PIN dialog instead; it turns on only once the PIN is confirmed.
        assertFalse(toggle.callChangeListener(true));
        shadowOf(Looper.getMainLooper()).idle();
        PinDialogFragment pin = (PinDialogFragment) prefs.getFragmentManager().findFragmentByTag("fragment_change_pin_dialog");

        // After the first four digits the PIN is asked a second time, and the switch stays off.
        keys(pin, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
        assertFalse(toggle.isChecked());
        // A matching second entry stores the PIN and turns the switch on.
        keys(pin, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
        assertTrue(toggle.isChecked());
        // Each digit is stored as its key code in text form under pin1 to pin4, so pin3 holds the
        // code of the 3 key.
        assertEquals(String.valueOf(KeyEvent.KEYCODE_3), ProfilePreferences.initInstance(activity).getString3("pin3", null));
    }

    static PinDialogFragment showPinCheck(Activity activity, int action) {
        for (int i = 1; i <= 4; i++) {
            // Stores pin1 to pin4 as the key codes of the digits 1 to 4 (KEYCODE_0 plus i), so
            // typing 1 2 3 4 matches.
            ProfilePreferences.initInstance(activity).putString("pin" + i, String.valueOf(KeyEvent.KEYCODE_0 + i));
        }
        // as the main menu opens it for a protected folder
        PinDialogFragment pin = new PinDialogFragment();
        pin.reset();
        // The mode is the pending action that the dialog hands back on success.
        pin.setMode(action);
        pin.setActivity(activity);
        pin.show(activity.getFragmentManager(), "fragment_change_pin_dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return pin;
    }

    @Test
    public void rightPinPostsSuccessWithThePendingAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> success = new ArrayList<>();
        // Collects the new value of each PIN_SUCCESS event fired through AppHelper.
        AppHelper.getInstanceFor(activity).addListener(e -> {
            if ("PIN_SUCCESS".equals(e.getPropertyName())) {
                success.add(e.getNewValue());
            }
        });
        PinDialogFragment pin = showPinCheck(activity, 5);
        // A wrong entry (1235) fires nothing.
        keys(pin, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_5);
        assertTrue(success.isEmpty());
        keys(pin, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
        // The right entry fires PIN_SUCCESS once, with the pending action 5 as its value, and
        // closes the dialog.
        assertEquals(List.of(5), success);
        assertFalse(pin.dialog.isShowing());
    }

    @Test
    public void thirdWrongPinLocksAndItsMessageClosesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinDialogFragment pin = showPinCheck(activity, 1);
        // Three wrong entries in a row must store a lock time under locked_until and show a
        // message. The screen finishes only when that message's OK is pressed.
        for (int i = 0; i < 3; i++) {
            keys(pin, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
        }
        assertNotNull(ProfilePreferences.initInstance(activity).getString3("locked_until", null));
        assertFalse(activity.isFinishing());
        ok((MessageDialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_dialog"));
        assertTrue(activity.isFinishing());
    }

    static void clickLatestMessage(Activity activity) {
        List<Fragment> shown = activity.getFragmentManager().getFragments();
        // The most recently added fragment is taken to be the message just shown.
        ok((android.app.DialogFragment) shown.get(shown.size() - 1));
    }

    @Test
    public void settingsBackupRestoresWhatWasExported() {
        Activity activity = Robolectric.buildActivity(SettingsMoreActivity.class).setup().get();
        // the storage permission the Android TV build asks for, granted
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(Looper.getMainLooper()).idle();
        // The preference screen is a child fragment of the activity's first fragment.
        PreferenceFragment more = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        ProfilePreferences prefs = ProfilePreferences.initInstance(activity);
        prefs.putString("edittext_host", "10.0.0.7");
        more.findPreference("button_backup").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickLatestMessage(activity);

        prefs.putString("edittext_host", "10.0.0.99");
        more.findPreference("button_restore").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the restore message brings back the exported host and finishes the activity.
        clickLatestMessage(activity);
        assertEquals("10.0.0.7", prefs.getString3("edittext_host", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adminBackupToPickedFileRestoresIt() throws Exception {
        android.preference.PreferenceFragment admin = settings(SettingsActivity.AdminPreferenceFragment.class);
        Activity activity = admin.getActivity();
        // On the admin screen, backup and restore go through a document the user picks; the test
        // answers both requests with the same file in the cache directory.
        Intent picked = new Intent().setData(Uri.fromFile(new File(activity.getCacheDir(), "picked.bkp")));
        ProfilePreferences prefs = ProfilePreferences.initInstance(activity);
        prefs.putString("edittext_host", "10.0.0.7");

        click(admin, "button_backup");
        // Backup first asks for a file to create.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        // The result is fed back with the request code of the started intent, the way the system
        // would deliver it.
        admin.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, picked);
        // The backup is written in the background, so the test waits until the file has content.
        waitFor(() -> new File(activity.getCacheDir(), "picked.bkp").length() > 0);

        prefs.putString("edittext_host", "10.0.0.99");
        click(admin, "button_restore");
        // Restore asks for a file too and then for confirmation, which the test gives through the
        // latest dialog shown.
        admin.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, picked);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restore also runs in the background, so the test polls for the exported host.
        waitFor(() -> "10.0.0.7".equals(prefs.getString3("edittext_host", null)));
    }

    @Test
    public void dataUpdateChoiceIsSavedForTheBackgroundUpdate() {
        android.preference.PreferenceFragment screen = settings(SettingsActivity.DataUpdatePreferenceFragment.class);
        click(screen, "edittext_dataupdate_content");
        DataUpdateDialog dialog = (DataUpdateDialog) screen.getFragmentManager().findFragmentByTag("fragment_dataupdate_dialog");
        // Movies are ticked by default.
        assertTrue(dialog.moviesCheckBox.isChecked());
        dialog.moviesCheckBox.setChecked(false);
        dialog.coverCheckBox.setChecked(true);
        ok(dialog);
        ProfilePreferences prefs = ProfilePreferences.initInstance(screen.getActivity());
        // Each getter default is the opposite of the expected value, so every assertion proves
        // that OK wrote the value. That includes DATAUPDATE_CONTENT_EPG, which the test never
        // touches.
        assertFalse(prefs.getBoolean2("DATAUPDATE_CONTENT_MOVIES", true));
        assertTrue(prefs.getBoolean2("DATAUPDATE_CONTENT_COVER", false));
        assertTrue(prefs.getBoolean2("DATAUPDATE_CONTENT_EPG", false));
    }
}

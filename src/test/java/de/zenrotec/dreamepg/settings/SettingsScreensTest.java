/*
 * Robolectric tests that drive the settings activities through their preference screens and then
 * check what lands in ProfilePreferences, which intents start and which dialogs appear. Every test
 * starts with open(), which builds an activity, runs its posted work and returns the
 * PreferenceFragment nested inside a host fragment. click() and answer() then act on that screen
 * and on the dialog it shows. The fields activity and controller always refer to the most recently
 * opened screen, so answer(), listen() and getNextStartedActivity() act on that one. The static
 * AppHelper and ProfilePreferences instances are shared by everything, and they are nulled before
 * each test.
 */
package de.zenrotec.dreamepg.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.SwitchPreference;

import app.dialog.callbacks.MessageDialogFragment;
import app.dialogs.PinDialogFragment;
import app.dialogs.RecordingPathDialog;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.settings.LiveChannelsFragment;
import app.settings.ProtectedBouquetsFragment;
import app.settings.RecommendationsChangeListener;
import app.ui.ProfilePreferences;
import com.sun.net.httpserver.HttpServer;
import database.EpgDatabase;
import de.zenrotec.dreamepg.AlarmManagerReceiver;
import de.zenrotec.dreamepg.tv.player.R;
import receiver.ReceiverStandIn;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The settings screens: each opens its preferences; reset, PIN, protected bouquets, sleep timer, autostart, update hour, live channels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsScreensTest {
    /**
     * The activity built by the last open(); each open() replaces it, and answer(), listen() and
     * the started-intent checks read it.
     */
    Activity activity;
    /**
     * Kept so that tests can run pause, stop and destroy, which triggers the save and relock code
     * that runs when a screen closes.
     */
    ActivityController<? extends Activity> controller;
    /**
     * Property names that the listener added by listen() has received.
     */
    final ArrayList<String> events = new ArrayList<>();

    /**
     * Nulls the static singletons so that preferences and listeners from an earlier test are not
     * reached again through prefs() or AppHelper.getInstanceFor.
     */
    @Before
    public void freshSingletons() {
        AppHelper.instance = null;
        ProfilePreferences.instance = null;
    }

    /**
     * Each call goes through initInstance with the application context.
     */
    static ProfilePreferences prefs() {
        return ProfilePreferences.initInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * setClass changes and returns the given intent, so an intent taken from
     * getNextStartedActivity keeps its extras when reopened. setup() runs the activity up to
     * resumed, and idling the main looper runs the posted fragment work. The search looks only one
     * level down: at the child fragments of each fragment the activity holds. It returns the first
     * PreferenceFragment it finds, or null, which makes the caller fail on first use.
     */
    PreferenceFragment open(Class<? extends Activity> type, Intent intent) {
        controller = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment host : activity.getFragmentManager().getFragments()) {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
            }
        }
        return null;
    }

    PreferenceFragment open(Class<? extends Activity> type) {
        return open(type, new Intent());
    }

    /**
     * Calls the click listener directly instead of performing a click. A missing key or a missing
     * listener therefore throws a NullPointerException. Idling afterwards lets any dialog or
     * activity start that the listener posted take effect.
     */
    static void click(PreferenceFragment screen, String key) {
        Preference preference = screen.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the message dialog the screen shows. */
    void answer(int which) {
        // The dialog is looked up by the tag "fragment_dialog" on the current activity. Idling
        // after the click runs the callbacks that the button posts.
        MessageDialogFragment dialog = (MessageDialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everySettingsScreenOpensWithItsPreferences() {
        // the first start writes every screen's defaults
        prefs().setInitialDefaults(true);
        // setInitialDefaults(true) must have written the update hour default "22".
        assertEquals("22", prefs().getString3("update_time_tv", ""));
        // Each row holds the activity, the simple name of the fragment it must show, and a key
        // that must be present; null means only the non-empty check applies.
        Object[][] screens = {
            {SettingsAllActivity.class, "MainSettingsFragment2", "menu_decoder"},
            {SettingsViewActivity.class, "MainSettingsFragment", "theme_id"},
            {SettingsAudioActivity.class, "AudioSettingsFragment", "audio_delay_global"},
            {SettingsDecoderActivity.class, "VideoSettingsFragment", "global_player"},
            {SettingsMoreActivity.class, "MoreSettingsFragment", "language_id"},
            {SettingsRecordActivity.class, "RecordSettingsFragment", "buttonResetDefault"},
            {SettingsPasswordActivity.class, "PasswordSettingsFragment", "check_password_protection"},
            {SettingsSleeptimerActivity.class, "SleepTimerFragment", "button_disable"},
            {SettingsRenvaliaActivity.class, "ReceiverSettingsFragment", "use_receiver"},
            {SettingsTimelineActivity.class, "ConfigurablePreferenceFragment", null},
            {SettingsChannelEPGActivity.class, "ConfigurablePreferenceFragment", null},
            {SettingsChannellistActivity.class, "ConfigurablePreferenceFragment", null},
            {SettingsTeletextActivity.class, "ConfigurablePreferenceFragment", null},
        };
        for (Object[] s : screens) {
            PreferenceFragment screen = open((Class<? extends Activity>) s[0]);
            assertEquals(s[1], screen.getClass().getSimpleName());
            assertTrue(s[0] + " is empty", screen.getPreferenceScreen().getPreferenceCount() > 0);
            if (s[2] != null) assertTrue(s[0] + " lacks " + s[2], screen.findPreference((String) s[2]) != null);
            // Finishes each screen before the next one opens, because the next open() overwrites
            // activity and controller.
            activity.finish();
        }
        // menu and opens are parallel by index: the menu entry at i must start the activity at i.
        String[] menu = {"menu_decoder", "menu_audio", "menu_view", "menu_timeline", "menu_sleeptimer", "menu_more"};
        Class<?>[] opens = {SettingsDecoderActivity.class, SettingsAudioActivity.class, SettingsViewActivity.class,
            SettingsTimelineActivity.class, SettingsSleeptimerActivity.class, SettingsMoreActivity.class};
        PreferenceFragment main = open(SettingsAllActivity.class);
        for (int i = 0; i < menu.length; i++) {
            click(main, menu[i]);
            // getNextStartedActivity takes the intent off the queue, so each click is checked
            // against its own start.
            assertEquals(opens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void resetToDefaultsAsksThenWritesDefaultsAndReopensTheScreen() {
        // Set before the screen opens, so that only the confirmed reset can change it.
        prefs().putString("theme_id", "red");
        PreferenceFragment screen = open(SettingsViewActivity.class);
        click(screen, "buttonResetDefault");
        // The negative button must leave the stored value untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("red", prefs().getString3("theme_id", ""));
        click(screen, "buttonResetDefault");
        // After confirmation the defaults are written: theme "blue" and ui_delay stored as the
        // number 8000. The activity also finishes and starts itself again.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("blue", prefs().getString3("theme_id", ""));
        assertEquals(8000, prefs().getInt2(0, "ui_delay"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsViewActivity.class.getName(), next.getComponent().getClassName());
        // the reset values are numbers: each screen opens again and shows them
        assertEquals("8000", ((ListPreference) open(SettingsViewActivity.class, next).findPreference("ui_delay")).getValue());
        // For each screen: open it, reset it, then open the restart intent from that screen. After
        // the loop, screen holds the reopened SettingsRecordActivity fragment, so record_jump_7_9
        // is read from there.
        Class<?>[] screens = {SettingsAudioActivity.class, SettingsDecoderActivity.class, SettingsMoreActivity.class, SettingsRecordActivity.class};
        for (Class<?> type : screens) {
            click(open((Class<? extends Activity>) type), "buttonResetDefault");
            answer(DialogInterface.BUTTON_POSITIVE);
            screen = open((Class<? extends Activity>) type, shadowOf(activity).getNextStartedActivity());
        }
        assertEquals("300", ((ListPreference) screen.findPreference("record_jump_7_9")).getValue());
    }

    /**
     * Registers on the AppHelper reached through the current activity and records each property
     * name in events. It has to be called before the event that it should catch.
     */
    void listen() {
        AppHelper.getInstanceFor(activity).addUniqueListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                events.add(event.getPropertyName());
            }
        });
    }

    /**
     * Sends only ACTION_UP events, one per code, to the dialog, then idles once after all of them.
     */
    static void keys(PinDialogFragment pin, int... codes) {
        for (int code : codes) {
            pin.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first pass confirms 1235 after entering 1234, so the PINs differ and the switch stays
     * off. The second pass repeats 1234, and the switch turns on.
     */
    @Test
    public void pinMustBeEnteredTwiceAndLeavingTheScreenRelocks() {
        PreferenceFragment screen = open(SettingsPasswordActivity.class);
        SwitchPreference toggle = (SwitchPreference) screen.findPreference("check_password_protection");
        for (int last : new int[] {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_4}) {
            // The change listener returns false, so the framework does not flip the switch itself;
            // only the PIN dialog sets it.
            assertFalse(toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, true));
            shadowOf(Looper.getMainLooper()).idle();
            PinDialogFragment pin = (PinDialogFragment) screen.getFragmentManager().findFragmentByTag("fragment_change_pin_dialog");
            keys(pin, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
            keys(pin, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, last);
            assertEquals(last == KeyEvent.KEYCODE_4, toggle.isChecked());
        }
        // Each digit is stored under pin1 to pin4 as its key code, not as the digit character.
        assertEquals(String.valueOf(KeyEvent.KEYCODE_1), prefs().getString3("pin1", ""));
        assertEquals(String.valueOf(KeyEvent.KEYCODE_4), prefs().getString3("pin4", ""));
        assertTrue(prefs().getBoolean2("check_password_protection", false));
        // pin_success is set by hand. Destroying the screen must clear it and send
        // RESTART_ACTIVITY, which is why listen() comes first.
        prefs().putBoolean("pin_success", true);
        listen();
        controller.pause().stop().destroy();
        assertFalse(prefs().getBoolean2("pin_success", true));
        assertTrue(events.contains("RESTART_ACTIVITY"));
    }

    @Test
    public void protectedBouquetsAreChosenOnTheMultiSelectScreen() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn();
        receiver.load(new File("stubs/receiver/sample-data.xml"));
        HttpServer server = receiver.start(0);
        prefs().putString("edittext_host_internal", "127.0.0.1");
        prefs().putString("edittext_port_internal", String.valueOf(server.getAddress().getPort()));
        // saveBouquets runs on its own thread and is joined, so the bouquets are stored before the
        // screen opens. The server is stopped only after the join.
        Thread load = new Thread(new Runnable() {
            @Override
            public void run() {
                AppHelper.getInstanceFor(RuntimeEnvironment.getApplication()).saveBouquets(0, false, null);
            }
        });
        load.start();
        load.join();
        server.stop(0);
        PreferenceFragment screen = open(SettingsPasswordActivity.class);
        click(screen, "buttonPasswordBouquets");
        // The bouquets button starts the multi-select activity with the extra multi set to
        // "multi_select", and that intent is opened as the next screen.
        Intent multi = shadowOf(activity).getNextStartedActivity();
        assertEquals("multi_select", multi.getStringExtra("multi"));
        PreferenceFragment select = open(SettingsMultiActivity.class, multi);
        assertTrue(select instanceof ProtectedBouquetsFragment);
        assertEquals(4, select.getPreferenceScreen().getPreferenceCount());
        // Clicks the entry at index 2, passing null for the preference argument. The selection
        // must be saved when the multi screen is destroyed.
        select.getPreferenceScreen().getPreference(2).getOnPreferenceClickListener().onPreferenceClick(null);
        controller.pause().stop().destroy();
        assertEquals(2, prefs().getStringSet2("protected_bqs", new HashSet()).size());
        assertTrue(prefs().getStringSet2("protected_bqs", new HashSet()).contains(receiver.bouquets.get(0).get("ref")));
        // screen is still the earlier password fragment, whose button title must begin with the
        // count of protected bouquets.
        assertTrue(screen.findPreference("buttonPasswordBouquets").getTitle().toString().startsWith("2 "));
    }

    @Test
    public void recordingPathDialogStopsListeningOnceClosed() {
        PreferenceFragment screen = open(SettingsRecordActivity.class);
        click(screen, "buttonManagePaths");
        RecordingPathDialog dialog = (RecordingPathDialog) screen.getFragmentManager().findFragmentByTag("fragment_recordingpath_dialog");
        // Opening the dialog must add it to AppHelper's listeners, and dismissing it must remove
        // it.
        assertTrue(AppHelper.getInstanceFor(activity).listeners.contains(dialog));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppHelper.getInstanceFor(activity).listeners.contains(dialog));
    }

    @Test
    public void sleepTimerStoresTheEndTimeThePlayerParses() throws Exception {
        PreferenceFragment screen = open(SettingsSleeptimerActivity.class);
        long now = System.currentTimeMillis();
        // now is taken before the click, and the stored end time may differ from now plus
        // 1,800,000 ms by up to 61,000 ms.
        click(screen, "button_30");
        // the player's minute task and the screen's expiry check parse the value with the storage format
        long end = EpgDatabase.parseDate(prefs().getString3("sleeptimer_manual", "")).getTime();
        assertTrue(Math.abs(end - now - 30 * 60000L) < 61000L);
        // While a timer runs, only the disable button is visible. Disabling stores the empty
        // string and shows button_30 again.
        assertTrue(screen.findPreference("button_disable").isVisible());
        assertFalse(screen.findPreference("button_30").isVisible());
        click(screen, "button_disable");
        assertEquals("", prefs().getString3("sleeptimer_manual", "x"));
        assertTrue(screen.findPreference("button_30").isVisible());
    }

    @Test
    public void autostartChannelIsStoredAndClearedWhenAutostartGoesOff() {
        PreferenceFragment screen = open(SettingsMoreActivity.class);
        BaseService channel = new BaseService();
        channel.setReference("1:0:19:283D:3FB:1:C00000:0:0:0:");
        channel.setServiceName("Das Erste HD");
        // Posting START_CHANNEL_SELECTED stands for picking a channel. It stores the reference,
        // turns autostart on and puts the service name at the end of the button title.
        AppHelper.getInstanceFor(activity).runAsync(channel, "START_CHANNEL_SELECTED");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(channel.getReference(), prefs().getString3("autoplay_channel", ""));
        assertTrue(prefs().getBoolean2("autostart_playback", false));
        assertTrue(screen.findPreference("button_autoplay_channel").getTitle().toString().endsWith("Das Erste HD"));
        Preference autostart = screen.findPreference("autostart_playback");
        // The listener must accept turning autostart off, and doing so clears the channel and
        // resets the title to R.string.autostart_channel.
        assertTrue(autostart.getOnPreferenceChangeListener().onPreferenceChange(autostart, false));
        assertEquals("", prefs().getString3("autoplay_channel", ""));
        assertEquals(activity.getString(R.string.autostart_channel), screen.findPreference("button_autoplay_channel").getTitle());
    }

    @Test
    public void updateHourFromMoreSettingsSchedulesTheDataUpdate() throws Exception {
        // Turned on so that the receiver schedules an update.
        prefs().putBoolean("check_dataupdate", true);
        ListPreference hour = (ListPreference) open(SettingsMoreActivity.class).findPreference("update_time_tv");
        String[] hours = {"5", "9"};
        long[] at = new long[2];
        TimeZone zone = TimeZone.getDefault();
        // UTC is set as the default so that the millis parsed from next_autoupdate, taken modulo
        // one day, give the hour directly. The old zone is restored in finally even if the loop
        // fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            for (int i = 0; i < 2; i++) {
                // Calls the change listener and only stores the value if the listener accepts it,
                // as ListPreference does on a user's choice.
                if (hour.callChangeListener(hours[i])) hour.setValue(hours[i]);
                new AlarmManagerReceiver().onReceive(activity, new Intent(Intent.ACTION_TIME_CHANGED));
                at[i] = EpgDatabase.parseDate(prefs().getString3("next_autoupdate", "")).getTime();
            }
        } finally {
            TimeZone.setDefault(zone);
        }
        // Adding 24 before taking modulo 24 keeps wrapped days positive. For example, 05:00
        // tomorrow followed by 09:00 today gives -20 h, and (-20 + 24) % 24 = 4.
        assertEquals(4, ((at[1] - at[0]) / 3600000L + 24) % 24);
        // at the chosen hour of the day, where the device is
        assertEquals(9, at[1] / 3600000L % 24);
    }

    @Test
    public void liveChannelOptionsAreSavedWhenTheScreenCloses() {
        // The extra multi "livechannels" selects LiveChannelsFragment.
        PreferenceFragment screen = open(SettingsMultiActivity.class, new Intent().putExtra("multi", "livechannels"));
        assertTrue(screen instanceof LiveChannelsFragment);
        for (int i = 0; i < screen.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = screen.getPreferenceScreen().getPreference(i);
            // Unchecks only the preferences whose listener is a RecommendationsChangeListener, and
            // only when that listener accepts false.
            if (p.getOnPreferenceChangeListener() instanceof RecommendationsChangeListener && p.callChangeListener(false)) {
                ((CheckBoxPreference) p).setChecked(false);
            }
        }
        // The options are written only when the screen is destroyed.
        controller.pause().stop().destroy();
        assertFalse(prefs().getBoolean2("recommendations", true));
        assertTrue(prefs().getBoolean2("livechannel_sync", false));
        assertFalse(prefs().getBoolean2("channelsetup_complete", true));
    }
}

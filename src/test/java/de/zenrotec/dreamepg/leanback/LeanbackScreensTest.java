/*
 * Robolectric tests that drive the TV main activity's leanback screens against a local HTTP
 * receiver loaded from DATA. Before each test, setUp clears shared singletons and writes the
 * connection and setup preferences. It then fills the database by running the bouquet, EPG, timer
 * and recording update tasks on a worker thread while the main looper is pumped, and only then
 * builds MainActivityTV. Tests open overlays through ScreenNavigator, click rows or detail
 * actions, and check row adapters, preferences or the receiver's timer and movie lists. tearDown
 * waits for TaskManager's queues to go idle, stops both servers and clears the statics again.
 */
package de.zenrotec.dreamepg.leanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.SparseArrayObjectAdapter;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.BaseService;
import app.model2.ActionsHolder;
import app.model2.ActionsWrapper;
import app.model2.Bouquet;
import app.model2.ServiceInfoProvider;
import app.model2.ServiceLabelProvider;
import app.model2.ServiceReference;
import app.task.BouquetsChangedTask;
import app.task.EpgUpdateTask;
import app.task.RecordingUpdateTask;
import app.task.TaskCompletionListener;
import app.task.TaskManager;
import app.task.TimerUpdateTask;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TvItemClickHandler;
import de.zenrotec.dreamepg.BackgroundJobsTest;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import receiver.ReceiverStandIn;

/** The leanback screens of the main activity: its rows' reactions and the overlays of app.ui.ScreenNavigator. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LeanbackScreensTest {
    /**
     * ONE and TWO are the two channel references that DATA and the assertions share; ONE is also
     * the receiver's current service, and TWO is checked as the reference the player receives.
     */
    static final String ONE = "1:0:19:1:1:1:C00000:0:0:0:";
    static final String TWO = "1:0:19:2:1:1:C00000:0:0:0:";
    /**
     * Favourites holds both channels while Kids holds only Channel Two, so Channel One can be
     * reached from Favourites only. The three timers are one per filter value checked in
     * timerListShowsTheTimersOfItsFilter, and Late Nature is the only one with disabled="1". Gamma
     * is the only movie under /hdd/movie/sub/, and .Trash is where a deleted recording is expected
     * to end up. Event ids 11, 12 and 21 are matched against the timers' eit values.
     */
    static final String DATA = "<receiver><device name=\"R\"/><state standby=\"false\" current=\"" + ONE + "\"/>"
            + "<bouquet ref=\"1:7:1:0:0:0:0:0:0:0:FROM BOUQUET &quot;userbouquet.fav.tv&quot; ORDER BY bouquet\" name=\"Favourites\">"
            + "<service ref=\"" + ONE + "\" name=\"Channel One\"/><service ref=\"" + TWO + "\" name=\"Channel Two\"/></bouquet>"
            + "<bouquet ref=\"1:7:1:0:0:0:0:0:0:0:FROM BOUQUET &quot;userbouquet.kids.tv&quot; ORDER BY bouquet\" name=\"Kids\">"
            + "<service ref=\"" + TWO + "\" name=\"Channel Two\"/></bouquet>"
            + "<event service=\"" + ONE + "\" id=\"11\" start=\"-3600\" duration=\"7200\" title=\"Quiz Show\" description=\"Quiz\" extended=\"Q\" genre=\"0\"/>"
            + "<event service=\"" + ONE + "\" id=\"12\" start=\"+3600\" duration=\"3600\" title=\"Evening Film\" description=\"Drama\" extended=\"D\" genre=\"0\"/>"
            + "<event service=\"" + TWO + "\" id=\"21\" start=\"-3600\" duration=\"10800\" title=\"Nature\" description=\"Doc\" extended=\"N\" genre=\"0\"/>"
            + "<timer service=\"" + ONE + "\" begin=\"+3480\" end=\"+7620\" name=\"Evening Film\" description=\"Drama\" eit=\"12\" disabled=\"0\" justplay=\"0\" location=\"/hdd/movie/\" tags=\"\"/>"
            + "<timer service=\"" + TWO + "\" begin=\"+7200\" end=\"+9000\" name=\"Late Nature\" description=\"Doc\" eit=\"22\" disabled=\"1\" justplay=\"0\" location=\"/hdd/movie/\" tags=\"\"/>"
            + "<timer service=\"" + ONE + "\" begin=\"-90000\" end=\"-86400\" name=\"Old Quiz\" description=\"Quiz\" eit=\"10\" disabled=\"0\" justplay=\"0\" location=\"/hdd/movie/\" tags=\"\"/>"
            + "<movie ref=\"1:0:0:0:0:0:0:0:0:0:/hdd/movie/b.ts\" title=\"Beta\" service=\"Channel One\" description=\"\" extended=\"\" time=\"1704136500\" length=\"90:00\" size=\"1000\" tags=\"\"/>"
            + "<movie ref=\"1:0:0:0:0:0:0:0:0:0:/hdd/movie/a.ts\" title=\"Alpha\" service=\"Channel One\" description=\"\" extended=\"\" time=\"1704222900\" length=\"45:00\" size=\"1000\" tags=\"\"/>"
            + "<movie ref=\"1:0:0:0:0:0:0:0:0:0:/hdd/movie/sub/c.ts\" title=\"Gamma\" service=\"Channel Two\" description=\"\" extended=\"\" time=\"1704000000\" length=\"45:00\" size=\"1000\" tags=\"\"/>"
            + "<location>/hdd/movie/</location><location>/hdd/movie/sub/</location><location>/hdd/movie/.Trash/</location></receiver>";

    /**
     * Kept so tests can inspect the timers and movies the receiver holds after the app has sent
     * its requests.
     */
    ReceiverStandIn receiver;
    HttpServer server;
    MainActivityTV activity;
    AppHelper helper;

    @Before
    public void setUp() throws Exception {
        receiver = new ReceiverStandIn();
        // Runs before the activity is built, so the database and the connection preferences are
        // already in place when setup runs.
        server = startWithData(receiver);
        helper = AppHelper.getInstance();
        activity = Robolectric.buildActivity(MainActivityTV.class).setup().get();
        // Drains main-looper work posted while the activity was being set up.
        idle();
    }

    /**
     * Starts the receiver stand-in with DATA, points the settings the setup wizard writes at it and
     * fills the database by the data update's own tasks.
     */
    public static HttpServer startWithData(ReceiverStandIn receiver) throws Exception {
        // Clears singletons first, so ProfilePreferences and AppHelper below are created fresh for
        // this test's application.
        resetStatics();
        File data = File.createTempFile("receiver", ".xml");
        Files.write(data.toPath(), DATA.getBytes("UTF-8"));
        receiver.load(data);
        HttpServer server = receiver.start(0);
        ProfilePreferences p = ProfilePreferences.initInstance(RuntimeEnvironment.getApplication());
        p.putString("edittext_host_internal", "127.0.0.1");
        p.putString("edittext_port_internal", String.valueOf(server.getAddress().getPort()));
        // Marks the setup wizard's steps and flags as already done; the keys are used exactly as
        // they stand.
        for (String key : new String[] {"setup_complete", "initial_update", "data_policy_checked", "data_policy_consent", "v600", "v610", "v13000"}) {
            p.putBoolean(key, true);
        }
        // Stores today's date in dd.MM.yyyy form.
        p.putString("lastbouquetupdate", new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        final AppHelper helper = AppHelper.getInstanceFor(RuntimeEnvironment.getApplication());
        // The tasks run on a worker thread inside inBackground, which keeps idling the main looper
        // while it waits, so any work they post to the main thread can still run.
        inBackground(new Callable<Object>() {
            public Object call() {
                TaskManager.processTask(new BouquetsChangedTask("Bouquets", 4, false), RuntimeEnvironment.getApplication(), null, false, null);
                // This loop reads the bouquets only after BouquetsChangedTask has stored them; in
                // the reverse order it would find none and load no EPG. With DATA it runs twice,
                // once for Favourites and once for Kids.
                for (Bouquet b : helper.getBouquets()) {
                    TaskManager.processTask(new EpgUpdateTask("EPG", b), RuntimeEnvironment.getApplication(), null, false, null);
                }
                TaskManager.processTask(new TimerUpdateTask(4), RuntimeEnvironment.getApplication(), null, false, null);
                TaskManager.processTask(new RecordingUpdateTask(5, "Movies", null, true, true), RuntimeEnvironment.getApplication(), null, false, null);
                return null;
            }
        });
        return server;
    }

    @After
    public void tearDown() throws Exception {
        stop(server);
    }

    /** Lets the task queues run dry before the receiver stops, so no task reaches into the next test. */
    public static void stop(HttpServer server) throws Exception {
        // The instance can be null if no task ever created a TaskManager, and then there is
        // nothing to wait for.
        final TaskManager tasks = TaskManager.instance;
        if (tasks != null) {
            // Waits until all four running flags are false; waitFor fails the test if that takes
            // longer than ten seconds.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !tasks.tasksRunning && !tasks.customTasksRunning && !tasks.moveTasksRunning && !tasks.parallelTasksRunning;
                }
            });
        }
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        // the app's web interface, which would serve the next test with this test's context
        BackgroundJobsTest.stopWebServer();
        // Clears the statics again so the next test's setUp starts without this test's instances.
        resetStatics();
    }

    /**
     * Nulls every singleton and cached fragment the tests touch, and resets every shown flag to
     * false. Without this, a flag such as bouquetListShown or a stale fragment instance from one
     * test would be seen by the next.
     */
    public static void resetStatics() {
        AppHelper.instance = null;
        ProfilePreferences.instance = null;
        TaskManager.instance = null;
        TaskManager.backgroundInstance = null;
        TaskCompletionListener.instance = null;
        Enigma2Connection.instance = null;
        ScreenNavigator.instance = null;
        // The shown flags are what tests assert after a click, so each must start false.
        ScreenNavigator.movieListShown = ScreenNavigator.bouquetListShown = ScreenNavigator.timerListShown = false;
        ScreenNavigator.detailsOverlayShown = ScreenNavigator.channelListShown = ScreenNavigator.channelEpgShown = false;
        ScreenNavigator.channelLetterListShown = ScreenNavigator.locationListShown = ScreenNavigator.letterListShown = false;
        ChannelBrowseFragment.instance = null;
        ChannelListFragment.instance = null;
        BouquetRowsFragment.current = null;
        ChannelEpgRowsFragment.instance = null;
        TimerRowsFragment.instance = null;
        EventDetailsFragment.current = null;
        DreamTimelineTVView.selectedBouquet = null;
        DreamTimelineTVView.lastSelectedEvent = null;
        DreamTimelineTVView.currentDate = null;
    }

    /**
     * Runs work on a new thread and returns its result, or rethrows its failure on the calling
     * thread wrapped in an AssertionError.
     */
    public static <T> T inBackground(Callable<T> work) throws Exception {
        // Slot 0 holds the return value and slot 1 any Throwable; an array is used because the
        // anonymous Runnable can only capture effectively final locals.
        final Object[] result = new Object[2];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    result[0] = work.call();
                } catch (Throwable e) {
                    result[1] = e;
                }
            }
        });
        thread.start();
        // Alternates between running due main-looper tasks and waiting up to 10 ms for the worker.
        // A plain join would block any work the worker hands to the main thread.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        if (result[1] != null) {
            throw new AssertionError((Throwable) result[1]);
        }
        // An unchecked cast; the value came from work.call(), which returns T.
        return (T) result[0];
    }

    /**
     * Runs the main looper's due tasks five times over, so tasks posted while earlier ones run
     * also get a turn.
     */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    MainFragmentTV mainFragment() {
        // The main browse fragment is looked up by its container id on each call rather than
        // cached.
        return (MainFragmentTV) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    @Test
    public void bouquetListAsksPinForProtectedBouquetThenMainRowShowsIt() {
        // Protects Kids only. Row 0 must stay Favourites until the PIN succeeds, and then become
        // Kids.
        ProfilePreferences p = ProfilePreferences.getInstance();
        Bouquet kids = helper.findBouquetByTitle("Kids");
        p.putBoolean("check_password_protection", true);
        p.putStringSet("protected_bqs", Collections.singleton(kids.reference));
        ScreenNavigator.getInstance().showBouquetList(activity, R.id.main_frame, false, false, false, true, true, false);
        idle();
        BouquetRowsFragment list = ScreenNavigator.getInstance().bouquetList;
        assertEquals("Favourites", ((ListRow) mainFragment().getAdapter().get(0)).getHeaderItem().getName());

        // Clicking the protected bouquet opens the PIN dialog and leaves the main rows unchanged.
        list.onItemClicked(null, null, null, kids);
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fragment_change_pin_dialog"));
        assertEquals("Favourites", ((ListRow) mainFragment().getAdapter().get(0)).getHeaderItem().getName());

        // Sends the PIN_SUCCESS message through the helper, as the PIN dialog would, which unlocks
        // Kids and selects it.
        helper.runAsync(0, "PIN_SUCCESS");
        idle();
        assertTrue(p.getStringSet2("unlocked_bqs", null).contains(kids.reference));
        assertEquals("Kids", ((ListRow) mainFragment().getAdapter().get(0)).getHeaderItem().getName());
        assertEquals("Kids", p.getString3("selected_group", ""));
        // Choosing a bouquet also closes the bouquet list.
        assertTrue(!ScreenNavigator.bouquetListShown);
    }

    /**
     * Polls the condition every 10 ms for up to 10000 ms, running main-looper tasks between polls,
     * and fails with "timed out" once time runs out. After success it idles once more so work
     * posted by the final step also runs.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * Collects a display name for each row from index from onward, which lets callers skip leading
     * header or action rows. The first matching type wins: ServiceLabelProvider, then
     * ActionsWrapper, then ServiceInfoProvider, and anything else falls back to String.valueOf.
     */
    static List<String> names(ArrayObjectAdapter rows, int from) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < rows.size(); i++) {
            Object row = rows.get(i);
            names.add(row instanceof ServiceLabelProvider ? ((ServiceLabelProvider) row).service.getName()
                    : row instanceof ActionsWrapper ? ((ActionsWrapper) row).service.getName()
                    : row instanceof ServiceInfoProvider ? label((ServiceInfoProvider) row) : String.valueOf(row));
        }
        return names;
    }

    static String label(ServiceInfoProvider row) {
        // Rows without a service, such as filter entries, are labelled by their filterText.
        return row.service != null ? row.service.getServiceName() : row.filterText;
    }

    /**
     * Clicks a button on the open details overlay the way the presenter would. The overlay's first
     * row must be a DetailsOverviewRow, and its actions adapter is searched by id as a
     * SparseArrayObjectAdapter key; a missing id fails with "action <id>".
     */
    public static void clickDetailsAction(long id) {
        EventDetailsFragment details = (EventDetailsFragment) ScreenNavigator.getInstance().detailsOverlay;
        DetailsOverviewRow row = (DetailsOverviewRow) details.getAdapter().get(0);
        Action action = (Action) ((SparseArrayObjectAdapter) row.getActionsAdapter()).lookup((int) id);
        assertNotNull("action " + id, action);
        ((FullWidthDetailsOverviewRowPresenter) details.getAdapter().getPresenter(row)).getOnActionClickedListener().onActionClicked(action);
    }

    /**
     * Matches only the name attribute; true if any timer the receiver holds has that name.
     */
    boolean receiverHasTimer(String name) {
        for (Map<String, String> timer : receiver.timers) {
            if (name.equals(timer.get("name"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void timerListShowsTheTimersOfItsFilter() {
        // Index i holds the single timer expected under filter i, so filter 0 shows Evening Film,
        // 1 shows Old Quiz and 2 shows Late Nature. Row 0 is skipped as a non-timer row.
        String[] expected = {"Evening Film", "Old Quiz", "Late Nature"};
        for (int filter = 0; filter < 3; filter++) {
            ScreenNavigator.getInstance().showTimerList(R.id.main_frame, activity, filter);
            idle();
            assertEquals(Collections.singletonList(expected[filter]), names(TimerRowsFragment.instance.rowsAdapter, 1));
            // Each list is removed before the next filter is shown.
            ScreenNavigator.getInstance().removeTimerList(activity);
            idle();
        }
    }

    @Test
    public void timerRowOpensFinishedListAfterEnablingTheLastDisabledTimer() throws Exception {
        ListRow timerRow = null;
        // Keeps the last ListRow headed "Timer"; a missing row would make the clicks below fail
        // with a NullPointerException.
        for (int i = 0; i < mainFragment().getAdapter().size(); i++) {
            Object row = mainFragment().getAdapter().get(i);
            if (row instanceof ListRow && "Timer".equals(((ListRow) row).getHeaderItem().getName())) {
                timerRow = (ListRow) row;
            }
        }
        // Item 2 of the timer row opens a list whose row 1 is the disabled timer, Late Nature.
        new TvItemClickHandler(mainFragment()).onItemClicked(null, timerRow.getAdapter().get(2), null, timerRow);
        idle();
        ActionsWrapper disabled = (ActionsWrapper) TimerRowsFragment.instance.rowsAdapter.get(1);
        // actions[2] of that row enables the timer. The wait ends when the receiver's second timer
        // has disabled="0" and the list holds a single row, meaning no timer row is left.
        TimerRowsFragment.instance.onItemClicked(null, disabled.actions[2], null, disabled);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(receiver.timers.get(1).get("disabled")) && TimerRowsFragment.instance.rowsAdapter.size() == 1;
            }
        });
        // Item 1 then opens a list that shows only Old Quiz, the timer whose begin and end offsets
        // are both negative.
        new TvItemClickHandler(mainFragment()).onItemClicked(null, timerRow.getAdapter().get(1), null, timerRow);
        idle();
        assertEquals(Collections.singletonList("Old Quiz"), names(TimerRowsFragment.instance.rowsAdapter, 1));
    }

    @Test
    public void timerDetailsDeleteRemovesTimerOnReceiverAndFromOpenList() throws Exception {
        // Filter 0 shows only Evening Film, at row 1.
        ScreenNavigator.getInstance().showTimerList(R.id.main_frame, activity, 0);
        idle();
        ActionsWrapper row = (ActionsWrapper) TimerRowsFragment.instance.rowsAdapter.get(1);
        // actions[0] opens the details overlay for that timer.
        TimerRowsFragment.instance.onItemClicked(null, row.actions[0], null, row);
        idle();
        assertTrue(ScreenNavigator.detailsOverlayShown);
        // Action 5 deletes the timer. The wait needs both the receiver to drop it and the open
        // list to shrink to one row, and afterwards the list must still be shown.
        clickDetailsAction(5);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !receiverHasTimer("Evening Film") && TimerRowsFragment.instance.rowsAdapter.size() == 1;
            }
        });
        assertTrue(ScreenNavigator.timerListShown);
    }

    @Test
    public void channelEpgEventDetailsAddTimerOnReceiver() throws Exception {
        Bouquet favourites = helper.findBouquetByTitle("Favourites");
        // Service 1 of Favourites is Channel Two, which has only the Nature event.
        ScreenNavigator.getInstance().showChannelEpg(activity, R.id.main_frame, false, favourites, (ServiceReference) favourites.getServices().get(1), false);
        idle();
        ArrayObjectAdapter rows = ChannelEpgRowsFragment.instance.rowsAdapter;
        assertEquals(Collections.singletonList("Nature"), names(rows, 2));
        // Row 2 is the first event row, Nature, and clicking it opens its details.
        ChannelEpgRowsFragment.instance.onItemClicked(null, null, null, rows.get(2));
        idle();
        assertEquals("Nature", EventDetailsFragment.currentItem.getName());
        // Action 4 adds a timer. The newest timer on the receiver must carry eit 21, the id of the
        // Nature event in DATA.
        clickDetailsAction(4);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return receiverHasTimer("Nature");
            }
        });
        assertEquals("21", receiver.timers.get(receiver.timers.size() - 1).get("eit"));
    }

    @Test
    public void channelEpgFollowsAChannelChosenFromAnotherBouquet() {
        Bouquet kids = helper.findBouquetByTitle("Kids");
        // Opens the EPG of Channel Two from Kids, then selects Channel One, which Kids does not
        // contain.
        ScreenNavigator.getInstance().showChannelEpg(activity, R.id.main_frame, false, kids, (ServiceReference) kids.getServices().get(0), false);
        idle();
        assertEquals(Collections.singletonList("Nature"), names(ChannelEpgRowsFragment.instance.rowsAdapter, 2));
        // Channel One is in Favourites only
        helper.runAsync(helper.findBouquetByTitle("Favourites").getServices().get(0), "START_CHANNEL_SELECTED");
        idle();
        // The open EPG switches to Channel One's two events in DATA order, even though the channel
        // came from another bouquet.
        assertEquals(Arrays.asList("Quiz Show", "Evening Film"), names(ChannelEpgRowsFragment.instance.rowsAdapter, 2));
    }

    @Test
    public void movieListSortsByNameAndFiltersByLocation() {
        ScreenNavigator.getInstance().showMovieList(activity, R.id.main_frame);
        idle();
        ChannelBrowseFragment movies = ChannelBrowseFragment.instance;
        // Row 1 is the action row, and actions[1] sorts by name. The first click gives ascending
        // order, the second the reverse.
        ActionsHolder actions = (ActionsHolder) movies.rowsAdapter.get(1);
        movies.onItemClicked(null, actions.actions[1], null, actions);
        idle();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(ChannelBrowseFragment.instance.rowsAdapter, 2));
        // The same ActionsHolder from the first instance is passed again, while the fragment is
        // read back from ChannelBrowseFragment.instance.
        ChannelBrowseFragment.instance.onItemClicked(null, actions.actions[1], null, actions);
        idle();
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), names(ChannelBrowseFragment.instance.rowsAdapter, 2));

        // A click with a null item on the action row opens the location list.
        ChannelBrowseFragment.instance.onItemClicked(null, null, null, actions);
        idle();
        assertTrue(ScreenNavigator.locationListShown);
        // Choosing /hdd/movie/sub/ leaves Gamma, the only movie under it.
        ScreenNavigator.getInstance().locationList.onItemClicked(null, null, null, "/hdd/movie/sub/");
        idle();
        assertEquals(Collections.singletonList("Gamma"), names(ChannelBrowseFragment.instance.rowsAdapter, 2));
    }

    @Test
    public void movieDetailsDeleteMovesTheRecordingToTheTrash() throws Exception {
        ScreenNavigator.getInstance().showMovieList(activity, R.id.main_frame);
        idle();
        // Row 2 is the first movie row; the test asserts at the end that it is Alpha, the movie
        // with the largest time value in DATA.
        ServiceLabelProvider movie = (ServiceLabelProvider) ChannelBrowseFragment.instance.rowsAdapter.get(2);
        final String title = movie.service.getName();
        ChannelBrowseFragment.instance.onItemClicked(null, movie.actions[0], null, movie);
        idle();
        // Action 8 asks for confirmation in a dialog tagged fragment_dialog, and the positive
        // button confirms the delete.
        clickDetailsAction(8);
        idle();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Alpha is the second movie in DATA, so receiver.movies index 1 is its entry. It
                // counts as moved once its ref ends in the .Trash path with the same file name.
                return receiver.movies.get(1).get("ref").endsWith("/hdd/movie/.Trash/a.ts");
            }
        });
        // The movie list stays open after the delete.
        assertTrue(ScreenNavigator.movieListShown);
        assertEquals("Alpha", title);
    }

    @Test
    public void channelListShowsBouquetChannelsAndClickPlaysFreeChannel() {
        ScreenNavigator.getInstance().showChannelListNoReset(activity, R.id.main_frame, "Favourites", false, false, false, false);
        idle();
        ArrayObjectAdapter rows = ChannelListFragment.instance.rowsAdapter;
        // Rows from index 2 are the channels of Favourites in bouquet order.
        assertEquals(Arrays.asList("Channel One", "Channel Two"), names(rows, 2));
        // Row 3 is Channel Two. Clicking it starts TVVideoActivity with TWO as the current channel
        // and closes the channel list.
        ChannelListFragment.instance.onItemClicked(null, null, null, rows.get(3));
        assertEquals(TVVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TWO, TVVideoActivity.currentChannel.getReference());
        assertTrue(!ScreenNavigator.channelListShown);
    }

    @Test
    public void playServiceStartsThePlayerWithTheChannel() {
        BaseService channel = (BaseService) helper.findBouquetByTitle("Favourites").getServices().get(0);
        // Sends PLAY_SERVICE with Channel One through the helper. The next started activity must
        // be the player, and its current channel must equal the service that was passed in.
        helper.runAsync(channel, "PLAY_SERVICE");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TVVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(channel, TVVideoActivity.currentChannel);
    }
}

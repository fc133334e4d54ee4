/*
 * Drives the TV main screen under Robolectric against a local HTTP server fed by a
 * ReceiverStandIn, and clicks cards through TvItemClickHandler as a centre-key press would. setUp
 * starts the server, builds MainActivityTV, takes the browse fragment and its first ListRow, then
 * polls until the card of channel ONE is in that row, so every test starts from a loaded row. card
 * looks a card up in that row, and clickMenuCard finds a MenuEntry by its action in any row. The
 * tests check the activity started, a stored preference or the row's reloaded content; tearDown
 * stops the server.
 */
package app.ui;

import static de.zenrotec.dreamepg.leanback.LeanbackScreensTest.idle;
import static de.zenrotec.dreamepg.leanback.LeanbackScreensTest.startWithData;
import static de.zenrotec.dreamepg.leanback.LeanbackScreensTest.stop;
import static de.zenrotec.dreamepg.leanback.LeanbackScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

import app.model2.BaseService;
import app.model2.MenuEntry;
import com.sun.net.httpserver.HttpServer;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.tv.player.R;
import receiver.ReceiverStandIn;

import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The cards of a bouquet row on the main screen, clicked as the D-pad's centre key does (unpaid). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class MainRowCardsTest {
    /** Channel One of LeanbackScreensTest.DATA. */
    static final String ONE = "1:0:19:1:1:1:C00000:0:0:0:";
    /**
     * Reference of the second channel, read back by the refresh test after the receiver's events
     * change.
     */
    static final String TWO = "1:0:19:2:1:1:C00000:0:0:0:";
    /**
     * JUnit makes a new test instance per test method, so edits to this receiver's events list
     * stay within one test.
     */
    ReceiverStandIn receiver = new ReceiverStandIn();
    /**
     * Set by setUp and stopped by tearDown.
     */
    HttpServer server;
    MainActivityTV activity;
    MainFragmentTV fragment;
    /**
     * First row of the main fragment's adapter; card searches only this row.
     */
    ListRow row;

    @Before
    public void setUp() throws Exception {
        // The server is running before the activity is built, so the screen's first load can reach
        // it.
        server = startWithData(receiver);
        activity = Robolectric.buildActivity(MainActivityTV.class).setup().get();
        idle();
        // Looked up through the platform fragment manager, not a support one.
        fragment = (MainFragmentTV) activity.getFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Assumes the first row is a ListRow; any other row type fails here with a
        // ClassCastException.
        row = (ListRow) fragment.getAdapter().get(0);
        // The row's cards arrive after setUp's first idle, so without this poll card(ONE) could
        // still be null in a test.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return card(ONE) != null;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        stop(server);
    }

    /**
     * Linear scan that returns the first BaseService whose name or reference equals the argument,
     * so "TIMELINE#" is found by name and ONE by reference; null if none matches, which a caller
     * calling getName on it turns into a NullPointerException.
     */
    BaseService card(String reference) {
        ObjectAdapter cards = row.getAdapter();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i) instanceof BaseService && (reference.equals(((BaseService) cards.get(i)).getName()) || reference.equals(((BaseService) cards.get(i)).getReference()))) {
                return (BaseService) cards.get(i);
            }
        }
        return null;
    }

    /** Clicks the main screen's menu card with this action as the D-pad's centre key does. */
    public static void clickMenuCard(MainFragmentTV fragment, String action) {
        // Walks every row in order; a row that is not a ListRow leaves cards null, which ends the
        // inner loop at once.
        for (int i = 0; i < fragment.rowsAdapter.size(); i++) {
            ObjectAdapter cards = fragment.rowsAdapter.get(i) instanceof ListRow ? ((ListRow) fragment.rowsAdapter.get(i)).getAdapter() : null;
            for (int j = 0; cards != null && j < cards.size(); j++) {
                if (cards.get(j) instanceof MenuEntry && action.equals(((MenuEntry) cards.get(j)).action)) {
                    // The view holders are passed as null, so the handler gets only the item and
                    // the row; after the first match the method returns.
                    new TvItemClickHandler(fragment).onItemClicked(null, cards.get(j), null, (ListRow) fragment.rowsAdapter.get(i));
                    return;
                }
            }
        }
        // Reached only when no row holds a MenuEntry with this action.
        fail("no card " + action);
    }

    @Test
    public void androidTvCardChoosesTheBouquetsOfTheLiveChannels() {
        clickMenuCard(fragment, "SETTINGS_BQ_LIVE");
        // getNextStartedActivity hands over the intent the menu card started, and the settings
        // screen is built from it.
        ActivityController<SettingsMultiActivity> screen = Robolectric.buildActivity(SettingsMultiActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        // The bouquet preferences sit in the first child fragment of the activity's first
        // fragment; the cast assumes that layout.
        PreferenceFragment live = (PreferenceFragment) screen.get().getFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
        // Every preference titled "Kids" is clicked, not only the first.
        for (int i = 0; i < live.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = live.getPreferenceScreen().getPreference(i);
            if ("Kids".equals(p.getTitle())) {
                p.performClick();
            }
        }
        // The screen goes through pause, stop and destroy before the check, so the stored set is
        // read after its whole lifecycle has run.
        screen.pause().stop().destroy();
        // Only the clicked bouquet's reference is expected in the profile's live_bouquets set.
        assertEquals(Set.of("1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"userbouquet.kids.tv\" ORDER BY bouquet"), ProfilePreferences.getInstance().getStringSet2("live_bouquets", null));
    }

    @Test
    public void timelineCardOpensTheTimelineOfItsBouquetInTheThemeColours() throws Exception {
        // The timeline card is looked up by its name, as it has no channel reference.
        new TvItemClickHandler(fragment).onItemClicked(null, card("TIMELINE#"), null, row);
        assertEquals("Favourites", DreamTimelineTVView.selectedBouquet.title);
        // The main activity must have started TimelineActivity; this also takes that intent from
        // the queue.
        assertEquals(TimelineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The timeline is built without that intent; it reads the bouquet and channels through
        // DreamTimelineTVView's static fields.
        final TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until loading has ended and both channels of the bouquet are in the static
                // channel list.
                return !timeline.timelineView.loading && DreamTimelineTVView.channelList.size() == 2;
            }
        });
        assertEquals("Quiz Show", DreamTimelineTVView.channelList.get(0).events.get(0).getName());
        // Both colours must have been set from the theme; zero would mean none was applied.
        assertNotEquals(0, timeline.timelineView.drawColor);
        assertNotEquals(0, timeline.timelineView.linesColor);
    }

    @Test
    public void refreshReloadsTheRowWithTheNewEventAndKeepsTheChannelLeftWithout() throws Exception {
        // The receiver's data changes before the refresh: the first event gets a new title and the
        // third event is removed.
        receiver.events.get(0).put("title", "Quiz Final");
        receiver.events.remove(2);
        // The menu is taken as the last row of the fragment's adapter.
        ListRow menu = (ListRow) fragment.getAdapter().get(fragment.getAdapter().size() - 1);
        for (int i = 0; i < menu.getAdapter().size(); i++) {
            if (menu.getAdapter().get(i) instanceof MenuEntry && "REFRESH_DATA".equals(((MenuEntry) menu.getAdapter().get(i)).getAction())) {
                new TvItemClickHandler(fragment).onItemClicked(null, menu.getAdapter().get(i), null, menu);
            }
        }
        // A channel card shows its current event's title as its name, so the new title shows the
        // row was reloaded; ONE is found here by its reference.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Quiz Final".equals(card(ONE).getName());
            }
        });
        // Channel Two, now in an EPG gap, keeps its card
        assertEquals("", card(TWO).getName());
    }

    @Test
    public void freeChannelCardStartsThePlayer() {
        // A free channel is played straight away, with no payment check in between.
        new TvItemClickHandler(fragment).onItemClicked(null, card(ONE), null, row);
        idle();
        assertEquals(TVVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The player's static currentChannel must be the clicked channel.
        assertEquals(ONE, TVVideoActivity.currentChannel.getReference());
    }
}

package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.SearchBar;

import app.epg.AppHelper;
import app.model2.BaseService;

import app.ui.ScreenNavigator;
import de.zenrotec.dreamepg.leanback.EventDetailsFragment;
import de.zenrotec.dreamepg.leanback.LeanbackScreensTest;
import de.zenrotec.dreamepg.tv.player.R;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import receiver.ReceiverStandIn;

/** The timeline, search and about screens over the data of LeanbackScreensTest's receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class EpgScreensTest {
    ReceiverStandIn receiver = new ReceiverStandIn();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = LeanbackScreensTest.startWithData(receiver);
    }

    @After
    public void tearDown() throws Exception {
        LeanbackScreensTest.stop(server);
    }

    static void press(TimelineActivity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        LeanbackScreensTest.idle();
    }

    @Test
    public void timelineKeysMoveTheSelectionAndOpenTheDetails() throws Exception {
        final TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        LeanbackScreensTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DreamTimelineTVView.channelList.size() == 2 && DreamTimelineTVView.channelList.get(0).events.size() == 2;
            }
        });
        DreamTimelineTVView view = activity.timelineView;
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(ScreenNavigator.detailsOverlayShown);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        BaseService first = view.selectedEvent;
        assertEquals("Channel One", first.getServiceName());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Channel One", view.selectedEvent.getServiceName());
        assertEquals(first.endTime, view.selectedEvent.startTime);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Channel Two", view.selectedEvent.getServiceName());

        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(ScreenNavigator.detailsOverlayShown);
        assertEquals(view.selectedEvent.getName(), EventDetailsFragment.currentItem.getName());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(ScreenNavigator.detailsOverlayShown);
        AppHelper.getInstance().runAsync(view.selectedEvent, "SHOW_DETAILVIEW");
        LeanbackScreensTest.idle();
        assertTrue(ScreenNavigator.detailsOverlayShown);
        press(activity, KeyEvent.KEYCODE_BACK);

        press(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTimelineMenu).getVisibility());
        assertTrue(activity.findViewById(R.id.buttonBq).isFocused());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutTimelineMenu).getVisibility());
    }

    @Test
    public void searchListsRunningEventsChannelsAndMoviesFromTheDatabase() throws Exception {
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        LeanbackScreensTest.idle();
        final SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ((SearchBar) activity.findViewById(R.id.lb_search_bar)).setSearchQuery("Quiz");
        LeanbackScreensTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return search.rowsAdapter.size() == 3;
            }
        });
        assertEquals(1, ((ListRow) search.rowsAdapter.get(0)).getAdapter().size());
        assertEquals("Quiz Show", ((BaseService) ((ListRow) search.rowsAdapter.get(0)).getAdapter().get(0)).getName());
    }

    @Test
    public void aboutShowsTheVersionAndFiveRightsStayBehindTheLicence() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.textViewVersion)).getText().toString();
        assertTrue(text, text.startsWith("Version "));
        for (int i = 0; i < 5; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        for (int i = 0; i < 5; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        LeanbackScreensTest.idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fragment_buy_dialog_custom"));
        assertNull(activity.getFragmentManager().findFragmentByTag("fragment_debug_dialog_custom"));
    }
}

/*
 * Full-screen activity that hosts a DreamTimelineTVView, a hidden button menu and a help bar, and
 * reacts to D-pad keys and AppHelper events. It registers as an AppHelper listener in onCreate and
 * unregisters in onDestroy. propertyChange turns timer, picon, EPG and settings events into UI
 * work posted with runOnUiThread. onKeyDown branches on menuActive: MENU or GUIDE raises
 * TIMELINE_ACTIVATE_MENU, whose handler opens the menu, while DPAD_DOWN or back closes it.
 * Choosing a bouquet restarts the activity, with the bouquet kept in a static field of the view.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.dialog.callbacks.BasePlayerActivity;
import app.epg.AppHelper;
import app.model2.Bouquet;
import app.ui.FocusChangeListener;
import app.ui.MenuTouchListener;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TimedUiTask;
import app.ui.TimelineClickListener;
import app.ui.TimelineRunnable;
import de.zenrotec.dreamepg.tv.player.R;
import filter.ThemeHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Timer;

public class TimelineActivity extends Activity implements PropertyChangeListener {

    public static final int STATE_IDLE = 0;

    /**
     * Runs a TimedUiTask every 60 seconds when timeline auto-refresh is on; cancelled in
     * onDestroy.
     */
    public Timer refreshTimer;

    /**
     * Set to null in onDestroy and before a bouquet restart. Every propertyChange branch checks
     * it, so events that arrive afterwards are dropped.
     */
    public DreamTimelineTVView timelineView = null;

    /**
     * True while the button menu is open; decides which half of onKeyDown applies.
     */
    public boolean menuActive = false;

    /**
     * While true, onKeyDown reports every key as unhandled. A BOUQUET_SELECTED event clears it.
     */
    public boolean keysBlocked = false;

    /**
     * Ids of the seven menu buttons, filled in onCreate. Button styling and focus setup loop over
     * this list.
     */
    public final ArrayList<Integer> menuButtonIds = new ArrayList<>();

    public void hideMenu() {
        // Does nothing unless the menu layout exists and is visible, so calling it while the menu
        // is hidden is harmless. Otherwise it whitens all buttons and returns focus to the
        // timeline.
        if (findViewById(R.id.layoutTimelineMenu) != null && findViewById(R.id.layoutTimelineMenu).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
            updateMenuButtons(true);
            this.menuActive = false;
            if (timelineView != null) {
                timelineView.requestFocus();
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(AppHelper.applyDefaultFontScale(AppHelper.updateLanguage(base)));
        } catch (Exception e) {
            // ignore
        }
    }

    public void styleMenuButton(Button button, boolean active) {
        if (active) {
            button.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            button.setTextColor(getResources().getColor(R.color.white));
        }
        // The focus listener is installed only once per button, so repeated styling keeps the
        // first one.
        if (button.getOnFocusChangeListener() == null) {
            button.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        }
    }

    public void updateMenuButtons(boolean reset) {
        try {
            // With reset, every button turns white; otherwise only the button that currently has
            // focus turns yellow.
            if (reset) {
                for (Integer id : menuButtonIds) {
                    styleMenuButton((Button) findViewById(id), false);
                }
            } else {
                for (Integer id : menuButtonIds) {
                    Button button = (Button) findViewById(id);
                    styleMenuButton(button, button.isFocused());
                }
            }
        } catch (Exception e) {
            // Any failure, for example an id whose view is missing or is not a Button, is logged
            // and leaves the remaining buttons unstyled.
            AppHelper.logException("Error in updateMenuButtonState", e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All seven ids must refer to Buttons in activity_timeline, because updateMenuButtons
        // casts each view to Button.
        menuButtonIds.add(R.id.buttonClose);
        menuButtonIds.add(R.id.buttonBq);
        menuButtonIds.add(R.id.buttonPrime);
        menuButtonIds.add(R.id.buttonSettings);
        menuButtonIds.add(R.id.buttonNow);
        menuButtonIds.add(R.id.buttonMinusDay);
        menuButtonIds.add(R.id.buttonPlusDay);


        AppHelper.getInstanceFor(this).hideSystemUi(this);
        // The listener is added before the view exists; propertyChange ignores events until
        // timelineView is set.
        AppHelper.getInstanceFor(this).addUniqueListener(this);

        // Static back-reference, reset to null in onDestroy while it still points here.
        // initialized is cleared on every creation, including the restart after a bouquet change.
        DreamTimelineTVView.setParentActivity(this);
        DreamTimelineTVView.initialized = false;

        // The theme is applied before setContentView inflates the layout.
        ThemeHelper.getInstance().applyTheme(this);

        setContentView(R.layout.activity_timeline);
        // Added at index 0 of mainLayout, so it is drawn beneath the menu and help views from the
        // layout.
        timelineView = new DreamTimelineTVView(this, null);
        ((RelativeLayout) findViewById(R.id.mainLayout)).addView(timelineView, 0);

        if (ProfilePreferences.getInstance().getBoolean2("timeline_autorefresh", true)) {
            try {
                if (refreshTimer != null)
                    refreshTimer.cancel();

                refreshTimer = new Timer();
                TimedUiTask globalTimerTask = new TimedUiTask(this, 2);

                // Timer.schedule takes milliseconds: the first run comes after one minute, then
                // one run per minute on the timer's own thread.
                refreshTimer.schedule(globalTimerTask, 60000,// initial delay 60 sec
                        60000); // then every 60 sec

            } catch (Exception e) {
                android.support.v4.media.e_2.w(e, new StringBuilder("Timer exception: "), false, false, false);
            }
        }

        // An exception anywhere in this block is swallowed and skips the rest of the block, but
        // the refresh below still runs.
        try {
            // The bouquet button shows the title kept from the last BOUQUET_SELECTED event;
            // otherwise it keeps its layout text.
            if (DreamTimelineTVView.selectedBouquet != null)
                ((Button) findViewById(R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.title);
            findViewById(R.id.layoutTimelineHelp).setOnTouchListener(new MenuTouchListener(this, 1));

            // The second argument selects the action inside TimelineClickListener; each of the
            // seven buttons uses a distinct value from 0 to 6.
            findViewById(R.id.buttonBq).setOnClickListener(new TimelineClickListener(this, 0));

            findViewById(R.id.buttonClose).setOnClickListener(new TimelineClickListener(this, 1));

            findViewById(R.id.buttonPrime).setOnClickListener(new TimelineClickListener(this, 2));

            findViewById(R.id.buttonNow).setOnClickListener(new TimelineClickListener(this, 3));

            findViewById(R.id.buttonMinusDay).setOnClickListener(new TimelineClickListener(this, 4));

            findViewById(R.id.buttonPlusDay).setOnClickListener(new TimelineClickListener(this, 5));

            findViewById(R.id.buttonSettings).setOnClickListener(new TimelineClickListener(this, 6));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.layoutTimelineHelp).getLayoutParams();
            // timeline_border defaults to 50. Any nonzero border gives a 15 pixel top margin and
            // zero gives 3, so the default yields 15.
            params.topMargin = ProfilePreferences.getInstance().getInt2(50, "timeline_border") != 0 ? 15 : 3;
            findViewById(R.id.layoutTimelineHelp).setLayoutParams(params);
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);

            // Only a zero border gets the themed picon background; otherwise the background is
            // removed.
            if (ProfilePreferences.getInstance().getInt2(50, "timeline_border") == 0)
                findViewById(R.id.layoutTimelineHelp).setBackground(AppHelper.getInstanceFor(this).getDrawableForAttr(R.attr.color_timeline_background_picon_default));
            else
                findViewById(R.id.layoutTimelineHelp).setBackground(null);
        } catch (Exception e) {

        }


        if (timelineView != null)
            timelineView.refresh();
    }

    @Override
    public void onDestroy() {
        // Both references are cleared first (the static one only while it still points here),
        // so events arriving during teardown find timelineView null and are dropped.
        if (DreamTimelineTVView.activityRef != null && DreamTimelineTVView.activityRef.get() == this) {
            DreamTimelineTVView.setParentActivity(null);
        }
        this.timelineView = null;

        try {
            // Cancelling the timer stops further scheduled TimedUiTask runs.
            if (refreshTimer != null)
                refreshTimer.cancel();
        } catch (Exception e) {
            // ignore
        }

        AppHelper.getInstanceFor(this).removeListener(this);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports the key as unhandled while keys are blocked.
        if (keysBlocked)
            return false;

        if (!menuActive) {
            // DPAD_DOWN does not return here; after hideMenu the key still goes through the checks
            // below.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                hideMenu();
            }

            // MENU and GUIDE do not open the menu directly. They raise TIMELINE_ACTIVATE_MENU,
            // which is handled in propertyChange.
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GUIDE) {
                AppHelper.getInstanceFor(this).runAsync(null, "TIMELINE_ACTIVATE_MENU");
                return false;
            }

            // Keys consumed by TVVideoActivity.handleTimelineKey stop here, but only while no
            // details overlay is open.
            if (!ScreenNavigator.detailsOverlayShown && TVVideoActivity.handleTimelineKey(timelineView, keyCode))
                return true;


            // The overlay shows the selected event together with the next one. Without a grid or
            // a selected event (OK before any D-pad move) no overlay opens.
            if (!ScreenNavigator.detailsOverlayShown && BasePlayerActivity.isSelectKey(keyCode) && timelineView != null && timelineView.getSelectedEventWithNextEvent() != null) {
                DreamTimelineTVView.detailsOverlayToggled = true;
                ScreenNavigator.getInstance().showDetailsOverlayInternal(this, this.findViewById(R.id.mainLayout).getId(), timelineView.getSelectedEventWithNextEvent(), true, true, false, false, false, null, false, false);
                return true;
            }

            // Back closes an open overlay instead of leaving the activity. detailsOverlayShown is
            // static state held by ScreenNavigator.
            if (ScreenNavigator.detailsOverlayShown && BasePlayerActivity.isBackKey(keyCode)) {
                DreamTimelineTVView.detailsOverlayToggled = true;
                ScreenNavigator.getInstance().removeDetailsOverlay(this, this.findViewById(R.id.mainLayout).getId());
                return true;
            }

            return super.onKeyDown(keyCode, event);
        } else {
            // With the menu open, DPAD_DOWN or back only closes the menu; every other key returns
            // false without reaching super.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || BasePlayerActivity.isBackKey(keyCode)) {
                hideMenu();
                return true;
            }

            return false;
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // All four timer events share TimelineRunnable mode 0.
        if (timelineView != null && ("TIMER_DATA_AVAILABLE".equals(evt.getPropertyName()) || "TIMER_REMOVED".equals(evt.getPropertyName()) || "TIMER_STATE_CHANGED".equals(evt.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(evt.getPropertyName()))) {
            this.runOnUiThread(new TimelineRunnable(this, 0));

        } else if (timelineView != null && "PICON_DOWNLOADED".equals(evt.getPropertyName())) {
            this.runOnUiThread(new TimelineRunnable(this, 1));
        } else if (timelineView != null && "EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
            this.runOnUiThread(new android.support.v4.media.j_2(this, evt, 12));
        } else if (timelineView != null && "TIMELINE_SETTINGS_CHANGED".equals(evt.getPropertyName())) {
            this.runOnUiThread(new TimelineRunnable(this, 2));
        } else if (timelineView != null && "SHOW_DETAILVIEW".equals(evt.getPropertyName()) && !ScreenNavigator.detailsOverlayShown) {
            DreamTimelineTVView.detailsOverlayToggled = true;
            ScreenNavigator.getInstance().showDetailsOverlayInternal(this, this.findViewById(R.id.mainLayout).getId(), timelineView.getSelectedEventWithNextEvent(), true, true, false, false, false, null, false, false);
        } else if (timelineView != null && "TIMELINE_MENU_HELP".equals(evt.getPropertyName())) {
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
        } else if (timelineView != null && "TIMELINE_MENU_HELP_HIDE".equals(evt.getPropertyName())) {
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
        } else if (timelineView != null && "TIMELINE_ACTIVATE_MENU".equals(evt.getPropertyName())) {
            // The buttons are made focusable, focus moves to the bouquet button, and then
            // updateMenuButtons colors that focused button yellow.
            menuActive = true;
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
            for (Integer id : menuButtonIds) {
                findViewById(id).setFocusable(true);
            }
            findViewById(R.id.buttonBq).requestFocus();
            updateMenuButtons(false);
        } else if (timelineView != null && "BOUQUET_SELECTED".equals(evt.getPropertyName())) {
            // A null value leaves the activity as it is and only clears keysBlocked.
            if (evt.getNewValue() != null) {
                // The value may be a Bouquet or a bouquet title String; any other type fails the
                // String cast.
                if (evt.getNewValue() instanceof Bouquet)
                    DreamTimelineTVView.selectedBouquet = (Bouquet) evt.getNewValue();
                else
                    DreamTimelineTVView.selectedBouquet = AppHelper.getInstanceFor(TimelineActivity.this).findBouquetByTitle((String) evt.getNewValue());
                // Clearing timelineView makes this instance ignore further events while the new
                // one starts. The new instance's onCreate reads selectedBouquet for the button
                // label.
                timelineView = null;
                startActivity(new Intent(TimelineActivity.this, TimelineActivity.class));
                finish();
            }
            // Runs for every BOUQUET_SELECTED event, whether or not a restart happened.
            this.keysBlocked = false;
        }
    }


}

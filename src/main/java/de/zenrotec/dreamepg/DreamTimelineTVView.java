package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import app.channels.BaseListAdapter;

import data.EventLogger2;
import app.model2.Timer2;

import database.EpgDatabase;

import de.zenrotec.dreamepg.tv.player.R;

import app.dialogs.EventPopupDialog;

import format.DateFormatter;

import gesture.GestureListener;

import app.epg.AppHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.epg.load.EpgLoadTask;

import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;

import app.tasks.DispatchRunnable;

import app.ui.BaseActivity;
import app.ui.ProfilePreferences;

import app.task.PiconDownloadTask;
import app.task.StandbyZapTask;
import app.task.TaskManager;

import app.timeline.TimelineServiceEvents;
import timeline.TimelineTouchListener;

import util.DateUtils;

/**
 * Sizes used both for drawing and for hit-testing live in static fields, so handleClick, onDraw
 * and scrollToEvent always read the values that initializeView last wrote.
 */
public class DreamTimelineTVView extends View {

    /**
     * Holds the view whose event last got the contextual action bar from handleClick; it is set
     * nowhere else in this class.
     */
    public static View contextualView;
    /**
     * Vertical scroll offset in pixels: 0 shows the first channel row under the header, and
     * scrolling down makes it negative, down to minus getLimitY(). Because it is static, a new
     * view starts at the previous offset.
     */
    public static float shiftY;
    /**
     * Row height in pixels; this initial value only applies until initializeView replaces it with
     * getRowHeight.
     */
    public static int rowHeight = 117;
    /**
     * Height of the top strip that holds the date, the time labels and, when showTimers is set,
     * the timer lanes; rows and hit tests start below it.
     */
    public static int headerHeight = 40;
    /**
     * Set by initMetrics from the status-bar-adjusted height; rows that start below it are not
     * drawn.
     */
    public static int screenHeight;
    /**
     * Full screen width from initMetrics, including the channel column; the time area runs from
     * channelColumnWidth to this value.
     */
    public static int timelineWidth;
    /**
     * Width of the left column for picons or names; every conversion from time to x adds this
     * width.
     */
    public static int channelColumnWidth = 145;
    public Rect headerRect;
    public Rect timelineRect;
    /**
     * Baseline y of the date and the time labels in the header, recalculated by initializeView
     * from headerHeight.
     */
    public static int dateTextY = 40 - 15;
    /**
     * One entry per selectable service of the selected bouquet, in bouquet order; the row index
     * used by clicks, drawing and D-pad moves is the index in this list. A copy-on-write list lets
     * onDraw iterate over a snapshot while rows are cleared or refilled.
     */
    public static final CopyOnWriteArrayList<TimelineServiceEvents> channelList = new CopyOnWriteArrayList<>();

    /**
     * Up to four lanes of timers from buildTimerLanes, drawn as thin bars in the header.
     */
    public static final CopyOnWriteArrayList<TimelineServiceEvents> timerLanes = new CopyOnWriteArrayList<>();
    /**
     * Time at the left edge of the time area. onDraw recomputes it from baseDate and scrollX on
     * every frame, and because it is static a new view reopens on the same time.
     */
    public static Calendar currentDate = null;
    /**
     * Time at the left edge while scrollX is 0.
     */
    public Calendar baseDate;
    /**
     * Time used as now for the past shading, the now line and the current-event fill; it is
     * refreshed only by updateNowDate, resetToNow and initializeView.
     */
    public Calendar nowDate;
    public BaseService selectedEvent;
    public static Bouquet selectedBouquet;
    public boolean showMovies;

    /**
     * Font preset from the "timeline_font" preference. Values come in pairs (-2/-1, 0/1 up to 8/9)
     * that share one size, and the odd member of a pair, plus -1, draws titles bold.
     */
    public int fontSetting;

    /**
     * Loaded row range; shouldSyncData asks for a new load when the visible rows leave
     * loadedMinOffset..loadedMaxOffset.
     */
    public int loadedMinOffset = 1;
    public int loadedMaxOffset = 20;
    /**
     * One-shot flag: the next shouldSyncData returns true and clears it.
     */
    public boolean syncRequested;
    /**
     * The running EPG load; each new load cancels the previous one before it starts.
     */
    public EpgLoadTask loadTask;
    public Context context;
    /**
     * Position of the last handled touch point; -1 means no gesture is in progress.
     */
    public float touchDownX = -1.0F;
    public float touchDownY = -1.0F;

    /**
     * Vertical distance moved between ACTION_DOWN and ACTION_UP of the last gesture.
     */
    public float flingDistanceY = -1.0F;
    /**
     * scrollX and shiftY as they stood at ACTION_DOWN; ACTION_UP compares against them to tell a
     * tap from a drag.
     */
    public float scrollStartX = -1.0F;
    public float scrollStartY = -1.0F;
    /**
     * Horizontal pan in pixels. At 12 pixels per minute, dragging to the left makes it negative
     * and moves currentDate later.
     */
    public float scrollX = 0.0F;

    public final GestureListener gestureListener = new GestureListener(this, 5);
    public GestureDetectorCompat gestureDetector;

    /**
     * Colours resolved from theme attributes in initializeView; onDraw switches the shared paint
     * among them.
     */
    public int pickonBackgroundColor;
    public int secondToolbarColor;
    public int headerTextColor;
    public int drawColor;
    public int dividerColor;
    public int linesColor;
    public int invertedTextColor;
    public int recordColor;
    public int favColor;
    public int selectedColor;
    public int currentColor;
    public int primeColor;
    public int backgroundColor;
    public int pastColor;

    /**
     * Text paints copied from the shared paint in initializeView; the highlight variants use
     * invertedTextColor for prime and current cells.
     */
    public TextPaint highlightTitlePaint;
    public TextPaint titlePaint;
    public TextPaint channelNamePaint;
    public TextPaint descPaint;
    public TextPaint highlightDescPaint;

    public final DispatchRunnable flingRunnable = new DispatchRunnable(this, 18);

    public final CopyOnWriteArrayList<Object> epgData = new CopyOnWriteArrayList<>();
    public Typeface mediumFont;
    public Typeface boldFont;
    // true when the current theme is not one of the "light" themes
    public boolean lightTheme;

    /**
     * Half-width of the time window around lastSyncTime inside which currentDate may move before a
     * new load is needed; initMetrics sets both halves to the same value.
     */
    public long futureWindowMs;
    public long pastWindowMs;

    /**
     * Icons drawn in the lower right corner of event cells; they are decoded again on every
     * initializeView from theme attributes.
     */
    public Bitmap timerBitmap;
    public Bitmap justPlayBitmap;
    public Bitmap offlineBitmap;
    public Bitmap movieBitmap;
    public Bitmap movieSelectedBitmap;
    /**
     * When set, cells show the description instead of the start and end times; the selected cell
     * always shows its description.
     */
    public boolean showDescription;

    /**
     * Shows the timer lane strip in the header, which also makes the header taller.
     */
    public boolean showTimers;

    public DreamTimelineTVView(Context context, AttributeSet attrs) {
        super(context);
        // By Android's touch dispatch, onTouchEvent below only runs for events that this listener
        // does not consume.
        setOnTouchListener(new TimelineTouchListener(this));
        if (!isInEditMode()) {
            this.context = context;
            // A new screen or another bouquet rebuilds the channel rows; the selection carries over.
            if (!initialized || reloadNeeded) {
                channelList.clear();
                initialized = true;
                reloadNeeded = false;
            }
            // lastSelectedEvent outlives the view, so a recreated view shows the same selection.
            selectedEvent = lastSelectedEvent;

            baseDate = Calendar.getInstance();
            // Moves the start back by half the visible time width so that now sits in the middle:
            // with a 1920 px screen and a 145 px column, (1920 − 145) / 2 = 887 px, and 887 / 12 =
            // 73 minutes earlier.
            baseDate.add(Calendar.MINUTE, -((AppHelper.getInstanceFor(context).getScreenWidth() - channelColumnWidth) / 2) / 12);

            // A date left by an earlier view takes precedence over the centred now.
            if (currentDate != null) {
                baseDate = (Calendar) currentDate.clone();

            }
            // Without a chosen bouquet the first one is used; with no bouquets at all,
            // selectedBouquet stays null and no rows are built.
            if (selectedBouquet == null) {
                if (AppHelper.getInstanceFor(context).getBouquets().size() > 0) {
                    selectedBouquet = (Bouquet) AppHelper.getInstanceFor(context).getBouquets().get(0);

                }
            }
            // The start date already holds the position, so the pan starts again from zero.
            scrollX = 0f;

            initializeView(baseDate.getTime(), selectedBouquet);


        }

    }

    /**
     * Each pair of font presets maps to a point size times fontScale, so preset 3 with fontScale 2
     * gives 24; any other value falls back to baseDescSize.
     */
    private float getDescTextSize() {

        if (fontSetting == -1 || fontSetting == -2) {
            return 7.0f * fontScale;

        } else if (fontSetting == 0 || fontSetting == 1) {
            return 9.0f * fontScale;
        } else if (fontSetting == 2 || fontSetting == 3) {
            return 12.0f * fontScale;
        } else if (fontSetting == 4 || fontSetting == 5) {
            return 12.0f * fontScale;
        } else if (fontSetting == 6 || fontSetting == 7) {
            return 14.0f * fontScale;
        } else if (fontSetting == 8 || fontSetting == 9) {
            return 16.0f * fontScale;
        }

        return baseDescSize;

    }

    /**
     * Turns a tap at (x, y) into an action. Taps in the header do nothing, and taps in the channel
     * column run the action chosen in the picon click preferences. Taps in the time area select
     * the event under the finger and then, depending on "eventpopup_click", open the contextual
     * menu, a popup or the detail view. overwriteSetting opens the detail view directly and skips
     * the help, the popup and the menu.
     */
    public static void handleClick(DreamTimelineTVView view, float x, float y, boolean longClick, boolean overwriteSetting) {

        if (y < headerHeight) {
            return;
        }

        Context context = view.context;

        if (x < channelColumnWidth) {

            // Row under the finger, where shiftY (0 or below) adds back the rows scrolled away: y
            // = 300, headerHeight 40, shiftY −117 and rowHeight 117 give (300 − 40 + 117) / 117 =
            // 3.
            int row = (int) ((y - headerHeight - shiftY) / rowHeight);

            if (channelList.size() > row && row >= 0) {
                TimelineServiceEvents selectedService = channelList.get(row);

                String setting;

                // Long and short clicks read separate preferences, which default to "2" (zap) and
                // "1" (single service view).
                if (longClick) {
                    setting = ProfilePreferences.initInstance(context).getString3("picon_long_click", "2");
                } else {
                    setting = ProfilePreferences.initInstance(context).getString3("picon_short_click", "1");
                }

                if ("1".equals(setting)) {
                    // Show single service view
                    ServiceReference service = AppHelper.getInstanceFor(context).findServiceInBouquet(null, selectedService.reference);
                    if (service != null) {
                        AppHelper.getInstanceFor(context).runAsync(service, "SHOW_SINGLE_VIEW_SERVICE");
                    }
                } else if ("2".equals(setting)) {
                    // Zap to service
                    ServiceReference service = AppHelper.getInstanceFor(context).findServiceInBouquet(null, selectedService.reference);
                    if (service != null) {
                        StandbyZapTask task = new StandbyZapTask("Zap to " + service.serviceName, 2, service);
                        TaskManager.getInstanceForActivity(AppHelper.getInstanceFor(context).getActivity()).addTask(task);
                    }
                } else if ("3".equals(setting)) {
                    // "3" checks the service's stream through AppHelper.checkStream with the
                    // current activity.
                    ServiceReference service = AppHelper.getInstanceFor(context).findServiceInBouquet(null, selectedService.reference);
                    if (service != null) {
                        AppHelper.getInstanceFor(context).checkStream(service, AppHelper.getInstanceFor(context).getActivity());
                    }
                }

            }

        } else {

            // Timeline
            BaseService oldSelectedEvent = view.selectedEvent;

            int row = (int) ((y - headerHeight - shiftY) / rowHeight);

            if (channelList.size() > row && row >= 0) {
                TimelineServiceEvents selectedService = channelList.get(row);

                Date selectedDate = new Date();
                // Time at the left edge, computed as onDraw does it: scrollX is turned into whole
                // minutes by integer division, so scrollX −250 gives 250 / 12 = 20 minutes after
                // baseDate.
                selectedDate.setTime(view.baseDate.getTimeInMillis() + Math.round(view.scrollX) * -1 / 12 * 60 * 1000);

                // Adds the tap's distance from the column edge at 12 px per minute, rounded: x −
                // channelColumnWidth = 186 gives 15.5, which rounds to 16 minutes.
                Date clickedTime = DateUtils.addField(selectedDate, Calendar.MINUTE, Math.round((x - channelColumnWidth) / 12.0f));

                // The event of the tapped row at clickedTime replaces the selection, even when
                // none is found and the selection becomes null.
                view.selectedEvent = selectedService.findEvent(view.timeOffset, clickedTime);
                // 0 shows a popup, 1 the detail view and 2 the contextual event menu; the
                // preference defaults to 1.
                int contextualSetting = ProfilePreferences.getInstance().getInt2(1, "eventpopup_click");

                // Only a newly selected event opens the detail view or fills the contextual menu;
                // tapping the event that is already selected goes to the else branch.
                if (view.selectedEvent != null && !view.selectedEvent.matches(oldSelectedEvent)) {

                    EventLogger2 logger = BaseActivity.currentService;

                    if (overwriteSetting) {
                        AppHelper.getInstanceFor(context).runAsync(view.selectedEvent, "SHOW_DETAILVIEW");
                    } else {

                        if (view.actionMode == null) {
                            if (contextualSetting == 2) {
                                BaseService oSelectedEvent = view.selectedEvent;

                                if (view.actionMode != null) {
                                    view.actionMode.finish();
                                }

                                AppHelper.log("Showing contextual actionbar for event: " + oSelectedEvent.getName(), false, false, false);
                                view.setActivated(true);
                                contextualView = view;
                                if (view.actionMode == null) {
                                    AppHelper.getInstanceFor(context).getActivity();
                                }

                                // This branch runs with no action mode open, so
                                // getContextualMenuObject passes null as the menu here.
                                BaseListAdapter.setupEventMenu(view, oSelectedEvent, view.getContextualMenuObject(), view.getContext(), null);
                            }
                        } else {
                            if (contextualSetting == 2) {
                                // With an action mode already open, its menu is filled again for
                                // the new event.
                                BaseListAdapter.setupEventMenu(view, view.selectedEvent, view.getContextualMenuObject(), view.getContext(), null);
                            }
                        }

                    }

                } else {
                    // In contextual mode a second tap on the selected event turns it off;
                    // clearSelection nulls selectedEvent, so the help, popup and detail steps
                    // below are skipped.
                    if (view.selectedEvent != null && view.selectedEvent.matches(oldSelectedEvent)) {
                        if (contextualSetting == 2) {
                            view.clearSelection();
                        }

                    }

                }

                if (view.selectedEvent != null) {

                    EventLogger2 logger = BaseActivity.currentService;

                    if (!overwriteSetting) {

                        // Every tap that leaves an event selected, without overwriteSetting, goes
                        // through showTimelineHelp before the popup or the detail view.
                        AppHelper.getInstanceFor(view.getContext()).showTimelineHelp(AppHelper.getInstanceFor(context).getActivity());

                        if (contextualSetting == 0) {
                            EventPopupDialog dialog = new EventPopupDialog();
                            dialog.event = view.selectedEvent;
                            // Any exception from showing the popup is caught and dropped, so the
                            // view is still redrawn below.
                            try {
                                dialog.show(AppHelper
                                                .getInstanceFor(context)
                                                .getActivity()
                                                .getFragmentManager(),
                                        "fragment_event_dialog");
                            } catch (Exception e) {

                            }

                        } else if (contextualSetting == 1) {
                            AppHelper.getInstanceFor(context).runAsync(view.selectedEvent, "SHOW_DETAILVIEW");
                        }

                    }
                }

            }

            // Redraws so that the selection fill follows the tap.
            view.invalidate();

        }
    }

    /**
     * Starts a fling from the current pan. OverScroller works in positive offsets, so scrollX and
     * shiftY are negated: shiftY −500 starts at y 500, kept between 0 and getLimitY(), with up to
     * 500 px of vertical overscroll. The horizontal range is unlimited and has no overscroll.
     */
    public static void fling(DreamTimelineTVView view, int velocityX, int velocityY) {

        // Stops any running fling first so that its position doesn't mix with the new one.
        view.scroller.forceFinished(true);
        int minX = Integer.MIN_VALUE;
        int maxX = Integer.MAX_VALUE;
        int minY = 0;
        int maxY = view.getLimitY();

        view.scroller.fling((Float.valueOf(view.scrollX).intValue()) * -1, (Float.valueOf(shiftY).intValue()) * -1, velocityX,
                velocityY, minX, maxX, minY, maxY, 0, 500);


        ViewCompat.postInvalidateOnAnimation(view);

        // Removing before posting keeps at most one flingRunnable queued.
        view.removeCallbacks(view.flingRunnable);
        view.post(view.flingRunnable);
    }

    /**
     * Returns null whenever no action mode is open.
     */
    public Menu getContextualMenuObject() {
        if (actionMode != null) {
            return actionMode.getMenu();
        }

        return null;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Calendar getNowDate() {
        return nowDate;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public Bouquet getSelectedBouquet() {
        return selectedBouquet;
    }

    public BaseService getSelectedEvent() {
        return selectedEvent;
    }

    public float getShiftY() {
        return shiftY;
    }

    public int getVisibleMinutes() {
        return visibleMinutes;
    }

    /**
     * Reads the screen size and derives the load windows; initializeView calls it before it builds
     * headerRect and timelineRect, which depend on these values.
     */
    public final void initMetrics() {
        Context context = this.context;
        timelineWidth = AppHelper.getInstanceFor(context).getScreenWidth();
        screenHeight = AppHelper.getInstanceFor(context).getStatusBarAdjustedHeight();

        // 720 px is one hour at 12 px per minute, so the visible hours plus one are taken from 18.
        // Width 1920 and column 145 give 1775 / 720 = 2.46, truncated to 2, plus 1 = 3, so each
        // window is 15 hours (54,000,000 ms).
        pastWindowMs = futureWindowMs = (18 - (Float.valueOf((timelineWidth - channelColumnWidth) / 720.0F).intValue() + 1)) *
                60 * 60 * 1000L;
        labelPadding = AppHelper.dpToPixels(10);

    }

    /**
     * Full setup from preferences and theme for the given left-edge date and bouquet. The
     * constructor, setCurrentDate, onConfigurationChanged and reload all run it again. Each call
     * rebuilds the paints, bitmaps, sizes and scroller, resets the date fields, and ends by
     * starting a load through refreshData3.
     */
    public final void initializeView(Date date, Bouquet bouquet) {

        AppHelper.log("initializeView", false, false, false);


        // Defaults are font preset 2 and height mode 1; legacy hardware gets font preset 8 and
        // height mode 0 instead.
        int standardFont = 2;
        int standardHeight = 1;

        if (AppHelper.getInstanceFor(getContext()).isLegacyHardware()) {
            standardFont = 8;
            standardHeight = 0;
        }

        if (AppHelper.getInstanceFor(context).useHdIcons()) {
            altDateFormat = true;
        } else {
            altDateFormat = false;
        }

        // fontScale follows the system font scale; a scale of exactly 1 is raised to 1.2.
        fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;

        if (fontScale == 1) {
            fontScale = 1.2f;
        }

        // Fallback sizes for unknown font presets and for the loading and no-data text.
        baseSmallSize = (int) (10 * fontScale);
        baseTitleSize = (int) (12 * fontScale);
        baseDescSize = (int) (9 * fontScale);

        fontSetting = ProfilePreferences.getInstance().getInt2(standardFont, "timeline_font");
        timelineHeightModeValue = ProfilePreferences.getInstance().getInt2(standardHeight, "timeline_height");

        showDescription = ProfilePreferences.getInstance().getBoolean2("timeline_desc",
                AppHelper.getInstanceFor(getContext()).isLegacyHardware());

        showTimers = ProfilePreferences.getInstance().getBoolean2("check_show_timerline", false);

        showMovies = ProfilePreferences.getInstance().getBoolean2("check_show_movie", true);

        // Offset in ms that is added to every event time before the event is placed or compared
        // with now.
        timeOffset = AppHelper.getTimezoneOffset();

        // Large picon column: it starts at 275 px or at the widest picon plus 55, is capped at
        // 455, then at 275 until "maxPiconWidthUpdated" is set, then at a fifth of the screen.
        // Example: a widest picon of 400 gives 455; with the flag set and a 1920 px screen it
        // becomes 384.
        if (AppHelper.getInstanceFor(context).isPiconWidthLarge()) {
            channelColumnWidth = 275;

            long maxPiconWidth = ProfilePreferences.initInstance(context).getLong2("maxPiconWidth", 0);

            if (maxPiconWidth > 0) {
                channelColumnWidth = (int) maxPiconWidth + 55;
            }

            if (channelColumnWidth > 455) {
                channelColumnWidth = 455;
            }

            if (!ProfilePreferences.initInstance(context).getBoolean2("maxPiconWidthUpdated", false)) {
                if (channelColumnWidth > 275) {
                    channelColumnWidth = 275;
                }
            }

            int rightSide = AppHelper.getInstanceFor(getContext()).getScreenWidth() / 5;
            if (channelColumnWidth > rightSide) {
                channelColumnWidth = rightSide;
            }

            // The row height is needed here because the column width is limited by it next.
            rowHeight = getRowHeight(true);

            // Keeps the picon area (width − 55) at most 1.7 × rowHeight: 384 px with rowHeight 178
            // gives 329 / 1.7 = 193.5, which is more than 178, so the width becomes 55 + 302.6,
            // truncated to 357.
            if (((double) ((channelColumnWidth - 55) / (1.7))) > ((double) rowHeight)) {
                channelColumnWidth = (int) (55.0 + (1.7 * (double) rowHeight));
            }

            // Without renvalia the column is always a fifth of the screen width.
            if (!ProfilePreferences.getInstance().getBoolean2("check_usepicons", true)) {
                channelColumnWidth = rightSide;
            }

        } else {
            // Small column: 80 dp or the widest picon plus 55, held between 165 and 275, at most
            // 165 until "maxPiconWidthUpdated" is set, and never wider than a fifth of the screen;
            // that last cap can take it below 165.
            channelColumnWidth = AppHelper.dpToPixels(80);
            long maxPiconWidth = ProfilePreferences.initInstance(context).getLong2("maxPiconWidth", 0);
            if (maxPiconWidth > 0) {
                channelColumnWidth = (int) maxPiconWidth + 55;
            }
            if (channelColumnWidth > 275) {
                channelColumnWidth = 275;
            }
            if (channelColumnWidth < 165) {
                channelColumnWidth = 165;
            }

            if (!ProfilePreferences.initInstance(context).getBoolean2("maxPiconWidthUpdated", false)) {
                if (channelColumnWidth > 165) {
                    channelColumnWidth = 165;
                }
            }

            int rightSide = AppHelper.getInstanceFor(getContext()).getScreenWidth() / 5;
            if (channelColumnWidth > rightSide) {
                channelColumnWidth = rightSide;
            }

            rowHeight = getRowHeight(false);
            if (!ProfilePreferences.getInstance().getBoolean2("check_usepicons", true)) {
                channelColumnWidth = rightSide;
            }
        }

        // The timer strip needs extra header room: 40 dp and at least 50 px; without it the header
        // is 24 dp.
        if (showTimers) {
            headerHeight = AppHelper.dpToPixels(40);
            dateTextY = headerHeight - AppHelper.dpToPixels(30);
            if (headerHeight < 50) {
                headerHeight = 50;
                dateTextY = headerHeight - 35;
            }
        } else {
            headerHeight = AppHelper.dpToPixels(24);
            dateTextY = headerHeight - AppHelper.dpToPixels(10);
        }


        // Rows are only built when the static list is empty, so an existing list is reused; the
        // constructor and reload empty it when the bouquet changes. Null services are skipped.
        if (channelList.size() == 0) {
            ArrayList<TimelineServiceEvents> tempList = new ArrayList<>();

            if (bouquet != null) {
                bouquet.getServices();
                for (ServiceReference service : bouquet.selectableServices) {
                    if (service != null) {
                        tempList.add(new TimelineServiceEvents(context, service.getReference(), service.serviceName));
                    }
                }
                channelList.addAll(tempList);
            }
        }


        timerLineOffset = 30;

        iconSize = AppHelper.dpToPixels(18);

        noDataText = context.getResources().getString(R.string.no_epg_data);
        loadingText = context.getResources().getString(R.string.loading_data);

        lightTheme = !AppHelper.getInstanceFor(getContext()).getThemeId(getContext()).startsWith("light");

        backgroundColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_background);
        // Background of the picon column from "picon_background_timeline": 0 is the default
        // colour, 1 light, and any other value dark.
        if (ProfilePreferences.getInstance().getInt2(0, "picon_background_timeline") == 0) {
            pickonBackgroundColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_background_picon_default);
        } else if (ProfilePreferences.getInstance().getInt2(0, "picon_background_timeline") == 1) {
            pickonBackgroundColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_background_picon_light);
        } else {
            pickonBackgroundColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_background_picon_dark);
        }

        secondToolbarColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_secondtoolbar);
        headerTextColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.colorActionbarText);
        drawColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_draw);
        dividerColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_divider);
        linesColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_lines);
        recordColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_record);
        favColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_fav);
        selectedColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_selected);
        currentColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_current);
        primeColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_prime);
        invertedTextColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_inverted_text);
        pastColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_past);

        EpgDatabase.timeFormatCache = null;

        showRenvalia = ProfilePreferences.getInstance().getBoolean2("check_usepicons", true);

        // Registers this view with AppHelper as the current timeline view.
        AppHelper.getInstanceFor(context).timelineView = this;

        timerBitmap = BitmapFactory.decodeResource(getResources(),
                AppHelper.getInstanceFor(context).getAttrResourceId(R.attr.icon_timeline_timer));
        justPlayBitmap = BitmapFactory.decodeResource(getResources(),
                AppHelper.getInstanceFor(context).getAttrResourceId(R.attr.icon_timeline_timer_justplay));
        offlineBitmap = BitmapFactory.decodeResource(getResources(),
                AppHelper.getInstanceFor(context).getAttrResourceId(R.attr.icon_timeline_timer_offline));
        movieBitmap = BitmapFactory.decodeResource(getResources(),
                AppHelper.getInstanceFor(context).getAttrResourceId(R.attr.icon_timeline_movie));
        movieSelectedBitmap = BitmapFactory.decodeResource(getResources(),
                AppHelper.getInstanceFor(context).getAttrResourceId(R.attr.icon_timeline_movie_selected));


        mediumFont = ResourcesCompat.getFont(context, R.font.roboto_medium);
        boldFont = ResourcesCompat.getFont(context, R.font.roboto_bold);

        // initMetrics has to run before the rects below, which use timelineWidth and screenHeight.
        initMetrics();

        // headerRect is the channel column below the header, which onDraw fills with
        // pickonBackgroundColor; timelineRect is the header strip across the full width.
        headerRect = new Rect(0, headerHeight, channelColumnWidth, screenHeight);
        timelineRect = new Rect(0, 0, timelineWidth, headerHeight);

        // All three calendars use the saved time zone; baseDate and currentDate both start at
        // date, and onDraw later moves currentDate by scrollX.
        nowDate = Calendar.getInstance(AppHelper.getSavedTimeZone());
        baseDate = Calendar.getInstance(AppHelper.getSavedTimeZone());
        baseDate.setTime(date);

        currentDate = Calendar.getInstance(AppHelper.getSavedTimeZone());
        currentDate.setTime(date);

        // Each TextPaint copies the shared paint's state when it is created, so the order of the
        // setColor, setTextSize and setTypeface calls decides how each paint looks. titlePaint
        // gets the title size and face in drawColor, channelNamePaint gets 15 × fontScale in the
        // medium face, and descPaint gets the description size. The two highlight paints get the
        // same sizes in invertedTextColor.
        final int themeAlphaColor = drawColor;
        Paint paint = this.paint;
        paint.setColor(themeAlphaColor);
        paint.setAntiAlias(true);

        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());

        titlePaint = new TextPaint(paint);
        titlePaint.setAntiAlias(true);

        paint.setTextSize(baseSmallSize);
        paint.setTypeface(boldFont);

        TextPaint smallTitlePaint = new TextPaint(paint);

        smallTitlePaint.setAntiAlias(true);


        paint.setTextSize(15 * fontScale);
        paint.setTypeface(mediumFont);
        channelNamePaint = new TextPaint(paint);
        channelNamePaint.setAntiAlias(true);

        paint.setTypeface(mediumFont);

        paint.setTextSize(getDescTextSize());
        descPaint = new TextPaint(paint);
        descPaint.setAntiAlias(true);

        paint.setColor(invertedTextColor);
        highlightDescPaint = new TextPaint(paint);
        highlightDescPaint.setAntiAlias(true);

        paint.setTextSize(baseSmallSize);
        paint.setTypeface(boldFont);

        paint.setTextSize(getTitleTextSize());
        paint.setTypeface(getTitleTypeFace());

        highlightTitlePaint = new TextPaint(paint);
        highlightTitlePaint.setAntiAlias(true);
        // Leaves the shared paint in drawColor for onDraw.
        paint.setColor(drawColor);

        // Channel names keep their contrast with the picon background. With the light background
        // (1) names use invertedTextColor when lightTheme is true, and with the dark background (2
        // or more) when it is false; option 0 always uses drawColor.
        int channelNameColor;
        if (ProfilePreferences.getInstance().getInt2(0, "picon_background_timeline") == 0) {
            channelNameColor = drawColor;
        } else if (ProfilePreferences.getInstance().getInt2(0, "picon_background_timeline") == 1) {
            if (lightTheme) {
                channelNameColor = invertedTextColor;
            } else {
                channelNameColor = drawColor;
            }
        } else {
            if (lightTheme) {
                channelNameColor = drawColor;
            } else {
                channelNameColor = invertedTextColor;
            }
        }

        channelNamePaint.setColor(channelNameColor);

        // A fresh gesture detector and scroller are made on every call, so any running fling is
        // dropped.
        gestureDetector = new GestureDetectorCompat(context, gestureListener);

        scroller = new OverScroller(context);

        // A stored prime time in epoch ms is turned into minutes of the day in the saved time
        // zone, so 21:00 gives 1260. Without one the field keeps its value, which starts at 1215
        // (20:15).
        long primeTimeValue = ProfilePreferences.initInstance(context).getLong2("prime_time", 0);

        if (primeTimeValue > 0) {
            Calendar tempTime = new GregorianCalendar(AppHelper.getSavedTimeZone());
            tempTime.setTimeInMillis(primeTimeValue);
            primeTimeMinutes = (tempTime.get(Calendar.HOUR_OF_DAY) * 60) + tempTime.get(Calendar.MINUTE);
        }

        // Minutes that fit in the time area: (1920 − 145) / 12 = 147.
        visibleMinutes = (timelineWidth - channelColumnWidth) / 12;

        refreshData3();

    }

    /**
     * Decides whether onDraw must load again. A pending syncRequested wins; otherwise currentDate
     * must lie within pastWindowMs before and futureWindowMs after lastSyncTime, and the visible
     * rows must fall inside loadedMinOffset..loadedMaxOffset.
     */
    public final boolean shouldSyncData() {
        boolean inBoundsHorizontal = false;
        boolean inBoundsVertical = false;

        if (syncRequested) {
            syncRequested = false;
            return true;
        }

        long syncDatePlus = lastSyncTime + futureWindowMs;
        long syncDateMinus = lastSyncTime - pastWindowMs;

        if (syncDateMinus <= currentDate.getTimeInMillis() && syncDatePlus >= currentDate.getTimeInMillis()) {
            inBoundsHorizontal = true;
        }

        // Rows are counted from 1: shiftY −2340 with rowHeight 117 gives row 20, and a 1080 px
        // screen adds 1080 / 117 = 9 to reach 29. That is outside the default range 1..20, so a
        // load starts.
        int firstVisibleRow = Float.valueOf(Math.abs(shiftY / rowHeight)).intValue();
        if (firstVisibleRow < 1) {
            firstVisibleRow = 1;
        }

        int lastVisibleRow = firstVisibleRow + Float.valueOf(Math.abs(screenHeight / rowHeight)).intValue();

        if (firstVisibleRow >= loadedMinOffset && firstVisibleRow <= loadedMaxOffset && lastVisibleRow <= loadedMaxOffset && lastVisibleRow >= loadedMinOffset) {
            inBoundsVertical = true;
        }

        if (!inBoundsHorizontal) {
            AppHelper.log("Need to sync data (horizontal)", false, false, false);
        }

        if (!inBoundsVertical) {
            AppHelper.log("Need to sync data (vertical) " + firstVisibleRow + "/" + lastVisibleRow + " Last: " + loadedMinOffset + "/" + loadedMaxOffset, false, false, false);
        }

        if (!inBoundsHorizontal || !inBoundsVertical) {
            return true;
        }

        return false;
    }

    private Typeface getTypeFaceDefault() {
        return mediumFont;
    }

    /**
     * Odd presets (1, 3, 5, 7, 9) and −1 draw titles bold; all other presets use the medium face.
     */
    private Typeface getTitleTypeFace() {
        if (fontSetting == 1 || fontSetting == 3 || fontSetting == 5 || fontSetting == 7 || fontSetting == 9 || fontSetting == -1) {
            return boldFont;
        } else {
            return getTypeFaceDefault();
        }
    }

    /**
     * Title size per preset pair: preset 4 or 5 with fontScale 1.2 gives 21.6; values outside the
     * pairs use baseTitleSize.
     */
    private float getTitleTextSize() {

        if (fontSetting == -1 || fontSetting == -2) {
            return 11.0f * fontScale;

        } else if (fontSetting == 0 || fontSetting == 1) {
            return 14.0f * fontScale;
        } else if (fontSetting == 2 || fontSetting == 3) {
            return 16.0f * fontScale;
        } else if (fontSetting == 4 || fontSetting == 5) {
            return 18.0f * fontScale;
        } else if (fontSetting == 6 || fontSetting == 7) {
            return 20.0f * fontScale;
        } else if (fontSetting == 8 || fontSetting == 9) {
            return 22.0f * fontScale;
        }

        return baseTitleSize;

    }

    /**
     * Largest downward scroll: the height of all rows, minus the room under the header, plus three
     * spare rows. 50 rows of 117 px on a 1080 px screen with a 40 px header give 5850 − 1040 + 351
     * = 5161. With few rows the result is negative, and onTouchEvent then pins shiftY to 0.
     */
    private int getLimitY() {

        int availableHeight = screenHeight - headerHeight;
        int totalHeight = channelList.size() * rowHeight;

        return (totalHeight - availableHeight) + (rowHeight * 3);
    }

    /**
     * Centres now in the time area, using the same half-width shift as the constructor, and
     * rebuilds the view through setCurrentDate.
     */
    public final void resetToNow() {
        // make sure nowdate is the current date
        nowDate = Calendar.getInstance(AppHelper.getSavedTimeZone());

        int currentMinute = (AppHelper.getInstanceFor(context).getScreenWidth() - channelColumnWidth) / 2;
        int currentPix = currentMinute / 12;
        nowDate.add(Calendar.MINUTE, -currentPix);
        setCurrentDate(nowDate);

    }

    /**
     * Row height per "timeline_height" mode; picon rows use fixed pixel sizes and name-only rows
     * use dp sizes. Modes outside −1..3 give 0.
     */
    public final int getRowHeight(boolean piconSelected) {

        if (piconSelected) {
            if (timelineHeightModeValue == 0) {
                return 145;
            } else if (timelineHeightModeValue == 2) {
                return 238;
            } else if (timelineHeightModeValue == 1) {
                return 178;
            } else if (timelineHeightModeValue == 3) {
                return 288;
            } else if (timelineHeightModeValue == -1) {
                return 100;
            }
        } else {
            if (timelineHeightModeValue == 0) {
                return AppHelper.dpToPixels(45);
            } else if (timelineHeightModeValue == 2) {
                return AppHelper.dpToPixels(75);
            } else if (timelineHeightModeValue == 1) {
                return AppHelper.dpToPixels(55);
            } else if (timelineHeightModeValue == 3) {
                return AppHelper.dpToPixels(100);
            } else if (timelineHeightModeValue == -1) {
                return AppHelper.dpToPixels(30);
            }
        }

        return 0;

    }

    /**
     * Moves the now marker to the current time without loading data again.
     */
    public final void updateNowDate() {
        nowDate = Calendar.getInstance(AppHelper.getSavedTimeZone());
        EpgDatabase.timeFormatCache = null;
        invalidate();

    }

    public int labelPadding = 0;
    public int timeOffset;
    public int timerLineOffset;
    public int primeTimeMinutes = 1215;
    public int visibleMinutes;
    public int iconSize;


    public boolean loading = false;

    public int gestureAxis = -1;
    public int lastGestureAxis = -1;

    public boolean showRenvalia = false;

    public Integer timelineHeightModeValue = 1;

    public boolean altDateFormat = false;
    public final Paint paint = new Paint();

    public OverScroller scroller;
    public final HashSet<String> pendingRenvalia = new HashSet<>();

    public float fontScale = 1.0F;

    public int baseTitleSize = 23;
    public int baseSmallSize = 19;
    public int baseDescSize = 18;
    public String noDataText = "";
    public String loadingText;

    /**
     * Ends the action mode and drops the selection; lastSelectedEvent and the D-pad window are
     * left as they are.
     */
    public final void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }

        EventLogger2 logger = BaseActivity.currentService;
        selectedEvent = null;

    }


    /**
     * Starts a load for currentDate unless one is already marked as running; either way the view
     * is redrawn. lastSyncTime is set first, so shouldSyncData measures its time window from this
     * load.
     */
    public final void refreshData3() {


        if (!loading) {
            loading = true;

            lastSyncTime = currentDate.getTimeInMillis();

            AppHelper.log("refreshData() " + currentDate.getTime(), false, false, false);

            // The previous task is cancelled before the new one starts.
            if (loadTask != null) {
                loadTask.cancel(true);
            }

            // The task gets shiftY and the screen height, the same values that shouldSyncData uses
            // to work out the visible rows.
            loadTask = new EpgLoadTask(this, getContext(), selectedBouquet, currentDate, getShiftY(), getScreenHeight());
            loadTask.executeOnExecutor(AppHelper.getInstanceFor(getContext()).getThreadPool(0), new Void[0]);

        }

        invalidate();


    }

    /**
     * Sorts timers into four lanes for the header strip. Each timer starts in lane 1 and moves
     * down while its start or end lies strictly inside an entry of another service, stopping at
     * lane 4. Timers with state 1 are not placed. timerLanes is only replaced when showTimers is
     * set.
     */
    public final void buildTimerLanes() {
        ArrayList<TimelineServiceEvents> lanes = new ArrayList<>();

        if (showTimers) {
            CopyOnWriteArrayList<Timer2> timers = AppHelper.getInstanceFor(getContext()).getTimerList();

            TimelineServiceEvents lane1 = new TimelineServiceEvents(context, "Timer1", "Timer1");
            TimelineServiceEvents lane2 = new TimelineServiceEvents(context, "Timer2", "Timer2");
            TimelineServiceEvents lane3 = new TimelineServiceEvents(context, "Timer3", "Timer3");
            TimelineServiceEvents lane4 = new TimelineServiceEvents(context, "Timer4", "Timer4");

            lanes.add(lane1);
            lanes.add(lane2);
            lanes.add(lane3);
            lanes.add(lane4);

            for (Timer2 timer : timers) {
                TimelineServiceEvents lane = lane1;
                int laneIndex = 1;

                // Move the timer down one lane while it overlaps a timer of another service
                while (true) {
                    boolean overLap = false;

                    for (BaseService event : lane.events) {
                        if (timer.startTime != null && timer.endTime != null && event.startTime != null && event.endTime != null
                                && !timer.getReference().equals(event.getReference())
                                && (timer.endTime.after(event.startTime) && timer.endTime.before(event.endTime)
                                || timer.startTime.after(event.startTime) && timer.startTime.before(event.endTime))) {
                            overLap = true;
                            break;
                        }
                    }

                    // A timer lands when its lane is free or when lane 4 is reached; laneIndex
                    // counts from 1, so lanes.get(laneIndex) is the lane below the current one.
                    if (!overLap || laneIndex >= 4) {
                        boolean active = timer.state == 1;

                        if (!active) {
                            // For lanes 1 and 2, an overlapping entry of the same service in the
                            // lane below pulls the timer into that lane.
                            if (laneIndex < 3) {
                                for (int n = laneIndex + 1; n < 4; n++) {
                                    boolean findEmptyLane = false;

                                    for (BaseService event2 : lanes.get(laneIndex).events) {
                                        if (timer.startTime == null || timer.endTime == null || event2.startTime == null || event2.endTime == null
                                                || !timer.getReference().equals(event2.getReference())) {
                                            continue;
                                        }

                                        if (timer.endTime.after(event2.startTime) && event2.endTime != null && timer.endTime.before(event2.endTime)
                                                || timer.startTime.after(event2.startTime) && timer.startTime.before(event2.endTime)) {
                                            findEmptyLane = true;
                                            break;
                                        }
                                    }

                                    if (findEmptyLane) {
                                        lane = lanes.get(laneIndex);
                                        break;
                                    }
                                }
                            }
                            lane.events.add(timer);
                        }
                        break;
                    }

                    // Moves on to the next lane down.
                    lane = lanes.get(laneIndex);
                    laneIndex++;
                }

            }


            // The lanes are built in a local list and copied into timerLanes at the end.
            timerLanes.clear();
            timerLanes.addAll(lanes);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // A rotation or size change reads the screen again and rebuilds the view from baseDate.
        super.onConfigurationChanged(newConfig);
        initMetrics();
        initializeView(baseDate.getTime(), selectedBouquet);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

    }

    /**
     * currentDate at the start of the last load.
     */
    public long lastSyncTime = 0L;

    /**
     * Draws each frame in layers: event cells per row, then the channel column over them, the
     * separators, the past shading, and finally the header with timer lanes, date and half-hour
     * labels. Each layer paints over the one before it, so the order matters.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (!isInEditMode()) {

            // One minute of the timeline is drawn as 12 pixels
            int scrollMinutes = Math.round(scrollX) * -1 / 12 * 60 * 1000;
            // Example: baseDate 20:00 and scrollX −250 give 20:20.
            currentDate.setTimeInMillis(baseDate.getTimeInMillis() + scrollMinutes);

            // Positive while the left edge lies in the past; the past shading uses it.
            long totalOffset = nowDate.getTimeInMillis() - currentDate.getTimeInMillis();

            int row = 0;
            // Same load start as refreshData3, but only when shouldSyncData finds the view outside
            // the loaded window.
            if (!loading) {
                if (shouldSyncData()) {
                    loading = true;

                    lastSyncTime = currentDate.getTimeInMillis();

                    AppHelper.log("onDraw() " + currentDate.getTime(), false, false, false);

                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }

                    loadTask = new EpgLoadTask(this, getContext(), selectedBouquet, currentDate, getShiftY(), getScreenHeight());
                    loadTask.executeOnExecutor(AppHelper.getInstanceFor(getContext()).getThreadPool(0), new Void[0]);

                }
            }

            Paint paint = this.paint;
            paint.setColor(linesColor);

            for (TimelineServiceEvents epgDatum : channelList) {
                // Row tops go down by rowHeight, and the first row that starts below the screen
                // ends the pass.
                if (headerHeight + shiftY + (rowHeight * row) > screenHeight) {
                    break;
                }

                // Row separators are only drawn inside the time area below the header.
                if (headerHeight + shiftY + (rowHeight * row) > headerHeight &&
                        headerHeight + shiftY + (rowHeight * row) < screenHeight) {
                    canvas.drawLine(0,
                            headerHeight + shiftY + (rowHeight * row),
                            timelineWidth,
                            headerHeight + shiftY + (rowHeight * row),
                            paint);
                }

                // Cells are drawn for rows whose top lies between −headerHeight and the bottom
                // edge.
                if (headerHeight + shiftY + (rowHeight * row) >= -headerHeight && headerHeight + shiftY + (rowHeight * row) < screenHeight) {

                    int startY = (int) (headerHeight + shiftY + (rowHeight * row));

                    int count = 0;

                    boolean first = true;

                    for (BaseService event : epgDatum.events) {

                        // Event x relative to the time area: an event at 20:15 with currentDate
                        // 20:00 and timeOffset 0 is 15 minutes in, and 15 × 12 = 180 px.
                        int startX = Math.round(((event.startTime.getTime() + timeOffset - currentDate.getTimeInMillis()) / 1000f / 60f)) * 12;


                        int leftEpgBound = startX + channelColumnWidth;
                        // The first event that starts past the right edge ends the row, so the
                        // row's events are expected in start order.
                        if (leftEpgBound > timelineWidth) {
                            break;
                        }

                        if (leftEpgBound < channelColumnWidth) {
                            leftEpgBound = leftEpgBound - 5;
                        }


                        // duration is in seconds and becomes whole minutes × 12 px. A following
                        // event overrides this, so each cell runs to the next event's start.
                        int rightEpgBound = leftEpgBound + ((event.duration / 60) * 12);

                        if (count < epgDatum.events.size() - 1) {
                            BaseService nextEvent = epgDatum.events.get(count + 1);
                            rightEpgBound = Math.round(((nextEvent.startTime.getTime() + timeOffset - currentDate.getTimeInMillis()) / 1000f / 60f)) * 12 + channelColumnWidth;
                        }

                        if (leftEpgBound > channelColumnWidth && leftEpgBound < timelineWidth) {
                            canvas.drawLine(leftEpgBound, startY, leftEpgBound, startY + rowHeight, paint);
                        }

                        // Only the last cell draws a right border; every other cell shares the
                        // next cell's left border.
                        if (count == epgDatum.events.size() - 1) {
                            // paint last break
                            if (rightEpgBound > channelColumnWidth && rightEpgBound < timelineWidth) {
                                canvas.drawLine(rightEpgBound, startY, rightEpgBound, startY + rowHeight, paint);

                            }

                        }

                        // recorded comes from event.hidden, and movie from event.recorded together
                        // with showMovies; they choose the timer and movie icons below.
                        boolean recorded = event.hidden;
                        boolean movie = showMovies && event.recorded;

                        // Starts from the lightTheme flag and is set on selected and timer cells;
                        // it chooses the variant of the movie icon.
                        boolean onSecondaryBackground = lightTheme;

                        boolean selected = false;

                        boolean directPlay = false;
                        boolean timer = false;
                        boolean current = false;
                        boolean prime = false;


                        // A selected cell gets a fill inset by 2 px and skips the timer fill.
                        if (selectedEvent != null && selectedEvent.matches(event)) {
                            selected = true;
                            onSecondaryBackground = true;
                            Rect eventRect = new Rect(leftEpgBound + 2, startY + 2, rightEpgBound - 2, startY + rowHeight - 2);

                            paint.setColor(selectedColor);
                            paint.setStyle(Paint.Style.FILL);

                            canvas.drawRect(eventRect, paint);
                            paint.setColor(drawColor);
                            paint.setStrokeWidth(1);


                            paint.setColor(drawColor);

                        } else {
                            if (recorded) {

                                onSecondaryBackground = true;
                                // A matching timer decides the colour and icon. State 1 uses
                                // favColor and the just-play icon. Otherwise the cell uses
                                // recordColor, with the offline icon when the timer is active and
                                // the timer icon when it is not. An outline in backgroundColor
                                // separates neighbouring filled cells.
                                Timer2 findTimer = AppHelper.getInstanceFor(getContext()).findMatchingTimer(event, false);
                                if (findTimer != null && findTimer.isActive()) {
                                    timer = true;
                                }

                                paint.setColor(recordColor);

                                if (findTimer != null && findTimer.state == 1) {
                                    directPlay = true;
                                    paint.setColor(favColor);
                                }

                                Rect eventRect = new Rect(leftEpgBound, startY, rightEpgBound, startY + rowHeight);


                                paint.setStyle(Paint.Style.FILL);
                                canvas.drawRect(eventRect, paint);
                                paint.setColor(drawColor);

                                paint.setStrokeWidth(1);

                                paint.setStyle(Paint.Style.STROKE);
                                paint.setColor(backgroundColor);
                                canvas.drawRect(eventRect, paint);
                                paint.setStyle(Paint.Style.FILL);
                            }

                        }


                        // Prime-time cells start at or before primeTimeMinutes and end after it,
                        // or end on the next day (end hour below start hour). With 20:15,
                        // 19:45–20:45 qualifies, 20:15–21:00 qualifies, and 20:30–21:30 does not.
                        if (!selected && !recorded) {
                            if (event.startTime != null && event.endTime != null) {
                                if ((event.startTime.getHours() * 60) + (event.startTime.getMinutes()) <= primeTimeMinutes &&
                                        ((event.endTime.getHours() * 60) + (event.endTime.getMinutes()) > primeTimeMinutes ||
                                        event.endTime.getHours() < event.startTime.getHours())) {
                                    prime = true;
                                    paint.setColor(primeColor);
                                    Rect eventRect = new Rect(leftEpgBound, startY, rightEpgBound, startY + rowHeight);

                                    paint.setStyle(Paint.Style.FILL);
                                    canvas.drawRect(eventRect, paint);

                                    paint.setColor(drawColor);
                                }

                            }
                        }

                        // The running event gets currentColor over any prime fill; selected and
                        // timer cells keep their own colour.
                        if (event.startTime != null && event.startTime.getTime() + timeOffset < nowDate.getTimeInMillis()) {

                            if (event.endTime != null && event.endTime.getTime() + timeOffset > nowDate.getTimeInMillis() && !selected && !recorded) {
                                current = true;
                                Rect eventRect = new Rect(leftEpgBound, startY, rightEpgBound, startY + rowHeight);

                                paint.setColor(currentColor);
                                paint.setStyle(Paint.Style.FILL);
                                canvas.drawRect(eventRect, paint);

                                paint.setStrokeWidth(1);
                                paint.setStyle(Paint.Style.STROKE);

                                paint.setColor(backgroundColor);

                                canvas.drawRect(eventRect, paint);

                                paint.setColor(drawColor);
                                paint.setStyle(Paint.Style.FILL);
                            }

                        }


                        if (recorded) {
                            // An icon needs a cell wider than iconSize; otherwise its flag is
                            // cleared so that no room for it is kept in the text.
                            if (Math.abs(leftEpgBound - rightEpgBound) > iconSize) {
                                if (directPlay) {
                                    canvas.drawBitmap(justPlayBitmap, rightEpgBound - iconSize - 2, startY + rowHeight - iconSize - 1, paint);
                                } else if (timer) {

                                    canvas.drawBitmap(offlineBitmap, rightEpgBound - iconSize - 2, startY + rowHeight - iconSize - 1, paint);
                                } else {
                                    canvas.drawBitmap(timerBitmap, rightEpgBound - iconSize - 2, startY + rowHeight - iconSize - 1, paint);
                                }


                            } else {
                                recorded = false;
                            }
                        }


                        int moviePadding = iconSize;

                        if (movie) {

                            // When the timer icon is also shown, the movie icon sits one icon
                            // width further left.
                            if (recorded) {
                                moviePadding = moviePadding * 2;
                            }
                            if (Math.abs(leftEpgBound - rightEpgBound) > moviePadding) {

                                if (onSecondaryBackground) {
                                    canvas.drawBitmap(movieSelectedBitmap, rightEpgBound - moviePadding - 2, startY + rowHeight - iconSize - 1, paint);

                                } else {
                                    canvas.drawBitmap(movieBitmap, rightEpgBound - moviePadding - 2, startY + rowHeight - iconSize - 1, paint);
                                }
                            } else {
                                movie = false;
                            }

                        }


                        // Text is only drawn for cells that reach into the time area.
                        if (leftEpgBound < timelineWidth &&
                                rightEpgBound > channelColumnWidth) {

                            int textPadding = 20;
                            int maxWidth = Math.abs(rightEpgBound - leftEpgBound);
                            int textLeft = leftEpgBound;

                            boolean appendIcon = false;


                            String eventTitle = event.getName();
                            // A null title or "*****" shows noDataText instead.
                            if (eventTitle == null || eventTitle.equals("*****")) {
                                eventTitle = noDataText;
                            }
                            int textWidth = maxWidth - textPadding;
                            // Each icon shown takes iconSize from the text width; when the cell is
                            // too narrow for that, appendIcon instead lowers the text clip by
                            // iconSize further down.
                            if (recorded) {
                                if (textWidth - moviePadding - textPadding < 0) {
                                    appendIcon = true;
                                } else {
                                    textWidth = textWidth - iconSize;
                                }

                            }
                            if (movie) {
                                if (textWidth - moviePadding - textPadding < 0) {
                                    appendIcon = true;
                                } else {
                                    textWidth = textWidth - iconSize;
                                }
                            }

                            // For a cell cut by the column, the title width is estimated at 1.7 ×
                            // 12 = 20.4 px per character. If the visible part is too narrow, the
                            // text starts left of the column edge so that its end stays visible,
                            // and the column fill later hides its start. For example, a 12-letter
                            // title (244.8 px) with 150 px hidden from a 300 px text width gets a
                            // width of 244 and a left edge about 95 px left of the column.
                            // Otherwise the text starts at the column with the visible width.
                            if (leftEpgBound < channelColumnWidth) {
                                int newWidth = textWidth - (channelColumnWidth - leftEpgBound);

                                double textWidth2 = eventTitle.length() * 1.7 * 12.0;
                                if (newWidth < textWidth2) {
                                    int newLeft = (int) (channelColumnWidth - (textWidth2 - newWidth));
                                    int fittedWidth = (int) textWidth2;
                                    if (fittedWidth <= textWidth) {
                                        textLeft = newLeft;
                                        textWidth = fittedWidth;
                                    }
                                } else {
                                    textWidth = newWidth;
                                    textLeft = channelColumnWidth;
                                }
                            }


                            // The highlight paints apply only when lightTheme is true and the cell
                            // is prime or current.
                            boolean highlightText = false;
                            if (lightTheme && (prime || current)) {
                                highlightText = true;
                            }


                            // Cells shorter than 10 minutes get no text.
                            if (textWidth > 0 && event.duration / 60 >= 10) {

                                TextPaint textPaint = titlePaint;
                                if (highlightText) {
                                    textPaint = highlightTitlePaint;
                                }

                                StaticLayout staticLayoutEventTitle = new StaticLayout(eventTitle, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.f, 1.f, false);
                                int fontHeight = staticLayoutEventTitle.getHeight() / staticLayoutEventTitle.getLineCount();

                                // When the row has room for more than two lines, the title is laid
                                // out again with a line spacing multiplier of 0.8.
                                if (rowHeight > fontHeight * 2) {
                                    staticLayoutEventTitle = new StaticLayout(eventTitle, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1.f, false);
                                }

                                canvas.save();
                                textLeft = textLeft + 15;
                                canvas.translate(textLeft, startY + 5);

                                // Clip to whole lines when the title is taller than the row
                                int adjustedStaticLayoutHeight = rowHeight;
                                if (staticLayoutEventTitle.getHeight() > adjustedStaticLayoutHeight) {
                                    int lineHeight = staticLayoutEventTitle.getHeight() / staticLayoutEventTitle.getLineCount();
                                    adjustedStaticLayoutHeight = adjustedStaticLayoutHeight / lineHeight * lineHeight;
                                }

                                // Keeps the bottom strip free for the icons when the width could
                                // not make room for them.
                                if (appendIcon) {
                                    adjustedStaticLayoutHeight -= iconSize;

                                }

                                canvas.clipRect(new Rect(0, 0, textWidth, adjustedStaticLayoutHeight));

                                staticLayoutEventTitle.draw(canvas);

                                canvas.restore();

                                // Below the title goes either the start and end times, or the
                                // description (at most 500 characters) when showDescription is set
                                // or the cell is selected. Either one needs more than 10 px left
                                // over, which is rowHeight minus the title height minus 10.
                                if (!showDescription && (selectedEvent == null || !selectedEvent.matches(event))) {
                                    int textHeightDiff = rowHeight - staticLayoutEventTitle.getHeight() - 5;
                                    int textHeight = textHeightDiff - 5;

                                    if (textHeight > 10) {
                                        textPaint = descPaint;
                                        if (highlightText) {
                                            textPaint = highlightDescPaint;
                                        }

                                        paint.setColor(linesColor);

                                        String timeString = "";

                                        if (event.startTime != null && event.endTime != null) {
                                            timeString = EpgDatabase.getTimeFormatter().format(event.startTime) + " - " + EpgDatabase.getTimeFormatter().format(event.endTime);
                                        }

                                        StaticLayout staticLayoutEventDesc = new StaticLayout(timeString, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1.f, false);

                                        canvas.save();
                                        canvas.translate(textLeft, staticLayoutEventTitle.getHeight() + startY + 5);

                                        // With no lines the clip is 12 px less than the free
                                        // height; otherwise it is rounded down to whole lines.
                                        int offSet = textHeight - 12;

                                        if (staticLayoutEventDesc.getLineCount() > 0) {
                                            int lineHeight = (staticLayoutEventDesc.getHeight() / staticLayoutEventDesc.getLineCount());
                                            // Rounds down to whole lines: 40 px free with 15 px
                                            // lines gives 30.
                                            offSet = lineHeight * (textHeight / lineHeight);
                                        }

                                        canvas.clipRect(new Rect(0, 0, textWidth, offSet));

                                        staticLayoutEventDesc.draw(canvas);
                                        canvas.restore();

                                        paint.setColor(drawColor);
                                    }


                                } else {

                                    int textHeightDiff = rowHeight - staticLayoutEventTitle.getHeight() - 5;
                                    int textHeight = textHeightDiff - 5;

                                    if (textHeight > 10) {
                                        textPaint = descPaint;
                                        if (highlightText) {
                                            textPaint = highlightDescPaint;
                                        }

                                        paint.setColor(linesColor);

                                        StaticLayout staticLayoutEventDesc = new StaticLayout(event.getInfo(false).length() > 500 ? event.getInfo(false).substring(0, 500) : event.getInfo(false), textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.f, 1.f, false);

                                        canvas.save();

                                        canvas.translate(textLeft, staticLayoutEventTitle.getHeight() + startY + 5);

                                        int offSet = textHeight;
                                        if (staticLayoutEventDesc.getLineCount() > 0) {
                                            int lineHeight = staticLayoutEventDesc.getHeight() / staticLayoutEventDesc.getLineCount();
                                            offSet = textHeight / lineHeight * lineHeight;
                                        }

                                        canvas.clipRect(new Rect(0, 0, textWidth, offSet));

                                        staticLayoutEventDesc.draw(canvas);
                                        canvas.restore();

                                        paint.setColor(drawColor);
                                    }

                                }

                                // Marks that this row drew at least one title.
                                first = false;
                            }

                            paint.setColor(linesColor);

                        }

                        count++;

                    }

                    // A row whose cells drew no title, because it has no events or all of them
                    // were too short or too narrow, shows the loading text while a load runs and
                    // noDataText otherwise.
                    if (epgDatum.events.size() == 0 || first) {
                        if (loading) {

                            paint.setColor(linesColor);

                            paint.setTypeface(mediumFont);
                            paint.setTextSize(baseTitleSize);

                            canvas.drawText(loadingText,
                                    channelColumnWidth + 10,
                                    startY + 45,
                                    paint);


                            // Restores the small bold text settings for later drawing.
                            paint.setTypeface(boldFont);
                            paint.setTextSize(baseSmallSize);
                        } else {

                            paint.setColor(linesColor);
                            paint.setTypeface(mediumFont);
                            paint.setTextSize(baseTitleSize);

                            canvas.drawText(noDataText,
                                    channelColumnWidth + 10,
                                    startY + 45,
                                    paint);


                            paint.setTypeface(boldFont);
                            paint.setTextSize(baseSmallSize);
                        }


                    }

                }


                row++;

            }

            // The column is filled after the cells, so cells and shifted titles that reach under
            // it are hidden.
            paint.setColor(pickonBackgroundColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(headerRect, paint);

            paint.setColor(linesColor);

            // Draw channels and horizontal lines

            row = 0;
            float finalRowY = 0.0F;

            // Second pass over the rows for the separators and the column content, using the same
            // row positions as the first pass.
            for (TimelineServiceEvents epgDatum : channelList) {

                finalRowY = shiftY + headerHeight + (rowHeight * row);

                if (finalRowY > screenHeight) {
                    break;
                }

                if (finalRowY > headerHeight) {
                    canvas.drawLine(0,
                            finalRowY,
                            timelineWidth,
                            finalRowY,
                            paint);
                }

                // Column content is drawn for rows whose top lies up to one row height above the
                // view.
                if (finalRowY >= -rowHeight && finalRowY < screenHeight) {

                    int logoTop = (int) (headerHeight + shiftY + (rowHeight * row));
                    float labelTop = logoTop + 10;

                    Bitmap logoBackground = null;

                    // Picons are only looked up while the "check_usepicons" preference is on.
                    if (showRenvalia) {
                        logoBackground = AppHelper.getInstanceFor(epgDatum.context).loadPicon(epgDatum.reference, false, false);
                    }

                    if (logoBackground != null) {

                        int logoHeight = logoBackground.getHeight();
                        if (logoHeight > rowHeight) {
                            float imageHeight2 = rowHeight - 10;

                            // Renvalia taller than the row are scaled to rowHeight − 10, keeping
                            // their aspect ratio. Renvalia wider than the column are then scaled to
                            // channelColumnWidth − 55. A 400×240 picon in a 117 px row becomes
                            // 178×107.
                            logoBackground = Bitmap.createScaledBitmap(logoBackground, (int) (logoBackground.getWidth() / (logoBackground.getHeight() / imageHeight2)), (int) imageHeight2, true);
                            logoHeight = logoBackground.getHeight();
                        }

                        if (logoBackground.getWidth() > (channelColumnWidth)) {
                            float imageWidth = channelColumnWidth - 55;

                            logoHeight = (int) (logoBackground.getHeight() / (logoBackground.getWidth() / imageWidth));
                            logoBackground = Bitmap.createScaledBitmap(logoBackground, (int) imageWidth, logoHeight,
                                    true);
                        }

                        // A picon shorter than the row is centred vertically; it is drawn 20 px
                        // from the left edge.
                        if (rowHeight - logoHeight > 0) {
                            labelTop = (rowHeight - logoHeight) / 2.0F + logoTop;
                        }


                        canvas.drawBitmap(logoBackground, 20, labelTop, paint);

                    } else {

                        // A row without a picon queues one download per reference. pendingRenvalia
                        // is filled before the task is added, so later frames don't queue
                        // duplicates.
                        if (!pendingRenvalia.contains(epgDatum.reference)) {

                            ServiceReference picon = AppHelper.getInstanceFor(getContext()).findServiceInBouquet(null, epgDatum.reference);
                            if (picon != null) {
                                pendingRenvalia.add(epgDatum.reference);
                                PiconDownloadTask task = new PiconDownloadTask("Picon Download service " + picon.serviceName, picon);
                                TaskManager.getInstanceForContext(getContext()).addTask(task);
                            }

                        }

                        // Without a picon, the service name is drawn in the column, laid out 20 px
                        // narrower than the column.
                        StaticLayout staticLayoutEventTitle = new StaticLayout(epgDatum.name, channelNamePaint, channelColumnWidth - 20, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1.f, false);

                        canvas.save();
                        canvas.translate(15, labelTop);

                        // The name is clipped to rowHeight − 5, rounded down to whole lines when
                        // it is taller than that.
                        int imageHeight = rowHeight - 5;

                        if (staticLayoutEventTitle.getHeight() > imageHeight) {
                            int lineHeight = staticLayoutEventTitle.getHeight() / staticLayoutEventTitle.getLineCount();
                            imageHeight = imageHeight / lineHeight * lineHeight;
                        }

                        Rect imageRect = new Rect(0, 0, channelColumnWidth, imageHeight);
                        canvas.clipRect(imageRect);

                        staticLayoutEventTitle.draw(canvas);

                        canvas.clipRect(imageRect);

                        staticLayoutEventTitle.draw(canvas);

                        canvas.restore();


                    }

                }

                row++;

            }

            // Draw final line
            if (finalRowY + rowHeight < screenHeight) {
                // A line under the last processed row closes the grid when that line falls on
                // screen.
                finalRowY = finalRowY + rowHeight;
                canvas.drawLine(0, finalRowY, timelineWidth, finalRowY, paint);
            }

            paint.setColor(linesColor);

            // Divider between the column and the time area.
            canvas.drawLine(channelColumnWidth, (int) (headerHeight), channelColumnWidth, screenHeight, paint);

            if (totalOffset > 0) {
                // Shade the past part of the timeline up to now

                int secondsOffset = Math.round(totalOffset / 1000f / 60f);
                // Minutes in the past become pixels: now 20:30 with currentDate 20:00 gives 30 ×
                // 12 = 360, so the now line sits at the column edge + 360.
                secondsOffset = secondsOffset * 12;

                int startPos = channelColumnWidth + secondsOffset;
                if (startPos > channelColumnWidth) {
                    if (startPos < timelineWidth) {
                        // draw borderline

                        paint.setColor(dividerColor);
                        // The now line is drawn only while it lies inside the time area, in
                        // dividerColor at alpha 120 and 3 px wide.
                        paint.setAlpha(120);

                        paint.setStrokeWidth(3);
                        canvas.drawLine(startPos,
                                (int) (headerHeight),
                                startPos,
                                (screenHeight),
                                paint);

                        paint.setColor(drawColor);
                        paint.setAlpha(200);
                        paint.setStrokeWidth(1);
                    }
                }

                // The past area runs from the column to the now line over the full height, and the
                // header drawn later covers its top. When now lies past the right edge, the rect
                // reaches beyond the view.
                paint.setColor(pastColor);
                paint.setStyle(Paint.Style.FILL);
                Rect left = new Rect(channelColumnWidth,
                        0,
                        startPos - 1,
                        (screenHeight));
                canvas.drawRect(left, paint);
            }

            // Draw time text

            int defaultHeaderY = headerHeight;

            // Time labels start at the next half-hour mark: 20:10 goes to 20:30 with 20 minutes to
            // go, 20:40 goes to 21:00 with 20, and a time exactly on the hour or half hour stays
            // as it is.
            int secondsToAdd = 0;

            Calendar minStart = Calendar.getInstance(AppHelper.getSavedTimeZone());

            minStart.setTime(currentDate.getTime());

            int currentMinutes = minStart.get(Calendar.MINUTE);

            if (currentMinutes > 30) {
                minStart.set(Calendar.MINUTE, 0);
                minStart.add(Calendar.HOUR_OF_DAY, 1);

                secondsToAdd = 60 - currentMinutes;
            } else if (currentMinutes > 0) {
                minStart.set(Calendar.MINUTE, 30);
                secondsToAdd = 30 - currentMinutes;
            }

            // The header strip is filled over the past shading and over any cells that reach above
            // the rows.
            paint.setColor(secondToolbarColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(timelineRect, paint);
            paint.setColor(headerTextColor);


            if (showTimers) {

                paint.setColor(linesColor);
                // The timer strip sits timerLineOffset (30 px) above the bottom edge of the
                // header.
                canvas.drawLine(0, defaultHeaderY - timerLineOffset, timelineWidth, defaultHeaderY - timerLineOffset, paint);

                paint.setTextSize(baseSmallSize);
                paint.setTypeface(mediumFont);

                canvas.drawLine(channelColumnWidth,
                        (int) (defaultHeaderY - timerLineOffset),
                        channelColumnWidth,
                        (defaultHeaderY - 1),
                        paint);
                paint.setColor(headerTextColor);

                int rightBorderPix = (timelineWidth - channelColumnWidth) / 12;
                Calendar rightBorderTime = Calendar.getInstance(AppHelper.getSavedTimeZone());
                rightBorderTime.setTime(currentDate.getTime());
                rightBorderTime.add(Calendar.MINUTE, rightBorderPix);

                paint.setColor(recordColor);
                paint.setStrokeWidth(4);
                paint.setAlpha(125);

                // Each lane's bar is 7 px below the previous one: 4, 11, 18 and 25 px under the
                // strip's top line.
                int imageHeight = 4;

                for (TimelineServiceEvents epgDatum : timerLanes) {
                    for (BaseService event : epgDatum.events) {
                        if (event.startTime == null) {
                            continue;
                        }

                        // Timer x uses the timer times without timeOffset, unlike the event cells.
                        int startX = Math.round(((event.startTime.getTime() - currentDate.getTimeInMillis()) / 1000f / 60f)) * 12;

                        int leftEpgBound = startX + channelColumnWidth;
                        // As with events, the first timer past the right edge ends the lane.
                        if (leftEpgBound > timelineWidth) {
                            break;
                        }

                        int drawLeft = leftEpgBound < channelColumnWidth ? channelColumnWidth : leftEpgBound;

                        int rightEpgBound = leftEpgBound + ((event.duration / 60) * 12);

                        // Skips timers lying wholly left or wholly right of the time area; a timer
                        // that covers the whole area is still drawn, starting at the column edge.
                        if ((leftEpgBound <= channelColumnWidth && (rightEpgBound <= channelColumnWidth || rightEpgBound >= timelineWidth)
                                || leftEpgBound >= timelineWidth)
                                && (leftEpgBound >= channelColumnWidth || rightEpgBound <= timelineWidth)) {
                            continue;
                        }

                        // format "1" draws the bar in favColor and any other value in recordColor,
                        // both at alpha 125.
                        if ("1".equals(event.format)) {
                            paint.setColor(favColor);
                        } else {
                            paint.setColor(recordColor);
                        }
                        paint.setAlpha(125);


                        canvas.drawLine(drawLeft,
                                defaultHeaderY + imageHeight - timerLineOffset,
                                rightEpgBound,
                                defaultHeaderY + imageHeight - timerLineOffset,
                                paint);

                    }
                    imageHeight += 7;

                }

                // Restores full alpha and a 1 px stroke for the header text and lines.
                paint.setAlpha(255);
                paint.setStrokeWidth(1);
            }

            paint.setTypeface(boldFont);
            paint.setColor(linesColor);
            paint.setAlpha(255);

            canvas.drawLine(0,
                    (int) (defaultHeaderY - 1),
                    timelineWidth,
                    (defaultHeaderY - 1),
                    paint);

            paint.setColor(headerTextColor);
            paint.setTextSize(13 * fontScale);

            String dateTextToDraw = "";

            // altDateFormat, set from useHdIcons, chooses the short date pattern; each formatter
            // is built once and kept in EpgDatabase.
            if (altDateFormat) {
                if (EpgDatabase.dateFormatShort == null) {
                    String pattern = EpgDatabase.getDatePattern(2);
                    EpgDatabase.dateFormatShort = DateFormatter.create(AppHelper.getSavedTimeZone(), EpgDatabase.getLocale(), pattern);
                }

                dateTextToDraw = EpgDatabase.dateFormatShort.format(currentDate.getTime());
            } else {
                if (EpgDatabase.dateFormatLong == null) {
                    String pattern = EpgDatabase.getDatePattern(11);
                    EpgDatabase.dateFormatLong = DateFormatter.create(AppHelper.getSavedTimeZone(), EpgDatabase.getLocale(), pattern);
                }

                dateTextToDraw = EpgDatabase.dateFormatLong.format(currentDate.getTime());
            }

            canvas.drawText(dateTextToDraw,
                    15,
                    dateTextY,
                    paint);

            // Listeners hear about the date only when its text changes, not on every frame.
            if (!dateTextToDraw.equals(lastDateText)) {
                AppHelper.getInstanceFor(context).runAsync(dateTextToDraw, "TIMELINE_CURRENTDATE_CHANGED");
                lastDateText = dateTextToDraw;
            }

            // One label every 30 minutes (360 px), plus one: a 1775 px time area gives 4 + 1 = 5.
            int dateCount = ((timelineWidth - channelColumnWidth) / (12 * 30));
            dateCount = dateCount + 1;

            // x of the first label relative to the column: 20 minutes to the next mark gives −12 +
            // 240 = 228. With no minutes to go it is −12, and the first label is skipped so that
            // it does not sit on the column edge.
            int startXAxis = -12 + (secondsToAdd * 12);

            Calendar dateCal = Calendar.getInstance(AppHelper.getSavedTimeZone());
            dateCal.setTime(minStart.getTime());


            for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {

                if (dateIndex > 0 || startXAxis > 20) {
                    int absoluteDateX = startXAxis + channelColumnWidth + (dateIndex * (12 * 30));

                    String labelString = EpgDatabase.getTimeFormatter().format(dateCal.getTime());

                    // Labels are moved left by labelPadding (10 dp) so that they sit over their
                    // tick line.
                    float labelX = absoluteDateX - labelPadding;

                    canvas.drawText(labelString, labelX, dateTextY, paint);

                }

                dateCal.add(Calendar.MINUTE, 30);
            }

            paint.setColor(linesColor);

            // Tick lines run from just below the labels to the bottom of the header, at the same x
            // positions as the labels.
            for (int dateIndex = 0; dateIndex < dateCount; dateIndex++) {

                if (dateIndex > 0 || startXAxis > 20) {
                    int startPos = startXAxis + channelColumnWidth + (dateIndex * (12 * 30));
                    canvas.drawLine(startPos,
                            (int) (dateTextY + 5),
                            startPos,
                            (int) (defaultHeaderY),
                            paint);
                }
            }
        }
    }

    /**
     * The open contextual action mode, or null when none is open.
     */
    public ActionMode actionMode;

    /**
     * The last date text that onDraw reported.
     */
    public String lastDateText;

    /**
     * Sets the selection and remembers it for the next view. For normal events (not favorite, not
     * isLong) the D-pad window becomes the part of the event inside the visible time. favorite and
     * long events keep the old window, so moving up and down stays on the same time. A pending
     * scrollToNow then centres the view on now.
     */
    public void setSelectedEvent(BaseService event) {
        selectedEvent = event;
        lastSelectedEvent = event;
        if (event != null && !event.favorite && !event.isLong()) {
            selectionStart = getSelectionStart(event);
            selectionEnd = getSelectionEnd(event);
        }
        if (scrollToNow) {
            scrollToNow = false;
            resetToNow();
        }
    }


    /**
     * Drags pan along one axis per gesture, and taps are told apart from drags on release. Every
     * event is also passed to the gesture detector, and all of them are consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {

        int action = ev.getAction();

        float x = ev.getX();
        float y = ev.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:

                touchDownX = x;
                touchDownY = y;
                scrollStartX = scrollX;
                scrollStartY = shiftY;
                break;

            case MotionEvent.ACTION_MOVE:

                // The axis is fixed once the finger has moved more than 10 px; the larger of the
                // horizontal and vertical distances wins (0 horizontal, 1 vertical) until
                // ACTION_UP.
                if (gestureAxis == -1) {
                    if (Math.abs(x - touchDownX) > 10 || Math.abs(y - touchDownY) > 10) {
                        if (Math.abs(x - touchDownX) > Math.abs(y - touchDownY)) {
                            gestureAxis = 0;
                        } else {
                            gestureAxis = 1;
                        }
                    }
                }

                // A move without a prior ACTION_DOWN only sets the anchor.
                if (touchDownX == -1) {
                    touchDownX = x;
                    touchDownY = y;
                } else {
                    if (Math.abs(x - touchDownX) > 10 || Math.abs(y - touchDownY) > 10) {
                        if (gestureAxis == 0) {
                            // The anchor moves with each applied step, so scrollX and shiftY grow
                            // by the distance since the last step.
                            scrollX = x - touchDownX + scrollX;
                            touchDownX = x;
                        } else {
                            shiftY = shiftY + (y - touchDownY);
                            touchDownY = y;
                        }

                        // Scroll out of bounds
                        if (shiftY > 0) {
                            shiftY = 0;
                        }

                        int leftOffset = getLimitY() * -1;

                        // Scroll out of bounds
                        if (shiftY < leftOffset) {
                            shiftY = leftOffset;
                            // When all rows fit under the header, getLimitY is negative and the
                            // pan stays at 0.
                            int requiredHeight = screenHeight - headerHeight;
                            int totalHeight = channelList.size() * rowHeight;
                            if (totalHeight < requiredHeight) {
                                shiftY = 0;
                            }
                        }

                        // Any drag drops the selection.
                        selectedEvent = null;
                        clearSelection();

                        invalidate();

                    }

                }


                break;

            case MotionEvent.ACTION_UP:

                // A release within 10 px of where scrollX and shiftY stood at ACTION_DOWN counts
                // as a tap and keeps the selection; any larger move clears it.
                float diffX = (scrollStartX - scrollX);

                flingDistanceY = scrollStartY - shiftY;

                boolean hasClick = false;

                if (Math.abs(diffX) < 10 &&
                        Math.abs(flingDistanceY) < 10) {

                    hasClick = true;

                }
                if (!hasClick) {
                    clearSelection();
                }


                touchDownX = -1;
                touchDownY = -1;

                // lastGestureAxis keeps the axis of the finished gesture after the state is reset.
                lastGestureAxis = gestureAxis;
                gestureAxis = -1;

                break;

        }

        // The detector sees every event, including the ones handled above.
        gestureDetector.onTouchEvent(ev);

        return true;
    }

    /**
     * Makes the date the left edge with no pan and rebuilds the whole view through initializeView,
     * which also starts a load. initializeView replaces baseDate and currentDate with new
     * calendars set to this time, so the argument itself is not kept.
     */
    public void setCurrentDate(Calendar currentDate) {
        baseDate = currentDate;
        DreamTimelineTVView.currentDate = currentDate;
        scrollX = 0f;
        initializeView(currentDate.getTime(), selectedBouquet);
        invalidate();
    }


    // Leanback (D-pad) use of the timeline: TimelineActivity and TVVideoActivity.

    /** The activity that shows the timeline (set by setParentActivity). */
    public static WeakReference<Activity> activityRef;
    /** Set while the selection is moved with the D-pad. */
    public static boolean keyNavigationActive;
    /** Set by a user move; the next minute tick of the auto refresh then keeps the position. */
    public static boolean skipAutoRefresh;
    /** Selection kept for the next timeline view; a new view starts on it. */
    public static BaseService lastSelectedEvent;
    /** The next setSelectedEvent scrolls the timeline to now. */
    public static boolean scrollToNow;
    /** The bouquet changed while no timeline showed: the next view reloads its channels. */
    public static boolean reloadNeeded;
    public static boolean openedFromPlayer;
    public static boolean startedFromMenu;
    /**
     * Set once a view has cleared the channel rows; together with reloadNeeded it decides whether
     * the constructor clears channelList.
     */
    public static boolean initialized;
    public static boolean detailsRequested;
    public static boolean detailsOverlayToggled;
    /** Marks the event row on which a contextual action mode runs. */
    public static View activeIndicator;
    /** References whose EPG update has already been queued. */
    public final HashSet<String> updatingServices = new HashSet<>();
    /** Service to select once the running load has finished. */
    public BaseService pendingService;
    /** Row of the selected event; null until the selection moves between rows. */
    public TimelineServiceEvents selectedRow;
    /** Time window (ms) of the last selection, kept while moving up and down. */
    public long selectionStart;
    public long selectionEnd;
    /** Auto refresh follows now (set by the Now button, cleared by prime time and day jumps). */
    public boolean initWithNowDate = true;
    public Calendar calendar;

    /**
     * The activity is held through a WeakReference, so this static field does not keep it alive;
     * passing null clears it.
     */
    public static void setParentActivity(final Activity activity) {
        activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /**
     * Falls back to the view's context, which must then be an Activity for the cast to succeed.
     */
    public final Activity getActivitySafe() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return (Activity) this.context;
    }

    /**
     * Prime time as a minute of the day, for example 1215 for 20:15.
     */
    public final int getPrimeTimeMinuteOfDay() {
        return primeTimeMinutes;
    }

    public final void setInitWithNowDate(final boolean initWithNowDate) {
        this.initWithNowDate = initWithNowDate;
    }

    /** Shows the timeline from the given time; centered puts the time in the middle. */
    public final void scrollToDate(final Calendar date, final boolean centered) {
        final Calendar start = (Calendar) date.clone();
        if (centered) {
            // Centring moves the start back by half the visible minutes, as the constructor does.
            start.add(Calendar.MINUTE, -((timelineWidth - channelColumnWidth) / 2) / 12);
        }
        // While the auto refresh follows now, a move leaves skipAutoRefresh off; otherwise the
        // next tick keeps the new position.
        skipAutoRefresh = !initWithNowDate;
        setCurrentDate(start);
    }

    /** Back to the first channel row. */
    public final void resetPosition() {
        shiftY = 0;
        selectedRow = null;
        invalidate();
    }

    /** Drops the loaded events; the next draw loads them again. */
    public final void clearEvents() {
        // syncRequested makes the next onDraw start a load, unless a load is already marked as
        // running.
        for (TimelineServiceEvents row : channelList) {
            row.events.clear();
        }
        syncRequested = true;
        invalidate();
    }

    /**
     * Same as refreshData3.
     */
    public final void refresh() {
        refreshData3();
    }

    /** Rebuilds the channel rows for selectedBouquet and loads them. */
    public final void reload() {
        // loading is cleared so that the refreshData3 call inside initializeView starts the new
        // load, and the empty list makes initializeView rebuild the rows from selectedBouquet.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loading = false;
        channelList.clear();
        shiftY = 0;
        selectedRow = null;
        setCurrentDate(currentDate);
    }

    /**
     * A reload request only sets syncRequested; the load itself starts in onDraw.
     */
    public final void refreshEvents(final boolean reload) {
        if (reload) {
            syncRequested = true;
        }
        invalidate();
    }

    /** New EPG data for a service arrived: its update is no longer pending and the rows reload. */
    public final void setProgramInfo(final ServiceReference service) {
        // Lets the service's EPG update be queued again.
        if (service != null) {
            updatingServices.remove(service.getReference());
        }
        refreshEvents(true);
    }

    /** Selects the event of the service's row running at the service's start (or now). */
    public final void selectService(final BaseService service, final boolean scroll) {
        // The first row with the service's reference is used, and service must not be null; when
        // no row matches, nothing changes.
        for (TimelineServiceEvents row : channelList) {
            if (row.reference != null && row.reference.equals(service.getReference())) {
                selectedRow = row;
                final BaseService event = row.findEvent(timeOffset, service.startTime != null ? service.startTime : nowDate.getTime());
                // When the row has no event at that time, the previous selection is set again.
                setSelectedEvent(event != null ? event : selectedEvent);
                // scrollToEvent redraws by itself when it moves, so invalidate is only needed
                // otherwise.
                if (!scroll || !scrollToEvent(selectedEvent, true)) {
                    invalidate();
                }
                return;
            }
        }
    }

    /** The selected event, or for a gap entry (favorite) the first event after it in its row. */
    public final BaseService getSelectedEventWithNextEvent() {
        // The selection is located in its row by identity, not by matches.
        if (selectedEvent == null || !selectedEvent.favorite || selectedRow == null) {
            return selectedEvent;
        }
        boolean found = false;
        for (BaseService event : selectedRow.events) {
            if (found && !event.favorite) {
                return event;
            }
            found = found || event == selectedEvent;
        }
        return selectedEvent;
    }

    public final long getSelectionStart(final BaseService event) {
        // Clips the event start to the left edge: a left edge of 20:00 and an event from 19:30
        // give 20:00.
        return Math.max(event.getStartMillis() + timeOffset, currentDate.getTimeInMillis());
    }

    public final long getSelectionEnd(final BaseService event) {
        // Clips the event end to the right edge, visibleMinutes after currentDate: with 147
        // minutes and a left edge of 20:00, an event ending at 23:00 gives 22:27.
        return Math.min(event.getEndMillis() + timeOffset, currentDate.getTimeInMillis() + visibleMinutes * 60000L);
    }

    /** Moves the selection one row up or down, to the event running in the selection window. */
    public final void setNextEventUpAndDown(final boolean up) {
        // Without a remembered row, the row is found from the selected event's reference.
        if (selectedRow == null && selectedEvent != null) {
            for (TimelineServiceEvents row : channelList) {
                if (row.reference != null && row.reference.equals(selectedEvent.getReference())) {
                    selectedRow = row;
                    break;
                }
            }
        }
        final int index = selectedRow != null ? channelList.indexOf(selectedRow) : -1;
        // With no known row the move goes to the first row in either direction; moves past the
        // first or last row do nothing.
        final int next = index < 0 ? 0 : (up ? index - 1 : index + 1);
        if (next < 0 || next >= channelList.size()) {
            return;
        }
        // An empty window falls back to the whole visible time.
        if (selectionEnd <= selectionStart) {
            selectionStart = currentDate.getTimeInMillis();
            selectionEnd = selectionStart + visibleMinutes * 60000L;
        }
        selectedRow = channelList.get(next);
        // The event at the window's midpoint is chosen, so a 20:00–21:00 window looks for the
        // event running at 20:30.
        final BaseService event = selectedRow.findEvent(timeOffset, new Date((selectionStart + selectionEnd) / 2));
        setSelectedEvent(event);
        // scrollToEvent redraws by itself when it moves, so invalidate is only needed otherwise.
        if (!scrollToEvent(event, false)) {
            invalidate();
        }
    }

    /**
     * Brings the selected row and event into view; true when the timeline moved (and redraws).
     * centered puts the event start in the middle when it has to move in time.
     */
    public final boolean scrollToEvent(final BaseService event, final boolean centered) {
        // Any move made by code tells the auto refresh to keep the position.
        skipAutoRefresh = true;
        boolean moved = false;
        if (selectedRow != null) {
            final int row = channelList.indexOf(selectedRow);
            final float top = headerHeight + shiftY + rowHeight * row;
            if (top < headerHeight) {
                // A row above the header becomes the top row. A row below the screen gets its
                // bottom aligned with the bottom edge: row 10 with rowHeight 117, screenHeight
                // 1080 and header 40 gives shiftY = 1080 − 40 − 1287 = −247.
                shiftY = -rowHeight * row;
                moved = true;
            } else if (top + rowHeight > screenHeight) {
                shiftY = screenHeight - headerHeight - rowHeight * (row + 1);
                moved = true;
            }
        }
        if (event != null && event.startTime != null && event.endTime != null) {
            final long left = currentDate.getTimeInMillis();
            final long right = left + visibleMinutes * 60000L;
            final long start = event.getStartMillis() + timeOffset;
            // The time moves when the event starts at or after the right edge, ends at or before
            // the left edge, or starts left of the view and is not long; a long event that is
            // already running does not move the time. Any row shift made above is kept.
            if (start >= right || event.getEndMillis() + timeOffset <= left || (start < left && !event.isLong())) {
                final Calendar date = Calendar.getInstance();
                date.setTimeInMillis(start);
                scrollToDate(date, centered);
                // Set again because scrollToDate assigns it from initWithNowDate.
                skipAutoRefresh = true;
                return true;
            }
        }
        if (moved) {
            invalidate();
        }
        return moved;
    }

}

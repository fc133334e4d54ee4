/*
 * Draws and drives a scrollable EPG grid in which each channel of the selected bouquet is a column
 * and time runs downward, with one hour block every pixelsPerMinute * 60 pixels. The constructor
 * and setCurrentDate both end in initView. initView reads preferences, builds paints, sizes and
 * the scroller, and starts the first EpgLoadTask; onDraw relies on the currentDate, nowDate and
 * paints it sets. Scroll state lives in the static shiftX and shiftY, changed by drags in
 * onTouchEvent and by fling. Each onDraw turns shiftY back into currentDate and starts a new load
 * when the view leaves the loaded time span or column range. handleTap maps a tap point back to a
 * column, an hour block and an event row, using the same geometry as onDraw.
 */
package de.zenrotec.dreamepg.epgmagazine;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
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

import app.channels.BaseListAdapter;
import app.epg.AppHelper;
import database.EpgDatabase;
import de.zenrotec.dreamepg.tv.player.R;
import app.dialogs.EventPopupDialog;
import app.tasks.DispatchRunnable;
import gesture.GestureListener;
import timeline.TimelineTouchListener;
import app.epg.load.EpgLoadTask;
import app.epg.load.MagazineServiceEvents;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.task.PiconDownloadTask;
import app.task.StandbyZapTask;
import app.task.TaskManager;
import data.EventLogger2;
import app.model2.Timer2;
import app.ui.BaseActivity;
import app.ui.ProfilePreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Most layout and scroll values are static, so all instances share them and a new instance starts
 * from the last instance's shiftX, column list and currentDate.
 */
public class DreamMagazineView extends View {
    /**
     * Horizontal scroll offset in pixels. onTouchEvent keeps it between -getLimitX() and 0, and a
     * column's left edge is channelWidth + shiftX + index * columnWidth.
     */
    public static float shiftX;
    /**
     * Vertical scroll offset in pixels. For every pixelsPerMinute pixels below zero, onDraw moves
     * currentDate one minute later; for example -480 at 4 pixels per minute gives two hours later.
     * It has no bounds, so time scrolls without limit.
     */
    public static float shiftY;
    /**
     * Set by updateScreenSize from AppHelper. getColWidth, getLimitX and the drawing extents all
     * read it.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Bouquet whose services fill channelColumns. The constructor picks the first bouquet from
     * AppHelper when none is set yet.
     */
    public static Bouquet selectedBouquet;
    /**
     * initView resets this to 0, so the header and picons start at the very top.
     */
    public static int topOffset = 40;
    /**
     * Picon box size; initView switches between 145x80 and 255x152 depending on
     * AppHelper.isPiconWidthLarge. headerHeight also marks the bottom of the header area that
     * handleTap and onDraw use.
     */
    public static int headerWidth = 145;
    public static int headerHeight = 80;
    /**
     * Column width in pixels from getColWidth, recomputed whenever the width setting or the screen
     * size changes.
     */
    public static int columnWidth;
    /**
     * Width of the hour label bar at the left; initView sets it to 25dp, and x values below it
     * belong to no column.
     */
    public static int channelWidth = 50;
    /**
     * Vertical scale from getMinuteInPixels (2, 4 or 6), so one hour block is 120, 240 or 360
     * pixels tall.
     */
    public static int pixelsPerMinute = 6;
    /**
     * The view most recently activated by showContextualMenu.
     */
    public static View contextualView;
    /**
     * One MagazineServiceEvents per channel column, in bouquet order. initView fills it only when
     * it is empty, and handleTap reads it by index. A CopyOnWriteArrayList iterator works on a
     * snapshot, so onDraw can iterate while the list changes.
     */
    public static final CopyOnWriteArrayList channelColumns = new CopyOnWriteArrayList();
    /**
     * Time shown at the top edge of the event area. onDraw recomputes it from scrollBaseDate and
     * shiftY on every frame, and handleTap and getBlockAt read it to map taps onto hours. Because
     * it is static, a new instance reuses it.
     */
    public static Calendar currentDate;
    /**
     * Single Paint reused for lines, rectangles and plain text; each drawing step sets its own
     * color, size and typeface first.
     */
    public final Paint paint;
    /**
     * References for which a picon download was already queued, so onDraw queues at most one
     * PiconDownloadTask per reference for this instance.
     */
    public final HashSet missingRenvalia;
    /** References whose EPG update has already been queued. */
    public final HashSet<String> updatingServices = new HashSet<>();
    public final CopyOnWriteArrayList listeners;
    public final GestureListener gestureListener;
    /**
     * Posted by fling to run the scroller animation.
     */
    public final DispatchRunnable dispatchRunnable;
    public boolean lightTheme;
    public int linesColor;
    public int favColor;
    public int selectedColor;
    public int selectedInvertedColor;
    public int currentColor;
    public ActionMode actionMode;
    /**
     * Row height option from the "magazine_height" preference (0, 1 or 2), mapped by
     * getMinuteInPixels.
     */
    public Integer heightSetting;
    /**
     * Column width option from "magazine_width" (0, 1, 2 or 3), mapped by getColWidth.
     */
    public Integer widthSetting;
    public Context context;
    public int piconBackgroundColor;
    public int primeColor;
    public int recordColor;
    /**
     * Hour of day (0-23) drawn with primeColor. It is 20 unless a positive "prime_time" preference
     * is stored.
     */
    public int primeHour;
    /**
     * Value of currentDate, in milliseconds, when the last load started; onDraw compares
     * currentDate against it to decide whether to load again.
     */
    public long loadedTime;
    /**
     * Column range treated as loaded; onDraw starts a new load when the visible columns leave it.
     * The constructor starts it at 1 to 20.
     */
    public int loadedFirstIndex;
    public int loadedLastIndex;
    /**
     * How far, in milliseconds, currentDate may move before or after loadedTime without starting a
     * new load. updateScreenSize sets both spans to the same value.
     */
    public long dataSpanBefore;
    public long dataSpanAfter;
    /**
     * Moment treated as now for the current-hour band; only initView and resetNowDate renew it.
     */
    public Calendar nowDate;
    public boolean useRenvalia;
    public TextPaint titlePaint;
    public TextPaint descPaint;
    public int descColor;
    public int timeSizeBase;
    public int titleSizeBase;
    public int descSizeBase;
    public String noDataText;
    public String loadingText;
    public String lastDateText;
    /**
     * Display scaledDensity from initView, or 1.2 when that density is exactly 1.0; it multiplies
     * all text sizes.
     */
    public float textScale;
    /**
     * Position of the last handled touch point, or -1 when no touch is in progress. During a drag
     * only the locked axis advances.
     */
    public float touchStartX;
    public float touchStartY;
    /**
     * Vertical shift over the last gesture, set on ACTION_UP.
     */
    public float dragDeltaY;
    /**
     * shiftX and shiftY at ACTION_DOWN; ACTION_UP compares against them to tell taps from drags.
     */
    public float dragStartShiftX;
    public float dragStartShiftY;
    /**
     * Time anchor that matches shiftY 0; currentDate is this time plus the minutes scrolled.
     */
    public Calendar scrollBaseDate;
    public int piconTextColor;
    /**
     * The load currently running; each new load cancels it before starting.
     */
    public EpgLoadTask loadTask;
    /**
     * Clip box for service names drawn in place of missing picons: one column wide and
     * headerHeight minus 15 tall.
     */
    public Rect piconRect;
    public Rect headerRect;
    /**
     * Left bar behind the hour labels, painted over any event text that scrolls into it.
     */
    public Rect timeBarRect;
    public OverScroller scroller;
    /**
     * Event highlighted with selectedColor. handleTap sets it; drags and clearSelection clear it.
     */
    public BaseService selectedEvent;
    public GestureDetectorCompat gestureDetector;
    public int invertedTextColor;
    public int drawColor;

    public TextPaint piconPaint;
    public Typeface regularTypeface;
    public Typeface boldTypeface;
    /**
     * True while a load started by refreshData2 or onDraw is pending. This class only sets it to
     * true. While it is true, neither method starts another load, and empty blocks show
     * loadingText.
     */
    public boolean isRefreshing = false;
    /**
     * -1 until a drag has moved more than 10 pixels, then 0 for horizontal or 1 for vertical for
     * the rest of that gesture.
     */
    public int dragDirection = -1;
    public int lastDragDirection = -1;
    /**
     * Font option from "magazine_font". Values 0 to 9 go in pairs of the same size, and odd values
     * use a bold title. -1 and -2 give the smallest sizes, and other values fall back to the base
     * sizes set in initView.
     */
    public int fontIndex;
    /**
     * Minutes that fit below the header: (screenHeight - headerHeight) / pixelsPerMinute.
     */
    public int visibleMinutes;

    /**
     * When true, the next onDraw starts a load even if the loaded range still covers the view, and
     * resets the flag.
     */
    public boolean forceSync;

    static {
        new CopyOnWriteArrayList();
        // currentDate starts null, so the first instance takes its start time from the clock in
        // the constructor.
        currentDate = null;
    }

    /**
     * Only the context reaches the super constructor; the attributes are not read. In edit mode
     * only the defaults are set, and onDraw then draws nothing.
     */
    public DreamMagazineView(Context context, AttributeSet attrs) {
        super(context);
        this.useRenvalia = false;
        this.widthSetting = 1;
        this.heightSetting = 1;
        this.paint = new Paint();
        this.primeHour = 20;
        this.textScale = (float) 1;
        this.dragDirection = -1;
        this.lastDragDirection = -1;
        // -1 marks these as unset until the first ACTION_DOWN.
        this.touchStartX = -1;
        this.touchStartY = -1;
        this.dragDeltaY = -1;
        this.dragStartShiftX = -1;
        this.dragStartShiftY = -1;
        this.scrollBaseDate = null;
        this.loadedTime = 0;
        this.loadedFirstIndex = 1;
        this.loadedLastIndex = 20;
        this.timeSizeBase = 19;
        this.titleSizeBase = 23;
        this.descSizeBase = 18;
        this.noDataText = "";
        this.missingRenvalia = new HashSet();
        this.listeners = new CopyOnWriteArrayList();
        this.gestureListener = new GestureListener(this, 4);
        this.dispatchRunnable = new DispatchRunnable(this, 17);
        setOnTouchListener(new TimelineTouchListener(this));

        // Layout previews skip everything that needs preferences, AppHelper or data.
        if (!isInEditMode()) {
            this.context = context;
            this.scrollBaseDate = Calendar.getInstance();
            // Both preferences are read again in initView, where legacy hardware changes the
            // default height.
            this.heightSetting = ProfilePreferences.getInstance().getInt2(1, "magazine_height");
            this.widthSetting = ProfilePreferences.getInstance().getInt2(1, "magazine_width");

            // Computed here for the start offset below; initView recomputes both after reading the
            // screen size.
            columnWidth = getColWidth();
            pixelsPerMinute = getMinuteInPixels();

            // Starts the view headerHeight / pixelsPerMinute + 60 minutes before now. With header
            // 80 and 4 pixels per minute that is 80 / 4 + 60 = 80 minutes, which puts the current
            // time 320 pixels below the top edge.
            this.scrollBaseDate.add(Calendar.MINUTE, -(headerHeight / pixelsPerMinute) - 60);
            // An earlier instance's currentDate already contains its scroll, so it becomes the new
            // anchor and shiftY is set to 0 below.
            if (currentDate != null) {
                this.scrollBaseDate = (Calendar) currentDate.clone();
            }

            // If AppHelper has no bouquets, selectedBouquet stays null and initView adds no
            // columns.
            if (selectedBouquet == null) {
                if (AppHelper.getInstanceFor(context).getBouquets().size() > 0) {
                    selectedBouquet = (Bouquet) AppHelper.getInstanceFor(context).getBouquets().get(0);
                }
            }
            shiftY = 0;

            initView(this.scrollBaseDate.getTime(), selectedBouquet);
        }

    }

    /**
     * Handle a click on a location.
     *
     * @param view    The magazine view.
     * @param x       The relative X coordinate.
     * @param y       The relative Y coordinate.
     * @param isLong  True if this is a long click.
     * @param forceUI True to open the detail view of the tapped event directly.
     */
    public static void handleTap(DreamMagazineView view, float x, float y, final boolean isLong, boolean forceUI) {
        String action;
        // Any exception ends the tap silently, without the final invalidate.
        try {
            // Time column
            if (x < channelWidth) {
                return;
            }

            // Get all channel columns
            final CopyOnWriteArrayList copyOnWriteArrayList = channelColumns;

            final Context context = view.context;

            // Picon row
            if (y < topOffset + headerHeight) {

                // Compute the index of the column under the x position
                final int columnIndex = (int) ((x - channelWidth - shiftX) / columnWidth);
                // Taps to the right of the last column do nothing.
                if (copyOnWriteArrayList.size() <= columnIndex) {
                    return;
                }

                // Get the events for the clicked column
                final MagazineServiceEvents events = (MagazineServiceEvents) copyOnWriteArrayList.get(columnIndex);

                // Determine the configured action based on long press state
                String key = isLong ? "picon_long_click" : "picon_short_click";
                String defaultValue = isLong ? "2" : "1";
                action = ProfilePreferences.initInstance(context).getString3(key, defaultValue);

                // Execute the selected action
                if ("1".equals(action)) {
                    // Each action first resolves the column's reference to a bouquet service and
                    // does nothing if none is found.
                    final ServiceReference ref = AppHelper.getInstanceFor(context).findServiceInBouquet(null, events.reference);
                    if (ref != null) {
                        AppHelper.getInstanceFor(context).runAsync(ref, "SHOW_SINGLE_VIEW_SERVICE");
                    }
                } else if ("2".equals(action)) {
                    final ServiceReference ref = AppHelper.getInstanceFor(context).findServiceInBouquet(null, events.reference);
                    if (ref != null) {
                        TaskManager.getInstanceForActivity(AppHelper.getInstanceFor(context).getActivity()).addTask(new StandbyZapTask("Zap to " + ref.serviceName, 2, ref));
                    }
                } else if ("3".equals(action)) {
                    final ServiceReference ref = AppHelper.getInstanceFor(context).findServiceInBouquet(null, events.reference);
                    if (ref != null) {
                        AppHelper.getInstanceFor(context).checkStream(ref, AppHelper.getInstanceFor(context).getActivity());
                    }
                }
                return;
            }

            // Event area: remember the previously selected event
            BaseService previous = view.selectedEvent;
            // Same column mapping as in the header branch; here a negative index is also rejected.
            int index = (int) ((x - channelWidth - shiftX) / columnWidth);
            if (copyOnWriteArrayList.size() > index && index >= 0) {
                MagazineServiceEvents events = (MagazineServiceEvents) copyOnWriteArrayList.get(index);
                // Start of the first visible hour
                Calendar start = Calendar.getInstance();
                // start becomes the top of the hour that contains currentDate. Adding hourIndex
                // hours below gives the hour whose row onDraw draws at block hourIndex - 1.
                start.setTime(currentDate.getTime());
                int minute = start.get(Calendar.MINUTE);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                // Height of the partly visible first hour
                int overflow = (60 - minute) * pixelsPerMinute;
                int labelHeight = (int) view.getTitleTextSize();
                // The row pitch of stacked titles is labelHeight + spacing, as in onDraw. With
                // title size 28 and textScale 2, spacing is (int) 11.2 = 11, so titles sit 39
                // pixels apart.
                int spacing = (int) (view.textScale * 0.2f * view.getTitleTextSize());
                // Resolve the hour block under the click
                final int hourIndex = view.getBlockAt((int) y);
                AppHelper.log("Block number: " + hourIndex, false, false, false);
                start.add(Calendar.HOUR_OF_DAY, hourIndex);
                // Fetch all events of the hour block
                ArrayList events2 = events.getEvents(start);
                Iterator iterator = events2.iterator();
                while (iterator.hasNext()) {
                    AppHelper.log("Event: " + ((BaseService) iterator.next()).getName(), false, false, false);
                }
                // With no events in the block, selectedEvent keeps its previous value, which the
                // checks below treat as a repeated tap.
                if (events2.size() > 0) {
                    // Offset of the click from the top of its row. That row starts at overflow -
                    // labelHeight + 5 + (hourIndex - 1) hours of pixels, which matches the rows
                    // drawn in onDraw.
                    int eventY = (int) (y - overflow - (hourIndex - 1) * pixelsPerMinute * 60) + labelHeight - 5;
                    AppHelper.log("Event number: " + eventY, false, false, false);
                    // Example: a tap 100 pixels below the row top with a pitch of 39 gives
                    // eventNumber 2, the third title.
                    int eventNumber = eventY / (labelHeight + spacing);
                    AppHelper.log("Event number final: " + eventNumber, false, false, false);
                    // A tap below the last title, for instance in the description, or a negative
                    // index selects the last event of the block.
                    if (eventNumber >= 0 && events2.size() > eventNumber) {
                        view.selectedEvent = (BaseService) events2.get(eventNumber);
                    } else {
                        view.selectedEvent = (BaseService) events2.get(events2.size() - 1);
                    }

                }
                // "eventpopup_click" decides what a tap does. 0 shows the help and an
                // EventPopupDialog, and 1 opens the detail view. 2 uses the contextual action
                // menu, where a second tap on the same event clears the selection.
                int response = ProfilePreferences.getInstance().getInt2(1, "eventpopup_click");
                // A different event than before was selected
                if (view.selectedEvent != null && !view.selectedEvent.matches(previous)) {
                    EventLogger2 current = BaseActivity.currentService;
                    // forceUI opens the detail view only for a newly selected event. The block
                    // below then skips its own popup and detail actions.
                    if (forceUI) {
                        AppHelper.getInstanceFor(context).runAsync(view.selectedEvent, "SHOW_DETAILVIEW");
                    } else if (view.actionMode == null) {
                        if (response == 2) {
                            view.showContextualMenu(view, view.selectedEvent);
                        }
                    } else if (response == 2) {
                        BaseListAdapter.setupEventMenu(view, view.selectedEvent, view.getContextualMenuObject(), view.getContext(), null);
                    }
                } else {
                    // The same event was clicked again, deselect it
                    if (view.selectedEvent != null && view.selectedEvent.matches(previous) && response == 2) {
                        view.clearSelection();
                    }
                }
                // Runs for new and repeated taps alike, so with settings 0 and 1 tapping the same
                // event again reopens its popup or detail view.
                final BaseService selected = view.selectedEvent;
                if (selected != null) {
                    EventLogger2 current = BaseActivity.currentService;
                    if (!forceUI) {
                        if (response == 0) {
                            AppHelper.getInstanceFor(view.getContext()).showTimelineHelp(AppHelper.getInstanceFor(context).getActivity());
                            final EventPopupDialog eventPopupDialog = new EventPopupDialog();
                            eventPopupDialog.event = selected;
                            // A failure to show the dialog is ignored.
                            try {
                                eventPopupDialog.show(AppHelper.getInstanceFor(context).getActivity().getFragmentManager(), "fragment_event_dialog");
                            } catch (Exception e) {
                            }
                        } else if (response == 1) {
                            AppHelper.getInstanceFor(context).runAsync(selected, "SHOW_DETAILVIEW");
                        }
                    }
                }
            }
            // Redraws so the new highlight appears.
            view.invalidate();
        } catch (Exception e) {
        }

    }

    /**
     * Maps widthSetting to pixels: 0 gives 150dp, 2 gives 300dp, and 3 fills the screen right of
     * the hour bar. Any other value gives 200dp, as does 3 while screenWidth is not yet larger
     * than channelWidth.
     */
    private int getColWidth() {
        if (this.widthSetting == 0) {
            return AppHelper.dpToPixels(150);
        }
        if (this.widthSetting == 2) {
            return AppHelper.dpToPixels(300);
        }
        if (this.widthSetting == 3) {
            if ((screenWidth - channelWidth) > 0) {
                return screenWidth - channelWidth;
            }
        }
        return AppHelper.dpToPixels(200);

    }

    /**
     * Description size in pixels. fontIndex pairs 0/1, 2/3, 4/5, 6/7 and 8/9 give 9, 12, 12, 14
     * and 16 times textScale. -1 and -2 give 7 times textScale, and any other value gives
     * descSizeBase.
     */
    private float getDescTextSize() {
        if (fontIndex != -1 && fontIndex != -2) {
            if (fontIndex == 0 || fontIndex == 1) {
                return this.textScale * 9;
            } else if (fontIndex == 2 || fontIndex == 3) {
                return this.textScale * 12;

            } else if (fontIndex == 4 || fontIndex == 5) {
                return this.textScale * 12;

            } else if (fontIndex == 6 || fontIndex == 7) {
                return this.textScale * 14;

            } else if (fontIndex == 8 || fontIndex == 9) {
                return this.textScale * 16;

            } else {
                return this.descSizeBase;
            }
        } else {
            return this.textScale * 7;

        }
    }

    /**
     * The scroller works in the negated shiftX and shiftY; dispatchRunnable (DispatchRunnable case
     * 17) moves the view until the scroller stops. Earlier posts are removed first.
     */
    public static void fling(DreamMagazineView view, int velocityX, int velocityY) {
        // Stopping the running animation first makes each fling start from the current shift.
        view.scroller.forceFinished(true);
        // The start point is the negated shift. X is bounded to 0..getLimitX(), held at 0 when the
        // limit is negative, and Y is unbounded, matching the range onTouchEvent allows.
        view.scroller.fling(Float.valueOf(shiftX).intValue() * -1, Float.valueOf(shiftY).intValue() * -1, velocityX, velocityY,
                0, Math.max(0, view.getLimitX()), Integer.MIN_VALUE, Integer.MAX_VALUE);
        view.postInvalidateOnAnimation();
        view.removeCallbacks(view.dispatchRunnable);
        view.post(view.dispatchRunnable);
    }

    /**
     * Largest leftward scroll in pixels: total column width minus the visible event area, plus one
     * spare column. For example, 10 columns of 400 with screenWidth 1080 and channelWidth 50 give
     * 4000 - 1030 + 400 = 3370. The result is negative when all columns fit in the visible area
     * with more than one column to spare.
     */
    private int getLimitX() {
        return (columnWidth * channelColumns.size()) - (screenWidth - channelWidth) + columnWidth;
    }

    /**
     * heightSetting 0 gives 2 pixels per minute, 2 gives 6, and anything else gives 4.
     */
    private int getMinuteInPixels() {
        if (this.heightSetting == 0) {
            return 2;
        }
        if (this.heightSetting == 2) {
            return 6;
        }
        return 4;
    }

    /**
     * Title size, also used as the label height in all row geometry of onDraw, getBlockAt and
     * handleTap. Pairs 0/1 to 8/9 give 10, 14, 16, 18 and 20 times textScale. -1 and -2 give 8
     * times textScale, and other values give titleSizeBase.
     */
    private float getTitleTextSize() {
        if (fontIndex != -1 && fontIndex != -2) {
            if (fontIndex == 0 || fontIndex == 1) {
                return this.textScale * 10;
            } else if (fontIndex == 2 || fontIndex == 3) {
                return this.textScale * 14;

            } else if (fontIndex == 4 || fontIndex == 5) {
                return this.textScale * 16;

            } else if (fontIndex == 6 || fontIndex == 7) {
                return this.textScale * 18;

            } else if (fontIndex == 8 || fontIndex == 9) {
                return this.textScale * 20;

            } else {
                return this.titleSizeBase;
            }
        } else {
            return this.textScale * 8;
        }
    }

    /**
     * Odd fontIndex values from 1 to 9, and -1, select the bold title face; all other values
     * select the regular one.
     */
    private Typeface getTitleTypeFace() {

        if (fontIndex == 1 || fontIndex == 3 || fontIndex == 5 || fontIndex == 7 || fontIndex == 9 || fontIndex == -1) {
            return boldTypeface;
        }
        return regularTypeface;
    }

    private Typeface getTypeFaceDefault() {
        return regularTypeface;
    }

    /**
     * Finishes any running action mode before dropping the selected event; onTouchEvent calls this
     * on every drag step.
     */
    public final void clearSelection() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        EventLogger2 current = BaseActivity.currentService;
        this.selectedEvent = null;
    }

    /**
     * Returns the first i for which clickY lies at or above hour line i, at overflow - titleSize +
     * i hours of pixels. For example, at 19:45 with 4 pixels per minute and title 28, the lines
     * sit at 32, 272 and 512, so y 300 gives 2. It returns 0 when the tap lies below every line up
     * to hoursSpanned + 1. As a side effect it sets the shared paint's typeface, color and size.
     */
    public final int getBlockAt(int clickY) {
        int hourIndex = 0;
        Calendar start = Calendar.getInstance();
        start.setTime(currentDate.getTime());
        int minute = start.get(Calendar.MINUTE);
        start.set(Calendar.MINUTE, 0);
        final Paint n = this.paint;
        n.setTypeface(this.boldTypeface);
        n.setColor(this.drawColor);
        n.setTextSize(getTitleTextSize());
        int overflow = (60 - minute) * pixelsPerMinute;
        int hoursSpanned = (screenHeight - headerHeight) / (pixelsPerMinute * 60);
        for (int i = 0; i <= hoursSpanned + 1; i++) {
            int blockEnd = (int) (overflow - getTitleTextSize() + pixelsPerMinute * i * 60);

            if (clickY <= blockEnd) {
                hourIndex = i;
                break;
            }
        }

        return hourIndex;
    }

    /**
     * Reads the screen size from AppHelper, using the status-bar-adjusted height, and derives the
     * load window from it.
     */
    public final void updateScreenSize() {
        final Context context = this.context;

        // Get screen dimensions
        screenWidth = AppHelper.getInstanceFor(context).getScreenWidth();
        screenHeight = AppHelper.getInstanceFor(context).getStatusBarAdjustedHeight();

        // Calculate span before and after current view
        dataSpanBefore = dataSpanAfter = (18 - (Float.valueOf(((float) (screenWidth - headerWidth)) / ((float) (pixelsPerMinute * 60))).intValue() + 1)) * 60 * 60 * 1000L;
    }

    /**
     * Resets everything derived from preferences, theme and screen, then anchors the view at
     * startDate and starts a load. Each call rebuilds the paints, the gesture detector and the
     * scroller.
     */
    public final void initView(final Date startDate, final Bouquet bouquet) {
        AppHelper.log("Init view with startdate: " + startDate, false, false, false);

        int fontDef;

        // Default font depends on the hardware
        if (AppHelper.getInstanceFor(getContext()).isLegacyHardware()) {
            fontDef = 8;
        } else {
            fontDef = 2;
        }

        Resources system = Resources.getSystem();
        textScale = system.getDisplayMetrics().scaledDensity;
        // A scaledDensity of exactly 1.0 is raised to 1.2, so text on such screens is drawn 20
        // percent larger.
        if (textScale == 1.0f) {
            textScale = 1.2f;
        }

        int heightSettingDef;
        if (AppHelper.getInstanceFor(getContext()).isLegacyHardware()) {
            heightSettingDef = 0;
        } else {
            heightSettingDef = 1;
        }
        heightSetting = ProfilePreferences.getInstance().getInt2(heightSettingDef, "magazine_height");
        widthSetting = ProfilePreferences.getInstance().getInt2(1, "magazine_width");

        columnWidth = getColWidth();
        pixelsPerMinute = getMinuteInPixels();

        channelWidth = AppHelper.dpToPixels(25);

        // Base sizes used by the fallback font options and by the placeholder and hour texts.
        timeSizeBase = (int) (10 * this.textScale);
        titleSizeBase = (int) (12 * this.textScale);
        descSizeBase = (int) (this.textScale * 9);


        fontIndex = ProfilePreferences.getInstance().getInt2(fontDef, "magazine_font");

        boolean showFullDesc = ProfilePreferences.getInstance().getBoolean2("magazine_desc", false);

        final Context context = this.context;

        if (AppHelper.getInstanceFor(context).isPiconWidthLarge()) {
            headerWidth = 255;
            headerHeight = 152;
        } else {
            headerWidth = 145;
            headerHeight = 80;
        }

        topOffset = 0;


        // Fill the channel columns from the bouquet
        if (channelColumns.size() == 0) {
            ArrayList chans = new ArrayList();
            if (bouquet != null) {
                bouquet.getServices();

                Iterator iterator = bouquet.selectableServices.iterator();
                while (iterator.hasNext()) {
                    ServiceReference serviceFromBouquet = (ServiceReference) iterator.next();
                    chans.add(new MagazineServiceEvents(context, serviceFromBouquet.getReference(), serviceFromBouquet.serviceName));
                }
                channelColumns.addAll(chans);
            }
        }

        this.noDataText = context.getResources().getString(R.string.no_epg_data2);
        this.loadingText = context.getResources().getString(R.string.loading_data);

        // lightTheme is true when the theme id does not start with "light". It then selects
        // inverted text on the prime-hour row and affects the picon text color below.
        this.lightTheme = !AppHelper.getInstanceFor(getContext()).getThemeId(getContext()).startsWith("light");

        // "picon_background_magazine": 0 selects the default, 1 the light and any other value the
        // dark picon background color.
        if (ProfilePreferences.getInstance().getInt2(0, "picon_background_magazine") == 0) {
            this.piconBackgroundColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_background_picon_default);
        } else if (ProfilePreferences.getInstance().getInt2(0, "picon_background_magazine") == 1) {
            this.piconBackgroundColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_background_picon_light);
        } else {
            this.piconBackgroundColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_background_picon_dark);
        }

        AppHelper.getInstanceFor(getContext()).getColor2(R.attr.colorActionbarText);
        this.drawColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_draw);
        this.linesColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_lines);
        this.recordColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_magazine_record);
        this.favColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_fav);
        this.selectedColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_magazine_selected);
        this.selectedInvertedColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_magazine_selected_inverted);
        this.currentColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_magazine_current);
        this.primeColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_magazine_prime);

        this.invertedTextColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_inverted_text);
        this.descColor = AppHelper.getInstanceFor(getContext()).getColor2(R.attr.color_timeline_desc);

        // Clears the shared event cache before the load started at the end of this method.
        EpgDatabase.eventCache.clear();

        this.useRenvalia = ProfilePreferences.getInstance().getBoolean2("check_usepicons", true);
        // Registers this instance with AppHelper as its magazine view.
        AppHelper.getInstanceFor(context).magazineView = this;

        this.regularTypeface = ResourcesCompat.getFont(context, R.font.opensans_semibold);
        this.boldTypeface = ResourcesCompat.getFont(context, R.font.opensans_bold);

        // Must precede the repeated getColWidth, because width option 3 and the rectangles depend
        // on screenWidth.
        updateScreenSize();
        columnWidth = getColWidth();

        headerRect = new Rect(0, topOffset, screenWidth, headerHeight);
        piconRect = new Rect(0, 0, columnWidth, (headerHeight - 15));
        timeBarRect = new Rect(0, 0, channelWidth, screenHeight);

        // currentDate is shifted back by AppHelper's timezone offset while scrollBaseDate keeps
        // startDate; onDraw later recomputes currentDate from scrollBaseDate.
        this.nowDate = Calendar.getInstance();
        this.scrollBaseDate = Calendar.getInstance();
        this.scrollBaseDate.setTime(startDate);
        currentDate = Calendar.getInstance();
        currentDate.setTime(startDate);
        currentDate.add(Calendar.MILLISECOND, AppHelper.getTimezoneOffset() * -1);

        // One Paint is configured step by step and copied into TextPaint objects. Each copy takes
        // the Paint's state at that moment, so the order of the setter calls decides each copy's
        // color, size and typeface.
        int a = this.drawColor;
        Paint n = this.paint;
        n.setColor(a);
        n.setAntiAlias(true);
        n.setTextSize(getTitleTextSize());
        n.setTypeface(getTitleTypeFace());
        // titlePaint: drawColor, title size and title typeface.
        this.titlePaint = new TextPaint(n);
        this.titlePaint.setAntiAlias(true);
        n.setTextSize(this.timeSizeBase);
        n.setTypeface(this.boldTypeface);
        new TextPaint(n).setAntiAlias(true);
        n.setColor(this.descColor);

        n.setTypeface(getTypeFaceDefault());
        n.setTextSize(getDescTextSize());
        // descPaint: descColor, description size and regular typeface.
        this.descPaint = new TextPaint(n);
        this.descPaint.setAntiAlias(true);
        n.setTextSize(this.timeSizeBase);
        n.setTypeface(this.boldTypeface);
        n.setColor(this.invertedTextColor);
        new TextPaint(n).setAntiAlias(true);
        n.setTextSize(this.timeSizeBase);
        n.setTypeface(this.boldTypeface);
        n.setTextSize(getTitleTextSize());
        n.setTypeface(getTitleTypeFace());
        new TextPaint(n).setAntiAlias(true);
        n.setColor(this.drawColor);
        n.setTextSize(this.textScale * 15);
        n.setTypeface(this.boldTypeface);
        // piconPaint: bold at 15 times textScale, colored with piconTextColor once it is chosen
        // below.
        this.piconPaint = new TextPaint(n);
        this.piconPaint.setAntiAlias(true);
        // The default background uses drawColor. The light background uses invertedTextColor when
        // lightTheme is true, else drawColor; the dark background does the reverse.
        if (ProfilePreferences.getInstance().getInt2(0, "picon_background_magazine") == 0) {
            this.piconTextColor = this.drawColor;
        } else if (ProfilePreferences.getInstance().getInt2(0, "picon_background_magazine") == 1) {
            if (lightTheme) {
                this.piconTextColor = this.invertedTextColor;
            } else {
                this.piconTextColor = this.drawColor;
            }
        } else {
            if (lightTheme) {
                this.piconTextColor = this.drawColor;
            } else {
                this.piconTextColor = this.invertedTextColor;
            }
        }
        this.piconPaint.setColor(this.piconTextColor);
        n.setTextSize(getTitleTextSize());

        // Rebuilt on every initView, so any fling in progress is dropped.
        this.gestureDetector = new GestureDetectorCompat(context, this.gestureListener);
        this.scroller = new OverScroller(context);

        // Load prime time preference
        long prime_time = ProfilePreferences.initInstance(context).getLong2("prime_time", 0L);

        if (prime_time > 0) {

            Calendar standard = new GregorianCalendar();
            standard.setTimeInMillis(prime_time);

            standard.get(Calendar.HOUR_OF_DAY);

            standard.get(Calendar.MINUTE);
            this.primeHour = standard.get(Calendar.HOUR_OF_DAY);
        }
        // Number of minutes visible below the header
        visibleMinutes = (screenHeight - headerHeight) / pixelsPerMinute;

        refreshData2();
    }

    /**
     * Renews nowDate, clears the event cache and redraws, so the current-hour band follows the
     * clock.
     */
    public final void resetNowDate() {
        // Ensure current time for calendar
        this.nowDate = Calendar.getInstance();
        EpgDatabase.eventCache.clear();
        invalidate();
    }

    /**
     * Starts a load for currentDate unless one is already pending, cancelling the previous task
     * first, and always invalidates. loadedTime is stored at the start, so onDraw measures
     * scrolling against the time this load was asked for.
     */
    public final void refreshData2() {
        if (!isRefreshing) {
            isRefreshing = true;
            loadedTime = currentDate.getTimeInMillis();
            AppHelper.log("refreshData() " + currentDate.getTime(), false, false, false);
            if (this.loadTask != null) {
                this.loadTask.cancel(true);
            }
            this.loadTask = new EpgLoadTask(this, getContext(), selectedBouquet, currentDate, 0);
            this.loadTask.executeOnExecutor(AppHelper.getInstanceFor(getContext()).getThreadPool(0), new Void[0]);
        }
        invalidate();
    }

    /**
     * Menu of the running action mode, or null when none is active.
     */
    public Menu getContextualMenuObject() {
        if (this.actionMode != null) {
            return this.actionMode.getMenu();
        }
        return null;
    }

    public Calendar getCurrentDate() {
        return currentDate;
    }

    public Calendar getNowDate() {
        return this.nowDate;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public Bouquet getSelectedBouquet() {
        return selectedBouquet;
    }

    public BaseService getSelectedEvent() {
        return this.selectedEvent;
    }

    public float getShiftX() {
        return shiftX;
    }

    public float getShiftY() {
        return shiftY;
    }

    public int getVisibleMinutes() {
        return this.visibleMinutes;
    }

    /**
     * Finishes any running action mode, marks the view as activated and stores it in
     * contextualView. It then has BaseListAdapter fill the menu for the event, passing the menu
     * from getContextualMenuObject.
     */
    public final void showContextualMenu(final View view, final BaseService event) {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        AppHelper.log("Showing contextual actionbar for event: " + event.getName(), false, false, false);
        view.setActivated(true);
        contextualView = view;
        if (this.actionMode == null) {
            AppHelper.getInstanceFor(this.context).getActivity();
        }
        BaseListAdapter.setupEventMenu(this, event, getContextualMenuObject(), getContext(), null);

    }


    /**
     * On a configuration change, the screen size, column width and the three rectangles are
     * recomputed. pixelsPerMinute, the header size and visibleMinutes keep their values.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
        columnWidth = getColWidth();
        headerRect = new Rect(0, topOffset, screenWidth, headerHeight);
        piconRect = new Rect(0, 0, columnWidth, (headerHeight - 15));
        timeBarRect = new Rect(0, 0, channelWidth, screenHeight);
    }


    /**
     * Adds nothing to the default behavior.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu contextMenu) {
        super.onCreateContextMenu(contextMenu);
    }

    /**
     * Draws in layers, later ones covering earlier ones. The order is: prime and current hour
     * bands, event titles and descriptions per visible column, the hour label bar, hour lines, the
     * picon header, and then column separators. Before drawing, it derives currentDate from shiftY
     * and decides whether a new load is needed.
     */
    @Override
    public final void onDraw(final Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        // Integer division turns the scroll into whole minutes: shiftY -250 at 4 pixels per minute
        // gives 250 / 4 = 62 minutes after scrollBaseDate.
        currentDate.setTimeInMillis(scrollBaseDate.getTimeInMillis() + Math.round(shiftY) * -1 / pixelsPerMinute * 60 * 1000);

        boolean refreshView = false;

        long nowTime = nowDate.getTimeInMillis();
        long refTime = currentDate.getTimeInMillis();
        long nowLoadedTime = loadedTime;
        long startSpan = dataSpanBefore;
        long endSpan = dataSpanAfter;
        // No load is started while one is pending.
        if (!isRefreshing) {
            boolean b = true;
            if (forceSync) {
                forceSync = false;
                refreshView = true;
            } else {
                // Vertical check: currentDate must stay within dataSpanBefore before and
                // dataSpanAfter after loadedTime.
                if ((nowLoadedTime - startSpan > refTime) || (nowLoadedTime + endSpan < refTime)) {
                    b = false;
                }

                // Horizontal check: the first visible column index (at least 1), and that index
                // plus the columns that fit on screen, must both lie within
                // loadedFirstIndex..loadedLastIndex. For example, shiftX -1000 with 400-pixel
                // columns on a 1080-pixel screen gives 2 and 2 + 2 = 4, inside 1..20.
                int n6 = Float.valueOf(Math.abs(shiftX / columnWidth)).intValue();
                if (n6 < 1) {
                    n6 = 1;
                }
                int lookupWidth = screenWidth;
                int cacheValue = columnWidth;

                int offset = (n6 + Float.valueOf(Math.abs(lookupWidth / cacheValue)).intValue());
                boolean b2 = true;
                if (n6 < this.loadedFirstIndex || n6 > this.loadedLastIndex || offset > this.loadedLastIndex || offset < this.loadedFirstIndex) {
                    b2 = false;
                }
                if (!b) {
                    AppHelper.log("Need to sync data (vertical)", false, false, false);

                }

                if (!b2) {
                    AppHelper.log("Need to sync data (horizontal) " + n6 + "/" + offset + " Last: " + this.loadedFirstIndex + "/" + this.loadedLastIndex, false, false, false);
                }

                if (b && b2) {
                    refreshView = false;
                } else {
                    refreshView = true;
                }
            }


            // Same start as refreshData2, reached only while isRefreshing is false.
            if (refreshView) {
                isRefreshing = true;
                loadedTime = currentDate.getTimeInMillis();
                AppHelper.log("onDraw() " + currentDate.getTime(), false, false, false);
                if (loadTask != null) {
                    loadTask.cancel(true);
                }
                loadTask = new EpgLoadTask(this, getContext(), selectedBouquet, currentDate, 0);
                loadTask.executeOnExecutor(AppHelper.getInstanceFor(getContext()).getThreadPool(0), new Void[0]);
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate.getTime());
        // Minute of the top time. overflow below is the height of its partly visible hour; for
        // example, 15 minutes left at 4 pixels per minute is 60 pixels. Hour line i is drawn at
        // overflow - labelHeight + i hours of pixels.
        int currentTime = cal.get(Calendar.MINUTE);
        cal.set(Calendar.MINUTE, 0);

        int blockHeight = (60 * pixelsPerMinute);
        int labelHeight = (int) getTitleTextSize();
        final Paint n5 = this.paint;
        n5.setTypeface(this.boldTypeface);
        n5.setColor(this.drawColor);
        n5.setTextSize(getTitleTextSize());

        int overflow = ((60 - currentTime) * pixelsPerMinute);
        int blockHeightPrime;
        int blockHeightCurrent = blockHeight;

        int blockYPrime;
        int blockYNow;
        // The partly visible first hour starts at the top and ends at the first hour line
        if (cal.get(Calendar.HOUR_OF_DAY) == this.primeHour) {
            blockHeightPrime = overflow - labelHeight;
            blockYPrime = 0;
        } else {
            blockYPrime = Integer.MIN_VALUE;
            blockHeightPrime = blockHeight;
        }
        if (cal.get(Calendar.HOUR_OF_DAY) == nowDate.get(Calendar.HOUR_OF_DAY)) {
            blockHeightCurrent = overflow - labelHeight;
            blockYNow = 0;
        } else {
            blockYNow = Integer.MIN_VALUE;
        }

        // The following hours are tested one by one. A matching hour's band starts at its hour
        // line, and later matches overwrite earlier ones.
        cal.add(Calendar.HOUR_OF_DAY, 1);
        if (cal.get(Calendar.HOUR_OF_DAY) == this.primeHour) {
            blockYPrime = overflow - labelHeight;
        }
        if (cal.get(Calendar.HOUR_OF_DAY) == nowDate.get(Calendar.HOUR_OF_DAY)) {
            blockYNow = overflow - labelHeight;
        }
        int hoursSpanned = (screenHeight - topOffset) / (pixelsPerMinute * 60);

        for (int i = 1; i <= hoursSpanned; i++) {
            cal.add(Calendar.HOUR_OF_DAY, 1);
            if (cal.get(Calendar.HOUR_OF_DAY) == this.primeHour) {
                blockYPrime = pixelsPerMinute * i * 60 + (overflow - labelHeight);

            }

            if (cal.get(Calendar.HOUR_OF_DAY) == nowDate.get(Calendar.HOUR_OF_DAY)) {
                blockYNow = pixelsPerMinute * i * 60 + (overflow - labelHeight);

            }
        }

        // A band is drawn when it starts no more than one hour above the top edge, which excludes
        // the sentinel. With the default prime hour 20 and a top time of 19:45, the band starts at
        // the first hour line.
        if (blockYPrime >= -(pixelsPerMinute * 60)) {
            n5.setColor(this.primeColor);
            n5.setStyle(Paint.Style.FILL);

            Rect rectBottom = new Rect(channelWidth, blockYPrime, screenWidth, blockHeightPrime + blockYPrime);
            canvas.drawRect(rectBottom, n5);
        }

        // The current-hour band also requires currentDate to fall on the same day of the year as
        // nowDate.
        if (blockYNow >= -(pixelsPerMinute * 60) && nowDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
            n5.setColor(this.currentColor);
            n5.setStyle(Paint.Style.FILL);

            Rect rectBottom = new Rect(channelWidth, blockYNow, screenWidth, blockHeightCurrent + blockYNow);
            canvas.drawRect(rectBottom, n5);
        }
        n5.setColor(this.linesColor);

        // calX is the top time rounded down to the full hour. Each column's rows start one hour
        // after it, so the partly visible first hour gets no event rows.
        Calendar calX = Calendar.getInstance();
        calX.setTime(currentDate.getTime());
        currentTime = calX.get(Calendar.MINUTE);
        calX.set(Calendar.MINUTE, 0);
        calX.set(Calendar.SECOND, 0);
        calX.set(Calendar.MILLISECOND, 0);

        n5.setTypeface(this.boldTypeface);
        n5.setColor(this.drawColor);
        n5.setTextSize(getTitleTextSize());
        overflow = (60 - currentTime) * pixelsPerMinute;
        // Event rows and hour labels count hours below the header.
        hoursSpanned = (screenHeight - headerHeight) / (pixelsPerMinute * 60);

        Iterator<MagazineServiceEvents> magazineServiceEventsIterator = channelColumns.iterator();
        int columnIndex = 0;
        while (magazineServiceEventsIterator.hasNext()) {
            final MagazineServiceEvents next2 = magazineServiceEventsIterator.next();

            Calendar base = Calendar.getInstance();
            base.setTime(calX.getTime());

            // Left edge of the column's text, 5 pixels inside the column.
            float offset = shiftX + columnIndex * columnWidth + channelWidth + 5.0f;

            // Only columns on the screen are drawn
            if (columnWidth + offset > channelWidth && offset < screenWidth) {
                // drawEvent is kept per column, so once any hour of this column drew a title,
                // later empty hours draw no placeholder text.
                boolean drawEvent = false;

                for (int j5 = 0; j5 <= hoursSpanned; j5++) {
                    base.add(Calendar.HOUR_OF_DAY, 1);
                    boolean visible = false;
                    // visible marks the prime-hour row when lightTheme is true; text on it uses
                    // the inverted and selected-inverted colors.
                    if (this.lightTheme && base.get(Calendar.HOUR_OF_DAY) == this.primeHour) {
                        visible = true;
                    }

                    // Events of the hour that starts at base, stacked from the row top.
                    ArrayList metaEventsList = next2.getEvents(base);
                    float titleTextSize = getTitleTextSize();
                    int spacing = (int) (this.textScale * 0.2f * titleTextSize);
                    int accumulatedIncrement = 0;
                    for (Object item : metaEventsList) {
                        BaseService event = (BaseService) item;
                        // The row top is hour line j5 plus 5 pixels; the k-th title, counting from
                        // 0, sits k * (titleSize + spacing) further down.
                        int displayOffset = (int) (pixelsPerMinute * j5 * 60 + overflow - getTitleTextSize() + 5.0f);

                        if (accumulatedIncrement > 0) {
                            displayOffset = (int) (accumulatedIncrement * getTitleTextSize() + displayOffset + accumulatedIncrement * spacing);
                        }
                        // The event's hidden flag selects the recording colors; a matching timer
                        // in state 1 switches them to favColor.
                        boolean isRecording = event.hidden;

                        boolean isSelected = false;
                        boolean isFavTimer = false;
                        if (this.selectedEvent != null && this.selectedEvent.matches(event)) {
                            isSelected = true;
                        } else if (isRecording) {
                            // Check for recording
                            Timer2 timer = AppHelper.getInstanceFor(getContext()).findMatchingTimer(event, false);
                            n5.setColor(this.recordColor);
                            if (timer != null && timer.state == 1) {
                                n5.setColor(this.favColor);
                                isFavTimer = true;
                            }
                        }

                        int nextIncrement = accumulatedIncrement + 1;
                        // Only titles that fit into the hour block are drawn
                        if (getTitleTextSize() * nextIncrement + 5.0f + spacing * accumulatedIncrement < pixelsPerMinute * 60) {
                            String eventTitle = event.getName();
                            String str;
                            // A null title or the title "*****" shows noDataText; otherwise the
                            // start time is prefixed to the title.
                            if (eventTitle != null && !eventTitle.equals("*****")) {
                                str = EpgDatabase.getChannelFormatter().format(event.startTime) + " " + eventTitle;
                            } else {
                                str = noDataText;
                            }

                            TextPaint titlePaint = this.titlePaint;
                            // Color priority: selection first, then recording or favorite timer,
                            // then the inverted prime-row color, else drawColor.
                            if (isSelected) {
                                if (visible) {
                                    titlePaint.setColor(this.selectedInvertedColor);
                                } else {
                                    titlePaint.setColor(this.selectedColor);
                                }
                            } else if (isRecording) {
                                if (isFavTimer) {
                                    titlePaint.setColor(this.favColor);
                                } else {
                                    titlePaint.setColor(this.recordColor);
                                }
                            } else if (visible) {
                                titlePaint.setColor(this.invertedTextColor);
                            } else {
                                titlePaint.setColor(this.drawColor);
                            }

                            // Titles wrap within columnWidth - 10 at 0.8 line spacing. When a
                            // title wraps, the clip keeps only its first line; otherwise the clip
                            // is a full hour high.
                            final StaticLayout titleLayout = new StaticLayout(str, titlePaint, columnWidth - 10, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1.0f, false);
                            canvas.save();
                            canvas.translate(offset, (float) displayOffset);
                            int boxHeight2 = pixelsPerMinute * 60;
                            int lcHeight2 = titleLayout.getHeight();
                            if (titleLayout.getLineCount() > 1) {
                                boxHeight2 = titleLayout.getHeight() / titleLayout.getLineCount();
                                lcHeight2 = boxHeight2;
                            }
                            canvas.clipRect(new Rect(0, 0, columnWidth, boxHeight2 + 5));
                            titleLayout.draw(canvas);
                            canvas.restore();
                            titlePaint.setColor(this.drawColor);
                            // The last event of the block gets its description in the remaining space
                            if (accumulatedIncrement == metaEventsList.size() - 1) {
                                // Space left after all titles of the block. For three titles 33
                                // pixels high with spacing 11 this is 240 - 3 * 33 - 3 * 11 = 108
                                // pixels; 10 pixels or less leaves the description out.
                                int boxHeight = (pixelsPerMinute * 60) - (metaEventsList.size() * lcHeight2) - (metaEventsList.size() * spacing);
                                if (boxHeight > 10) {
                                    if (visible) {
                                        this.descPaint.setColor(this.invertedTextColor);
                                    } else {
                                        this.descPaint.setColor(this.descColor);
                                    }

                                    String descContent = event.getInfo(false);

                                    // Descriptions are cut to 1000 characters before layout.
                                    if (descContent.length() > 1000) {
                                        descContent = descContent.substring(0, 1000);
                                    }
                                    StaticLayout descLayout = new StaticLayout(descContent, this.descPaint, columnWidth - 15, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
                                    canvas.save();
                                    canvas.translate(5.0f + offset, (float) (displayOffset + lcHeight2));
                                    int maxHeight = boxHeight;
                                    // The clip is rounded down to whole lines, so no half line
                                    // shows: 108 pixels with 24-pixel lines gives 4 lines, or 96
                                    // pixels. A zero line height is taken as 100 so the division
                                    // below cannot divide by zero.
                                    if (descLayout.getLineCount() > 0) {
                                        int lineHeight = descLayout.getHeight() / descLayout.getLineCount();
                                        if (lineHeight == 0) {
                                            lineHeight = 100;
                                        }
                                        int lineCount = (boxHeight / lineHeight);
                                        maxHeight = lineCount * lineHeight;
                                    }

                                    canvas.clipRect(new Rect(0, 0, columnWidth, maxHeight + 5));
                                    descLayout.draw(canvas);
                                    canvas.restore();
                                    n5.setColor(this.drawColor);
                                }
                            }
                            drawEvent = true;
                        }
                        accumulatedIncrement = nextIncrement;
                    }
                    // The placeholder baseline is labelHeight + 5 pixels below hour line j5. It
                    // reads loadingText while a load is pending and noDataText otherwise.
                    if (next2.events.size() == 0 || !drawEvent) {
                        int textY = j5 * pixelsPerMinute * 60 + overflow + 5;

                        if (visible) {
                            n5.setColor(this.invertedTextColor);
                        } else {
                            n5.setColor(this.drawColor);
                        }
                        if (isRefreshing) {
                            n5.setTypeface(this.regularTypeface);
                            n5.setTextSize(this.titleSizeBase);
                            canvas.drawText(this.loadingText, 5.0f + offset, textY, n5);
                            n5.setTypeface(this.boldTypeface);
                            n5.setTextSize(this.timeSizeBase);
                        } else {
                            n5.setTypeface(this.regularTypeface);
                            n5.setTextSize(this.titleSizeBase);
                            canvas.drawText(this.noDataText, 5.0f + offset, textY, n5);
                            n5.setTypeface(this.boldTypeface);
                            n5.setTextSize(this.timeSizeBase);
                        }
                    }

                }
            }
            columnIndex++;
        }

        // The hour bar is filled after the events, so it covers text of columns that reach left of
        // channelWidth.
        n5.setColor(this.piconBackgroundColor);
        n5.setStyle(Paint.Style.FILL);
        canvas.drawRect(timeBarRect, n5);
        final Calendar calY = Calendar.getInstance();
        calY.setTime(currentDate.getTime());
        final int n10 = calY.get(Calendar.MINUTE);
        calY.set(Calendar.MINUTE, 0);
        n5.setTypeface(this.boldTypeface);
        n5.setColor(this.piconTextColor);
        n5.setTextSize(this.textScale * 13);
        // k2 is the first-hour height again. The first label, one hour after the top hour, is
        // drawn only if it falls below the header, and the others follow every hour below it.
        final int k2 = (60 - n10) * pixelsPerMinute;
        calY.add(Calendar.HOUR_OF_DAY, 1);
        if (k2 > headerHeight) {
            canvas.drawText("" + calY.get(Calendar.HOUR_OF_DAY), 5.0f, (float) (k2 + 5), n5);
        }
        int hoursSpanned3 = (screenHeight - headerHeight) / (pixelsPerMinute * 60);
        for (int l2 = 1; l2 <= hoursSpanned3; ++l2) {
            calY.add(Calendar.HOUR_OF_DAY, 1);
            canvas.drawText("" + calY.get(Calendar.HOUR_OF_DAY), 5.0f, (float) (pixelsPerMinute * l2 * 60 + (k2 + 5)), n5);
        }

        // A changed date is announced once per change through runAsync.
        String dateText = EpgDatabase.getDateFormatter().format(currentDate.getTime());

        if (!dateText.equals(this.lastDateText)) {
            AppHelper.getInstanceFor(context).runAsync(dateText, "MAGAZINE_CURRENTDATE_CHANGED");
            this.lastDateText = dateText;
        }

        n5.setColor(this.linesColor);
        n5.setAlpha(255);
        final int n15 = (int) this.getTitleTextSize();
        // Hour lines sit at k2 - titleSize + line hours of pixels, the same lines that getBlockAt
        // and handleTap use.
        for (int line = 0; line <= hoursSpanned3; ++line) {
            float lineY = (float) (pixelsPerMinute * line * 60 + (k2 - n15));
            canvas.drawLine(0.0f, lineY, (float) screenWidth, lineY, n5);
        }
        n5.setColor(this.linesColor);

        n5.setAlpha(255);
        canvas.drawLine((float) channelWidth, (float) headerHeight, (float) channelWidth, (float) screenHeight, n5);
        n5.setColor(this.piconBackgroundColor);
        n5.setStyle(Paint.Style.FILL);
        // The header is painted after the events, so rows scrolled up disappear under it.
        canvas.drawRect(headerRect, n5);
        n5.setColor(this.linesColor);

        final int headerHeightAdjusted = headerHeight;
        // Centers a headerWidth-wide picon in the column, for example (400 - 145) / 2 = 127
        // pixels.
        final int piconOffsetX = (columnWidth - headerWidth) / 2;
        Iterator<MagazineServiceEvents> magazineServiceEventsIterator2 = channelColumns.iterator();

        int piconIndex = 0;
        while (magazineServiceEventsIterator2.hasNext()) {
            MagazineServiceEvents next3 = magazineServiceEventsIterator2.next();
            float piconY = topOffset;
            Bitmap picon = null;
            float piconX_0 = (shiftX + piconIndex * columnWidth) + channelWidth + 5;

            // Check whether x coordinate is present at the screen
            if (piconX_0 >= -headerWidth - channelWidth && piconX_0 < screenWidth) {
                if (this.useRenvalia) {
                    picon = AppHelper.getInstanceFor(next3.context).loadPicon(next3.reference, false, false);
                }
                if (picon != null) {
                    // Oversized picons are scaled to columnWidth - 10 wide, keeping the aspect
                    // ratio, and then to headerHeight - 10 high if still too tall. For example, a
                    // 400x240 picon in a 300-pixel column with header 152 becomes 290x174, then
                    // 236x142.
                    if (picon.getWidth() > columnWidth || picon.getHeight() > headerHeightAdjusted) {
                        float newWidth = columnWidth - 10;
                        float newHeight = picon.getHeight() / (picon.getWidth() / newWidth);
                        if (newHeight > headerHeightAdjusted) {
                            newHeight = headerHeightAdjusted - 10;
                            newWidth = picon.getWidth() / (picon.getHeight() / newHeight);
                        }
                        picon = Bitmap.createScaledBitmap(picon, (int) newWidth, (int) newHeight, true);
                    }

                    canvas.drawBitmap(picon, piconX_0 + piconOffsetX, piconY, n5);
                } else {
                    // Without a picon, a download is queued once per reference, and only when the
                    // reference resolves to a bouquet service. The column shows its service name
                    // instead, centered and clipped to piconRect.
                    if (!this.missingRenvalia.contains(next3.reference)) {
                        AppHelper instance = AppHelper.getInstanceFor(this.getContext());
                        final String reference = next3.reference;
                        final ServiceReference serviceInBouquet = instance.findServiceInBouquet(null, reference);
                        if (serviceInBouquet != null) {
                            this.missingRenvalia.add(reference);
                            TaskManager.getInstanceForContext(this.getContext()).addTask(new PiconDownloadTask("Picon Download service " + serviceInBouquet.serviceName, serviceInBouquet));
                        }
                    }
                    Layout titleLayout = new StaticLayout(next3.name, this.piconPaint, columnWidth, Layout.Alignment.ALIGN_CENTER, 0.8f, 1.0f, false);
                    canvas.save();
                    canvas.translate(piconX_0, (piconY + 10));
                    canvas.clipRect(this.piconRect);
                    titleLayout.draw(canvas);
                    canvas.restore();
                }
            }
            piconIndex = piconIndex + 1;
        }
        int n4 = 0;
        n5.setColor(this.linesColor);
        // Line under the header, then a separator at each column's left edge that lies between the
        // hour bar and the right edge.
        canvas.drawLine(0.0f, (float) headerHeightAdjusted, (float) screenWidth, (float) headerHeightAdjusted, n5);
        n5.setColor(this.linesColor);
        Iterator<MagazineServiceEvents> magazineServiceEventsIterator3 = channelColumns.iterator();

        while (magazineServiceEventsIterator3.hasNext()) {
            magazineServiceEventsIterator3.next();
            float piconY = topOffset;
            float piconX_0 = (shiftX + columnWidth * n4);
            float piconX_1 = channelWidth + piconX_0;
            if (piconX_1 >= channelWidth && piconX_1 < screenWidth) {
                canvas.drawLine(piconX_1, piconY, piconX_1, screenHeight, n5);
            }
            n4++;
        }
    }

    /**
     * Turns drags into shiftX or shiftY changes along one locked axis, then always passes the
     * event to gestureDetector and consumes it. An OnTouchListener is set in the constructor, so
     * this runs only when that listener does not consume the event.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                int minDragValue = 10;
                // The axis is chosen once the finger has moved more than 10 pixels from the start
                // point: horizontal when the x distance is larger, and vertical when the distances
                // are equal or y is larger.
                if (dragDirection == -1) {
                    float shiftedValue1 = Math.abs(x - touchStartX);
                    float shiftedValue2 = Math.abs(y - touchStartY);
                    if (shiftedValue1 > minDragValue || shiftedValue2 > minDragValue) {
                        if (Math.abs(x - touchStartX) > Math.abs(y - touchStartY)) {
                            dragDirection = 0;
                        } else {
                            dragDirection = 1;
                        }
                    }
                }
                // Without a preceding ACTION_DOWN, the first move only records the start point.
                if (touchStartX == -1) {
                    touchStartX = x;
                    touchStartY = y;
                } else {
                    float shiftedValue1 = Math.abs(x - touchStartX);
                    float shiftedValue2 = Math.abs(y - touchStartY);
                    if (shiftedValue1 > minDragValue || shiftedValue2 > minDragValue) {

                        // Only the locked axis moves and only its start point advances, so the
                        // other axis keeps measuring from the original point.
                        if (dragDirection == 0) {  // Horizontal drag
                            shiftX = shiftX + (x - touchStartX);
                            touchStartX = x;
                        } else {  // Vertical drag
                            shiftY = shiftY + (y - touchStartY);
                            touchStartY = y;
                        }

                        // shiftX is clamped to -getLimitX()..0 and held at 0 when all columns fit
                        // right of the hour bar; shiftY has no bounds.
                        if (shiftX > 0) {
                            shiftX = 0;
                        }

                        int limitX = -getLimitX();
                        if (shiftX < limitX) {
                            shiftX = limitX;
                            if ((channelColumns.size() * columnWidth) < screenWidth - channelWidth) {
                                shiftX = 0;
                            }
                        }

                        selectedEvent = null;

                        clearSelection();

                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                touchStartX = x;
                touchStartY = y;
                dragStartShiftX = shiftX;
                dragStartShiftY = shiftY;
                break;
            }
            // A gesture that moved either shift by 10 pixels or more clears the selection; shorter
            // ones count as taps and keep it.
            case MotionEvent.ACTION_UP: {
                float dstShiftX = dragStartShiftX - shiftX;
                dragDeltaY = dragStartShiftY - shiftY;
                if (!((Math.abs(dstShiftX) < 10) && (Math.abs(dragDeltaY) < 10))) {
                    clearSelection();
                }

                touchStartX = -1;
                touchStartY = -1;
                lastDragDirection = dragDirection;
                dragDirection = -1;
                break;
            }
        }
        // The detector sees every event after the manual handling.
        gestureDetector.onTouchEvent(event);


        return true;
    }

    /**
     * Jumps the view to date, leaving headerHeight / pixelsPerMinute + 60 minutes above it as the
     * constructor does, then rebuilds through initView; shiftX is kept.
     */
    public void setCurrentDate(Calendar date) {

        // The caller's Calendar is modified and kept as scrollBaseDate, with currentDate as a
        // copy, until initView replaces them.
        date.add(Calendar.MINUTE, -(headerHeight / pixelsPerMinute) - 60);

        this.scrollBaseDate = date;

        currentDate = (Calendar) date.clone();
        currentDate.add(Calendar.MILLISECOND, AppHelper.getTimezoneOffset() * -1);

        // shiftY returns to 0 because the new anchor already holds the target time.
        shiftY = 0;

        initView(this.scrollBaseDate.getTime(), selectedBouquet);

        invalidate();
    }

    /**
     * Only sets the field; no redraw is requested.
     */
    public void setSelectedEvent(final BaseService selectedEvent) {
        this.selectedEvent = selectedEvent;
    }
}

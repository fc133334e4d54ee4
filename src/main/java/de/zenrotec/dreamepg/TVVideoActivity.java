/*
 * Plays live receiver channels, recorded movies, timeshift segments and M3U playlist entries in
 * one player activity, and lets the remote control zap, seek, open lists, the timeline guide and
 * settings sliders. Static fields such as currentChannel and currentServiceRef carry the selection
 * between the static helpers that other screens call (startPlayer, getStreamUrl, addTimer and the
 * like) and the instance that onCreate builds; onCreate may also resolve a channel or movie from a
 * "play" deep link. Playback starts in startStream, which builds a URL with resolveStreamUrl and
 * hands it to playUrl and restartPlayer. onPlayerEvent then reacts to the player's callbacks by
 * retrying failures, applying stored audio, subtitle and display defaults, and stepping through
 * timeshift segments. Key presses pass through onKeyDown and onKeyUp, while propertyChange
 * receives named application events and per-channel choices are stored as Broadcaster records
 * through saveServiceSettings.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
import android.app.RemoteAction;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.app.AlertDialog;
import app.dialog.callbacks.BaseActivity;
import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;
import de.zenrotec.dreamepg.tv.player.R;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.epg.PendingStreams;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import app.model2.BaseService;
import app.model2.Broadcaster;
import app.model2.MovieInfo;
import app.model2.ServiceReference;
import system.BuildProps;
import app.task.AddTimerTask;
import app.task.DeleteTimerTask;
import app.task.MoveMovieTask;
import app.task.StandbyZapTask;
import app.task.TaskManager;
import app.task.TimerStateTask;
import app.task.TranscodingParamsTask;
import app.timeline.TimelineServiceEvents;
import app.ui.BackgroundTask;
import app.ui.DelayedActionTask;
import app.ui.DialogHost;
import app.common.ActionHolder;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TimeshiftManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import app.channels.BaseListAdapter;
import exo.player.ExoMediaPlayer;
import format.DateFormatter;
import app.dialog.callbacks.PlayerSettings;
import app.ui.Action2;
import android.widget.Button;
import java.lang.ref.Reference;
import java.util.List;
import app.model2.Bouquet;
import app.model2.ProgramData;
import app.dialog.callbacks.MediaPlayerBase;
import app.dialog.callbacks.MessageDialogFragment;
import app.task.DownloadTimeshiftTask;
import app.task.ValueTask;
import app.ui.DialogClickListener;
import app.ui.FadeAction;
import app.ui.FocusChangeListener;
import app.ui.MenuTouchListener;
import app.ui.TVVideoClickListener;
import app.ui.TVVideoDialogCallback;
import app.ui.VideoKeyDialogAction;
import android.os.Handler;
import builder.DefaultBuilder;
import app.channels.BouquetRowAdapter;
import app.channels.MovieRowAdapter;
import app.tasks.DispatchRunnable;
import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import app.channel.list.LoadTask;
import player.CallbackRunnable;
import app.dialog.callbacks.IntStringPair;
import app.dialog.callbacks.PlayerEvent;
import app.dialog.callbacks.PlaylistItem;
import app.tvrecommend.RecommendTask;
import app.task.EpgUpdateTask;
import app.ui.TimeshiftTask;
import android.app.PendingIntent;
import android.content.res.Configuration;
import database.EpgDatabase;
import icons.ActionIcons;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import app.model2.StorageInfo;
import app.task.ContactTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageButton;
import androidx.core.content.res.ResourcesCompat;
import app.dialog.callbacks.BasePlayerActivity;
import app.dialog.callbacks.ViewHolderState;
import app.dialogs.PinDialogFragment;
import filter.ThemeHelper;
import app.ui.TimedUiTask;
import java.text.ParseException;
import java.util.Set;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.Toast;
import de.zenrotec.dreamepg.leanback.EventDetailsFragment;
import java.util.Iterator;
import app.store.TvRecommendations;
import android.util.Log;
import app.dialog.callbacks.ConnectionStatus;
import app.dialog.callbacks.SubtitleHost;
import app.model2.NetworkConfig;
import app.model2.ScheduleOptions;
import app.model2.TimerStatus;
import app.model2.Timer2;
import app.ui.PropertyEventTask;
import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import android.graphics.Point;
import android.support.v4.media.MediaMetadataCompat;
import android.view.Display;
import android.view.WindowManager;
import androidx.collection.SimpleArrayMap;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;
import database.ReferenceUtils;
import input.PlaybackSession;
import app.dialog.callbacks.PlaylistImporter;
import app.ui.DownloadUtil;

/**
 * Implements PropertyChangeListener so that the addUniqueListener call in onCreate routes named
 * application events into propertyChange until onDestroy removes the listener again.
 */
public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, Action2 {
    static {
        new Locale("de");
    }

    /**
     * The channel or movie being played, shared by the static helpers and the activity.
     * startPlayer and onCreate's deep-link path set it before playback, the zapping methods
     * replace it, and getStreamUrl always builds its URL from this field rather than from an
     * argument.
     */
    public static BaseService currentChannel;

    /**
     * The event most recently handed to startPip; an ERROR_PIP player event retries it once, and
     * lastEvent records whether that retry already happened.
     */
    public static BaseService pendingEvent;


    /**
     * Holds a bouquet title: findBouquetByTitle is the usual reader, openChannelList and onCreate
     * fill it with a Bouquet title, and startPlayer copies its retryAdress argument here.
     */
    public static String currentServiceRef;

    /**
     * Cleared in onPause outside PiP and in onDestroy; only onCreate sets it again.
     */
    public static boolean alive = false;

    /**
     * Weak handle on the PlayerControlsFragment that showPlaybackControls added; readers cast its
     * referent. releaseFragments and onDestroy null it, so a later releaseFragments finds nothing
     * to remove.
     */
    public static WeakReference activityRef = null;

    public static MainActivityTV mainActivity = null;

    /**
     * Set when playInExternalPlayer hands the stream to another app; the next onResume reopens the
     * playback controls and clears it.
     */
    public static boolean externalPlayerStarted = false;

    public static boolean isActive = false;

    /**
     * One-shot request, consumed at the end of onCreate, to enter picture-in-picture as soon as
     * the activity has been created.
     */
    public static boolean autoZap = false;

    /**
     * The single zap BackgroundTask in flight; startBackgroundTask cancels the previous one before
     * creating the next, so quick successive zaps keep only the newest request.
     */
    public static BackgroundTask mediaPlayer = null;

    /**
     * When true, onDestroy neither stops the timeshift manager nor drops its shared instance, and
     * resets the flag instead. A STOP_PIP event with a non-null value sets it.
     */
    public static boolean isInitialized = false;

    public static final String TAG = "TVVideoActivity";

    /**
     * Marks that another screen or a permission request is in front: onKeyDown and onKeyUp then
     * pass keys straight to super, onPause returns early and onUserLeaveHint skips PiP. playPause
     * and PIN_SUCCESS codes 6 and 9 set it; onCreate and PERMISSION_WRITE_RESULT clear it.
     */
    public static boolean isPinVerified = false;

    public static boolean closeRequested = false;

    public DelayedActionTask overlayTask;

    public DelayedActionTask infoTask;

    /**
     * Holds the transcoding_enabled preference read in onCreate. Every stream URL built here
     * receives it as the transcoding argument, and it also picks which error dialog the ERROR
     * branch of onPlayerEvent shows.
     */
    public boolean hasFocus;

    public boolean inputLocked;

    public String currentUrl;

    /**
     * Treated like an active timeshift in several checks: it blocks zapChannel, makes the skip
     * keys seek, routes back to confirmStopTimeshift, disables the channel-key mode of isRightKey
     * and isLeftKey, and keeps onDestroy from stopping the timeshift manager.
     */
    public boolean blockMenu;

    public boolean hasNextEvent;

    /**
     * Counts BUFFERING_AFTER_START events for the current stream; startStream and restartPlayer's
     * same-engine path reset it, and passing 10 sets longBuffering.
     */
    public int bufferingCount;

    /**
     * True when the change_channels preference is "up": up and down then zap while left and right
     * run configurable actions, otherwise the roles swap. The key tests, the long-press preference
     * keys and the first-run help overlay all follow it.
     */
    public boolean changeChannelsUp;

    public boolean longBuffering;

    /**
     * Recording metadata delivered by MOVIE_INFO_AVAILABLE. activateMoviePosition reads its key-3
     * mark, getCutMarks lists all marks, and onProgress writes the other keys back next to the new
     * key-3 position.
     */
    public MovieInfo channelSource;

    /**
     * Set when the playback-stopped dialog is shown and cleared on PLAYING, so a STOPPED event
     * shows that dialog at most once per stop.
     */
    public boolean hbbtvRunning;

    /**
     * Guards the fallback LoadTask started after an unrecoverable playback error; while it is set
     * onKeyDown ignores keys. PLAYING and BOUQUET_SELECTED clear it.
     */
    public boolean bouquetLoading;

    /**
     * The PiP event already retried after ERROR_PIP; a second failure for the same event shows the
     * error dialog instead of retrying again.
     */
    public BaseService lastEvent;

    /**
     * Set on every key press that gets past the dialog and loading checks in onKeyDown.
     */
    public boolean autoStartDisabled;

    public ActionHolder pendingAction;

    /**
     * WebView created by startHbbTv for an HbbTV app; onHbbTvClosed removes, destroys and nulls
     * it, and enterPictureInPicture closes it before shrinking.
     */
    public WebView hbbtvWebView;

    /**
     * Target of performAction code 3, which zaps to it when no overlay is open and it refers to a
     * different service than the current channel.
     */
    public BaseService lastEvent2;

    /**
     * Flipped by each handled ACTION_DOWN touch in onTouchEvent; back on a visible progress bar
     * clears it.
     */
    public boolean buttonBarVisible;

    /**
     * True while the timeline's button menu is open: TIMELINE_ACTIVATE_MENU sets it,
     * hideTimelineMenu and BOUQUET_SELECTED clear it. onKeyDown then only consumes down and back
     * and leaves other keys to the menu buttons.
     */
    public boolean backgroundPlayback;

    /**
     * Lets createPlayerSettings apply the default_vol preference only once per activity instance,
     * so later player rebuilds do not apply it again.
     */
    public boolean defaultVolumeApplied;

    /**
     * Set in onDestroy; playback errors arriving afterwards are neither retried nor reported.
     */
    public boolean destroyed;

    /**
     * True when an automatic or manual sleep timer preference is set; onDestroy empties
     * sleeptimer_manual.
     */
    public boolean isFullscreen;


    /**
     * The guide view created by setupTimelineView and removed by hideTimeline; onKeyDown only
     * reaches it while active is also true.
     */
    public DreamTimelineTVView timelineView;


    public long startPosition = -1L;

    /**
     * Minute ticker started in onCreate with a TimedUiTask and cancelled in onDestroy.
     */
    public Timer hideTimer = null;

    /**
     * Cancelled in onDestroy when present.
     */
    public Timer epgRefreshTimer = null;

    public Integer lastEventId = null;

    /**
     * Updated on key release, and only when fullscreen is set.
     */
    public Date lastInteraction = new Date();

    /**
     * Reset to false in onResume; isSystemPipSupported reports false while it is true.
     */
    public boolean epgLoaded = false;

    /**
     * Set by TIMESHIFT_DOWNLOAD_STARTED; when the first timeshift segment (channelId 0) reaches
     * PLAYING while it is set, the player pauses.
     */
    public boolean controlsVisible = false;

    public boolean infoVisible = false;



    /**
     * Subtitle track id saved by startTimeshift and reapplied on each PLAYING, so the timeshift
     * stream gets the track the live stream had; -1 means no saved choice, and the first PLAYING
     * after TIMESHIFT_STOPPED resets it.
     */
    public int displayMode = -1;

    /**
     * Audio track id saved by startTimeshift; when not -1 it beats the channel and preference
     * defaults on PLAYING, and it is reset together with displayMode.
     */
    public int audioTrack = -1;

    /**
     * One-shot flag from TIMESHIFT_FORCE_NEXT_FILE: the next timeshift PLAYING pauses at once, so
     * a player that was paused before the segment switch stays paused.
     */
    public boolean pauseOnNextPlay = false;

    /**
     * Time in ms at which the held action key was first seen; 0 when no key is being timed.
     */
    public long keyDownTime = 0L;

    /**
     * 0 when no action key is timed, 1 while the "up" action key of isRightKey is held, 2 for the
     * "down" one of isLeftKey; onKeyUp reads it to choose handleUpButton or handleDownButton and
     * then resets it.
     */
    public int keyHoldState = 0;

    public boolean keyHandled = false;


    /**
     * Tears down the controls fragment referenced by activityRef: marks it as played, cancels its
     * pending task and removes both its rows fragment and itself in one transaction. Any exception
     * is swallowed so the reset that follows always happens: activityRef is dropped,
     * ScreenNavigator.mainListShown cleared and the clock layout hidden.
     */
    @Override
    public final void releaseFragments() {
        try {
            if (TVVideoActivity.activityRef != null && TVVideoActivity.activityRef.get() != null) {
                ((PlayerControlsFragment) TVVideoActivity.activityRef.get()).hasPlayed = true;

                if (((PlayerControlsFragment) TVVideoActivity.activityRef.get()).pendingAction != null)
                    ((PlayerControlsFragment) TVVideoActivity.activityRef.get()).pendingAction.cancel(true);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(((PlayerControlsFragment) TVVideoActivity.activityRef.get()).getRowsFragment());
                transaction.remove((Fragment) TVVideoActivity.activityRef.get());
                transaction.commit();
            }
        } catch (Exception e) {
        }

        TVVideoActivity.activityRef = null;

        ScreenNavigator.mainListShown = false;

        findViewById(R.id.layoutTime).setVisibility(View.GONE);
    }


    /**
     * Returns true only when the system PiP window was requested. Before asking it closes the
     * HbbTV view, overlay, info bar, timeline, number input, menu and dialogs so the small window
     * shows plain video, and flushes pending streams. A failure of the platform call is logged and
     * leaves the result false.
     */
    @Override
    public final boolean enterPictureInPicture() {
        boolean result = false;

        if (canEnterPip()) {
            if (hbbtvWebView != null)
                closeHbbtv();

            if (overlayVisible)
                hideOverlay();

            hideTimeline();
            hideInfoBar();
            hideNumberInput();

            hideTimelineMenu();

            PendingStreams.moveAllPending();

            dismissDialogs();

            try {
                // Below API 24 nothing is requested and the method returns false even though
                // canEnterPip allowed it.
                if (Build.VERSION.SDK_INT >= 24) {
                    // From API 26 the window gets a fixed 16:9 ratio and the remote actions from
                    // getPipActions, and from API 31 seamless resizing is switched off; API 24 and
                    // 25 only have the parameterless call.
                    if (Build.VERSION.SDK_INT >= 26) {
                        Rational aspectRatio = new Rational(16, 9);

                        PictureInPictureParams.Builder pictureInPictureParamsBuilder = new PictureInPictureParams.Builder();
                        pictureInPictureParamsBuilder.setActions(getPipActions());
                        pictureInPictureParamsBuilder.setAspectRatio(aspectRatio);

                        if (Build.VERSION.SDK_INT >= 31)
                            pictureInPictureParamsBuilder.setSeamlessResizeEnabled(false);

                        enterPictureInPictureMode(pictureInPictureParamsBuilder.build());
                    } else {
                        enterPictureInPictureMode();
                    }

                    hideNavigation();

                    hideMessages();

                    BasePlayerActivity.pipActive = true;

                    result = true;
                }
            } catch (Exception e) {
                AppHelper.logException("Could not enter PiP mode", e);
            }
        }

        return result;
    }

    /**
     * Tests for the key that onKeyDown treats as next channel and answers with zapForward: DPAD_UP
     * when changeChannelsUp is set, DPAD_RIGHT otherwise, and CHANNEL_UP in both modes.
     * isChannelSwitchKey is the matching test for zapBackward.
     */
    public final boolean isTimelineNavKey(int keyCode) {
        return (changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_UP) || (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (keyCode == KeyEvent.KEYCODE_CHANNEL_UP);
    }

    /**
     * Tells onKeyDown which key starts the timed "up" action run by handleUpButton.
     * channelKeysActive holds only for a live channel with changeChannelsUp set, no timeshift, no
     * blockMenu and isOvlKeyCode false; then DPAD_RIGHT is the action key, otherwise DPAD_UP is.
     * Example: the settings slider passes isOvlKeyCode true, so only DPAD_UP matches there and
     * left and right stay free for changing values.
     */
    public final boolean isRightKey(int keyCode, BaseService channel, boolean isOvlKeyCode) {
        // Left/right switch channels only while channel keys are active, otherwise up/down do
        boolean channelKeysActive = !isOvlKeyCode && changeChannelsUp && channel != null && !channel.hasContent() && !TimeshiftManager.getInstance(this).timeshiftActive && !blockMenu;

        return (channelKeysActive && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (!channelKeysActive && keyCode == KeyEvent.KEYCODE_DPAD_UP);
    }

    /**
     * Mirror of isRightKey for the "down" action run by handleDownButton: DPAD_LEFT when
     * channelKeysActive holds, DPAD_DOWN otherwise. KEYCODE_GUIDE always matches, and the raw key
     * code 244 matches only when the ro.product.brand property equals the brand string tested
     * here.
     */
    public final boolean isLeftKey(int keyCode, BaseService channel, boolean isOvlKeyCode) {
        boolean channelKeysActive = !isOvlKeyCode && changeChannelsUp && channel != null && !channel.hasContent() && !TimeshiftManager.getInstance(this).timeshiftActive && !blockMenu;

        boolean magentaKey = keyCode == 244 && "MagentaTV".equalsIgnoreCase(BuildProps.getProperty("ro.product.brand"));

        return (channelKeysActive && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (!channelKeysActive && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || magentaKey || keyCode == KeyEvent.KEYCODE_GUIDE;
    }

    /**
     * Moves the timeline selection for one D-pad key and reports whether the key belonged to the
     * timeline. Up and down delegate to setNextEventUpAndDown; right and left search the selected
     * row (every row when none is selected) for the selected event and select its neighbour. All
     * four D-pad keys return true even when nothing moved, so the caller treats them as consumed;
     * other keys, and a null view, give false.
     */
    public static boolean handleTimelineKey(DreamTimelineTVView leanbackTimelineView, int keyCode) {
        if (leanbackTimelineView == null)
            return false;

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            leanbackTimelineView.setNextEventUpAndDown(false);
            DreamTimelineTVView.keyNavigationActive = true;

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            DreamTimelineTVView.keyNavigationActive = true;
            leanbackTimelineView.setNextEventUpAndDown(true);

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            DreamTimelineTVView.keyNavigationActive = true;

            for (TimelineServiceEvents timeline : DreamTimelineTVView.channelList) {
                if (!timeline.equals(leanbackTimelineView.selectedRow) && leanbackTimelineView.selectedRow != null)
                    continue;

                ArrayList<BaseService> tmpList = timeline.events;

                int i = 0;
                for (BaseService entry : tmpList) {
                    // isSameRecording locates the selected event in the row; the candidate starts
                    // at the entry after it, and the loop below keeps stepping while the candidate
                    // still matches the selected event.
                    if (entry.isSameRecording(leanbackTimelineView.selectedEvent)) {
                        if (tmpList.size() > i + 1) {
                            BaseService tmpService = tmpList.get(i + 1);

                            while (tmpService.matches(leanbackTimelineView.selectedEvent) && tmpList.size() > i) {
                                tmpService = tmpList.get(i);
                                i++;
                            }

                            // A candidate whose favorite flag is set is not selected, yet the
                            // method still returns true after the loop, so the key is consumed
                            // without moving.
                            if (leanbackTimelineView.selectedEvent == null || !tmpService.favorite) {
                                tmpService.buildDescription();
                                leanbackTimelineView.selectedEvent.buildDescription();

                                leanbackTimelineView.selectedEvent = tmpService;
                                tmpService.buildDescription();

                                // When scrollToEvent returns false, invalidate repaints the view
                                // so the new selection is drawn anyway.
                                if (!leanbackTimelineView.scrollToEvent(leanbackTimelineView.selectedEvent, false))
                                    leanbackTimelineView.invalidate();

                                // The stored selection bounds are refreshed only for events that
                                // are neither favorite nor long; for those the previous bounds
                                // remain.
                                if (!leanbackTimelineView.selectedEvent.favorite && !leanbackTimelineView.selectedEvent.isLong())
                                    leanbackTimelineView.selectionStart = leanbackTimelineView.getSelectionStart(leanbackTimelineView.selectedEvent);

                                if (!leanbackTimelineView.selectedEvent.favorite && !leanbackTimelineView.selectedEvent.isLong())
                                    leanbackTimelineView.selectionEnd = leanbackTimelineView.getSelectionEnd(leanbackTimelineView.selectedEvent);

                                return true;
                            }
                        }
                    }
                    i++;
                }
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            DreamTimelineTVView.keyNavigationActive = true;

            for (TimelineServiceEvents timeline : DreamTimelineTVView.channelList) {
                if (!timeline.equals(leanbackTimelineView.selectedRow) && leanbackTimelineView.selectedRow != null)
                    continue;

                ArrayList<BaseService> tmpList = timeline.events;

                int i = 0;
                for (BaseService entry : tmpList) {
                    // The i > 0 test leaves the first event of a row without a left neighbour, so
                    // left on it consumes the key and changes nothing.
                    if (entry.isSameRecording(leanbackTimelineView.selectedEvent) && i > 0) {
                        BaseService tmpService = tmpList.get(i - 1);

                        while (tmpService.matches(leanbackTimelineView.selectedEvent) && i >= 0) {
                            tmpService = tmpList.get(i);
                            i--;
                        }

                        if (leanbackTimelineView.selectedEvent == null || !tmpService.favorite) {
                            leanbackTimelineView.selectedEvent = tmpService;

                            if (!leanbackTimelineView.scrollToEvent(leanbackTimelineView.selectedEvent, false))
                                leanbackTimelineView.invalidate();

                            if (!leanbackTimelineView.selectedEvent.favorite && !leanbackTimelineView.selectedEvent.isLong())
                                leanbackTimelineView.selectionStart = leanbackTimelineView.getSelectionStart(leanbackTimelineView.selectedEvent);

                            if (!leanbackTimelineView.selectedEvent.favorite && !leanbackTimelineView.selectedEvent.isLong())
                                leanbackTimelineView.selectionEnd = leanbackTimelineView.getSelectionEnd(leanbackTimelineView.selectedEvent);

                            return true;
                        }
                    }
                    i++;
                }
            }

            return true;
        }

        return false;
    }


    /**
     * Deletes the timer behind an event: the timer found by findMatchingTimer is preferred, and
     * without a match the event itself is passed to DeleteTimerTask. The random UUID gives each
     * queued task its own name.
     */
    public static void deleteTimer(Activity activity, BaseService channel) {
        Timer2 timer2 = AppHelper.getInstanceFor(activity).findMatchingTimer(channel, false);
        if (timer2 != null)
            TaskManager.getInstanceForActivity(activity).addTask(new DeleteTimerTask("Delete timer " + UUID.randomUUID().toString(), timer2));
        else
            TaskManager.getInstanceForActivity(activity).addTask(new DeleteTimerTask("Delete timer " + UUID.randomUUID().toString(), channel));
    }

    /**
     * Writes the new status onto the passed event object before queueing TimerStateTask, which
     * receives that same object for both of its event arguments; enableTimer below does the same
     * with "0".
     */
    public static void disableTimer(Activity activity, BaseService channel) {
        channel.status = "1";
        TaskManager.getInstanceForActivity(activity).addTask(new TimerStateTask("Disable timer " + UUID.randomUUID().toString(), channel, channel));
    }

    public static void enableTimer(Activity activity, BaseService channel) {
        channel.status = "0";
        TaskManager.getInstanceForActivity(activity).addTask(new TimerStateTask("Enable timer " + UUID.randomUUID().toString(), channel, channel));
    }

    /**
     * Queues a MoveMovieTask built from the event's note and name with a false flag, under a
     * unique task name.
     */
    public static void deleteMovie(Activity activity, BaseService channel) {
        TaskManager.getInstanceForActivity(activity).addTask(new MoveMovieTask("Delete movie " + UUID.randomUUID().toString(), channel.note, channel.getName(), false));
    }

    /**
     * Records a timer for a copy of the event, so the caller's object keeps its times. Start moves
     * back by timer_before minutes (default 2) and end forward by timer_after minutes (default 7):
     * an event from 20:15 to 21:00 becomes 20:13 to 21:07. A non-empty default_movie_location
     * becomes the recording folder. Events without a start time queue nothing, and endTime must be
     * set whenever startTime is.
     */
    public static void addTimer(Activity activity, BaseService channel) {
        BaseService clonedChannel = new BaseService(channel);

        if (clonedChannel.startTime != null) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(clonedChannel.startTime);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(clonedChannel.endTime);

            startCal.add(Calendar.MINUTE, ProfilePreferences.initInstance(activity).getInt2(2, "timer_before") * -1);
            endCal.add(Calendar.MINUTE, ProfilePreferences.initInstance(activity).getInt2(7, "timer_after"));
            clonedChannel.setStartTime(startCal.getTime());
            clonedChannel.setEndTime(endCal.getTime());

            String defaultPath = ProfilePreferences.getInstance().getString3("default_movie_location", "");
            if (defaultPath != null && defaultPath.length() > 0)
                clonedChannel.setFolder(defaultPath);

            TaskManager.getInstanceForActivity(activity).addTask(new AddTimerTask("Add timer " + UUID.randomUUID().toString(), 3, clonedChannel));
        }
    }

    /**
     * Picks the player for a channel. A per-channel Broadcaster record naming a player wins; a
     * record without player but with hardwareDecoding other than -1 returns null, which
     * startPlayer and onCreate treat as the built-in player. Otherwise the global_player
     * preference applies, with "Internal" mapped to null. Example: no record and global_player
     * "EXO" give "EXO"; a record with player null and hardwareDecoding 1 gives null whatever the
     * global setting says.
     */
    public static String getPreferredPlayer(Context context, BaseService channel) {
        String preferredPlayer = null;
        if (channel != null) {
            Broadcaster bouquetConfiguration = AppHelper.getInstanceFor(context).getDefaultService(channel.getReference());
            if (bouquetConfiguration != null && bouquetConfiguration.player != null)
                return bouquetConfiguration.player;
            else if (bouquetConfiguration != null && bouquetConfiguration.player == null && bouquetConfiguration.hardwareDecoding != -1)
                return null;
        }

        String globalPlayer = ProfilePreferences.initInstance(context).getString3("global_player", null);
        if (!"Internal".equals(globalPlayer))
            preferredPlayer = globalPlayer;
        return preferredPlayer;
    }

    /**
     * Thin wrapper that always resolves the URL for the static currentChannel.
     */
    public static String getStreamUrl(Context context, boolean transcoding, boolean forTimeshift) {
        return resolveStreamUrl(context, transcoding, forTimeshift, currentChannel);
    }

    /**
     * Resolves a playable URL in a fixed order: demo mode returns a fixed sample URL; a timeshift
     * request with timeshift active returns the local path of the segment at manager.channelId; a
     * null channel gives an empty string; a pinned channel returns its note unchanged. Everything
     * else goes through Enigma2Connection: content uses its summary as stream location, live
     * services their reference, and references that isStreamUrl accepts become IPTV URLs through
     * getIptvUrl.
     */
    public static String resolveStreamUrl(Context context, boolean transcoding, boolean forTimeshift, BaseService channel) {
        if (AppHelper.getInstanceFor(context).isDemoMode()) {
            return "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4";
        } else if (forTimeshift && TimeshiftManager.getInstance(context).timeshiftActive) {
            TimeshiftManager manager = TimeshiftManager.getInstance(context);
            return manager.getSegmentPath(manager.channelId, false);
        } else if (channel == null) {
            return "";
        } else if (channel.pinned) {
            return channel.note;
        } else {
            String authPrefix = Enigma2Connection.getAuthPrefix(context, transcoding, channel.hasContent());

            String streamReference = channel.hasContent() ? null : channel.getReference();

            String streamUrl = channel.hasContent() ? channel.summary : null;

            if (Enigma2Connection.isStreamUrl(streamReference)) {
                return Enigma2Connection.getIptvUrl(streamReference, channel.getServiceName());
            } else {
                // Each transcoded URL build also queues a TranscodingParamsTask before the URL is
                // returned; the IPTV path above never does.
                if (transcoding)
                    TaskManager.getInstanceForContext(context).addTask(new TranscodingParamsTask());

                return Enigma2Connection.getInstance().buildStreamUrl(authPrefix, streamReference, streamUrl, transcoding, false);
            }
        }
    }

    public static void playInExternalPlayer(Context context, BaseService channel, String packageName) {
        if (AppHelper.getInstanceFor(context).isPackageInstalled(packageName)) {
            externalPlayerStarted = true;

            if (ProfilePreferences.initInstance(context).getBoolean2("check_always_zap", false) || ProfilePreferences.initInstance(context).getBoolean2("check_always_zap_profile", false))
                zapToChannel(context, currentChannel);

            Intent playIntent = new Intent(Intent.ACTION_VIEW);
            playIntent.setPackage(packageName);
            playIntent.putExtra("title", channel.getName());

            String url = getStreamUrl(context, ProfilePreferences.initInstance(context).getBoolean2("transcoding_enabled", false), false);

            playIntent.setDataAndType(Uri.parse(url), "video/*");
            try {
                // A failure to start the other app is ignored; the toast appears only after
                // startActivity returned normally.
                context.startActivity(playIntent);
                AppHelper.getInstanceFor(context).showStyledToast(context, 1, R.color.tv_brand_blue_darker, context.getString(R.string.external_decoder));
            } catch (Exception exception) {

            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);

            alertDialog.setTitle(R.string.app_notinstalled_title);

            alertDialog.setMessage(MessageFormat.format(context.getString(R.string.app_not_installed_msg), packageName));

            alertDialog.setPositiveButton(R.string.close, null);

            Dialog dialog = alertDialog.create();

            try {
                dialog.show();
            } catch (Exception exception) {
            }

            context.startActivity(new Intent(context, TVVideoActivity.class));
        }
    }

    /**
     * Entry point for other screens: stores the channel and bouquet title in the static fields
     * that onCreate reads, then starts this activity with FLAG_ACTIVITY_CLEAR_TASK for null, "EXO"
     * or "SOFTWARE", and treats any other value as a package name for playInExternalPlayer.
     */
    public static void startPlayer(Context context, BaseService channel, String retryAdress, String packageName) {
        currentChannel = channel;
        currentServiceRef = retryAdress;

        if (packageName == null || "EXO".equals(packageName) || "SOFTWARE".equals(packageName)) {
            Intent parameter = new Intent(context, de.zenrotec.dreamepg.TVVideoActivity.class);
            parameter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(parameter);
        } else {
            playInExternalPlayer(context, channel, packageName);
        }
    }



    /**
     * Switches the receiver itself to a live channel by queueing a StandbyZapTask for the matching
     * bouquet entry; content, null channels, services found in no bouquet and any exception queue
     * nothing.
     */
    public static void zapToChannel(Context context, BaseService channel) {
        try {
            if (channel != null && !channel.hasContent()) {
                ServiceReference serviceReference = AppHelper.getInstanceFor(context).findServiceInBouquet(null, channel.getReference());
                if (serviceReference != null)
                    TaskManager.getInstanceForContext(context).addTask(new StandbyZapTask("Zap to " + serviceReference.serviceName, 2, serviceReference, true, true));
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Returns the service row that follows currentChannel in its bouquet's service query, looking
     * up the bouquet title first when currentServiceRef is empty. Content playback, no matching
     * row and any exception all give null.
     */
    public static BaseService findNextMovie(Context context) {
        BaseService movie = null;

        if (currentChannel != null && !currentChannel.hasContent()) {
            try {
                if (currentServiceRef == null)
                    currentServiceRef = AppHelper.getInstanceFor(context).findBouquetForService(currentChannel.getReference(), true).title;

                Cursor cursor = AppHelper.getInstanceFor(context).database.queryServices(currentChannel.toServiceReference(), AppHelper.getInstanceFor(context).findBouquetByTitle(currentServiceRef), false, false, false, false, false);

                try {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        BaseService dbChannel = AppHelper.getInstanceFor(context).database.readService(cursor);
                        if (currentChannel.matches(dbChannel) && !cursor.isAfterLast()) {
                            cursor.moveToNext();

                            return AppHelper.getInstanceFor(context).database.readService(cursor);
                        }

                        cursor.moveToNext();
                    }
                } finally {

                    cursor.close();
                }
            } catch (Exception exception) {

            }
        }

        return movie;
    }


	/**
	 * Reference argument of the last startPip call, passed again on the ERROR_PIP retry.
	 */
	public static String pipReference;

	/**
	 * The delayed start task from restartPlayer; each restart cancels it before creating the next.
	 */
	public DelayedActionTask previousTask;
	/**
	 * Play state from the timeshift_direct toggle in playPause; while true, zapForward and
	 * zapBackward seek instead of changing channel.
	 */
	public boolean timeshiftRunning;
	public boolean closing;
	/**
	 * 24-hour formatter for the start and end times shown in the info bar.
	 */
	public final DateFormatter timeFormat = DateFormatter.getInstance("HH:mm");
	public long lastTimeToastShown = 0L;

	/**
	 * Starts or retargets the in-app picture-in-picture player for a second service. An existing
	 * pipPlayer just gets the new URL; otherwise PlayerSettings are built from the pip_decoder
	 * preference, device checks, pip_size and pip_pos, and a new ExoMediaPlayer or DefaultBuilder
	 * is initialized, started and shown. pendingEvent and pipReference keep the request for the
	 * ERROR_PIP retry, and hasFocus supplies the transcoding flag as elsewhere.
	 */
	public final void startPip(final BaseService service, final String reference) {
		AppHelper.log("PiP: Start", false, false, false);
		setPipActive(true);
		pendingEvent = service;
		pipReference = reference;

		if (pipPlayer != null) {
			pipPlayer.playUrl(resolveStreamUrl(this, hasFocus, false, service), service.getServiceName(), service.favorite, service.duration, service.hasContent());
			pipPlayer.setPlaying(false);
		} else {
			PlayerSettings playerSettings = createPlayerSettings();

			String decoder = ProfilePreferences.initInstance(this).getString3("pip_decoder", "-1");

			boolean amazonFireTV3 = false;
			// In automatic mode ("-1") a match on the brand property alone selects ExoPlayer and
			// skips the checks below.
			if ("-1".equals(decoder))
				amazonFireTV3 = ("Xiaomi".equalsIgnoreCase(BuildProps.getProperty("ro.product.brand")));

			if (amazonFireTV3) {
				playerSettings.useExoPlayer = true;
			} else {
				String brand = BuildProps.getProperty("ro.product.brand");
				// The combined brand and model test selects the non-Exo engine with decoderType 2;
				// its third clause ignores the preference, so on matching devices an explicit
				// decoder choice is overridden.
				boolean amazon = (("-1".equals(decoder) && "Xiaomi".equalsIgnoreCase(brand) && Build.MODEL.toUpperCase().contains("MITV")) ||
						("-1".equals(decoder) && "Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL")) ||
						("Amazon".equalsIgnoreCase(brand) && !Build.MODEL.equals("AFTR") && !Build.MODEL.equals("AFTGAZL")));

				if (amazon) {
					playerSettings.useExoPlayer = false;
					playerSettings.decoderType = 2;

				} else {
					// An explicit "SOFTWARE" choice means software decoding inside ExoPlayer, or
					// decoderType 2 for the other engine.
					if ("SOFTWARE".equals(decoder)) {
						if (playerSettings.useExoPlayer)
							playerSettings.softwareDecoding = true;
						else
							playerSettings.decoderType = 2;

					} else if ("VLC".equals(decoder)) {
						playerSettings.useExoPlayer = false;
					} else if ("EXO".equals(decoder)) {
						playerSettings.useExoPlayer = true;
					}
				}
			}

			int rel = 0;
			// ExoPlayer draws into player_surface_pip; the other engine's surface fields are
			// replaced by empty weak references, so the settings no longer point at the main
			// player's surfaces that createPlayerSettings filled in.
			if (playerSettings.useExoPlayer) {
				playerSettings.vlcSurface = new WeakReference<Surface>(null);
				playerSettings.vlcSurfaceView = new WeakReference<SurfaceView>(null);

				playerSettings.subtitleView = new WeakReference<>(null);

				playerSettings.surfaceView = new WeakReference<SurfaceView>((SurfaceView) this.findViewById(R.id.player_surface_pip));
				playerSettings.surface = new WeakReference<Surface>(((SurfaceView) this.findViewById(R.id.player_surface_pip))
						.getHolder().getSurface());
				rel = R.id.player_surface_pip;
			} else {
				rel = R.id.player_surface_vlc_pip;
				playerSettings.vlcSurface = new WeakReference<Surface>(
						((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)).getHolder().getSurface());
				playerSettings.vlcSurfaceView = new WeakReference<SurfaceView>(((SurfaceView) this.findViewById(R.id.player_surface_vlc_pip)));
			}

			playerSettings.aspectMode = 0;
			int w = 0;
			int h = 0;
			// pip_size 0, 1 and 2 give 320x180, 640x360 and 960x540, all 16:9; any other value
			// leaves width and height at 0.
			int size = ProfilePreferences.initInstance(this).getInt2(1, "pip_size");
			if (size == 0) {
				w = 320;
				h = 180;
			} else if (size == 1) {
				w = 640;
				h = 360;
			} else if (size == 2) {
				w = 960;
				h = 540;
			}
			playerSettings.screenWidth = w;
			playerSettings.customWidth = w;
			playerSettings.displayWidth = w;

			playerSettings.screenHeight = h;
			playerSettings.displayHeight = h;
			this.findViewById(rel).getLayoutParams().width = w;
			this.findViewById(rel).getLayoutParams().height = h;

			int top = 0;
			int left = 0;
			// pip_pos picks a corner clockwise from the top left (0 top-left, 1 top-right, 2
			// bottom-right, 3 bottom-left), inset by pip_border pixels. Example: pos 2, size 1 and
			// border 50 on a 1920x1080 screen give left 1920-640-50 = 1230 and top 1080-360-50 =
			// 670. Other pos values leave the window at 0,0.
			int pos = ProfilePreferences.initInstance(this).getInt2(2, "pip_pos");
			int border = ProfilePreferences.initInstance(this).getInt2(50, "pip_border");
			if (pos == 0) {
				top = border;
				left = border;
			} else if (pos == 1) {
				top = border;
				left = getScreenWidth() - w - border;
			} else if (pos == 2) {
				top = getScreenHeight() - h - border;
				left = getScreenWidth() - w - border;
			} else if (pos == 3) {
				top = getScreenHeight() - h - border;
				left = border;
			}
			((RelativeLayout.LayoutParams) this.findViewById(rel).getLayoutParams()).setMargins(left,
					top,
					((RelativeLayout.LayoutParams) this.findViewById(rel).getLayoutParams()).rightMargin,
					((RelativeLayout.LayoutParams) this.findViewById(rel).getLayoutParams()).bottomMargin);

			if (usesExoPlayer(playerSettings)) {
				pipPlayer = new ExoMediaPlayer(this);
			} else {
				pipPlayer = new DefaultBuilder(this);
			}

			pipPlayer.initialize(this, playerSettings, this, true, false);

			if (usesExoPlayer(playerSettings))
				this.findViewById(R.id.player_surface_pip).bringToFront();

			pipPlayer.playUrl(resolveStreamUrl(this, hasFocus, false, service), service.getServiceName(), service.favorite, service.duration, service.hasContent());
			pipPlayer.start();
			pipPlayer.showSurface();
		}

		SurfaceView prevVideo = (SurfaceView) this.findViewById(R.id.player_surface_pip);
		prevVideo.setZOrderMediaOverlay(false);

		findViewById(R.id.progressBarLayout).bringToFront();
		findViewById(R.id.pipWorkaround).setVisibility(View.VISIBLE);

	}

	/**
	 * Seeking applies to content and to an active timeshift; plain live TV is not seekable, which
	 * decides between the seek bar and the info bar in showPlaybackControls, seekRelative and
	 * PLAYING.
	 */
	@Override
	public final boolean isSeekable() {
		return (currentChannel != null && currentChannel.hasContent()) || isTimeshiftActive();
	}

	/**
	 * Shows the playback controls over the video unless the main list is open. A previous controls
	 * fragment is removed first, then the shared PlayerControlsFragment.instance is re-hosted
	 * here, stored in activityRef and added to mainLayout, and the clock is set to now. Failures
	 * there are only logged and the rest still runs: seekable playback focuses the seek bar and
	 * timeshift controls, live playback without an overlay shows the progress bar and info bar
	 * with the details and help rows hidden.
	 */
	public final void showPlaybackControls() {

		if (ScreenNavigator.mainListShown) {
			return;
		}

		try {

			resetHideTimer();

			if (activityRef != null && activityRef.get() != null) {
				releaseFragments();
			}

			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

			if (PlayerControlsFragment.instance == null) {
				PlayerControlsFragment.instance = new PlayerControlsFragment();
			}

			PlayerControlsFragment.instance.setHostActivity(this);
			activityRef = new WeakReference(PlayerControlsFragment.instance);
			((PlayerControlsFragment) activityRef.get()).currentRowIndex = R.id.mainLayout;
			((PlayerControlsFragment) activityRef.get()).callback = new FadeAction(2);
			this.getFragmentManager().beginTransaction()
					.add(mainLayout.getId(), (Fragment) activityRef.get(), "PlayBackControls").commit();

			ImageView eventImage = (ImageView) mainLayout.findViewById(com.unnamed.b.atv.R.id.image);
			if (eventImage != null) {
				eventImage.getLayoutParams().width = 100;
			}

			TextView textCurrentTime = ((TextView) findViewById(R.id.textViewCurrentTime));

			String nowString = EpgDatabase.getTimeFormatter().format(new Date());
			textCurrentTime.setText(nowString);

			findViewById(R.id.layoutTime).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			android.support.v4.media.e_2.w(e, new StringBuilder("Exception in showPlaybackControls "), false,
					false, false);
		}

		player.startTime = getStartOffset();

		if (isSeekable()) {
			focusedViewId = R.id.seekBar;
			showTimeshiftControls(false, false);
		} else if (!isOverlayShown()) {
			((LinearLayout) findViewById(R.id.progressBarLayout)).setVisibility(View.VISIBLE);
			TableRow buttonRow;

			buttonRow = (TableRow) this.findViewById(R.id.tableRowHelp);

			this.findViewById(R.id.detailsLayout).setVisibility(View.GONE);
			buttonRow.setVisibility(View.GONE);

			showInfoBar(false, false, true);
		}

		updateControls();

	}

	/**
	 * Fills the info bar for an event. The record icon appears only for live events with a
	 * matching timer. The second line names the following event (event.parent): for a timed,
	 * non-favorite event it reads "end time - name", e.g. "21:00 - News", otherwise just the name
	 * unless that is the no-details placeholder. The picon comes from the event, then loadPicon;
	 * content falls back to a movie icon, live to a generated bitmap. The channel number is shown
	 * only with show_channel_no_video for non-seekable events with a number.
	 */
	public final void updateEventInfo(BaseService event) {
		if (event!=null)
		{
			// Show record indicator in menu, if current event is timed
			if (AppHelper.getInstanceFor(TVVideoActivity.this).findMatchingTimer(event, false)!=null && !isSeekable())
				findViewById(R.id.imageRecord).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.imageRecord).setVisibility(View.GONE);

			String subtitle = "";
			if (event.parent != null && event.endTime!=null && !event.favorite && event.parent.getName().length()>0)
				subtitle=timeFormat.format(event.endTime) + " - " + event.parent.getName();
			else if (event.parent != null && !event.parent.getName().equals(getString(R.string.no_details)))
				subtitle=event.parent.getName();

			Bitmap picon = event.logo;
			if (picon == null)
				picon = AppHelper.getInstanceFor(this).loadPicon(event.getReference(), false, false);
			if (event.hasContent()) {
				if (picon == null)
					picon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_local_movies_white_48dp);

				String mainTitle = event.getName();
				event.getInfo(false);

				// duration/60*60 is integer arithmetic that drops leftover seconds: 5430 becomes
				// 90*60 = 5400.
				setEventInfo(mainTitle, "", event.startTime, event.endTime, picon, event.hasContent(),event.duration/60*60);

			} else
			{
				// Without a picon the cast icon is copied into a mutable bitmap and the service
				// name is drawn on it centred, white, at 20 px; names longer than 12 characters
				// are cut to 12 plus "...", so "Sportkanal Extra HD" shows as "Sportkanal E...".
				if (picon == null) {
					String serviceName = "";
					picon = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_cast_white_48dp);
					Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
					serviceName = event.getServiceName();
					if (serviceName != null && serviceName.length() > 12)
						serviceName = serviceName.substring(0, 12) + "...";

					// Paint: Write on Logo
					int textColor = getResources().getColor(R.color.white); // white text color
					int itemHeight = BaseListAdapter.itemHeight;

					Paint p = new Paint();
					Bitmap bitmap;
					try {
						if (picon == null) {
							bitmap = Bitmap.createBitmap(192, 110, Bitmap.Config.ARGB_8888);

							p.setTextSize(20);
						} else {
							bitmap = picon.copy(Bitmap.Config.ARGB_8888, true);

							p.setTextSize(20);
						}

						Canvas canvas = new Canvas(bitmap);

						TextPaint textPaint = new TextPaint(p);

						textPaint.setAntiAlias(true);

						textPaint.setTypeface(font);
						textPaint.setColor(textColor);



						p.setTypeface(font);
						if (serviceName == null)
							serviceName = "";
						StaticLayout layout = new StaticLayout(serviceName, textPaint, 192,
								Layout.Alignment.ALIGN_CENTER, 0.8f, 0.0f, true);

						canvas.save();

						// The text is laid out 192 px wide and shifted down by 110/2 - 20/2 - 3 =
						// 42 px, then clipped to a 192x110 box.
						canvas.translate(0, 110 / 2.0f - 20 / 2.0f - 3);

						Rect r = new Rect(0, 0, 192, 110);
						canvas.clipRect(r);

						layout.draw(canvas);
						canvas.restore();

						canvas.drawBitmap(bitmap, 0, 0, p);

					} catch (OutOfMemoryError e) {
						// Running out of memory while copying leaves the picon null, and
						// setEventInfo then shows no image.
						bitmap = null;
					}

					picon = bitmap;

				}

				String mainTitle = "";
				// Live titles get the start time as prefix, e.g. "20:15 - Movie", except for
				// favorite events (M3U entries are marked favorite) and empty names.
				if (event.startTime!=null && !event.favorite && event.getName().length()>0)
					mainTitle = mainTitle + timeFormat.format(event.startTime) + " - ";
				mainTitle = mainTitle + event.getName();

				event.getInfo(false);

				setEventInfo(mainTitle, subtitle, event.startTime, event.endTime, picon, event.hasContent(),event.duration/60*60);

			}


			if (ProfilePreferences.initInstance(this).getBoolean2("show_channel_no_video", false))
			{
				findViewById(R.id.textViewChannelNo).setVisibility(isSeekable() || event.number == 0 ? View.GONE : View.VISIBLE);
				((TextView)findViewById(R.id.textViewChannelNo)).setText(String.valueOf(event.number));
			}
		}
	}

	/**
	 * Reports whether system PiP may be used: never while epgLoaded is set, only from API 24 on
	 * devices with the picture-in-picture feature, and only if system_pip_enabled allows it; that
	 * preference defaults to on unless isAndroidTvBox is true.
	 */
	@Override
	public final boolean isSystemPipSupported() {
		return !epgLoaded &&

				(Build.VERSION.SDK_INT >= 24 ? (Build.VERSION.SDK_INT >= 24 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) : false) &&
				ProfilePreferences.initInstance(this).getBoolean2("system_pip_enabled", !AppHelper.getInstanceFor(TVVideoActivity.this).isAndroidTvBox());
	}

	/**
	 * Stores the times, content flag and duration that refreshProgress draws from, then writes
	 * title, second line and picon. An empty title becomes the no-details text, and title and
	 * second line are cut to 50 characters plus "...". Without a second line that row is hidden
	 * and the bottom table gets 20 px of top padding instead.
	 */
	public final void setEventInfo(String title, String extraInfo, Date time, Date timeEnd, Bitmap bitmap, boolean timeshift, int duration) {
		if (title == null || title.length() == 0)
			title = getString(R.string.no_details);

		if (title == null)
			title = "";
		if (extraInfo == null)
			extraInfo = "";

		startTime = time;
		endTime = timeEnd;
		contentPlayback = timeshift;
		this.duration = duration;

		TextView textViewTitleXi = (TextView) this.findViewById(R.id.textViewTitle);
		if (textViewTitleXi != null)
		{
			if (title.length()>50)
				title = title.substring(0,50) + "...";
			textViewTitleXi.setText(title);
		}

		if (extraInfo.length()>50)
			extraInfo = extraInfo.substring(0,50) + "...";
		// Next Event
		TextView textViewTitleNextXi = (TextView) this.findViewById(R.id.textViewTitleNext);
		TableLayout bottomRow = (TableLayout) this.findViewById(R.id.tableLayoutBottom2);
		if (extraInfo.length() == 0) {
			textViewTitleNextXi.setVisibility(View.GONE);
			bottomRow.setPadding(0,20,0,0);
		} else
		{
			bottomRow.setPadding(0,0,0,0);
			textViewTitleNextXi.setVisibility(View.VISIBLE);
			textViewTitleNextXi.setText(extraInfo);
		}

		ImageView imagePiconXi = (ImageView) this.findViewById(R.id.imagePicon);

		imagePiconXi.setImageBitmap(bitmap);

		refreshProgress();
	}

	/**
	 * Teletext counts as available only when use_teletext (default on) is set and the current
	 * player reports teletext.
	 */
	@Override
	public final boolean isTeletextAvailable() {
		if (ProfilePreferences.initInstance(this).getBoolean2("use_teletext", true))
		{
			if (this.player != null && this.player.hasTeletext())
				return true;
		}
		return false;
	}

	@Override
	public final boolean isTeletextFullscreen() {
		return (ProfilePreferences.initInstance(this).getBoolean2("teletext_fullscreen", false));
	}

	/**
	 * Restarts playback of the current URL or switches engines. Pending streams are flushed and
	 * any separate subtitle player stopped first. If createPlayerSettings now asks for another
	 * engine or decoder type than currentSource, playerRestart is set and the player stopped, so
	 * the new start follows that stop; otherwise a DelayedActionTask with the given delay replaces
	 * the previous one on thread pool 0.
	 */
	public final void restartPlayer(int delay) {

		PendingStreams.moveAllPending();

		findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);

		if (subtitlePlayer != null) {
			findViewById(R.id.exo_subtitles).setVisibility(View.GONE);
			subtitlePlayer.stopMedia(true, false, true);
			subtitlePlayer = null;
			subtitleTrackIndex = -1;
		}

		PlayerSettings newS = createPlayerSettings();
		if (currentSource.decoderType != newS.decoderType || currentSource.useExoPlayer != newS.useExoPlayer) {
			playerRestart = true;
			currentSource = createPlayerSettings();
			player.stopMedia(true, false, false);
		} else {

			bufferingCount = 0;

			if (previousTask != null)
				previousTask.cancel(true);

			// The black_zap surface call is skipped for negative delays, which END_REACHED uses
			// (-1) when moving between timeshift segments.
			if (ProfilePreferences.initInstance(this).getBoolean2("black_zap", false) && delay>=0)
				player.setSurfaceHidden(false);

			previousTask = new DelayedActionTask(this, delay, 0);
			previousTask.executeOnExecutor(AppHelper.getInstanceFor(this).getThreadPool(0));
		}
	}

	@Override
	public final boolean isTimeshiftActive() {
		return TimeshiftManager.getInstance(this).timeshiftActive;
	}

	/**
	 * Stores an aspect ratio for the current channel, creating its Broadcaster record when needed;
	 * the record's other slots start at -1, which the per-channel getters treat as unset. Passing
	 * -1 clears only this value, and without a current channel nothing is saved.
	 */
	public final void saveAspectRatio(final int type) {
		if (currentChannel != null) {
			Broadcaster broadcasterService = AppHelper.getInstanceFor(this).getDefaultService(
					currentChannel.getReference());

			if (broadcasterService == null) {
				broadcasterService = new Broadcaster(currentChannel.getReference(), type, -1, -1, null, -1, -1);

			} else
				broadcasterService.aspectRatio = type;

			AppHelper.getInstanceFor(this).saveServiceSettings(broadcasterService);
		}
	}

	/**
	 * Toggles play and pause and returns whether playback now runs. Content always toggles. Live
	 * channels pause only through timeshift: with timeshift_direct the toggle result also becomes
	 * timeshiftRunning; otherwise the first press starts timeshift and returns false, and later
	 * presses only resume a paused timeshift. Without timeshift or without a channel the result is
	 * false. Wake locks are held only while the result is true, and the media session gets the new
	 * state and position.
	 */
	@Override
	public final boolean playPause() {
		boolean playing = false;
		if (currentChannel != null) {

			if (currentChannel.hasContent())
				playing = togglePlayPause();
			else if (TimeshiftManager.getInstance(this).isEnabled()) {

				// If timeshift is "always on", start it directly
				if (ProfilePreferences.initInstance(this).getBoolean2("timeshift_direct", false))
				{
					setTimeshiftPlaying(timeshiftRunning = togglePlayPause());
					playing = timeshiftRunning;
				} else {
					// If timeshift needs to be started
					if (!TimeshiftManager.getInstance(this).timeshiftActive) {
						// Without storage permission isPinVerified is set instead, so keys go to
						// super until PERMISSION_WRITE_RESULT clears it and restarts the stream.
						if (AppHelper.getInstanceFor(TVVideoActivity.this).checkStoragePermission(this))
							startTimeshift();
						else
							isPinVerified = true;
						return false;
					} else {
						// If timeshift is running, but paused, resume it
						if (TimeshiftManager.getInstance(this).timeshiftActive
								&& TimeshiftManager.getInstance(this).paused)
							playing = togglePlayPause();
						else
							playing = false;
					}
				}
			}
		}

		if (playing)
			AppHelper.getInstanceFor(this).acquireLocks(getApplicationContext(), false, true);
		else
			AppHelper.getInstanceFor(this).releaseWakeLocks();

		if (mediaSession!=null) {
			mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, position, 1f, SystemClock.elapsedRealtime()).setActions(895L).build());
		}
		return playing;
	}

	/**
	 * Same pattern as saveAspectRatio for the subtitle slot; -1 clears the channel's subtitle
	 * choice.
	 */
	public final void saveSubtitleTrack(final int type) {
		if (currentChannel != null) {
			Broadcaster broadcasterService = AppHelper.getInstanceFor(this).getDefaultService(
					currentChannel.getReference());

			if (broadcasterService == null)
				broadcasterService = new Broadcaster(currentChannel.getReference(), -1, -1, -1, null, -1, type);
			else
				broadcasterService.subtitleTrack = type;

			AppHelper.getInstanceFor(this).saveServiceSettings(broadcasterService);
		}
	}

	/**
	 * Steps to the next bouquet service or M3U entry found by getServiceEvent. Nothing happens
	 * when there is none or checkLicense refuses it, in which case the activity may finish. With
	 * an always-zap preference and a non-IPTV reference the receiver is switched through
	 * startBackgroundTask; otherwise the stream is played directly, the info bar updated and
	 * restartPlayer(0) run.
	 */
	@Override
	public final void zapForward() {

		pendingSeek = false;

		// getServiceEvent(false, true) asks for the following entry and wraps from the last
		// service of the bouquet to the first.
		BaseService service = getServiceEvent(false, true);
		if (service == null)
			return;

		if (!checkLicense(service))
			return;

		// While timeshift is running, seek instead of changing the channel
		if (TimeshiftManager.getInstance(this).timeshiftActive || timeshiftRunning) {
			seekRelative(getJumpSeconds(0));

		} else {
			setCurrentChannel(service);
			currentChannel = service;
			player.startTime = getStartOffset();
			if ((ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false) || ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) && !Enigma2Connection.isStreamUrl(currentChannel.getReference())) {
				startBackgroundTask(currentChannel);
			} else {
				playUrl(getStreamUrl(TVVideoActivity.this, hasFocus, false), currentChannel.getServiceName(),
						currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());

				updateEventInfo(currentChannel);

				showInfoBar(false, false, true);
				restartPlayer(0);
			}
		}
	}

	public final void saveAudioTrack(final int type) {
		if (currentChannel != null) {
			Broadcaster broadcasterService = AppHelper.getInstanceFor(this).getDefaultService(
					currentChannel.getReference());

			if (broadcasterService == null)
				broadcasterService = new Broadcaster(currentChannel.getReference(), -1, type, -1, null, -1, -1);
			else
				broadcasterService.audioTrack = type;

			AppHelper.getInstanceFor(this).saveServiceSettings(broadcasterService);
		}
	}

	// Switches to the next audio track, after the last back to the first; entry 0 is "disable".
	public final void selectAudioTrack() {
		ArrayList<IntStringPair> tracks = player.getAudioTracks();
		// Example with tracks [disable, A, B, C]: current C at position 3 gives next 1, current A
		// gives 2, and an id not in the list also gives 1; a list holding only the disable entry
		// changes nothing.
		int next = 1;
		for (int i = 1; i < tracks.size(); i++) {
			if (tracks.get(i).code == player.getAudioTrackId())
				next = i + 1 < tracks.size() ? i + 1 : 1;
		}
		if (next < tracks.size()) {
			audioTrackId = tracks.get(next).code;
			player.selectAudioTrack(audioTrackId);
			updateControls();
		}
	}

	// The track list as a choice (dialog 1); the pick comes back as MULTISELECT_SELECTED.
	public final void showAudioTracks() {
		ArrayList<String> labels = new ArrayList<>();
		ArrayList<Integer> values = new ArrayList<>();
		int selected = 0;
		for (IntStringPair track : player.getAudioTracks()) {
			if (track.code == player.getAudioTrackId())
				selected = values.size();
			labels.add(track.label);
			values.add(track.code);
		}
		// channeldefault is ticked when the channel record stores an audio choice, and that box is
		// hidden during movie playback; selected is the list position of the playing track.
		Broadcaster defaults = currentChannel != null ? AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference()) : null;
		Intent intent = new Intent(this, SettingsMultiActivity.class);
		intent.putExtra("multi", "audio");
		intent.putExtra("channeldefault", defaults != null && defaults.audioTrack >= 0);
		intent.putExtra("channeldefault_visible", !isMoviePlayback());
		intent.putExtra("selected", selected);
		intent.putStringArrayListExtra("labels", labels);
		intent.putIntegerArrayListExtra("values", values);
		intent.putExtra("dialogid", 1);
		intent.putExtra("title", getString(R.string.audio_track));
		startActivity(intent);
	}

	/**
	 * Counterpart of zapForward that asks getServiceEvent(true, false) for the previous entry,
	 * which wraps from the first service to the last; the checks and the always-zap split are the
	 * same.
	 */
	@Override
	public final void zapBackward() {

		pendingSeek = false;

		BaseService service = getServiceEvent(true, false);
		if (service == null)
			return;

		if (!checkLicense(service))
			return;

		// While timeshift is running, seek instead of changing the channel
		if (!TimeshiftManager.getInstance(this).timeshiftActive && !timeshiftRunning) {
			setCurrentChannel(service);
			currentChannel = service;
			player.startTime = getStartOffset();
			if ((ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false) || ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) && !Enigma2Connection.isStreamUrl(currentChannel.getReference())) {
				startBackgroundTask(currentChannel);
			} else {
				playUrl(getStreamUrl(TVVideoActivity.this, hasFocus, false), currentChannel.getServiceName(),
						currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());

				updateEventInfo(currentChannel);

				showInfoBar(false, false, true);
				restartPlayer(0);
			}

		} else {

			seekRelative(getJumpSeconds(0) * -1);

		}

	}


	/**
	 * One-shot switch that makes the next activateMoviePosition restore nothing.
	 */
	public static boolean skipPositionRestore;
	/**
	 * While true, zapToService asks to stop timeshift instead of zapping.
	 */
	public boolean timeshiftStarting;
	public boolean bufferingReported;
	/**
	 * HbbTV host while an app is open: dispatchKeyEvent gives it keys first, and onKeyDown and
	 * onKeyUp pass keys straight to super while it is set.
	 */
	public DialogHost activeDialog;
	/**
	 * Last channel played before the current one, maintained by setCurrentChannel.
	 */
	public BaseService previousChannel;
	public boolean timeshiftPaused;
	/**
	 * Player audio delay (preference value times 1000) last computed by getAudioDelay; -1 before
	 * the first computation.
	 */
	public long audioDelay = -1L;

	/**
	 * Saves a player choice either globally (global_player, removed for an empty value, plus
	 * settings_hardware) or in the current channel's Broadcaster record; the per-channel branch
	 * does nothing without a current channel. MULTISELECT_SELECTED calls it with null and -1 to
	 * clear a channel override.
	 */
	public final void savePlayerSettings(int hardwareMode, String player, boolean global) {
		if (global) {
			if (player != null && player.length() > 0) {
				ProfilePreferences.initInstance(this).putString("global_player", player);
			} else {
				ProfilePreferences.initInstance(this).removeKey("global_player");
			}
			ProfilePreferences.initInstance(this).putInt(hardwareMode, "settings_hardware");
		} else if (currentChannel != null) {
			Broadcaster settings = AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference());
			if (settings == null) {
				settings = new Broadcaster(currentChannel.getReference(), -1, -1, -1, player, hardwareMode, -1);
			} else {
				settings.player = player;
				settings.hardwareDecoding = hardwareMode;
			}
			AppHelper.getInstanceFor(this).saveServiceSettings(settings);
		}
	}

	/**
	 * The same per-channel aspect write as saveAspectRatio, with the same -1 defaults for the
	 * other slots.
	 */
	public final void saveServiceAspectRatio(int aspectRatio) {
		if (currentChannel != null) {
			Broadcaster settings = AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference());
			if (settings == null) {
				settings = new Broadcaster(currentChannel.getReference(), aspectRatio, -1, -1, null, -1, -1);
			} else {
				settings.aspectRatio = aspectRatio;
			}
			AppHelper.getInstanceFor(this).saveServiceSettings(settings);
		}
	}

	/**
	 * Only stores and logs the value; getAudioDelay recomputes audioDelay from the preferences
	 * each time it is read and overwrites it.
	 */
	public final void setAudioDelay(int delay) {
		audioDelay = delay;
		AppHelper.log("Setting audio delay: " + delay, false, false, false);
	}

	/**
	 * Replaces the current channel while maintaining previousChannel: the outgoing channel is
	 * stored there only when previousChannel is unset or belongs to another service than the
	 * outgoing one. Example: previous A and current B, switching to C stores B; if previousChannel
	 * already is B and a newer B event is current, the older B object stays.
	 */
	public final void setCurrentChannel(BaseService channel) {
		if (currentChannel != null) {
			BaseService previous = previousChannel;
			if (previous == null || !previous.getReference().equals(currentChannel.getReference())) {
				currentChannel.getServiceName();
				previousChannel = currentChannel;
			}
		}
		currentChannel = channel;
	}

	/**
	 * The pause icon needs both the visible flag and show_pause_icon (default on).
	 */
	@Override
	public final void showPauseIcon(boolean visible) {
		findViewById(R.id.imageViewTimeshiftPause).setVisibility(
				visible && ProfilePreferences.initInstance(this).getBoolean2("show_pause_icon", true) ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * Opens the channel list over the video. During content playback it first moves
	 * currentServiceRef to the first bouquet, and refuses with a dialog when there are no
	 * bouquets. The very first call only shows the PiP hint with callback code 3 and records that
	 * it was shown, so the list opens directly on later calls.
	 */
	@Override
	public final void openChannelList() {

		if (currentChannel != null && currentChannel.hasContent()) {

			if (AppHelper.getInstance().getBouquets().size() <= 0) {
				MessageDialogFragment.showThreeButtons(this, R.string.bouquets,
						R.string.bouquets_disabled, R.string.close, null);
				return;
			}
			currentServiceRef = ((Bouquet) AppHelper.getInstance().getBouquets().get(0)).title;
			ScreenNavigator.getInstance().getCachedHolder(this, currentServiceRef);
		}

		if (!ProfilePreferences.initInstance(this).getBoolean2("pip_hint_shown", false)) {

			ProfilePreferences.initInstance(this).putBoolean("pip_hint_shown", true);

			MessageDialogFragment.showFiveButtons(this, R.string.pip_hint_title, R.string.pip_hint_msg,
					R.string.ok, null, null, new TVVideoDialogCallback(this, 3));
		} else {
			ScreenNavigator.getInstance().showChannelListKeeping(this, R.id.mainLayout, false, currentServiceRef,
					false, true, true);
		}
	}

	/**
	 * Seeks by amount seconds, or by a share of the duration when getDuration is 0. In that case
	 * the step is 5% for jumps beyond 30 s and 1% otherwise, signed like amount: at progress 0.40,
	 * amount -60 gives 0.35. With a known duration the stored position for this URL is removed, a
	 * paused player resumed, and seekBy moves relative to the timeshift offset. Then the controls
	 * fragment refreshes and, unless the main list is open, seek bar, timeshift controls and info
	 * bar are shown.
	 */
	@Override
	public final void seekRelative(int amount) {
		if (getDuration() == 0L) {
			float step;
			if (Math.abs(amount) > 30) {
				step = 0.05F;
			} else {
				step = 0.01F;
			}
			if (amount < 0) {
				step *= -1.0F;
			}
			MediaPlayerBase player = this.player;
			if (player != null && currentChannel != null) {
				float position = player.getProgress() + step;
				player.setPosition(currentChannel.duration, position);
			}
		} else {
			MediaPlayerBase player = this.player;
			player.logDebug("POSITION: clearMoviePosition " + player.expandUrlMacros());
			MediaPlayerBase.positions.remove(player.expandUrlMacros());
			if (!this.player.isPlaying()) {
				this.player.play();
			}
			this.player.seekBy(amount, isTimeshiftActive(), getTimeshiftOffset());
		}
		Reference controlsRef = activityRef;
		if (controlsRef != null && controlsRef.get() != null) {
			((PlayerControlsFragment) activityRef.get()).updateEventInfo();
		}
		if (!ScreenNavigator.mainListShown) {
			findViewById(R.id.seekBar).requestFocus();
			findViewById(R.id.seekBar).clearFocus();
			focusedViewId = R.id.seekBar;
			showTimeshiftControls(false, false);
			showInfoBar(true, false, false);
		}
	}

	/**
	 * Prepares the timeline guide's shared state and menu; setupTimelineView creates the view
	 * itself. When currentServiceRef names a different bouquet than the timeline's, that bouquet
	 * is selected and a reload flagged. The seven menu button ids are appended to channelHistory,
	 * which updateMenuButtonStates and TIMELINE_ACTIVATE_MENU walk, and each button gets a
	 * TVVideoClickListener with codes 2 to 8. updateTrackInfo runs even if wiring the buttons
	 * failed.
	 */
	public final void showTimelineView() {

		AppHelper.log("showTimelineView", false, false, false);

		if (currentServiceRef != null && currentServiceRef.length() > 0
				&& (DreamTimelineTVView.selectedBouquet == null || !currentServiceRef.equals(DreamTimelineTVView.selectedBouquet.title))) {
			AppHelper.log("Changing bouquet", false, false, false);
			DreamTimelineTVView.selectedBouquet = AppHelper.getInstanceFor(this).findBouquetByTitle(currentServiceRef);
			DreamTimelineTVView.reloadNeeded = true;
		}

		DreamTimelineTVView.setParentActivity(this);
		DreamTimelineTVView.openedFromPlayer = true;
		AppHelper.getInstanceFor(this).activityRef = new WeakReference<>(this);

		channelHistory.add(R.id.buttonClose);
		channelHistory.add(R.id.buttonBq);
		channelHistory.add(R.id.buttonPrime);
		channelHistory.add(R.id.buttonSettings);
		channelHistory.add(R.id.buttonNow);
		channelHistory.add(R.id.buttonMinusDay);
		channelHistory.add(R.id.buttonPlusDay);

		try {

			if (DreamTimelineTVView.selectedBouquet != null) {
				((Button) findViewById(R.id.buttonBq)).setText(DreamTimelineTVView.selectedBouquet.title);
			}

			findViewById(R.id.layoutTimelineHelp).setOnTouchListener(new MenuTouchListener(this, 0));

			findViewById(R.id.buttonBq).setOnClickListener(new TVVideoClickListener(this, 2));
			findViewById(R.id.buttonClose).setOnClickListener(new TVVideoClickListener(this, 3));
			findViewById(R.id.buttonPrime).setOnClickListener(new TVVideoClickListener(this, 4));
			findViewById(R.id.buttonNow).setOnClickListener(new TVVideoClickListener(this, 5));
			findViewById(R.id.buttonMinusDay).setOnClickListener(new TVVideoClickListener(this, 6));
			findViewById(R.id.buttonPlusDay).setOnClickListener(new TVVideoClickListener(this, 7));
			findViewById(R.id.buttonSettings).setOnClickListener(new TVVideoClickListener(this, 8));
		} catch (Exception e) {
		}

		updateTrackInfo();
	}

	@Override
	public final boolean isConnectionReady() {
		return AppHelper.getInstanceFor(this).isConnectionReady(this);
	}

	/**
	 * Starts HbbTV for a service when the database lists apps for its name; with none, only the
	 * font scale and hide timer are touched. A full-size WebView is added hidden to mainLayout
	 * whenever apps exist. A single app opens directly in a DialogHost, and the video is hidden
	 * when hbbtv_hide_video is on. Several apps produce a chooser listing their titles, whose
	 * DialogClickListener gets the whole list. onHbbTvClosed undoes these steps.
	 */
	public final void startHbbTv(BaseService service) {
		if (service == null) {
			return;
		}
		if (AppHelper.isFontScaled(this)) {
			AppHelper.applyFontScale(this, 1.2F);
		}
		resetHideTimer();
		ArrayList apps = AppHelper.getInstanceFor(this).database.getHbbTvApps(service.getServiceName());
		if (apps.size() > 0) {
			(hbbtvWebView = new WebView(this)).setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			((RelativeLayout) findViewById(R.id.mainLayout)).addView(hbbtvWebView);
			hbbtvWebView.setVisibility(View.GONE);
			hbbtvWebView.setBackgroundColor(
					AppHelper.getInstanceFor(this).resolveColor(this, com.unnamed.b.atv.R.attr.colorPrimary));
			if (apps.size() == 1) {
				activeDialog = new DialogHost();
				hbbtvWebView.bringToFront();
				hbbtvWebView.requestFocus();
				activeDialog.show(this, (ProgramData) apps.get(0), this, hbbtvWebView, findViewById(R.id.layoutMenu));
				hbbtvWebView.requestFocus();
				if (ProfilePreferences.initInstance(this).getBoolean2("hbbtv_hide_video",
						BaseActivity.hideVideoByDefault())) {
					player.hideVideo();
					player.updateAspectRatio();
				}
			} else {
				// Several apps: let the user pick one by name
				ArrayList appNames = new ArrayList<>();
				for (ProgramData app : (ArrayList<ProgramData>) apps) {
					appNames.add(app.title);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this,
						R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
				builder.setTitle(R.string.hbbtv_choose_url);
				builder.setItems((CharSequence[]) appNames.toArray(new CharSequence[appNames.size()]),
						new DialogClickListener(this, apps, 0));
				builder.setPositiveButton(R.string.cancel, null);
				builder.create().show();
			}
		}
	}

	/**
	 * Starts playback of currentChannel from scratch, resetting buffering, retry and pending track
	 * state. A channel without service name gets it from its bouquet entry, and a live channel is
	 * then replaced by its current EPG event from the database. The URL honours an active
	 * timeshift. For content with load_movie_pos a ValueTask is queued for the file. playUrl
	 * precedes restartPlayer(0), and an always-zap preference also switches the receiver.
	 */
	public final void startStream() {
		AppHelper.log("Start startStream", false, false, false);
		longBuffering = false;
		bufferingReported = false;
		bufferingCount = 0;
		pendingAudioTrack = -1;
		pendingSubtitleTrack = -1;
		String serviceName = null;
		if (currentChannel != null) {
			updateServiceInfo(currentChannel);
			serviceName = currentChannel.getServiceName();
			if (serviceName == null || serviceName.length() == 0) {
				ServiceReference reference = AppHelper.getInstanceFor(this).findServiceInBouquet(null,
						currentChannel.getReference());
				if (reference != null) {
					serviceName = reference.serviceName;
					currentChannel.setServiceName(serviceName);
					if (!currentChannel.hasContent()) {
						BaseService event = AppHelper.getInstanceFor(this).database.getCurrentEvent(
								currentChannel.getReference(), currentChannel.getServiceName(),
								getString(R.string.no_details), false);
						if (event != null) {
							setCurrentChannel(event);
							currentChannel = event;
							updateServiceInfo(event);
						}
					}
				}
			}
		}
		String url = getStreamUrl(this, hasFocus, TimeshiftManager.getInstance(this).timeshiftActive);
		AppHelper.log("Start startStream URL: " + url, false, false, false);
		if (currentChannel != null && currentChannel.hasContent()
				&& ProfilePreferences.initInstance(this).getBoolean2("load_movie_pos", true)) {
			TaskManager.getInstance(this).addTask(
					new ValueTask("Movie info task " + currentChannel.summary, currentChannel.summary));
		}
		boolean isMovie = currentChannel != null && currentChannel.hasContent();
		playUrl(url, serviceName, false, currentChannel != null ? currentChannel.duration : 0, isMovie);
		restartPlayer(0);
		if (ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false)
				|| ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) {
			zapToChannel(this, currentChannel);
		}
		AppHelper.log("Start playMedia", false, false, false);
		resetHideTimer();
		selectSurface(isMainSurfaceActive());
		showVideoSurface();
	}

	/**
	 * Restores where a movie left off. A pending skipPositionRestore is consumed and nothing is
	 * restored. With recording info only the first mark of key 3, the slot onProgress writes,
	 * counts: 54,000,000 / 90000 = 600 s; without such a mark nothing happens. Without recording
	 * info a positive progressFraction sets the position to progress/100 minus 0.001 (progress 42
	 * gives 0.419, just before the saved point), else the event's elapsed minutes times 60 are
	 * used. Errors are logged.
	 */
	public final void activateMoviePosition(MediaPlayerBase player) {
		try {
			if (skipPositionRestore) {
				skipPositionRestore = false;
				return;
			}
			if (player != null) {
				MovieInfo movieInfo = channelSource;
				if (movieInfo != null) {
					HashMap cuts = movieInfo.marks;
					Integer cutType = 3;
					Long seconds = null;
					Long mark;
					if (cuts.containsKey(cutType)) {
						mark = (Long) ((List) cuts.get(cutType)).get(0);
					} else {
						mark = null;
					}
					// Cut marks are given in 90 kHz ticks
					if (mark != null) {
						seconds = mark / 90000L;
					}
					AppHelper.log("Setting movieposition based on cuts " + seconds, false, false, false);
					if (seconds != null) {
						markPositionRestored();
						player.seekToSeconds(seconds.intValue());
					}
				} else {
					if (currentChannel != null) {
						Float progress = currentChannel.progressFraction;
						if (progress != null && progress > 0.0F) {
							AppHelper.log("Setting movieposition based on progress", false, false, false);
							markPositionRestored();
							float position = currentChannel.progress / 100.0F - 0.001F;
							player.setPosition(currentChannel.duration, position);
							return;
						}
					}
					if ((currentChannel != null ? currentChannel.getElapsedMinutes() : 0) != 0) {
						AppHelper.log("Setting movieposition based on progress from event", false, false, false);
						markPositionRestored();
						player.seekToSeconds(
								(currentChannel != null ? currentChannel.getElapsedMinutes() : 0)
										* 60);
					}
				}
			}
		} catch (Exception e) {
			AppHelper.logException("ERROR in activateMoviePosition", e);
		}
	}

	/**
	 * Starts recording the live stream for timeshift or, when timeshift_dir_set is off (its
	 * default is on only below API 29), asks for a directory with callback code 4. The current
	 * subtitle and audio ids go into displayMode and audioTrack for the PLAYING that follows.
	 * Manager state is reset, old segment files are deleted before the free-space check, a
	 * low-space event may be raised, and a DownloadTimeshiftTask is queued on the background task
	 * manager.
	 */
	public final void startTimeshift() {
		if (ProfilePreferences.initInstance(this).getBoolean2("timeshift_dir_set", Build.VERSION.SDK_INT < 29)) {
			timeshiftPaused = false;
			MediaPlayerBase player = this.player;
			if (player != null) {
				displayMode = player.getSubtitleTrackId();
				audioTrack = this.player.getAudioTrackId();
			}
			TimeshiftManager manager = TimeshiftManager.getInstance(this);
			String reference = currentChannel.getReference();
			AppHelper helper = AppHelper.getInstanceFor(manager.context);
			Boolean disabled = Boolean.FALSE;
			helper.runAsync(disabled, "TIMESHIFT_STARTED");
			manager.timeshiftActive = true;
			manager.stopRequested = false;
			manager.bufferedBytes = 0L;
			manager.sessionId = System.currentTimeMillis();
			AppHelper.isReady = false;
			manager.currentSegment = 0;
			String dir = manager.getStorageDirectory();
			manager.deleteAllFiles();
			if (!TimeshiftManager.hasFreeSpace(dir)) {
				AppHelper.getInstanceFor(manager.context).runAsync(disabled, "TIMESHIFT_RECOMMENDED_SPACE");
			}
			TaskManager.getBackgroundInstance(manager.context)
					.addTask(new DownloadTimeshiftTask(dir, reference, manager.mainActivityClass, manager.serviceClass));
		} else {
			MessageDialogFragment.showFiveButtons(this, R.string.timeshift_dir_setup_title,
					R.string.timeshift_dir_setup_msg, R.string.ok, null, R.string.cancel,
					new TVVideoDialogCallback(this, 4));
		}
	}

	/**
	 * Zaps to a 1-based position in the current bouquet's service list: 3 picks index 2, while 0,
	 * negatives and numbers past the end are ignored. The service's running event is preferred, a
	 * bare service with an empty name is the fallback, and zapToService does the rest.
	 */
	@Override
	public final void zapToChannelNumber(final int eventAction) {

		ArrayList s = AppHelper.getInstanceFor(this).getServicesByRef(currentServiceRef);

		if (s.size() <= eventAction - 1 || eventAction <= 0) {
			return;
		}

		BaseService switchChannel = new BaseService();
		switchChannel.setReference(((ServiceReference) s.get(eventAction - 1)).getReference());
		switchChannel.setServiceName(((ServiceReference) s.get(eventAction - 1)).serviceName);

		switchChannel.setName("");

		BaseService switchChannelDetails = AppHelper.getInstanceFor(this).database.getCurrentEvent(
				switchChannel.getReference(), switchChannel.serviceName, getString(R.string.no_details),
				AppHelper.getInstanceFor(this).fullEventDetails);
		if (switchChannelDetails != null) {
			zapToService(switchChannelDetails);
		} else {
			zapToService(switchChannel);
		}

	}

	/**
	 * Asks whether to stop timeshift, using the same string as title and message;
	 * VideoKeyDialogAction keeps the key, event, channel and action code for the handler of the
	 * answer.
	 */
	public final void confirmStopTimeshift(int keyCode, KeyEvent event, BaseService channel, int action) {
		Integer titleId = R.string.stop_timeshift_title;
		MessageDialogFragment.showFiveButtons(this, titleId, titleId, R.string.yes, null, R.string.no,
				new VideoKeyDialogAction(this, event, keyCode, action, channel));
	}

	/**
	 * Yellow text marks the focused menu button and white the others; a FocusChangeListener is
	 * attached only once per button.
	 */
	public final void updateButtonHighlight(Button button, boolean valid) {

		if (valid) {
			button.setTextColor(this.getResources().getColor(R.color.yellow));
		} else {
			button.setTextColor(this.getResources().getColor(R.color.white));
		}

		if (button.getOnFocusChangeListener() == null) {
			button.setOnFocusChangeListener(new FocusChangeListener(this, 0));
		}
	}

	/**
	 * Zaps to a given service. Nothing happens unless canZapTo allows it; during timeshift, or
	 * while it starts, the stop-timeshift question is asked with action 3. Otherwise the buffer
	 * size is refreshed and, unless an always-zap preference is set, the stream is played directly
	 * with info bar, UI update and restartPlayer(0). With always-zap the receiver is switched
	 * first through startBackgroundTask, here even for IPTV references.
	 */
	public final void zapToService(BaseService channel) {
		if (canZapTo(channel)) {
			if (!TimeshiftManager.getInstance(this).timeshiftActive && !timeshiftStarting) {
				setCurrentChannel(channel);
				currentChannel = channel;
				if (channel != null) {
					player.settings.bufferSize = getPlayerBufferSize();
					if (!ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false)
							&& !ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) {
						String url = getStreamUrl(this, hasFocus, false);
						boolean radio = currentChannel.isRadio();
						String serviceName = currentChannel.getServiceName();
						boolean isMovie = currentChannel.hasContent();
						playUrl(url, serviceName, radio, currentChannel.duration, isMovie);
						updateServiceInfo(currentChannel);
						showInfoBar(false, false, true);
						scheduleUiUpdate(0);
						restartPlayer(0);
					} else {
						startBackgroundTask(currentChannel);
					}
				}
			} else {
				confirmStopTimeshift(0, null, channel, 3);
			}
		}
	}

	public DelayedActionTask delayedTask;
	/**
	 * The black_zap task started on PLAYING; each PLAYING cancels the previous one.
	 */
	public DelayedActionTask backgroundJobs;
	/**
	 * Makes the next timeshift PLAYING restart a paused player once.
	 */
	public boolean resumeOnPlay;
	/**
	 * URL being retried after an error; while set, a STOPPED event shows no dialog. PLAYING clears
	 * it.
	 */
	public String retryUrl;
	public boolean autostartHandled;
	public BaseService savedEvent;
	public boolean infoRequested;
	public boolean zapping;
	public boolean playRequested;
	// Number of playback errors per stream url
	public final HashMap<String, Integer> extras = new HashMap<>();
	/**
	 * Holds the view ids of the timeline menu buttons that showTimelineView registers.
	 */
	public final ArrayList<Integer> channelHistory = new ArrayList<>();
	public boolean overlayShown = false;
	public long lastEventTime = 0L;
	public int controlsMode = 0;

	/**
	 * Recolours the timeline menu buttons: force paints them all white, otherwise only the focused
	 * one turns yellow. A missing view or any other failure is logged instead of thrown.
	 */
	public final void updateMenuButtonStates(boolean force) {
		try {
			if (force) {
				for (int i : channelHistory) {
					Button button = (Button) findViewById(i);
					updateButtonHighlight(button, false);
				}
			} else {
				for (int i : channelHistory) {
					Button button = (Button) findViewById(i);
					updateButtonHighlight(button, button.isFocused());
				}
			}
		} catch (Exception e) {
			AppHelper.logException("Error in updateMenuButtonState", e);
		}
	}

	/**
	 * Decides whether a service may be played and ends the session when not. When the initial
	 * check fails, content is accepted only if its summary is in MovieRowAdapter.movieData and
	 * live channels only if their reference is in BouquetRowAdapter.openAdapters. On refusal
	 * MainActivityTV opens with the "BUY" action and this activity finishes. It runs before
	 * zapForward and zapBackward switch and again on every PLAYING.
	 */
	public final boolean checkLicense(BaseService channel) {
		boolean result = android.support.v4.media.e_2.A();
		if (!result) {
			if (channel != null && channel.hasContent())
				result = MovieRowAdapter.movieData.contains(channel.summary);
			else
				result = channel != null && BouquetRowAdapter.openAdapters.contains(channel.getReference());
		}
		if (!result) {
			Intent intent = new Intent(TVVideoActivity.this, MainActivityTV.class);
			intent.setAction("BUY");
			startActivity(intent);
			finish();
		}
		return result;
	}

	/**
	 * Central player callback; each PlayerEvent has its own branch. Errors are retried or lead to
	 * a fallback load, PLAYING applies display, audio, subtitle and position defaults, END_REACHED
	 * walks timeshift segments, and most branches also update the loading indicator or the pause
	 * icon.
	 */
	@Override
	public final void onPlayerEvent(PlayerEvent event) {
		AppHelper.log("--------------------------" + event + "--------------------------",false, false, false);

		if (PlayerEvent.VOUT.equals(event)) {
			try {
				if (this.player != null && this.player.isPlaying()) {
					AppHelper.log("VOUT change received",false, false,false );
					// A VOUT change while playing schedules CallbackRunnable code 2 one second
					// later on a Handler of the calling thread.
					new Handler().postDelayed(new CallbackRunnable(this, 2), 1000L);
				}
			} catch (Exception e) {
				AppHelper.logException("Error in onMediaPlayerEvent", e);
			}
		}

		// Live errors are counted per expanded URL in extras. Retries continue while the count is
		// below 10, always for UnrecognizedInputFormatException and never for "release timed out":
		// the tenth error of a URL stops retrying unless the format exception is named. From the
		// third error on the thread sleeps 1 s before retrying. DefaultBuilder players retry
		// through releasePending and RELEASE_COMPLETE, others through restartPlayer(0).
		if (PlayerEvent.ERROR.equals(event) || PlayerEvent.TIMEOUT.equals(event)) {
			if (!isTimeshiftActive()) {
				AppHelper.log("Error playing " + player.expandUrlMacros() + " / Details: " + getErrorDetails(),false, false, false);
				playbackFailed = true;
				String url = (player != null) ? player.expandUrlMacros() : "";
				if (!extras.containsKey(url))
					extras.put(url, 0);
				int counter = extras.get(url);
				extras.put(url, ++counter);

				boolean retry = extras.get(url) < 10 || (getErrorDetails() != null && getErrorDetails().contains("UnrecognizedInputFormatException"));
				if (getErrorDetails() != null && getErrorDetails().contains("release timed out"))
					retry = false;

				if (!destroyed) {
					if (retry) {
						AppHelper.log("Retrying " + player.expandUrlMacros(),false, false, false);
						retryUrl = player.expandUrlMacros();
						if (extras.get(url) > 2) {
							try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
							}
						}

						if (player instanceof DefaultBuilder) {
							releasePending = true;
							player.stopMedia(true, false, false);
						} else
							restartPlayer(0);
					} else if (!player.buffer.isStream && !player.expandUrlMacros().contains(".m3u")) {
						// Without a retry, and only for non-stream, non-M3U URLs, a LoadTask
						// starts once under the bouquetLoading guard and an error dialog appears
						// whose variant depends on transcoding; the switch-tuner button is offered
						// only while the player is not visible.
						setLoading(false);

						if (!bouquetLoading) {
							bouquetLoading = true;
							if (loadTask != null)
								loadTask.cancel(true);
							pendingUrl = "";
							loadTask = new LoadTask(TVVideoActivity.this, 0);
							// After the task is submitted, shutdown refuses new work but lets the
							// queued task run, so the pool ends with it.
							ThreadPoolExecutor loadExecutor = new ThreadPoolExecutor(1, 2, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(3, true));
							loadTask.executeOnExecutor(loadExecutor, new Void[0]);
							loadExecutor.shutdown();

							if (hasFocus) {
								MessageDialogFragment.showFiveButtons(TVVideoActivity.this, R.string.video_error_transcode_title,
										R.string.video_error_transcode_msg, R.string.close, R.string.details, null,
										new TVVideoDialogCallback(TVVideoActivity.this, 1));
							} else {
								MessageDialogFragment.showFiveButtons(TVVideoActivity.this, R.string.video_error_title,
										R.string.video_error_message, R.string.close, R.string.details,
										!isPlayerVisible() ? Integer.valueOf(R.string.switch_tuner) : null,
										new TVVideoDialogCallback(TVVideoActivity.this, 2));
							}
						}
					}
				}
			} else {
				// In timeshift every error goes to retryTimeshift, without counting.
				AppHelper.log("Timeshift: Trying again " + getErrorDetails(),false, false, false);
				retryTimeshift();
			}
		} else if (PlayerEvent.PLAYING.equals(event)) {
			setPlaying(true);
			// started is read from isStopped: when true, a TimeshiftTask code 12 follows after 3
			// s; when false, the EPG check below runs.
			boolean started = player.isStopped();
			AppHelper.log("playBackStarted",false, false, false);

			setLoading(false);

			// Automatic display modes: settings_autores and settings_autorefresh select the rules,
			// and the frame rate is rounded half-up to two places (23.976 becomes 23.98) before
			// findMode. The mode changes only when the found id, -1 when none fits, differs from
			// the current one; failures are ignored.
			int resolution = Integer.parseInt(ProfilePreferences.initInstance(this).getString3("settings_autores", "0"));
			int refresh = Integer.parseInt(ProfilePreferences.initInstance(this).getString3("settings_autorefresh", "0"));
			if (player != null && player.getFrameRate() > 0.0F) {
				try {
					de.zenrotec.dreamplayer.uhdhelper.Display.Mode mode = getDisplayModeManager().findMode(player.getVideoWidth(), new BigDecimal(player.getFrameRate()).setScale(2, BigDecimal.ROUND_HALF_UP), resolution, refresh);
					int newMode = mode != null ? mode.modeId : -1;
					if (newMode != getDisplayModeManager().getCurrentMode().modeId)
						adjustRefreshRate(newMode);
				} catch (Exception e) {
				}
			}

			// In timeshift a pending pauseOnNextPlay wins; otherwise a later segment deletes the
			// one before it, and the first segment pauses when controlsVisible is set.
			// resumeOnPlay then restarts a player that stayed paused.
			if (TimeshiftManager.getInstance(TVVideoActivity.this).timeshiftActive) {
				if (pauseOnNextPlay) {
					pauseOnNextPlay = false;
					player.pause();
				} else if (TimeshiftManager.getInstance(TVVideoActivity.this).channelId > 0) {
					TimeshiftManager manager = TimeshiftManager.getInstance(TVVideoActivity.this);
					manager.deleteSegments(manager.channelId - 1);
				} else if (TimeshiftManager.getInstance(TVVideoActivity.this).channelId == 0 && controlsVisible)
					player.pause();

				if (resumeOnPlay && player != null && !player.isPlaying()) {
					player.play();
					resumeOnPlay = false;
				}
			}

			if (started)
				new Handler().postDelayed(new TimeshiftTask(TVVideoActivity.this, 12), 3000L);

			if (!started) {
				// EPG data is refreshed when the event is unknown, already ended or the no-details
				// placeholder. The bouquet comes from currentServiceRef, else from the bouquet
				// holding the service (which also updates currentServiceRef), and an EpgUpdateTask
				// follows after 2 s.
				if (currentChannel == null || currentChannel.endTime == null || currentChannel.endTime.before(new Date()) || getString(R.string.no_details).equals(currentChannel.getName())) {
					AppHelper.log("Need update for bq: " + currentServiceRef,false, false, false);
					Bouquet bq = AppHelper.getInstanceFor(this).findBouquetByTitle(currentServiceRef);
					if (bq == null) {
						if (currentChannel != null)
							bq = AppHelper.getInstanceFor(this).findBouquetForService(currentChannel.getReference(), true);
						else
							bq = AppHelper.getInstanceFor(this).findBouquetForService(null, true);

						if (bq != null)
							currentServiceRef = bq.title;
					}

					if (bq != null) {
						AppHelper.log("Update for bq: " + currentServiceRef,false, false, false);
						TaskManager.getInstanceForActivity(this).addTaskDelayed(new EpgUpdateTask("Event update bq " + bq.title, bq), 2000);
					}
				}

			}

			// With black_zap, a DelayedActionTask code 1 runs after 0 ms for online URLs,
			// otherwise after settings_buffer plus 1500 ms: 3000 ms with the default of 1500. The
			// previous one is cancelled first.
			if (ProfilePreferences.initInstance(this).getBoolean2("black_zap", false)) {
				if (backgroundJobs != null)
					backgroundJobs.cancel(true);

				backgroundJobs = new DelayedActionTask(TVVideoActivity.this, isOnlineUrl(streamUrl) ? 0 : ProfilePreferences.initInstance(getApplicationContext()).getInt2(1500, "settings_buffer") + 1500, 1);
				backgroundJobs.executeOnExecutor(AppHelper.getInstanceFor(TVVideoActivity.this).getThreadPool(0), new Void[0]);
			}

			AppHelper.log("----------------------------------------------------------------------",false, false, false);
			player.updateAspectRatio();

			// Audio choice order: the id saved before timeshift; then a per-channel default, which
			// is a position in getAudioTracks (MULTISELECT_SELECTED saves the position) and is
			// used only if that many tracks exist; then findDefaultTrack with the language and
			// preference flags. When that finds nothing, the entry at position 1, the first after
			// the disable entry, is used.
			try {
				if (audioTrack != -1)
					player.selectAudioTrack(audioTrack);
				else {
					Broadcaster defaultService;
					boolean serviceDefaultAudio = currentChannel != null && (defaultService = AppHelper.getInstanceFor(TVVideoActivity.this).getDefaultService(currentChannel.getReference())) != null && defaultService.audioTrack >= 0;

					if (serviceDefaultAudio) {
						AppHelper.log("Audio track: Using default",false, false, false);

						Broadcaster service = AppHelper.getInstanceFor(TVVideoActivity.this).getDefaultService(currentChannel.getReference());
						if (service != null && service.audioTrack >= 0 && player.getAudioTracks().size() > service.audioTrack) {
							int track = ((IntStringPair) player.getAudioTracks().get(service.audioTrack)).code;
							if (player.getAudioTrackId() != track)
								player.selectAudioTrack(track);
						}
					} else {
						int track = player.findDefaultTrack(Integer.valueOf(ProfilePreferences.initInstance(this).getString3("default_audio", "0")), ProfilePreferences.initInstance(this).getBoolean2("avoid_narrated", true), ProfilePreferences.initInstance(this).getBoolean2("prefer_ac3", false), false,
								ProfilePreferences.initInstance(this).getBoolean2("prefer_clearvoice", false));

						AppHelper.log("Audio track: Found default " + track,false, false, false);

						if (track == -1 && player.getAudioTracks().size() > 1)
							track = ((IntStringPair) player.getAudioTracks().get(1)).code;

						if (player.getAudioTrackId() != track)
							player.selectAudioTrack(track);
					}
				}
			} catch (Exception e) {
				AppHelper.logException("ERROR in activateDefaultAudiotrack", e);
			}

			// The delay is pushed to the player only when its value differs from getAudioDelay.
			try {
				if (player != null && player.getAudioDelay() != getAudioDelay()) {
					AppHelper.log("Setting audio delay: " + getAudioDelay(),false, false, false);
					player.setAudioDelay(getAudioDelay());
				}
			} catch (Exception e) {
				AppHelper.logException("ERROR in activateDefaultAudioDelay", e);
			}

			// Subtitles follow the id saved before timeshift; otherwise they are chosen only when
			// always_subtitles, automatic mode or a subtitle preference is set. Outside automatic
			// mode findDefaultTrack serves the preference, with the loop below as fallback;
			// automatic mode takes the track at getSubtitleIndexHint. The track is switched only
			// if it differs.
			if (displayMode != -1)
				player.selectSubtitleTrack(displayMode);
			else if (ProfilePreferences.initInstance(this).getBoolean2("always_subtitles", false)
					|| isSubtitleAuto()
					|| getSubtitlePreference() != 0) {

				boolean preferDvbSubtitles = ProfilePreferences.initInstance(this).getBoolean2("prefer_dvb_subtitles", false);

				int svcIdx = -1;
				List<IntStringPair> tracks = player.getSubtitleTracks();

				if (tracks != null && !isSubtitleAuto()) {
					if (getSubtitlePreference() != 0 && player.findDefaultTrack(getSubtitlePreference(), false, preferDvbSubtitles, true, true) != -1)
						svcIdx = player.findDefaultTrack(getSubtitlePreference(), false, preferDvbSubtitles, true, true);
					else
						// First usable track, a DVB one if those are preferred
						for (IntStringPair track : tracks) {
							AppHelper.log(track.label,false, false, false);
							if (track.code != -1 && (!preferDvbSubtitles || track.label.toUpperCase().contains("DVB"))) {
								svcIdx = track.code;
								break;
							}
						}
				} else if (tracks != null && tracks.size() > getSubtitleIndexHint())
					svcIdx = tracks.get(getSubtitleIndexHint()).code;

				if (svcIdx != -1 && player.getSubtitleTrackId() != svcIdx) {
					selectSubtitleIndex(svcIdx);
				}
			}

			// Position restore runs on every PLAYING; skipPositionRestore suppresses it once.
			activateMoviePosition(player);

			// pipPending makes the first main PLAYING call setPlaying(false) on the PiP player
			// once.
			if (pipPending && pipPlayer != null) {
				pipPending = false;
				pipPlayer.setPlaying(false);
			}

			// A successful start clears the stop-dialog guard, the fallback-load guard, the retry
			// URL and all error counts, so a later failure starts counting from zero.
			hbbtvRunning = false;
			bouquetLoading = false;
			retryUrl = null;
			extras.clear();

			// With the player visible, the info bar and seek controls are shown for the new
			// stream.
			if (isPlayerVisible()) {
				showInfoBar(false, false, true);
				findViewById(R.id.seekBar).requestFocus();
				findViewById(R.id.seekBar).clearFocus();
				focusedViewId = R.id.seekBar;
				showTimeshiftControls(false, false);
			}

			checkLicense(currentChannel);

			// After TIMESHIFT_STOPPED (closing), the saved track ids are applied once more on this
			// PLAYING and only then reset.
			if (closing) {
				closing = false;
				displayMode = -1;
				audioTrack = -1;
			}

			findViewById(R.id.imageViewTimeshiftPause).setVisibility(View.GONE);
		} else if (PlayerEvent.PLAYING_AFTER_PAUSE.equals(event)) {
			setPlaying(true);
			findViewById(R.id.imageViewTimeshiftPause).setVisibility(View.GONE);
			refreshProgress();
		} else if (PlayerEvent.PAUSED.equals(event)) {
			setPlaying(false);
			if (ProfilePreferences.initInstance(this).getBoolean2("show_pause_icon", true))
				findViewById(R.id.imageViewTimeshiftPause).setVisibility(View.VISIBLE);

			if (exoPlayer != null && isPlayerVisible()) {
				exoPlayer.pause();
			}
		} else if (PlayerEvent.STOPPED.equals(event)) {
			setPlaying(false);
			// The stopped dialog appears only when nothing else explains the stop: no dialog
			// already shown, no fallback load, no retry pending, no timeshift, and a visible
			// player. hbbtvRunning then blocks repeats until PLAYING.
			if (!hbbtvRunning && !bouquetLoading && retryUrl == null && !isTimeshiftActive() && isPlayerVisible()) {
				hbbtvRunning = true;

				MessageDialogFragment.showFiveButtons(TVVideoActivity.this, R.string.playback_stopped_title, R.string.playback_stopped_msg, R.string.close, R.string.details_stream_start, R.string.next_event_movie, new TVVideoDialogCallback(TVVideoActivity.this,0));

			}
		} else if (PlayerEvent.ERROR_PIP.equals(event) && pendingEvent != null && !pendingEvent.equals(lastEvent)) {
			// A PiP failure is retried once per event: lastEvent remembers the retried event, and
			// the next failure for it reaches the error dialog below, which also resets the PiP
			// state.
			AppHelper.log("Retrying PiP",false, false, false);
			lastEvent = pendingEvent;
			startPip(lastEvent, pipReference);
		} else if (PlayerEvent.ERROR_PIP.equals(event)) {
			MessageDialogFragment.showThreeButtons(TVVideoActivity.this, R.string.pip_error_title, R.string.pip_error_msg,
					R.string.close, null);
			resetPipState();
		} else if (PlayerEvent.PLAYING_PIP.equals(event)) {
			if (pipPlayer != null && pipPlayer.isStopped())
				activateMoviePosition(pipPlayer);
			setLoading(false);
		} else if (PlayerEvent.MOVIEPOSITION_SET.equals(event)) {
			refreshProgress();
		} else if (PlayerEvent.TELETEXT_SUBTITLES_ENABLED.equals(event)) {
			// Teletext subtitles run only with teletext2 on; pending streams are flushed and, if
			// that moved any, SUBTITLE_AVAILABLE is raised with an empty path before a
			// DispatchRunnable code 13 thread starts.
			if (ProfilePreferences.initInstance(this).getBoolean2("teletext2", true)) {
				if (PendingStreams.moveAllPending())
					AppHelper.getInstanceFor(this).runAsync("", "SUBTITLE_AVAILABLE");
				Thread t = new Thread(new DispatchRunnable(this, 13));
				t.start();
			}
		} else if (PlayerEvent.TELETEXT_SUBTITLES_DISABLED.equals(event)) {
			findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
			PendingStreams.moveAllPending();
		} else if (PlayerEvent.PLAYING_SUBTITLES.equals(event)) {
			ExoMediaPlayer exo = exoPlayer;
			if (exo != null) {
				// The track id is abs(100000 + subtitleOffset): an offset of 3 selects 100003.
				exo.selectSubtitleTrack(Math.abs(Math.abs(-100000) + subtitleOffset));
				refreshProgress();
			}
		} else if (PlayerEvent.RELEASE_COMPLETE.equals(event)) {
			// A stop made for a retry (releasePending) restarts here with the stored URL and
			// stream parameters once the old player is released.
			if (releasePending) {
				runOnUiThread(new CallbackRunnable(this, 0));
				releasePending = false;

				resetUrl(streamUrl);
				playUrl(streamUrl, channelId, liveStream, streamType, startPaused);
				resetAfterRelease();
			}
			setLoading(false);
		} else if (PlayerEvent.RELEASE_COMPLETE_PIP.equals(event)) {
			setLoading(false);
		} else if (PlayerEvent.M3U_EVENT_CHANGED.equals(event)) {
			// A new M3U entry becomes the current event. Its name gets " / M3U [position/count]"
			// when the playlist has several entries, e.g. index 0 of 5 gives "Title / M3U [1/5]",
			// and then uses the item's own reference. The parent event built from prefix and
			// suffix fills the info bar's second line, and favorite is set, so the title shows no
			// start-time prefix. Multi-entry playlists also start playing the item.
			if (player != null && player.engine != null) {
				PlaylistItem item = player.engine;
				String title = item.getTitle();

				if (title == null || title.trim().length() == 0)
					title = currentChannel.getServiceName();

				String reference = currentChannel.getReference();
				String name = title;
				if (player.buffer.entries.size() > 1)
					name += " / M3U [" + (player.buffer.index + 1) + "/" + player.buffer.entries.size() + "]";

				BaseService ch = createEvent(player.buffer.entries.size() > 1 ? item.reference : reference, title, name);
				setCurrentChannel(ch);
				currentChannel = ch;

				BaseService bqService = new BaseService();
				bqService.setName((item.prefix != null ? item.prefix : "") + " " + item.getSuffix());
				currentChannel.parent = bqService;
				currentChannel.favorite = true;
				updateServiceInfo(currentChannel);
				applyM3uItem(currentChannel, item);

				showInfoBar(false, true, false);

				if (player.buffer.entries.size() > 1) {
					player.playUrl(item.reference, item.getTitle(), true, -1, false);
					player.start();
				}
			}
		} else if (PlayerEvent.PREPARING.equals(event)) {
			// Each preparation replaces the monitoring RecommendTask with a new one on a throwaway
			// executor, passing whether the URL is not online. Content playback sets pendingPause
			// for the controls and clears autostartHandled.
			if (monitorMediaPlayerTask != null)
				monitorMediaPlayerTask.cancel(true);
			monitorMediaPlayerTask = new RecommendTask(TVVideoActivity.this, player, !isOnlineUrl(streamUrl));
			playbackFailed = false;
			ThreadPoolExecutor monitorExecutor = new ThreadPoolExecutor(1, 5, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(3, true));
			monitorMediaPlayerTask.executeOnExecutor(monitorExecutor, new Void[0]);
			monitorExecutor.shutdown();

			if (currentChannel != null && currentChannel.hasContent()) {
				PlayerControlsFragment.pendingPause = true;
				autostartHandled = false;
			}
		} else if (PlayerEvent.BUFFERING_AFTER_START.equals(event)) {
			// More than 10 buffering events after start mark the stream as long-buffering; only
			// startStream and restartPlayer reset the count.
			bufferingCount++;
			if (!longBuffering && bufferingCount > 10) {
				longBuffering = true;
			}
		} else if (PlayerEvent.DISPLAY_SETTINGS_CHANGED.equals(event)) {
			runOnUiThread(new TimeshiftTask(this, 10));
		} else if (PlayerEvent.END_REACHED.equals(event)) {
			// At the end of a timeshift segment the next one is played if its file exists:
			// channelId advances and startTime grows by the seconds just played (channelId 2 after
			// 600 s becomes 3 with startTime +600). Otherwise the same segment URL is loaded
			// again. Both paths restart with delay -1, which skips the black_zap surface call.
			if (TimeshiftManager.getInstance(TVVideoActivity.this).timeshiftActive) {
				TimeshiftManager manager = TimeshiftManager.getInstance(TVVideoActivity.this);
				File file = new File(manager.getSegmentPath(manager.channelId + 1, true));
				if (file.exists()) {
					long playtime = player != null ? player.getPositionSeconds() : 0L;
					TimeshiftManager current = TimeshiftManager.getInstance(TVVideoActivity.this);
					current.channelId++;
					current.startTime += playtime;

					String url = getStreamUrl(TVVideoActivity.this, hasFocus, TimeshiftManager.getInstance(TVVideoActivity.this).timeshiftActive);

					playUrl(url, currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
					runOnUiThread(new TimeshiftTask(this, 9));
					restartPlayer(-1);
				} else {
					String url = getStreamUrl(TVVideoActivity.this, hasFocus, TimeshiftManager.getInstance(TVVideoActivity.this).timeshiftActive);

					playUrl(url, currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
					restartPlayer(-1);
				}
			}
		}
	}


    /**
     * Set when handleUpButton or handleDownButton ran, so onKeyUp does not run the action a second
     * time; onKeyUp clears it.
     */
    public boolean eventsLoaded = false;

    /**
     * True while setupTimelineView's guide is shown; hideTimeline and onDestroy clear it, and
     * onKeyDown, onTouchEvent and several events check it.
     */
    public static boolean active;

    @Override
    public final void onHbbTvPageLoaded() {
    }

    /**
     * Gives the service a transparent placeholder logo at once and, for http or https logo URLs,
     * downloads the real one in a BackgroundTask; with check_usepicons off nothing changes.
     */
    public final void loadPicon(BaseService service, PlaylistItem playlistItem) {
        if (ProfilePreferences.initInstance(this).getBoolean2("check_usepicons", true)) {
            service.logo = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_pixel);

            if (playlistItem.logoUrl != null && playlistItem.logoUrl.startsWith("http")) {
                BackgroundTask piconTask = new BackgroundTask(this, playlistItem.logoUrl, service.getServiceName());
                piconTask.executeOnExecutor(AppHelper.getInstanceFor(this).getThreadPool(0));
            }
        }
    }

    /**
     * Applies the app language and then the default font scale to the base context before handing
     * it to super; an exception from either is ignored.
     */
    @Override
    public final void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(AppHelper.applyDefaultFontScale(AppHelper.updateLanguage(base)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Zaps from the timeline or a list. The timeline closes first. A channel without parent, i.e.
     * without next-event data, is swapped for getServiceEvent(false, false), the same service's
     * running event with its next event. Unlike zapToService, blockMenu also leads to the
     * stop-timeshift question (action 4), rememberService records the channel, and the always-zap
     * path skips IPTV references.
     */
    public final void zapChannel(BaseService channel) {
        if (channel == null) {
            return;
        }
        // Hide the timeline if it is shown
        hideTimeline();

        setCurrentChannel(channel);
        currentChannel = channel;

        if (channel.parent == null) {
            BaseService source = getServiceEvent(false, false);
            if (source != null) {
                setCurrentChannel(source);
                currentChannel = source;
            }
        }

        if (canZapTo(currentChannel)) {
            if (!TimeshiftManager.getInstance(this).timeshiftActive && !this.blockMenu) {
                if (currentChannel != null) {
                    if ((ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false) || ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) && !Enigma2Connection.isStreamUrl(currentChannel.getReference())) {
                        startBackgroundTask(currentChannel);
                    } else {
                        playUrl(getStreamUrl(this, this.hasFocus, false), currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
                        rememberService(currentChannel);
                        showInfoBar(false, false, true);
                        scheduleUiUpdate(0);
                        restartPlayer(0);
                    }
                }
            } else {
                confirmStopTimeshift(0, null, channel, 4);
            }
        }
    }

    /**
     * Replaces the static zap task: the previous one is cancelled, and a new BackgroundTask with
     * the bouquet entry for the channel runs on thread pool 0.
     */
    public final void startBackgroundTask(BaseService channel) {
        if (mediaPlayer != null) {
            mediaPlayer.cancel(true);
        }
        mediaPlayer = new BackgroundTask(this, this, AppHelper.getInstanceFor(this).findServiceInBouquet(null, channel.getReference()), channel, 0);
        mediaPlayer.executeOnExecutor(AppHelper.getInstanceFor(this).getThreadPool(0));
    }

    /**
     * Builds a fresh timeline view over the video, removing an older one, and sets active, which
     * switches onKeyDown and onTouchEvent to timeline handling. Content playback starts at now
     * with nothing selected; live playback selects the current event. With timeline_border_tv 0
     * the help bar sits 3 px from the top with the picon background, otherwise 15 px with no
     * background.
     */
    public final void setupTimelineView() {
        if (timelineView != null) {
            ((RelativeLayout) findViewById(R.id.mainLayout)).removeView(timelineView);
        }

        timelineView = new DreamTimelineTVView(this, null);
        timelineView.setBackgroundColor(AppHelper.getInstanceFor(this).getColor2(R.attr.colorTimelineBackgroundTransparent));
        ((RelativeLayout) findViewById(R.id.mainLayout)).addView(timelineView);
        timelineView.bringToFront();
        // Initialize from current playing event
        active = true;
        if (currentChannel != null && currentChannel.hasContent()) {
            DreamTimelineTVView.lastSelectedEvent = null;
            DreamTimelineTVView.scrollToNow = true;
            timelineView.setSelectedEvent(null);
        } else {
            timelineView.setSelectedEvent(currentChannel);
        }

        findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutTimelineHelp).bringToFront();
        findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
        findViewById(R.id.layoutTimelineMenu).bringToFront();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.layoutTimelineHelp).getLayoutParams();
        int border = ProfilePreferences.getInstance().getInt2(50, "timeline_border_tv");
        layoutParams.topMargin = border == 0 ? 3 : 15;


        findViewById(R.id.layoutTimelineHelp).setLayoutParams(layoutParams);
        findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);

        if (ProfilePreferences.getInstance().getInt2(50, "timeline_border_tv") == 0)
            findViewById(R.id.layoutTimelineHelp).setBackground(AppHelper.getInstanceFor(this).getDrawableForAttr(R.attr.color_timeline_background_picon_default));
        else
            findViewById(R.id.layoutTimelineHelp).setBackground(null);
    }

    /**
     * Undoes startHbbTv: restores the font scale, removes and destroys the WebView, reapplies the
     * video scale and restarts video that was hidden. activeDialog is cleared first, so keys
     * return to the activity even if the rest fails.
     */
    @Override
    public final void onHbbTvClosed() {
        activeDialog = null;
        try {
            if (AppHelper.customFontScale) {
                AppHelper.applyDefaultFontScale(this);
            }
            hbbtvWebView.setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.mainLayout)).removeView(hbbtvWebView);
            applyVideoScale(videoScale);
            if (ProfilePreferences.initInstance(this).getBoolean2("hbbtv_hide_video", BaseActivity.hideVideoByDefault())) {
                player.showVideo();
                player.play();
            }
            hbbtvWebView.destroy();
            hbbtvWebView = null;
        } catch (Exception ignored) {
        }
    }

    @Override
    public final ArrayList getCutMarks() {
        // Cut marks are offered only when a recording is loaded and getDuration() is above
        // 1800. Otherwise the result is null. Marks of all kinds are merged into one sorted list.
        if (channelSource == null || getDuration() <= 1800) {
            return null;
        }

        ArrayList list = new ArrayList<>();
        // Every key's list is merged, including the key-3 list that onProgress uses for the saved
        // position, and the tick values are then sorted ascending.
        for (Object item : channelSource.marks.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            list.addAll((Collection) entry.getValue());
        }
        Collections.sort(list);
        return list;
    }

    @Override
    public final void onTeletextPageUnavailable() {
        AppHelper.getInstanceFor(this).showStyledToast(this, 1, R.color.tv_brand_blue_darker, getString(R.string.teletext_page_na));
    }

    @Override
    public final int getQuickUiDelay() {
        return ProfilePreferences.initInstance(this).getInt2(8000, "ui_delay_quick");
    }

    /**
     * An open HbbTV DialogHost sees every key event first; only events it leaves unhandled reach
     * onKeyDown and onKeyUp.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (activeDialog != null && activeDialog.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean isBusy() {
        return AppHelper.getInstanceFor(this).busy2;
    }

    @Override
    public final void error(String log_line) {
        AppHelper.log(log_line, true, true, false);
    }

    @Override
    public final void debug(String log_line) {
        AppHelper.log(log_line, false, false, false);
    }

    @Override
    public final void onHbbTvStarted() {
    }

    @Override
    public final void onHbbTvUrlChanged(String url) {
    }

    /**
     * Builds a placeholder event for a stream. A blank event name, or one equal to the service
     * name, becomes the no-details text: createEvent(ref, "Channel", "Channel") yields an event
     * named that text.
     */
    public final BaseService createEvent(String serviceRef, String serviceName, String eventName) {
        BaseService event = new BaseService();
        if (eventName == null || eventName.trim().length() == 0 || eventName.equals(serviceName)) {
            eventName = getString(R.string.no_details);
        }

        event.setName(eventName);
        event.setReference(serviceRef);
        event.setServiceName(serviceName);

        return event;
    }

    /**
     * Builds the PiP window's remote actions: three transport actions with control codes 4, 1 and
     * 5 during movie playback, otherwise previous and next event with codes 2 and 3.
     */
    public final ArrayList buildRemoteActions() {
        ArrayList actions = new ArrayList();
        if (isMoviePlayback()) {
            actions.add(new RemoteAction(ActionIcons.rewind(this), this.getString(R.string.rc_prev), this.getString(R.string.rc_prev), buildControlIntent(4)));
            actions.add(new RemoteAction(ActionIcons.playPause(this), this.getString(R.string.rc_play) + "/" + this.getString(R.string.rc_pause), this.getString(R.string.rc_play) + "/" + this.getString(R.string.rc_pause), buildControlIntent(1)));
            actions.add(new RemoteAction(ActionIcons.forward(this), this.getString(R.string.rc_forward), this.getString(R.string.rc_forward), buildControlIntent(5)));
        } else {
            actions.add(new RemoteAction(ActionIcons.previous(this), this.getString(R.string.prev_event), this.getString(R.string.prev_event), buildControlIntent(2)));
            actions.add(new RemoteAction(ActionIcons.next(this), this.getString(R.string.next_event), this.getString(R.string.next_event), buildControlIntent(3)));
        }
        return actions;
    }

    /**
     * Each action is a broadcast with action "media_control" and extra control_type. The code also
     * serves as request code, so the PendingIntents stay distinct instead of replacing each other
     * under FLAG_UPDATE_CURRENT. FLAG_IMMUTABLE is added from API 31, where a mutability flag is
     * required.
     */
    public final PendingIntent buildControlIntent(int keyCode) {
        Intent intent = new Intent("media_control").putExtra("control_type", keyCode);
        return PendingIntent.getBroadcast(this, keyCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Computes the player audio delay and caches it in audioDelay. Preference values are
     * multiplied by 1000, and onKeyDown divides the player value by 1000 again for its "ms" label.
     * A live channel's own setting other than -1 wins (200 gives 200000); otherwise
     * audio_delay_global applies, replaced by audio_delay_ac3 when the selected track's label
     * contains "AC3". Both default to MainActivityTV.getModelOffset(). Any exception returns 0.
     */
    public final long getAudioDelay() {
        try {
            if (isLiveTv()) {
                Broadcaster info = AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference());
                if (info != null) {
                    int setting = info.audioDelay;
                    if (setting != -1) {
                        return audioDelay = setting * 1000;
                    }
                }
            }
            audioDelay = ProfilePreferences.initInstance(this).getInt2(MainActivityTV.getModelOffset(), "audio_delay_global") * 1000;
            MediaPlayerBase EXTERNALH = this.player;

            boolean ac3Selected = false;
            for (Object track : EXTERNALH.getAudioTracks()) {
                IntStringPair pair = (IntStringPair) track;
                // Only the selected track is checked for AC3.
                if (pair.code != EXTERNALH.getAudioTrackId()) {
                    continue;
                }
                String audioTrack = pair.label;
                if (audioTrack != null && audioTrack.contains("AC3")) {
                    ac3Selected = true;
                    break;
                }
            }

            if (ac3Selected) {
                audioDelay = ProfilePreferences.initInstance(this).getInt2(MainActivityTV.getModelOffset(), "audio_delay_ac3") * 1000;
            }

            return audioDelay;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * The channel's stored aspect ratio wins when it is 0 or more; otherwise the aspect_ratio
     * preference applies, default 0.
     */
    public final int getAspectSetting() {
        if (currentChannel != null) {
            Broadcaster info = AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference());
            if (info != null) {
                int setting = info.aspectRatio;
                if (setting >= 0) {
                    return setting;
                }
            }
        }
        return ProfilePreferences.initInstance(this).getInt2(0, "aspect_ratio");
    }

    /**
     * In timeshift a forced index other than -1 wins; otherwise the channel record's sourceIndex
     * when 0 or more, else 0.
     */
    public final int getSourceIndex() {
        if (TimeshiftManager.getInstance(this).timeshiftActive && forcedSourceIndex != -1) {
            return forcedSourceIndex;
        }

        if (currentChannel != null) {
            Broadcaster info = AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference());
            if (info != null) {
                int setting = info.sourceIndex;
                if (setting >= 0) {
                    return setting;
                }
            }
        }

        return 0;
    }

    public final int getDefaultSubtitles() {
        return Integer.valueOf(ProfilePreferences.initInstance(this).getString3("default_subtitles", "0"));
    }

    /**
     * Jump size in seconds for a skip. Live timeshift always jumps 10 s. Otherwise index 0 to 3
     * read record_jump (30), record_jump_1_3 (30), record_jump_4_6 (60) and record_jump_7_9 (300);
     * other indexes give 10. PLAY_MOVIE_ACTION uses index 2 for long skips, 60 s by default.
     */
    @Override
    public final int getJumpSeconds(int volume) {
        if (isLiveTimeshift()) {
            return 10;
        }
        switch (volume) {
            case 0:
                return ProfilePreferences.initInstance(this).getInt2(30, "record_jump");
            case 1:
                return ProfilePreferences.initInstance(this).getInt2(30, "record_jump_1_3");
            case 2:
                return ProfilePreferences.initInstance(this).getInt2(60, "record_jump_4_6");
            case 3:
                return ProfilePreferences.initInstance(this).getInt2(300, "record_jump_7_9");
        }
        return 10;
    }

    public final int getCachedValue(int volume) {
        return (Integer) AppHelper.getInstanceFor(this).getCachedValues().get(volume);
    }

    /**
     * When PlayerSettings.resizeVideoOnConfigChange is set, the video follows the new screen size,
     * converted from dp to pixels.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Objects.toString(newConfig);
        if (PlayerSettings.resizeVideoOnConfigChange && this.player != null) {
            this.player.setVideoSize(AppHelper.dpToPixels(newConfig.screenWidthDp), AppHelper.dpToPixels(newConfig.screenHeightDp));
        }
    }

    /**
     * Receives playback progress as a fraction and in seconds. For a pinned item the fraction
     * times 100 is stored as freeMb in its StorageInfo and DOWNLOAD_STATUS_CHANGED raised. For
     * movies the percentage is saved in the database and broadcast, and with save_movie_pos the
     * position is queued in a ContactTask as cut-mark text.
     */
    @Override
    public final void onProgress(float percent, int seconds) {
        if (currentChannel != null && currentChannel.pinned) {
            StorageInfo info = AppHelper.getInstanceFor(this).database.getStorageInfo(currentChannel.note);
            if (info != null) {
                info.freeMb = (int) (percent * 100.0F);
                AppHelper.getInstanceFor(this).database.updateStorageInfo(info);
                AppHelper.getInstanceFor(this).runAsync(null, "DOWNLOAD_STATUS_CHANGED");
            }
        } else if (currentChannel != null && isMoviePlayback()) {
            float progress = percent * 100.0F;
            currentChannel.setProgressFloat(progress);
            AppHelper.getInstanceFor(this).database.saveMovieProgress(currentChannel.note, currentChannel.duration, percent, seconds);
            AppHelper.getInstanceFor(this).runAsync(seconds, "MOVIE_PROGESS_SECONDS_UPDATED");
            AppHelper.getInstanceFor(this).runAsync(null, "MOVIE_LOCATION_CURSOR_REFRESH");

            boolean changed = ProfilePreferences.initInstance(TVVideoActivity.this).getBoolean2("save_movie_pos", true);
            if (changed) {
                // Position in 90 kHz ticks
                long desiredPos = (int) (currentChannel.duration * progress * 0.01D) * 90000;
                // Worked example: duration 3600 s at fraction 0.25 gives progress 25, (int)(3600 *
                // 25 * 0.01) = 900 s and 900 * 90000 = 81,000,000 ticks, so the text starts
                // "3:81000000"; negative results become 0.
                if (desiredPos < 0L) {
                    desiredPos = 0L;
                }

                String oldPosition = "3:";
                String bufferPosition = oldPosition + desiredPos;

                // Marks of the other keys are appended as comma-separated "key:value" pairs,
                // giving e.g. "3:81000000,1:5400000"; existing key-3 marks are left out because
                // the new position takes their place.
                String additionalPositions = "";
                if (this.channelSource != null) {
                    StringBuilder sb = new StringBuilder();
                    for (Object item : this.channelSource.marks.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        if (((Integer) entry.getKey()).intValue() == 3) continue;
                        for (Long seconds_ : (List<Long>) entry.getValue()) {
                            if (sb.length() > 0) sb.append(",");
                            sb.append(entry.getKey()).append(":").append(seconds_);
                        }
                    }
                    additionalPositions = sb.toString();
                }

                if (additionalPositions != null && additionalPositions.trim().length() > 0) {
                    bufferPosition = bufferPosition + "," + additionalPositions;
                }

                String localPositions = bufferPosition;

                TaskManager.getInstanceForActivity(this).addTask(new ContactTask("Movie position save task " + currentChannel.note, currentChannel.note, localPositions));
            }
        }
    }

    /**
     * Creates the shared EpgDatabase.timeFormat on first use and formats with it afterwards.
     */
    @Override
    public final String formatTime(Date date) {
        if (EpgDatabase.timeFormat == null) {
            EpgDatabase.timeFormat = DateFormatter.getInstance(EpgDatabase.getTimePattern(12), EpgDatabase.getLocale());
        }
        return EpgDatabase.timeFormat.format(date);
    }

	public long lastTimestamp = 0L;


	/**
	 * Sets up the player and starts the first stream. A "play" deep link can name the channel or
	 * movie, and may instead end in a PIN dialog, an external player or, for an unknown movie, an
	 * early return with nothing playing. Then playback starts or the stream-or-transcode question
	 * appears, the minute timer and first-run help overlay are set up, wake locks and an optional
	 * media session acquired, and a pending autoZap enters PiP.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppHelper.getInstanceFor(this);
		ThemeHelper.getInstance();

		AppHelper.log("TVVideoActivity start", false, false, false);

		isPinVerified = false;

		AppHelper.getInstanceFor(this).hideSystemUi(this);
		alive = true;
		instanceRef = new WeakReference(this);
		defaultVolumeApplied = false;
		AppHelper.getInstanceFor(this).addUniqueListener(this);

		ThemeHelper.getInstance().applyTheme(this);
		setContentView(R.layout.activity_tv_video);

		changeChannelsUp = ProfilePreferences.initInstance(this).getString3("change_channels", "right").equals("up");
		try {
			setDisplayMode(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("defaultDisplayMode", "-1")));
		} catch (Exception e) {
		}

		Intent intent = null;
		// Path layout: segment 0 is "play", segment 1 the service reference with ";" in place of
		// "/", and with five or more segments a "1" in segment 2 marks a movie whose file path is
		// segment 3, also with ";". Example: play/A;B/1/C;D/E plays movie file C/D of reference
		// A/B.
		if ((null != (intent = getIntent())) && (null != getIntent().getData())) {
			List<String> segments = getIntent().getData().getPathSegments();
			if ((segments.size() >= 2) && (TextUtils.equals(segments.get(0), "play"))) {
				String reference = segments.get(1).replace(";", "/");
				boolean movie = (segments.size() >= 5) && ("1".equals(segments.get(2)));
				BaseService service = new BaseService();
				setCurrentChannel(service);
				TVVideoActivity.currentChannel = service;
				ServiceReference svcRef = AppHelper.getInstanceFor(this).findServiceInBouquet(null, reference);
				if (null != svcRef) {
					androidx.mediarouter.media.PreferenceHelpers.appendAndLog(new StringBuilder("Svc to play: "), svcRef.serviceName, false, false, false);
					TVVideoActivity.currentChannel.setName("");
					TVVideoActivity.currentChannel.setReference(reference);
					TVVideoActivity.currentChannel.setServiceName(svcRef.serviceName);
				}
				TVVideoActivity.currentServiceRef = AppHelper.getInstanceFor(this).findBouquetForService(reference, true).title;
				if (movie) {
					String server = segments.get(3).replace(";", "/");
					String file = segments.get(4);
					androidx.mediarouter.media.PreferenceHelpers.appendAndLog(new StringBuilder("WatchNext/Recommendations: Movie to play: ")
							.append(reference).append("/").append(server).append("/"), file, false, false, false);
					TVVideoActivity.currentChannel.summary = server;
					TVVideoActivity.currentChannel.hasImage = true;
					service = null;
					// The movie row is found by exact match on the file column; its columns fill a
					// new BaseService, including size, length, location and the seen progress
					// values.
					String sql = "file = \"" + EpgDatabase.escapeSql(server) + "\"";
					final Cursor cursor = AppHelper.getInstanceFor(this).database.db.query("movies", null, sql, null, null, null, null, null);
					try{
						cursor.moveToFirst();

						if (!cursor.isAfterLast()) {
							service = new BaseService();
							service.setName(cursor.getString(cursor.getColumnIndexOrThrow("title")));
							service.setReference(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
							service.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
							service.setPrimaryInfo(cursor.getString(cursor.getColumnIndexOrThrow("description")));
							service.setSecondaryInfo(cursor.getString(cursor.getColumnIndexOrThrow("descriptionext")));
							service.summary = cursor.getString(cursor.getColumnIndexOrThrow("file"));
							service.updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
							service.note = cursor.getString(cursor.getColumnIndexOrThrow("servicereffile"));
							service.duration = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("length")));
							service.updateEndTime();
							service.setFolder(cursor.getString(cursor.getColumnIndexOrThrow("location")));
							try {
								service.setStartTime(EpgDatabase.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("time"))));
							} catch (ParseException e) {
							}
							Integer i = Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("seen")));
							if (null != i) {
								service.setProgress(i);
							}
							Float f = Float.valueOf(cursor.getFloat(cursor.getColumnIndexOrThrow("seenpercent")));
							if (null != f) {
								service.setProgressFloat(f);
							}
						}
					} finally {
						cursor.close();
					}
					// Without a matching row the static channel becomes null and onCreate stops
					// here, so no stream, timer or media session is set up.
					TVVideoActivity.currentChannel = service;
					if (null == TVVideoActivity.currentChannel) {
						return;
					}
				} else {
					AppHelper.log("WatchNext/Recommendations: Svc to play: " + reference, false, false, false);
					Set<String> protectedBouquets = androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "protected_bqs");
					Set<String> unlockedBouquets = androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "unlocked_bqs");
					String bouquetTitle = (AppHelper.getInstanceFor(this).findBouquetByTitle(TVVideoActivity.currentServiceRef) != null) ?
							AppHelper.getInstanceFor(this).findBouquetByTitle(TVVideoActivity.currentServiceRef).reference : "";
					// A protected bouquet that is not yet unlocked asks for the PIN (step 2,
					// action 5) and returns; PIN_SUCCESS with 5 later adds the bouquet to
					// unlocked_bqs.
					if(protectedBouquets.contains(bouquetTitle) && !unlockedBouquets.contains(bouquetTitle)){
						PinDialogFragment pin = new PinDialogFragment();
						pin.step = 2;
						pin.pendingAction = 5;
						pin.callback = this;
						try {
							pin.show(getFragmentManager(), "fragment_change_pin_dialog");
						} catch (Exception e) {
						}
						return;
					}
				}

				// A preferred player other than the built-in ones takes over the stream and
				// onCreate stops.
				String preferredPlayer = TVVideoActivity.getPreferredPlayer(this, TVVideoActivity.currentChannel);
				if (preferredPlayer != null && !"EXO".equals(preferredPlayer) && !"SOFTWARE".equals(preferredPlayer)) {
					TVVideoActivity.playInExternalPlayer(this, TVVideoActivity.currentChannel, preferredPlayer);
					return;
				}
			}
		}

		this.hasFocus = ProfilePreferences.initInstance(this).getBoolean2("transcoding_enabled", false);
		int transcodingOption = ProfilePreferences.initInstance(this).getInt2(0, "transcoding_behaviour");

		// With transcoding on and transcoding_behaviour 1, the user first picks streaming or
		// transcoding through callback code 5; otherwise startStream runs at once.
		if (this.hasFocus && transcodingOption == 1) {
			MessageDialogFragment.showFiveButtons(this, R.string.stream_or_transcode, R.string.stream_or_transcode_msg, R.string.stream_or_transcode_stream, null, R.string.stream_or_transcode_transcode, new TVVideoDialogCallback(this, 5));
		} else {
			startStream();
		}


		String sleeptimer = ProfilePreferences.initInstance(this).getString3("sleeptimer", "");
		String sleeptimerManual = ProfilePreferences.initInstance(this).getString3("sleeptimer_manual", "");
		this.isFullscreen = (sleeptimer.length() > 0 && !"0".equals(sleeptimer)) || sleeptimerManual.length() > 0;

		try {
			if (this.hideTimer != null) {
				this.hideTimer.cancel();
			}
			this.hideTimer = new Timer();
			TimedUiTask task = new TimedUiTask(this, 0);
			// First run just after the next full minute, then every minute
			int delay = 1000 * (60 - new Date().getSeconds() + 1);
			// At second 45 the first run comes after 16 s. Date.getSeconds can report up to 61,
			// which makes the delay 0; the guard then waits a full minute.
			if (delay <= 0) {
				delay = 60000;
			}
			this.hideTimer.schedule(task, delay, 60000);
		} catch (Exception e) {
			android.support.v4.media.e_2.w(e, new StringBuilder("Timer exception: "), false, false, false);
		}

		// The help overlay appears only while help_osd_v9 is unset and sets it. Its labels name
		// the channel keys for the current changeChannelsUp mode and the configured short and long
		// actions of the other key pair, with the same preference defaults as handleUpButton and
		// handleDownButton. ViewHolderState runs on its own timer, first after 7 s and then every
		// 5 s.
		if (!ProfilePreferences.initInstance(this).getBoolean2("help_osd_v9", false)) {
			ProfilePreferences.initInstance(this).putBoolean("help_osd_v9", true);

			boolean changeChannelsUp = this.changeChannelsUp;
			int keyUp = ProfilePreferences.initInstance(this).getInt2(0, "button_up");
			int keyLongUp = ProfilePreferences.initInstance(this).getInt2(2, "button_long_up");
			int keyDown = ProfilePreferences.initInstance(this).getInt2(1, "button_down");
			int keyLongDown = ProfilePreferences.initInstance(this).getInt2(3, "button_long_down");
			int keyRight = ProfilePreferences.initInstance(this).getInt2(0, "button_right");
			int keyLongRight = ProfilePreferences.initInstance(this).getInt2(2, "button_long_right");
			int keyLeft = ProfilePreferences.initInstance(this).getInt2(1, "button_left");
			int keyLongLeft = ProfilePreferences.initInstance(this).getInt2(3, "button_long_left");

			ImageView ivHelp = findViewById(R.id.imageViewHelp);
			View layoutHelp = findViewById(R.id.layoutHelp);

			ivHelp.setVisibility(View.VISIBLE);
			ivHelp.bringToFront();
			layoutHelp.setVisibility(View.VISIBLE);
			layoutHelp.bringToFront();

			ivHelp.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.osd_help, getTheme()));

			if (changeChannelsUp) {
				((TextView)findViewById(R.id.textViewHelpTopLong)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.textViewHelpBottomLong)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.textViewHelpLeftLong)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textViewHelpRightLong)).setVisibility(View.VISIBLE);

				((TextView)findViewById(R.id.textViewHelpBottom)).setText(R.string.help_channel_prev);
				((TextView)findViewById(R.id.textViewHelpTop)).setText(R.string.help_channel_next);

				((TextView)findViewById(R.id.textViewHelpRight)).setText(getActionLabelRes(keyRight));
				((TextView)findViewById(R.id.textViewHelpRightLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(getActionLabelRes(keyLongRight)));
				((TextView)findViewById(R.id.textViewHelpLeft)).setText(getActionLabelRes(keyLeft));
				((TextView)findViewById(R.id.textViewHelpLeftLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(getActionLabelRes(keyLongLeft)));

			} else {
				((TextView)findViewById(R.id.textViewHelpTopLong)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textViewHelpBottomLong)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.textViewHelpLeftLong)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.textViewHelpRightLong)).setVisibility(View.GONE);

				((TextView)findViewById(R.id.textViewHelpLeft)).setText(R.string.help_channel_prev);
				((TextView)findViewById(R.id.textViewHelpRight)).setText(R.string.help_channel_next);

				((TextView)findViewById(R.id.textViewHelpTop)).setText(getActionLabelRes(keyUp));
				((TextView)findViewById(R.id.textViewHelpTopLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(getActionLabelRes(keyLongUp)));
				((TextView)findViewById(R.id.textViewHelpBottom)).setText(getActionLabelRes(keyDown));
				((TextView)findViewById(R.id.textViewHelpBottomLong)).setText(getResources().getString(R.string.help_long) + ": " + getResources().getString(getActionLabelRes(keyLongDown)));

			}
			Timer t = new Timer();
			t.schedule(new ViewHolderState(this, ivHelp, layoutHelp, t), 7000, 5000);
		}

		((ImageButton)findViewById(R.id.imageButtonServicePrev)).setOnClickListener(new TVVideoClickListener(this, 0));
		((ImageButton)findViewById(R.id.imageButtonServiceNext)).setOnClickListener(new TVVideoClickListener(this, 1));

		// For live playback the cached list holder for the current bouquet is prepared at start.
		if (null != TVVideoActivity.currentChannel) {
			if (!TVVideoActivity.currentChannel.hasContent()) {
				ScreenNavigator.getInstance().getCachedHolder(this, TVVideoActivity.currentServiceRef);
			}
		}

		AppHelper appHelper = AppHelper.getInstanceFor(this);
		appHelper.acquireLocks(getApplicationContext(), false, true);

		// A media session handling media buttons and transport controls is created when use_voice
		// (default on) or isMediaSessionEnabled allows it; onPause deactivates it, onResume
		// reactivates it and onDestroy releases it.
		if (ProfilePreferences.initInstance(this).getBoolean2("use_voice", true) || isMediaSessionEnabled()) {
			AppHelper.log("MediaSession TV: Create", false, false, false);
			this.mediaSession = new android.support.v4.media.session.MediaSessionCompat(this, BasePlayerActivity.class.getSimpleName(), null, null);
			this.mediaSession.setCallback(new android.support.v4.media.session.MediaSessionCallback(this, 2), null);
			this.mediaSession.setFlags(android.support.v4.media.session.MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | android.support.v4.media.session.MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
			updateMediaSession(true);
			this.mediaSession.setActive(true);
		}

		setCurrentChannel(TVVideoActivity.currentChannel);

		if (TVVideoActivity.autoZap) {
			TVVideoActivity.autoZap = false;
			enterPictureInPicture();
		}
	}

	/**
	 * Tears down in order: flags and listeners, lists and timers, then timeshift, which is stopped
	 * unless blockMenu or isInitialized is set. The current channel's reference is stored as
	 * last_channel, wake locks and the media session are released, the shared timeshift manager is
	 * handled, and pending streams are flushed before super.onDestroy.
	 */
	@Override
	public final void onDestroy() {

		alive = false;
		setPlaying(false);
		AppHelper.getInstanceFor(this).removeListener(this);

		active = false;
		destroyed = true;
		ScreenNavigator.detailsOverlayShown = false;
		ScreenNavigator.getInstance().cachedHolder = null;

		TVVideoActivity.activityRef = null;

		ScreenNavigator.getInstance().removeTimerList(this);

		try {
			// The manual sleep timer does not outlive the activity.
			ProfilePreferences.initInstance(this).putString("sleeptimer_manual", "");
			if (this.hideTimer != null) {
				this.hideTimer.cancel();
			}
			if (this.epgRefreshTimer != null) {
				this.epgRefreshTimer.cancel();
			}
		} catch (Exception e) {
		}

		if (!blockMenu && !TVVideoActivity.isInitialized) {
			TimeshiftManager.getInstance(this).stop();
		}

		if (TVVideoActivity.currentChannel != null) {
			ProfilePreferences.initInstance(this).putString("last_channel", TVVideoActivity.currentChannel.getReference());
		}

		TVVideoActivity.alive = false;
		AppHelper appHelper = AppHelper.getInstanceFor(this);
		appHelper.releaseWakeLocks();

		if (null != mediaSession) {
			this.mediaSession.release();
			mediaSession = null;
		}

		// The shared timeshift manager is cleared unless isInitialized is set; the flag is reset here.
		if (TVVideoActivity.isInitialized) {
			TVVideoActivity.isInitialized = false;
		} else {
			TimeshiftManager timeshiftMgr = TimeshiftManager.instance;
			if (null != timeshiftMgr) {
				timeshiftMgr.context = null;
				TimeshiftManager.instance = null;
			}
		}

		PendingStreams.moveAllPending();

		super.onDestroy();
	}

	
	
	
	

	/**
	 * Key code of the current press, cleared on release; read here only for logging.
	 */
	public Integer lastKeyDown = null;
	
	/**
	 * Gate for updating lastInteraction in onKeyUp.
	 */
	public boolean fullscreen = false;
	
	public boolean overlayBlocked = false;
	
	
	
	
	


	
	
	/**
	 * Request code 0 is turned into a PERMISSION_WRITE_RESULT event carrying whether the
	 * permission was granted, which propertyChange answers by restarting the stream; other request
	 * codes are ignored.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					AppHelper.getInstanceFor(this).runAsync(Boolean.TRUE, "PERMISSION_WRITE_RESULT");
				} else {
					AppHelper.getInstanceFor(this).runAsync(Boolean.FALSE, "PERMISSION_WRITE_RESULT");
				}
				return;
			}
		}
	}
	
	public static boolean externalSubPage;

	
	
	/**
	 * Routes a key press through layers, first match wins: an open HbbTV dialog, a running
	 * fallback load (keys ignored), another screen in front, blocked input, the audio-delay or
	 * speed slider, the live or movie player keys, the timeline, and finally keys that act in
	 * every mode. Returning true consumes the key, while false or super leaves it to views and the
	 * framework. Exceptions are logged and the key still goes to super.
	 */
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent msg) {
	    if (this.activeDialog != null) {
	        return super.onKeyDown(keyCode, msg);
	    }
	    if (this.bouquetLoading) {
	        return false;
	    }
	    try {
	        AppHelper.log("KeyDown: " + keyCode, false, false, false);
	        autoStartDisabled = true;
	        if (isPinVerified) {
	            AppHelper.log("KeyDown: settingsOpened" + keyCode, false, false, false);
	            return super.onKeyDown(keyCode, msg);
	        }
	        // keysBlocked, or a hidden service bar while loading, swallows the key without acting
	        // on it.
	        if (keysBlocked || (isServiceBarHidden() && isLoading())) {
	            AppHelper.log("KeyDown: Skipped " + keysBlocked, false, false, false);
	            return true;
	        }
	        if (lastKeyDown == null || lastKeyDown != keyCode) {
	            lastKeyDown = keyCode;
	            AppHelper.log("Key: lastKeyDown" + lastKeyDown, false, false, false);
	        }
	        final LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
	        final LinearLayout progressBarLayout = (LinearLayout) findViewById(R.id.progressBarLayout);
	        final TableRow tableRowHelp = (TableRow) findViewById(R.id.tableRowHelp);
	        final boolean dlv = detailsLayout.getVisibility() == View.VISIBLE;
	        if (isSettingsLayoutVisible() && player != null) {
	            AppHelper.log("KeyDown: SettingsLayoutVisible", false, false, false);
	            // In the audio-delay slider isRightKey and isLeftKey run with isOvlKeyCode true,
	            // so they match up and down and return false, leaving those keys unconsumed for
	            // moving between the two checkboxes.
	            if (audioDelaySettingsShown) {
	                if (this.isRightKey(keyCode, currentChannel, true)) {
	                    return false;
	                } else if (this.isLeftKey(keyCode, currentChannel, true)) {
	                    return false;
	                } else if (BasePlayerActivity.isSelectKey(keyCode)) {
	                    final CheckBox cb = (CheckBox) findViewById(R.id.checkboxDefault);
	                    if (cb.hasFocus()) {
	                        cb.setChecked(!cb.isChecked());
	                    }
	                    final CheckBox cbd = (CheckBox) findViewById(R.id.checkboxDefaultChannel);
	                    if (cbd.hasFocus()) {
	                        cbd.setChecked(!cbd.isChecked());
	                    }
	                    return false;
	                } else if (BasePlayerActivity.isBackKey(keyCode)) {
	                    // Back saves before closing: a ticked global box writes the player delay
	                    // divided by 1000 to audio_delay_global, a ticked channel box stores it
	                    // for the channel, and an unticked channel box clears the channel value
	                    // with -1.
	                    final CheckBox cb = (CheckBox) findViewById(R.id.checkboxDefault);
	                    if (cb.isChecked()) {
	                        final int delayAudio = (int) (player.getAudioDelay() / 1000);
	                        ProfilePreferences.initInstance(this).putInt(delayAudio, "audio_delay_global");
	                        cb.setChecked(false);
	                    }
	                    final CheckBox cbd = (CheckBox) findViewById(R.id.checkboxDefaultChannel);
	                    if (cbd.isChecked()) {
	                        final int delayAudio = (int) (player.getAudioDelay() / 1000);
	                        saveChannelAudioDelay(delayAudio);
	                        cbd.setChecked(false);
	                    } else {
	                        saveChannelAudioDelay(-1);
	                    }
	                    hideSettingsLayout();
	                    showControls(true, false, false);
	                    return false;
	                } else {
	                    // Right and left step through the buildDelayValues table from the player's
	                    // current value. Results outside the table are ignored, so the slider
	                    // stops at its ends. Example: at position 4, right selects position 5, and
	                    // that value times 1000 goes to the player and to storeAudioDelay.
	                    int currentDelayIndex = 0;
	                    final int currentDelay = (int) (player.getAudioDelay() / 1000);
	                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
	                        currentDelayIndex = stepDelayIndex(currentDelay, +1);
	                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
	                        currentDelayIndex = stepDelayIndex(currentDelay, -1);
	                    }
	                    // Index in Array
	                    if (currentDelayIndex >= 0
	                            && currentDelayIndex < AppHelper.getInstanceFor(this).buildDelayValues().size()) {
	                        final int playerDelay = getDelayValue(currentDelayIndex);
	                        player.setAudioDelay(playerDelay * 1000);
	                        storeAudioDelay((int) (playerDelay * 1000));
	                        final TextView v = (TextView) findViewById(R.id.textViewSettingValue);
	                        v.setText(playerDelay + " ms");
	                    }
	                }
	            } else if (speedSettingsShown) {
	                // Speed steps by 0.25 below 1.5 and by 0.5 above: right from 1.0 gives 1.25,
	                // 1.5, 2.0, 2.5; left from 2.0 gives 1.5, then 1.25. Only speeds above 0 and
	                // up to 5 are applied, and select or back close the slider.
	                float playerBrightness = player.getPlaybackSpeedValue();
	                if (BasePlayerActivity.isBackKey(keyCode) || BasePlayerActivity.isSelectKey(keyCode)) {
	                    hideSettingsLayout();
	                    showControls(true, false, false);
	                    return false;
	                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
	                    if (playerBrightness < 1.5f) {
	                        playerBrightness += 0.25f;
	                    } else {
	                        playerBrightness += 0.5f;
	                    }
	                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
	                    if (playerBrightness <= 1.5f) {
	                        playerBrightness -= 0.25f;
	                    } else {
	                        playerBrightness -= 0.5f;
	                    }
	                }
	                if (playerBrightness > 0 && playerBrightness <= 5) {
	                    player.setPlaybackSpeed(playerBrightness);
	                    final TextView v = (TextView) findViewById(R.id.textViewSettingValue);
	                    v.setText(playerBrightness + "x");
	                }
	            }
	        } else if (!dlv && !active) {
	            // Player keys apply only while neither the details layout nor the timeline is
	            // shown; select with the number service list open zaps to the chosen position.
	            if (BasePlayerActivity.isSelectKey(keyCode) && serviceListShown) {
	                zapToChannelNumber(selectedIndex);
	                resetHideTimer();
	                return true;
	            } else if (isDigitKey(keyCode) && currentChannel != null && !currentChannel.hasContent()) {
	                handleDigitKey(keyCode);
	                return true;
	            } else if (isRightKey(keyCode, currentChannel, false) && !ScreenNavigator.hasOpenList()) {
	                // The action keys are timed instead of run: the first press stores the time
	                // and hold state, and a repeat after more than 0.8 s runs the long action at
	                // once. The key returns false, and onKeyUp runs the short action unless a long
	                // one already ran.
	                if (keyHoldState == 0) {
	                    keyDownTime = (new Date()).getTime();
	                    keyHoldState = 1;
	                } else {
	                    final double mSec = (((new Date()).getTime()) - keyDownTime) / 1000.0;
	                    if (mSec > 0.8) {
	                        handleUpButton(true);
	                    }
	                }
	                return false;
	            } else if (isLeftKey(keyCode, currentChannel, false) && !ScreenNavigator.hasOpenList()) {
	                if (keyHoldState == 0) {
	                    keyDownTime = (new Date()).getTime();
	                    keyHoldState = 2;
	                } else {
	                    final double mSec = (((new Date()).getTime()) - keyDownTime) / 1000.0;
	                    if (mSec > 0.8) {
	                        handleDownButton(true);
	                    }
	                }
	                return false;
	            }
	            if (currentChannel != null && !currentChannel.hasContent()) {
	                resetHideTimer();
	                if (isSkipForwardKey(keyCode) || isSkipBackKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L1 || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                    // Not in timeshift (or a list is open): step forward / backward
	                    if (!(TimeshiftManager.getInstance(this).timeshiftActive || blockMenu) || ScreenNavigator.hasOpenList()) {
	                        // In this stepping path L1 and L2 are always passed on, and with a
	                        // list open only the FF and REW media keys step; the other skip keys
	                        // are left to the list.
	                        if (isSkipForwardKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
	                            if ((ScreenNavigator.hasOpenList() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
	                                return false;
	                            } else {
	                                stepForward();
	                                return true;
	                            }
	                        } else if (isSkipBackKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                            if ((ScreenNavigator.hasOpenList() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND) || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                                return false;
	                            } else {
	                                stepBackward();
	                                return true;
	                            }
	                        }
	                    } else {
	                        // In timeshift: seek relative to the current position
	                        if (isSkipForwardKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
	                            seekRelative(getJumpSeconds(0));
	                        } else if (isSkipBackKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                            seekRelative(getJumpSeconds(0) * -1);
	                        } else {
	                            this.confirmStopTimeshift(keyCode, msg, null, -1);
	                        }
	                    }
	                } else if ((isTimelineNavKey(keyCode) || isChannelSwitchKey(keyCode)) && (!ScreenNavigator.hasOpenList()
	                        || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
	                    // CHANNEL_UP/DOWN (also over an open list) and the D-pad keys the help overlay
	                    // names next/previous channel; the controls close first, as on their own zap actions
	                    hideControls();
	                    if (isTimelineNavKey(keyCode)) {
	                        zapForward();
	                    } else {
	                        zapBackward();
	                    }
	                    return true;
	                }
	            } else {
	                // Buttons to skip forward / backward
	                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
	                        || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
	                    // For movies an open list keeps DPAD_RIGHT and DPAD_LEFT for itself while
	                    // FF, REW, L1 and L2 still seek; each seek uses getJumpSeconds(0), 30 s by
	                    // default.
	                    if ((ScreenNavigator.hasOpenList() && keyCode != KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
	                            && keyCode != KeyEvent.KEYCODE_BUTTON_L1) {
	                        return false;
	                    }
	                    seekRelative(getJumpSeconds(0));
	                    return true;
	                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
	                        || keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
	                    if ((ScreenNavigator.hasOpenList() && keyCode != KeyEvent.KEYCODE_MEDIA_REWIND)
	                            && keyCode != KeyEvent.KEYCODE_BUTTON_L2) {
	                        return false;
	                    }
	                    seekRelative(getJumpSeconds(0) * -1);
	                    return true;
	                }
	            }
	        } else if (active && !ScreenNavigator.detailsOverlayShown && timelineView != null) {
	            // With the timeline shown and no details overlay, keys drive the guide: MENU and
	            // GUIDE open its button menu through TIMELINE_ACTIVATE_MENU, D-pad keys move the
	            // selection through handleTimelineKey, select opens the details overlay for the
	            // selected event and back closes the timeline. Down also closes the menu before
	            // moving.
	            if (backgroundPlayback) {
	                // While the menu is open only down and back, which close it, are consumed;
	                // other keys return false so they move focus between the menu buttons.
	                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || BasePlayerActivity.isBackKey(keyCode)) {
	                    hideTimelineMenu();
	                    return true;
	                }
	                return false;
	            }
	            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
	                hideTimelineMenu();
	            }
	            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_GUIDE) {
	                AppHelper.getInstanceFor(this).runAsync(null, "TIMELINE_ACTIVATE_MENU");
	                return true;
	            }
	            resetHideTimer();
	            // The selected event is published before handling, so PIN_SUCCESS codes 10 to 14
	            // later act on it.
	            EventDetailsFragment.currentItem = timelineView.getSelectedEvent();
	            if (TVVideoActivity.handleTimelineKey(timelineView, keyCode)) {
	                return true;
	            }
	            if (BasePlayerActivity.isSelectKey(keyCode)) {
	                DreamTimelineTVView.detailsRequested = true;
	                ScreenNavigator.getInstance().showDetailsOverlayInternal(this,
	                        R.id.mainLayout, timelineView.getSelectedEvent(), true, true, false, false, false, null,
	                        false, false);
	                return true;
	            } else if (BasePlayerActivity.isBackKey(keyCode)) {
	                hideTimeline();
	                return true;
	            }
	        } else {
	            AppHelper.log("Ignoring because detailsvisible " + active + "/" + ScreenNavigator.detailsOverlayShown + "/" + dlv,
	                    false, false, false);
	        }
	        // Play and pause keys, including BUTTON_Y, act in every mode that reached this point,
	        // and the controls fragment's icon follows the new state.
	        boolean processed = false;
	        if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
	                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_BUTTON_Y) {
	            processed = true;
	        }
	        if (processed) {
	            resetHideTimer();
	            final boolean playing = playPause();
	            if (activityRef != null && activityRef.get() != null) {
	                ((PlayerControlsFragment) activityRef.get()).updatePlayPauseIcon(playing);
	            }
	            return true;
	        } else if (handleExtraKey(keyCode)) {
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
	            // Colour keys run configurable actions through performAction, defaulting to 2 for
	            // blue (also BUTTON_X), 5 for red, 6 for yellow and 3 for green.
	            this.performAction(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("button_blue", "2")));
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_PROG_RED) {
	            this.performAction(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("button_red", "5")));
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
	            this.performAction(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("button_yellow", "6")));
	            return true;
	        } else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN) {
	            this.performAction(Integer.parseInt(ProfilePreferences.initInstance(this).getString3("button_green", "3")));
	            return true;
	        } else if ((BasePlayerActivity.isSelectKey(keyCode) || keyCode == KeyEvent.KEYCODE_INFO)
	                && currentChannel != null) {
	            // Select and INFO toggle the controls, unless the details overlay or an open list
	            // keeps the key or a settings slider is closed instead. A paused timeshift, or
	            // blockMenu, resumes playback instead of toggling as long as the player is not
	            // playing.
	            resetHideTimer();
	            if (ScreenNavigator.detailsOverlayShown) {
	                return false;
	            } else if (audioDelaySettingsShown || speedSettingsShown) {
	                closeSettings();
	            } else if (ScreenNavigator.hasOpenList()) {
	                return false;
	            } else {
	                if ((!(TimeshiftManager.getInstance(this).timeshiftActive && TimeshiftManager.getInstance(this).paused)
	                        && !blockMenu) || player.isPlaying()) {
	                    if (!blockIntermediateInput) {
	                        toggleControls();
	                    } else if (blockIntermediateInput) {
	                        AppHelper.log("Ignoring ENTER because blockIntermediateInput", false, false, false);
	                    }
	                } else {
	                    resumePlayback();
	                }
	            }
	            return true;
	        } else if (BasePlayerActivity.isBackKey(keyCode)) {
	            // Back closes one layer per press, in this order: main list, service list (only
	            // the hide timer is reset), details overlay, settings slider, details row,
	            // progress bar. Then an active timeshift or blockMenu asks to stop, an exit
	            // callback leaves the player, and ask_close_video asks before closing with
	            // callback code 6. Anything left falls through to super.onKeyDown.
	            if (ScreenNavigator.mainListShown) {
	                releaseFragments();
	                return true;
	            } else if (serviceListShown) {
	                resetHideTimer();
	                return true;
	            } else if (ScreenNavigator.detailsOverlayShown) {
	                ScreenNavigator.getInstance().removeDetailsOverlay(this, R.id.mainLayout);
	                if (ScreenNavigator.channelListShown) {
	                    try {
	                        Thread.sleep(500);
	                    } catch (final InterruptedException e) {
	                    }
	                    return true;
	                }
	                return true;
	            } else if (audioDelaySettingsShown || speedSettingsShown) {
	                closeSettings();
	                return true;
	            } else if (detailsLayout.getVisibility() == View.VISIBLE) {
	                detailsLayout.setVisibility(View.GONE);
	                tableRowHelp.setVisibility(View.GONE);
	                return true;
	            } else if (progressBarLayout.getVisibility() == View.VISIBLE) {
	                detailsLayout.setVisibility(View.GONE);
	                findViewById(R.id.buttonBarLayoutServices).setVisibility(View.GONE);
	                buttonBarVisible = false;
	                progressBarLayout.setVisibility(View.GONE);
	                tableRowHelp.setVisibility(View.GONE);
	                return true;
	            } else if (TimeshiftManager.getInstance(this).timeshiftActive || blockMenu) {
	                this.confirmStopTimeshift(keyCode, msg, null, -1);
	                return true;
	            } else if (exitCallback != null) {
	                exitPlayer();
	                return true;
	            } else {
	                if (ProfilePreferences.initInstance(this).getBoolean2("ask_close_video", false)) {
	                    MessageDialogFragment.showFiveButtons(this, R.string.close, R.string.ask_close_video_question,
	                                                  R.string.ok, R.string.cancel, null, new TVVideoDialogCallback(this, 6));
	                    return true;
	                } else if (exitCallback != null) {
	                    exitPlayer();
	                }
	            }
	        } else {
	            AppHelper.log("Unknown key pressed: " + keyCode, false, false, false);
	        }
	        AppHelper.log("Key pressed: " + keyCode, false, false, false);
	    } catch (final Exception e) {
	        AppHelper.logException("Exception: onKeyDown ", e);
	    }
	    return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Finds the current delay in the buildDelayValues table and returns its position plus step,
	 * which can be -1 or the table size at the ends; the caller range-checks it. An unknown delay
	 * returns the middle position: a table of 21 values gives 10.
	 */
	public final int stepDelayIndex(final int delay, final int step) {
		int counter = 0;
		ArrayList delayValues = AppHelper.getInstanceFor(this).buildDelayValues();
		final Iterator i = delayValues.iterator();
		while (i.hasNext()) {
			final Integer value = (Integer) i.next();
			if (value.equals(delay)) {
				return counter + step;
			}
			++counter;
		}
		AppHelper.log("Delay not found: " + delay + "/" + step, false, false, false);
		return delayValues.size()/2;
	}

	/**
	 * Finishes a timed action key: hold state 1 runs handleUpButton and 2 handleDownButton, as a
	 * long press when held beyond 0.8 s, unless onKeyDown already ran the long action
	 * (eventsLoaded). Example: right held for 1.2 s fires the long action from a repeat in
	 * onKeyDown, and the release runs nothing more. The hold state is cleared afterwards.
	 */
	@Override
	public final boolean onKeyUp(final int keyCode, final KeyEvent msg) {
		if (activeDialog != null) {
			return super.onKeyUp(keyCode, msg);
		}
		if (isPinVerified) {
			AppHelper.log("KeyUp: settingsOpened" + keyCode, false, false, false);
			return super.onKeyUp(keyCode, msg);
		}
		
		double mSec = 0;
		if (keyDownTime != 0L) {
			mSec = (System.currentTimeMillis() - keyDownTime) / 1000.0;
		}
		if (keyHoldState == 1) {
			if (!eventsLoaded) {
				this.handleUpButton(mSec > 0.8);
			}
		} else if (keyHoldState == 2) {
			if (!eventsLoaded) {
				this.handleDownButton(mSec > 0.8);
			}
		}
		
		eventsLoaded = false;
		keyHoldState = 0;
		keyDownTime = 0L;
		
		lastKeyDown = null;
		
		if (fullscreen)
			lastInteraction = new Date();
		return super.onKeyUp(keyCode, msg);
	}

	
	@Override
	public final void onPause() {
		super.onPause();
		if (isInPipMode()) {
			AppHelper.log("Ignoring onPause() as in PiP mode", false, false, false);
			return;
		} else {
			alive = false;

			if (isPinVerified)
				return;

			AppHelper.log("Removing playback controls", false, false, false);
			releaseFragments();
	
			ScreenNavigator.getInstance().removeChannelList(this);
			ScreenNavigator.getInstance().cachedHolder = null;
			hideTimeline();

			if (mediaSession != null) {
				// Release the transport controls
				mediaSession.setActive(false);
			}
			
			// Add to watch next
			if (currentChannel != null) {
				boolean ignoreProtected = ProfilePreferences.initInstance(this).getBoolean2("watchnext_ignore_protected", true);
				if (currentChannel.hasContent()) {
					if (ProfilePreferences.initInstance(this).getBoolean2("check_password_protection", false)) {
						if (ignoreProtected && androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "protected_dirs").contains(currentChannel.getReference())) {
							AppHelper.log("Watchnext: Ignoring protected dir", false, false, false);
							return;
						}
					}
					
					TvRecommendations.addWatchNext(this, currentChannel);
				} else {
					BaseService bq = AppHelper.getInstanceFor(this).findBouquetByTitle(currentServiceRef);
					if (ProfilePreferences.initInstance(this).getBoolean2("check_password_protection", false) && bq != null) {
						if (ignoreProtected && androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "protected_bqs").contains(bq.tag)) {
							AppHelper.log("Watchnext: Ignoring protected bq", false, false, false);
							return;
						}
					}
					
					TvRecommendations.addWatchNext(this, currentChannel);
				}
			}
		}
	}

	@Override
	public final void onResume() {
		epgLoaded = false;
		super.onResume();

		AppHelper.getInstanceFor(this).hideSystemUi(this);

		if (externalPlayerStarted) {
			PlayerControlsFragment.pendingPause = false;
			showPlaybackControls();
			externalPlayerStarted = false;
		}
		
		if (mediaSession != null)
			mediaSession.setActive(true);
	}
	
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !ScreenNavigator.detailsOverlayShown && !touchBlocked) {
			if (active) {
				// Touches are consumed while the timeline is shown
				return true;
			} else {
				if (buttonBarVisible) {
					toggleControls();
					buttonBarVisible = !buttonBarVisible;
				} else {
					if (isServiceBarHidden()) {
						showControls(true, false, false);
						buttonBarVisible = !buttonBarVisible;
					} else {
						findViewById(R.id.buttonBarLayoutServices).setVisibility(View.VISIBLE);
						showControls(true, false, false);
						buttonBarVisible = !buttonBarVisible;
					}
				}
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public final void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (ProfilePreferences.initInstance(this).getBoolean2("auto_pip", true)
				&& isPipSupported() && !isPinVerified) {
			if (enterPictureInPicture()) {
				if (!ProfilePreferences.initInstance(this).getBoolean2("system_pip_hint_shown", false)) {
					ProfilePreferences.initInstance(this).putBoolean("system_pip_hint_shown", true);
					AppHelper.getInstanceFor(this).showStyledToast(this,
							Toast.LENGTH_LONG, R.color.tv_brand_blue_darker,
							getString(R.string.auto_pip_hint));
				}
			}
		}
	}



    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if ("STOP_PIP".equals(propertyChangeEvent.getPropertyName())) {
            BasePlayerActivity.pipActive = false;
            if (propertyChangeEvent.getNewValue() != null) {
                isInitialized = true;
            }
            this.finish();
        } else if ("SUBTITLE_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            String subtitlePath = (String) propertyChangeEvent.getNewValue();
            int subtitleSize = ProfilePreferences.initInstance(this).getInt2(16, "subtitle_size");
            boolean subtitleBG = ProfilePreferences.initInstance(this).getBoolean2("subtitle_background", true);
            boolean subtitleBold = ProfilePreferences.initInstance(this).getBoolean2("subtitle_bold", false);
            boolean subtitleOneLine = ProfilePreferences.initInstance(this).getBoolean2("subtitle_oneline", false);
            this.runOnUiThread(new SubtitleHost(this, subtitlePath, subtitleOneLine, subtitleSize, subtitleBG, subtitleBold));
        } else if ("TELETEXT_SETTINGS_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
            if (!isTeletextActive()) {
                refreshTeletext();
            } else {
                refreshTeletext();
                showTeletext();
            }
        } else if ("PLAY_MOVIE_PAUSE".equals(propertyChangeEvent.getPropertyName())) {
            if (this.player != null) {
                if ((Boolean) propertyChangeEvent.getNewValue()) {
                    this.player.pause();
                } else {
                    this.player.play();
                }
            }
        } else if ("PLAY_MOVIE_ACTION".equals(propertyChangeEvent.getPropertyName())) {
            if (isMoviePlayback()) {
                if (((String) propertyChangeEvent.getNewValue()).equals("SKIP_FWD_SHORT")) {
                    seekRelative(getJumpSeconds(0) * 1);
                } else if (((String) propertyChangeEvent.getNewValue()).equals("SKIP_FWD_LONG")) {
                    seekRelative(getJumpSeconds(2) * 1);
                } else if (((String) propertyChangeEvent.getNewValue()).equals("SKIP_PREV_SHORT")) {
                    seekRelative(getJumpSeconds(0) * -1);
                } else if (((String) propertyChangeEvent.getNewValue()).equals("SKIP_PREV_LONG")) {
                    seekRelative(getJumpSeconds(2) * -1);
                }
            }
        } else if ("PLAY_MOVIE_POSITION".equals(propertyChangeEvent.getPropertyName())) {
            if (isMoviePlayback() && this.player != null && currentChannel != null) {
                this.player.selectSubtitleTrack((Integer) propertyChangeEvent.getNewValue());
            }
        } else if ("HBBTV_MUTE".equals(propertyChangeEvent.getPropertyName())) {
            setVolume(0);
        } else if ("EPG_SINGLE_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            if (this.timelineView != null && active) {
                this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 4));
            }
            if (currentChannel != null) {
                if (propertyChangeEvent.getNewValue() != null && ((ServiceReference) propertyChangeEvent.getNewValue()).getReference().equals(currentChannel.getReference())) {
                    AppHelper.log("Property change received: EPG_SINGLE_DATA_AVAILABLE for this service", false, false, false);

                    this.runOnUiThread(new TimeshiftTask(this, 0));
                }
            }
        } else if ("PLAY_SERVICE_DIRECT".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 0));
        } else if ("MOVIE_INFO_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            this.channelSource = (MovieInfo) propertyChangeEvent.getNewValue();
        } else if ("PLAY_MOVIE_DIRECT".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 1));
        } else if ("EVENTLIST_NOW_NEXT".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new TimeshiftTask(this, 1));
        } else if (this.timelineView != null && active && ("TIMER_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName()) || "TIMER_REMOVED".equals(propertyChangeEvent.getPropertyName()) || "TIMER_STATE_CHANGED".equals(propertyChangeEvent.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(propertyChangeEvent.getPropertyName()))) {
            this.runOnUiThread(new TimeshiftTask(this, 2));
        } else if (this.timelineView != null && active && "EPG_SINGLE_DATA_AVAILABLE".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 2));
        } else if (this.timelineView != null && active && "TIMELINE_SETTINGS_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
            this.runOnUiThread(new TimeshiftTask(this, 3));
        } else if ("DECODER_SETTINGS_CHANGED".equals(propertyChangeEvent.getPropertyName())) {
            if (currentChannel != null) {
                String url = getStreamUrl(this, hasFocus, false);
                playUrl(url, currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
                updateServiceInfo(currentChannel);
                showInfoBar(false, true, false);
            }

            scheduleUiUpdate(0);
        } else if ("HIDE_UI".equals(propertyChangeEvent.getPropertyName())) {
            try {
                this.findViewById(R.id.layoutTime).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        } else if ("TIMESHIFT_RECOMMENDED_SPACE".equals(propertyChangeEvent.getPropertyName())) {
            if (!ProfilePreferences.initInstance(this).getBoolean2("timeshift_recommended_space_shown", false)) {
                ProfilePreferences.initInstance(this).putBoolean("timeshift_recommended_space_shown", true);
                runOnUiThread(new TimeshiftTask(this, 4));
            }
        } else if ("TIMESHIFT_FILE_SWITCHED".equals(propertyChangeEvent.getPropertyName())) {
            TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(this);
            // Worked example: currentSegment 5 with channelId 2 jumps playback to segment 4,
            // then deletes segment 3. Older segments are not deleted here.
            timeshiftManager.currentSegment = (Integer) propertyChangeEvent.getNewValue();
            // Playback lags behind the newest segment: jump ahead to it
            if (timeshiftManager.channelId < timeshiftManager.currentSegment - 1) {
                timeshiftManager.channelId = timeshiftManager.currentSegment - 1;
                AppHelper.getInstanceFor(timeshiftManager.context).runAsync(Boolean.FALSE, "TIMESHIFT_FORCE_NEXT_FILE");
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                timeshiftManager.deleteSegment(timeshiftManager.channelId - 1);
            }
        } else if ("TIMESHIFT_FAILED".equals(propertyChangeEvent.getPropertyName())) {
            TimeshiftManager.getInstance(this).stop();
            this.runOnUiThread(new PropertyEventTask(this, propertyChangeEvent, 3));
        } else if ("TIMESHIFT_FILE_CANCELLED".equals(propertyChangeEvent.getPropertyName())) {
            runOnUiThread(new TimeshiftTask(this, 5));
        } else if ("PERMISSION_WRITE_RESULT".equals(propertyChangeEvent.getPropertyName())) {
            isPinVerified = false;
            if ((Boolean) propertyChangeEvent.getNewValue()) {
                if (currentChannel != null) {
                    this.startStream();
                }
            }
        } else if ("TIMESHIFT_STARTED".equals(propertyChangeEvent.getPropertyName())) {
            runOnUiThread(new TimeshiftTask(this, 6));
        } else if ("TIMESHIFT_STOPPED".equals(propertyChangeEvent.getPropertyName())) {
            closing = true;
        } else if ("TIMESHIFT_DOWNLOAD_STARTED".equals(propertyChangeEvent.getPropertyName())) {
            TimeshiftManager.getInstance(this).downloadRunning = true;
            controlsVisible = true;
            AppHelper.log("Timeshift started event", false, false, false);
            runOnUiThread(new TimeshiftTask(this, 7));
        } else if ("TIMESHIFT_FORCE_NEXT_FILE".equals(propertyChangeEvent.getPropertyName())) {
            // Keeps playback paused after the file switch if it was paused or there was no player;
            // the active timeshift state also shapes the URL.
            pauseOnNextPlay = player == null || !player.isPlaying();
            String url = getStreamUrl(this, hasFocus, TimeshiftManager.getInstance(this).timeshiftActive);
            playUrl(url, currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
            scheduleUiUpdate(0);
            this.runOnUiThread(new TimeshiftTask(this, 8));
        } else if ("PIN_SUCCESS".equals(propertyChangeEvent.getPropertyName())) {
            if ((Integer) propertyChangeEvent.getNewValue() == 5) {
                this.unlockBouquet();
                Set<String> unlockedBQS = androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(this), "unlocked_bqs");
                unlockedBQS.add(AppHelper.getInstanceFor(this).findBouquetByTitle(currentServiceRef).reference);
                ProfilePreferences.initInstance(this).putStringSet("unlocked_bqs", unlockedBQS);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 6) {
                isPinVerified = true;

                this.startActivity(new Intent(this, SettingsAllActivity.class));
            } else if ((Integer) propertyChangeEvent.getNewValue() == 7) {
                this.openMovieList();
                this.releaseFragments();
            } else if ((Integer) propertyChangeEvent.getNewValue() == 8) {
                this.openTimerList();
                this.releaseFragments();
            } else if ((Integer) propertyChangeEvent.getNewValue() == 9) {
                isPinVerified = true;

                this.startActivity(new Intent(this, SettingsTimelineActivity.class));
            } else if ((Integer) propertyChangeEvent.getNewValue() == 10) {
                TVVideoActivity.addTimer(this, EventDetailsFragment.currentItem);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 11) {
                TVVideoActivity.deleteTimer(this, EventDetailsFragment.currentItem);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 12) {
                TVVideoActivity.disableTimer(this, EventDetailsFragment.currentItem);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 13) {
                TVVideoActivity.enableTimer(this, EventDetailsFragment.currentItem);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 14) {
                TVVideoActivity.deleteMovie(this, EventDetailsFragment.currentItem);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 15) {
                TVVideoActivity.addTimer(this, TVVideoActivity.currentChannel);
            } else if ((Integer) propertyChangeEvent.getNewValue() == 16) {
                TVVideoActivity.deleteTimer(this, TVVideoActivity.currentChannel);
            }
        } else if ("MULTISELECT_SELECTED".equals(propertyChangeEvent.getPropertyName())) {
            ScheduleOptions selection = (ScheduleOptions) propertyChangeEvent.getNewValue();
            if (selection.startPadding == 0) {
                List<String> aspectNames = Arrays.asList(getResources().getStringArray(R.array.aspect_values));
                int aspectId = Integer.valueOf(Arrays.asList(getResources().getStringArray(R.array.aspect_values_id)).get(selection.endPadding));
                if (selection.repeat) {
                    saveAspectRatio(aspectId);
                } else {
                    this.saveAspectRatio(-1);
                }

                AppHelper.log("ASPECT: Setting aspect ratio: " + aspectId + " (" + aspectNames.get(selection.endPadding) + ")", false, false, false);
                this.player.aspectMode = aspectId;
                this.player.updateAspectRatio();
                this.updateControls();
            } else if (selection.startPadding == 1) {
                if (selection.repeat) {
                    saveAudioTrack(selection.endPadding);
                } else {
                    this.saveAudioTrack(-1);
                }
                audioTrackId = selection.days[selection.endPadding];
                boolean selected = this.player.selectAudioTrack((audioTrackId));
                Log.i(TAG, "Setting audio track: " + this.player.getAudioTrackId() + " Result: " + selected);
                this.updateControls();
            } else if (selection.startPadding == 2) {
                if (selection.repeat) {
                    saveVideoFormat(selection.endPadding);
                } else {
                    this.saveVideoFormat(-1);
                }
                streamingFormat = selection.days[selection.endPadding];
                this.applyStreamingFormat(streamingFormat);
                this.releaseFragments();
                this.updateControls();
            } else if (selection.startPadding == 3) {
                String playerPackage = null;
                int playerId = -1;

                if (selection.endPadding == 6) {
                    playerPackage = "EXO";
                } else if (selection.endPadding == 3) {
                    playerPackage = "SOFTWARE";
                } else if (selection.endPadding == 7) {
                    playerPackage = "com.mxtech.videoplayer.ad";
                } else if (selection.endPadding == 8) {
                    playerPackage = "com.mxtech.videoplayer.pro";
                } else if (selection.endPadding == 9) {
                    playerPackage = "org.videolan.vlc";
                } else if (selection.endPadding == 10) {
                    playerPackage = "org.videolan.vlc.debug";
                } else if (selection.endPadding == 11) {
                    playerPackage = "com.archos.mediacenter.videofree";
                } else if (selection.endPadding == 12) {
                    playerPackage = "com.archos.mediacenter.video";
                } else if (selection.endPadding == 13) {
                    playerPackage = "com.bsplayer.bspandroid.free";
                } else if (selection.endPadding == 14) {
                    playerPackage = "com.bsplayer.bspandroid.full";

                }

                if (selection.endPadding < 6) {
                    playerId = selection.endPadding;
                }

                if (selection.repeat && (selection.endPadding < 7 || AppHelper.getInstanceFor(this).isPackageInstalled(playerPackage))) {
                    this.savePlayerSettings(playerId, playerPackage, false);
                } else {
                    if (!selection.repeat) {
                        this.savePlayerSettings(-1, null, false);
                    }
                }

                if (selection.notify && (selection.endPadding < 7 || AppHelper.getInstanceFor(this).isPackageInstalled(playerPackage))) {
                    this.savePlayerSettings(playerId, playerPackage, true);
                }
                Log.i(TAG, "Setting player to: " + playerPackage + " / " + playerId);
                streamStarted = false;
                if (selection.endPadding < 7) {
                    if (selection.endPadding == 6) {
                        playerSettings.useExoPlayer = true;
                    } else {
                        playerSettings.useExoPlayer = false;
                        playerSettings.decoderType = playerId;
                    }
                    restartPending = true;
                    this.player.stopMedia(true, false, false);
                } else {
                    if (AppHelper.getInstanceFor(this).isPackageInstalled(playerPackage)) {
                        player.setPlaying(true);
                        startPlayer(this, TVVideoActivity.currentChannel, TVVideoActivity.currentServiceRef, playerPackage);
                    } else {
                        MessageDialogFragment.showWithStrings(this, getString(R.string.app_notinstalled_title), MessageFormat.format(getString(R.string.app_not_installed_msg), selection.tags[selection.endPadding]), getString(R.string.close), null, null, null);
                    }
                }

                this.updateControls();

            }


        } else if (this.timelineView != null && "TIMELINE_MENU_HELP".equals(propertyChangeEvent.getPropertyName())) {
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);
        } else if (this.timelineView != null && "TIMELINE_MENU_HELP_HIDE".equals(propertyChangeEvent.getPropertyName())) {
            findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
        } else if (this.timelineView != null && "TIMELINE_ACTIVATE_MENU".equals(propertyChangeEvent.getPropertyName())) {
            backgroundPlayback = true;
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
            Iterator ch = channelHistory.iterator();
            while (ch.hasNext()) {
                View view = findViewById((Integer) ch.next());
                view.setFocusable(true);

            }
            Button buttonBouquet = findViewById(R.id.buttonBq);
            buttonBouquet.requestFocus();
            updateMenuButtonStates(false);

            findViewById(R.id.layoutTimelineMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutTimelineMenu).bringToFront();
        } else if (this.timelineView != null && "BOUQUET_SELECTED".equals(propertyChangeEvent.getPropertyName())) {
            ScreenNavigator.detailsOverlayShown = false;
            backgroundPlayback = false;
            if (propertyChangeEvent.getNewValue() != null) {
                Bouquet bouquet = null;
                if (propertyChangeEvent.getNewValue() instanceof Bouquet) {
                    bouquet = (Bouquet) propertyChangeEvent.getNewValue();
                } else {
                    bouquet = AppHelper.getInstanceFor(this).findBouquetByTitle((String) propertyChangeEvent.getNewValue());
                }

                DreamTimelineTVView.selectedBouquet = bouquet;
                if (DreamTimelineTVView.selectedBouquet != null) {
                    Button buttonBouquet = findViewById(R.id.buttonBq);
                    buttonBouquet.setText(DreamTimelineTVView.selectedBouquet.title);
                }

                hideTimelineMenu();


                this.timelineView.setInitWithNowDate(true);

                this.timelineView.reload();
            }
            bouquetLoading = false;
        }
    }

    @Override
    public final ConnectionStatus getPlaybackInfo() {
        ConnectionStatus connectionInfo = new ConnectionStatus();

        String streamUrl = (player != null) ? player.expandUrlMacros() : "";
        connectionInfo.streamUrl = streamUrl;

        NetworkConfig networkInfo = Enigma2Connection.getInstance().getDeviceInfoSafe();

        connectionInfo.streamPassword = ProfilePreferences.initInstance(this).getString3("edittext_password_stream", "");
        connectionInfo.internalPassword = ProfilePreferences.initInstance(this).getString3("edittext_password_internal", "");
        connectionInfo.transcodePassword = ProfilePreferences.initInstance(this).getString3("edittext_password_transcode", "");
        connectionInfo.localIp = AppHelper.getLocalIpAddress();
        connectionInfo.streamingHost = ProfilePreferences.getInstance().getString3("edittext_host_streaming", "").replace("http://", "").replace("https://", "");

        if (networkInfo != null) {
            connectionInfo.noConnection = false;

            // Network Info
            connectionInfo.gateway = networkInfo.gateway;
            connectionInfo.network = networkInfo.name + " " + networkInfo.mask;

            // Status Info
            TimerStatus status = AppHelper.getInstanceFor(this).getStatus(this);

            connectionInfo.receiverInfo = status.info;

            connectionInfo.receiverActive = !status.inStandby;

            connectionInfo.activeTimerCount = AppHelper.filterActiveEntries(AppHelper.getInstanceFor(this).getTimerList()).size();

            // Stream Info
            if (this.player != null) {
                String host = connectionInfo.streamingHost;
                String port = (isMoviePlayback()) ? ProfilePreferences.getInstance().getString3("edittext_port_streaming_movie", "80") : ProfilePreferences.getInstance().getString3("edittext_port_streaming_service", "8001");
                MediaPlayerBase mpc = this.player;
                String url = mpc.expandUrlMacros();
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtsp://")) {
                    String hostTmp = url.replace("http://", "").replace("https://", "").replace("rtsp://", "");

                    String passwordStream = connectionInfo.streamPassword;
                    String passwordEmu = connectionInfo.internalPassword;
                    String passwordTransode = connectionInfo.transcodePassword;
                    if (passwordStream.length() > 0)
                        hostTmp = hostTmp.replace(":" + passwordStream, "***");
                    if (passwordEmu.length() > 0)
                        hostTmp = hostTmp.replace(":" + passwordEmu, "***");
                    if (passwordTransode.length() > 0)
                        hostTmp = hostTmp.replace(":" + passwordTransode, "***");

                    if (hostTmp.indexOf(":") > 0) {
                        // Split host and port
                        String hostString = hostTmp.substring(0, hostTmp.indexOf(":"));
                        if (hostString.contains("@"))
                            hostString = hostString.substring(hostString.indexOf("@") + 1);
                        host = hostString;
                        String portString = hostTmp.substring(hostTmp.indexOf(":") + 1);
                        if (portString.contains("/"))
                            portString = portString.substring(0, portString.indexOf("/"));
                        port = portString;
                        connectionInfo.streamReachable = Enigma2Connection.getInstance().isReachableFast(host, port, mpc.expandUrlMacros().startsWith("https://"));

                    }
                }
                connectionInfo.streamHost = host;
                connectionInfo.streamPort = port;
            }

            connectionInfo.playerName = ProfilePreferences.initInstance(this).getString3("global_player", "Internal");
            connectionInfo.serviceName = (currentChannel != null) ? ((isMoviePlayback()) ? currentChannel.getName() : currentChannel.getServiceName()) : "";
            connectionInfo.deviceInfo = Build.DEVICE + " - " + Build.MODEL + " - " + Build.PRODUCT + " - " + Build.MANUFACTURER + " - " + Build.BRAND;
            connectionInfo.bufferSize = ProfilePreferences.initInstance(this).getInt2(1000, "settings_buffer");
            connectionInfo.openGlMode = ProfilePreferences.initInstance(this).getInt2(-1, "opengl_tv");
            connectionInfo.hardwareMode = ProfilePreferences.initInstance(this).getInt2(0, "settings_hardware");
        } else {
            connectionInfo.noConnection = true;
        }

        return connectionInfo;
    }
    public static boolean restartRequested;
    public static WeakReference instanceRef;
    public static boolean fromExternalIntent;
    public static boolean firstStart;
    public boolean infoBarVisible;
    public boolean menuVisible;
    public boolean resumed;
    public Timer refreshTimer = null;
    public boolean timerRunning = false;
    public final ArrayList pendingKeys = new ArrayList<>();
    public int selectedIndex = -1;
    public boolean longPressHandled = false;

    // Steps through an active M3U playlist first; otherwise looks up the neighbouring channel in the bouquet.
    public final BaseService getServiceEvent(boolean previous, boolean next) {
        try {
            PlaybackSession playback = this.session;
            PlaylistImporter playlist = playback.playlist;
            boolean playlistLeft;
            if (playlist.active) {
                PlaylistItem item;
                if (previous) {
                    if (playlist.position > 0) {
                        playlist.position--;
                        // skip entries without a playable item
                        for (item = playlist.currentItem(); item == null; item = playlist.currentItem()) {
                            if (playlist.position <= 0) {
                                break;
                            }
                            playlist.position--;
                        }
                    } else {
                        playlist.active = false;
                        item = null;
                    }
                    playback.currentItem = item;
                } else {
                    if (playlist.items.size() > playlist.position + 1) {
                        playlist.position++;
                        for (item = playlist.currentItem(); item == null; item = playlist.currentItem()) {
                            if (playlist.items.size() <= playlist.position + 1) {
                                break;
                            }
                            playlist.position++;
                        }
                    } else {
                        playlist.active = false;
                        item = null;
                    }
                    playback.currentItem = item;
                }
                if (item != null) {
                    AppHelper.log("getServiceEvent M3U: " + item.url, false, false, false);
                    BaseService channel = createEvent(item.url, item.getTitle(), item.getTitle() + " / M3U ["
                            + (this.session.playlist.position + 1) + "/" + this.session.playlist.items.size() + "]");
                    channel.streamUrl = item.url;
                    BaseService event = new BaseService();
                    event.setName((item.group != null ? item.group : "") + " " + item.getDescription());
                    channel.currentEvent = event;
                    channel.fromPlaylist = true;
                    applyM3uItem(channel, item);
                    return channel;
                }
                String previousReference = this.session.previousReference;
                if (previousReference != null && currentChannel != null) {
                    currentChannel.setReference(previousReference);
                }
                PlaylistImporter finished = this.session.playlist;
                finished.items.clear();
                finished.active = false;
                playlistLeft = true;
            } else {
                playlistLeft = false;
            }
            Cursor cursor = AppHelper.getInstanceFor(this).database.getServicesCursor(currentServiceRef, false);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String serviceRef = cursor.getString(cursor.getColumnIndexOrThrow("serviceref"));
                    String streamReference;
                    if (ReferenceUtils.isStreamReference(serviceRef)) {
                        streamReference = ReferenceUtils.extractReference(serviceRef,
                                currentChannel != null ? currentChannel.getReference() : "");
                    } else {
                        streamReference = null;
                    }
                    // the stream entry the playlist was started from counts as the current channel
                    boolean playlistOrigin = playlistLeft && ReferenceUtils.isStreamReference(serviceRef)
                            && this.session.previousReference != null
                            && ReferenceUtils.extractReference(serviceRef, null).startsWith(this.session.previousReference);
                    if (!currentChannel.getReference().equals(serviceRef) && !playlistOrigin
                            && !currentChannel.getReference().equals(streamReference)) {
                        cursor.moveToNext();
                        continue;
                    }
                    if (previous) {
                        if (!cursor.isFirst()) {
                            cursor.moveToPrevious();
                        } else {
                            cursor.moveToLast();
                        }
                    } else if (next) {
                        if (!cursor.isAfterLast()) {
                            cursor.moveToNext();
                            if (cursor.isAfterLast()) {
                                cursor.moveToFirst();
                            }
                        } else {
                            cursor.moveToFirst();
                        }
                    }
                    // With neither direction requested, the current channel's own row is used. Like
                    // startStream and zapToChannelNumber, the channel's running event is returned
                    // (with the next one as its parent for the info bar).
                    BaseService service = EpgDatabase.createService(cursor);
                    return AppHelper.getInstanceFor(this).database.getCurrentEvent(service.getReference(),
                            service.getServiceName(), getString(R.string.no_details), true);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            AppHelper.logException("Error in getServiceEvent", e);
        }
        return null;
    }

    @Override
    public final boolean hasAudioTrackOverride() {
        if (currentChannel != null) {
            Broadcaster defaultService = AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference());
            return defaultService != null && defaultService.audioTrack != -1;
        }
        return false;
    }

    @Override
    public final MediaMetadataCompat createMediaMetadata() {
        if (ProfilePreferences.initInstance(this).getBoolean2("use_mediasession", true)) {
            return new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, "").build();
        }
        return null;
    }

    @Override
    public final boolean hasSubtitleOverride() {
        if (currentChannel != null) {
            Broadcaster a2 = AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference());
            return a2 != null && a2.subtitleTrack >= 0;
        }
        return false;
    }

    @Override
    public final boolean isHbbtvAvailable() {
        if (!this.isMenuOpen() && ProfilePreferences.initInstance(this).getBoolean2("hbbtv", true) && AppHelper.getInstanceFor(this).isHbbtvChannel(currentChannel != null ? currentChannel.getServiceName() : null)) {
            return true;
        }
        return false;
    }

    @Override
    public final PlayerSettings createPlayerSettings() {
        Broadcaster defaultService = null;
        if (currentChannel != null) {
            AppHelper instance = AppHelper.getInstanceFor(this);
            defaultService = instance.getDefaultService(currentChannel.getReference());
        }
        PlayerSettings settings = new PlayerSettings();
        settings.bufferSize = ProfilePreferences.initInstance(this).getInt2(1500, "settings_buffer");
        settings.deblocking = ProfilePreferences.initInstance(this).getInt2(0, "settings_deblocking");
        ProfilePreferences.initInstance(this).getInt2(2, "settings_chroma");
        settings.frameSkip = ProfilePreferences.initInstance(this).getBoolean2("frame_skip", true);
        settings.audioStretch = ProfilePreferences.initInstance(this).getBoolean2("audio_stretch", false);
        settings.resampler = ProfilePreferences.initInstance(this).getInt2(-1, "resampler");
        settings.deinterlacing = ProfilePreferences.initInstance(this).getBoolean2("deinterlacing_tv", false);
        settings.openGl = ProfilePreferences.initInstance(this).getInt2(-1, "opengl_tv");
        settings.audioOnly = false;
        settings.softwareDecoding = "SOFTWARE".equals(getPreferredPlayer(this, currentChannel)) || forceSoftwareDecoding;
        settings.subtitleColor = ProfilePreferences.initInstance(this).getString3("subtitle_color", "16777215");
        settings.subtitleSize = ProfilePreferences.initInstance(this).getString3("subtitle_size", "16");
        settings.subtitleBold = ProfilePreferences.initInstance(this).getBoolean2("subtitle_bold", false);
        settings.subtitleBackground = ProfilePreferences.initInstance(this).getBoolean2("subtitle_background", true);
        settings.debug = AppHelper.isDebugEnabled();
        settings.deinterlacingMode = ProfilePreferences.initInstance(this).getString3("deinterlacing_mode", "x");
        settings.mpeg2Hardware = ProfilePreferences.initInstance(this).getStringAsInteger(0, "m2hwnew") == 1;
        settings.radioMode = false;
        settings.loopPlayback = false;
        settings.retryCount = 2;
        settings.extraOptions = "";
        settings.playerOptions = AppHelper.playerOptions;
        settings.ffmpegAudio = ProfilePreferences.initInstance(this).getBoolean2("ffmpeg_audio", true);
        settings.tunneledPlayback = ProfilePreferences.initInstance(this).getBoolean2("tunneled_playback", false) || "Chromecast".equalsIgnoreCase(Build.MODEL);
        settings.surface = new WeakReference<Surface>(((SurfaceView)this.findViewById(R.id.player_surface)).getHolder().getSurface());
        settings.vlcSurface = new WeakReference<Surface>(((SurfaceView)this.findViewById(R.id.player_surface_vlc)).getHolder().getSurface());
        settings.surfaceView = new WeakReference<View>((View)((SurfaceView)this.findViewById(R.id.player_surface)));
        settings.vlcSurfaceView = new WeakReference<View>((View)((SurfaceView)this.findViewById(R.id.player_surface_vlc)));
        settings.subtitleView = new WeakReference<SubtitleView>((SubtitleView)this.findViewById(R.id.exo_subtitles));
        settings.subtitleSurface = new WeakReference<SurfaceView>((SurfaceView)this.findViewById(R.id.subtitles_surface));
        settings.screenWidth = this.getScreenWidth();
        this.getScreenHeight();
        int n = 1080;
        try {
            WindowManager windowManager = this.getWindowManager();
            try {
                Point point = new Point();
                Display.class.getMethod("getRealSize", new Class[]{Point.class}).invoke((Object)windowManager.getDefaultDisplay(), new Object[]{point});
                n = point.y;
            }
            catch (Exception ex) {
                Point point2 = new Point();
                windowManager.getDefaultDisplay().getSize(point2);
                n = point2.y;
            }
        }
        catch (Exception ex2) {}
        settings.screenHeight = n;
        settings.audioPassthrough = ProfilePreferences.initInstance(this).getBoolean2("audio_passthrough", false);
        settings.audioDevice = Integer.valueOf(ProfilePreferences.initInstance(this).getString3("audio_device", "0"));
        settings.displayWidth = (this.getResources().getConfiguration().orientation == 1) ? AppHelper.getInstanceFor(this).getDisplayWidth(true, this) : AppHelper.getInstanceFor(this).getDisplayHeight(true, this);
        settings.displayHeight = (this.getResources().getConfiguration().orientation == 1) ? AppHelper.getInstanceFor(this).getDisplayHeight(true, this) : AppHelper.getInstanceFor(this).getDisplayWidth(true, this);
        settings.magentaTv = "MagentaTV".equalsIgnoreCase(BuildProps.getProperty("ro.product.brand"));
        settings.vlcOnly = (currentChannel != null && currentChannel.vlcOnly);
        int l = ProfilePreferences.initInstance(this).getInt2(-1, "default_vol");
        if (l != -1 && !this.defaultVolumeApplied) {
            settings.defaultVolume = l;
            volume = l;
            this.defaultVolumeApplied = true;
        }
        if (defaultService != null && defaultService.hardwareDecoding != -1) {
            settings.hardwareDecoding = defaultService.hardwareDecoding;
        } else {
            settings.hardwareDecoding = ProfilePreferences.initInstance(this).getInt2(0, "settings_hardware");
        }
        if (defaultService != null && "EXO".equalsIgnoreCase(defaultService.player)) {
            settings.useExoPlayer = true;
        } else if (defaultService == null || "EXO".equalsIgnoreCase(defaultService.player) || defaultService.hardwareDecoding == -1) {
            settings.useExoPlayer = "EXO".equals(ProfilePreferences.initInstance(this).getString3("global_player", "Internal"));
        } else {
            settings.useExoPlayer = false;
        }
        if (currentChannel != null && currentChannel.vlcOnly) {
            settings.useExoPlayer = false;
        }
        settings.allowFallback = true;
        settings.teletext = ProfilePreferences.initInstance(this).getBoolean2("teletext2", true);
        settings.subtitlesEnabled = true;
        settings.asyncQueuing = ProfilePreferences.initInstance(this).getBoolean2("async_queuing", true);
        return settings;
    }

    @Override
    public final int getScreenHeight() {
        WindowManager windowManager = this.getWindowManager();
        try {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            ProfilePreferences.initInstance(this).putInt(point.y, "screen_height");
            return point.y;
        }
        catch (Exception ex) {
            return 1080;
        }
    }

    @Override
    public final int getScreenWidth() {
        WindowManager windowManager = this.getWindowManager();
        try {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            ProfilePreferences.initInstance(this).putInt(point.x, "screen_width");
            return point.x;
        }
        catch (Exception ex) {
            return 1920;
        }
    }

    @Override
    public final boolean isTimeshiftEnabled() {
        return TimeshiftManager.getInstance(this).isEnabled();
    }

    @Override
    public final long getTimeshiftStartTime() {
        int channelId = TimeshiftManager.getInstance(this).channelId;
        if (DownloadUtil.segmentStartTimes != null && DownloadUtil.segmentStartTimes.containsKey(channelId)) {
            return ((Date) DownloadUtil.segmentStartTimes.get(channelId)).getTime();
        }
        return 0;
    }

    public final void hideTimeline() {
        if (active && timelineView != null) {
            timelineView.setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.mainLayout)).removeView(timelineView);
            timelineView = null;
            active = false;
        }
        hideTimelineMenu();
        findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
    }

    public final void hideTimelineMenu() {
        if (findViewById(R.id.layoutTimelineMenu) != null && findViewById(R.id.layoutTimelineMenu).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
            updateMenuButtonStates(true);
            backgroundPlayback = false;
            if (timelineView != null) timelineView.requestFocus();
        }
    }

    public final void handleDownButton(boolean isLongPress) {
        keyHoldState = 0;
        keyDownTime = 0;
        eventsLoaded = true;
        if (isLongPress)
            performAction(ProfilePreferences.initInstance(this).getInt2(3, changeChannelsUp ? "button_long_left" : "button_long_down"));
        else
            performAction(ProfilePreferences.initInstance(this).getInt2(1, changeChannelsUp ? "button_left" : "button_down"));
    }

    public final void handleUpButton(boolean isLongPress) {
        keyHoldState = 0;
        keyDownTime = 0;
        eventsLoaded = true;
        if (isLongPress)
            performAction(ProfilePreferences.initInstance(this).getInt2(2, changeChannelsUp ? "button_long_right" : "button_long_up"));
        else
            performAction(ProfilePreferences.initInstance(this).getInt2(0, changeChannelsUp ? "button_right" : "button_up"));
    }

    @Override
    public final void openPlaybackControls() {
        PlayerControlsFragment.pendingPause = false;
        showPlaybackControls();
    }

    public final boolean isChannelSwitchKey(int keyCode) {
        // Which of DPAD_DOWN and DPAD_LEFT counts depends on changeChannelsUp, and CHANNEL_DOWN
        // always counts.
        return (changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                || (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN;
    }


    // Runs the action configured for a remote button.
    public final void performAction(int action) {
        if (action == 0) {
            hideOverlay();
            hideInfoBar();
            if (currentChannel != null && currentChannel.isMovie()) {
                if (!AppHelper.hideMovieList) {
                    ScreenNavigator.getInstance().showMovieList(this, R.id.mainLayout);
                }
            } else {
                ChannelListFragment.savedPosition = null;
                ScreenNavigator.getInstance().showChannelListKeeping(this, R.id.mainLayout, false, currentServiceRef, false, false, false);
            }
        } else if (action == 1) {
            hideInfoBar();
            if (currentChannel != null && currentChannel.isMovie()) {
                PlayerControlsFragment.pendingPause = false;
                showPlaybackControls();
            } else {
                showTimelineView();
                hideOverlay();
            }
        } else if (action == 2) {
            hideOverlay();
            ScreenNavigator.getInstance().showChannelEpg(this, R.id.mainLayout, false,
                    AppHelper.getInstanceFor(this).findBouquetByTitle(currentServiceRef),
                    currentChannel != null ? AppHelper.getInstanceFor(this).findServiceByRef(currentChannel.getReference()) : null, true);
        } else if (action == 3) {
            if (overlay != null)
                hideOverlay();
            else if (lastEvent2 != null && currentChannel != null
                    && !lastEvent2.getReference().equals(currentChannel.getReference())) {
                zapToService(lastEvent2);
            }
        } else if (action == 4) {
            if (currentChannel != null) {
                ScreenNavigator.getInstance().showDetailsOverlayInternal(this, R.id.mainLayout,
                        currentChannel, true, false, false, false, false, null,
                        true, true);
            }
        } else if (action == 5) {
            if (canShowOverlay()) {
                showOverlay();
            }
        } else if (action == 6) {
            if (isHbbtvAvailable()) {
                startHbbTv(currentChannel);
            }
        } else if (action == 7) {
            toggleProvider();
        } else if (action == 8) {
            showSettings();
        } else if (action == 9) {
            unlockProtected();
        }
    }
}

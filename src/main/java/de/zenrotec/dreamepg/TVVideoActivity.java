package de.zenrotec.dreamepg;

import android.app.Activity;
import android.app.Dialog;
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
import base.PlayerState;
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
import timeline.TimelineServiceEvents;
import timer.Timer2;
import app.ui.BackgroundTask;
import app.ui.DelayedActionTask;
import app.ui.DialogHost;
import ui.PlayerAction;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TimeshiftManager;
import util.DateFormatter;

public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, DialogHost {
    static {
        new Locale("de");
    }

    public static BaseService currentChannel;

    public static BaseService pendingEvent;

    public static String retryUrl;

    public static String currentServiceRef;

    public static boolean alive = false;

    public static WeakReference activityRef = null;

    public static MainActivityTV mainActivity = null;

    public static boolean externalPlayerStarted = false;

    public static boolean isActive = false;

    public static boolean autoZap = false;

    public static BackgroundTask mediaPlayer = null;

    public static boolean isInitialized = false;

    public static final String TAG = "TVVideoActivity";

    public static boolean isPinVerified = false;

    public static boolean closeRequested = false;

    public DelayedActionTask overlayTask;

    public DelayedActionTask infoTask;

    public boolean hasFocus;

    public boolean inputLocked;

    public String currentUrl;

    public boolean blockMenu;

    public boolean hasNextEvent;

    public int bufferingCount;

    public boolean changeChannelsUp;

    public boolean longBuffering;

    public MovieInfo channelSource;

    public boolean hbbtvRunning;

    public boolean bouquetLoading;

    public BaseService lastEvent;

    public boolean autoStartDisabled;

    public PlayerAction pendingAction;

    public WebView hbbtvWebView;

    public BaseService lastEvent2;

    public boolean buttonBarVisible;

    public boolean backgroundPlayback;

    public boolean defaultVolumeApplied;

    public boolean destroyed;

    public boolean isFullscreen;

    public boolean active;

    public DreamTimelineTVView timelineView;

    public final DateFormatter timeFormat = DateFormatter.forPattern("HH:mm");

    public long startPosition = -1L;

    public Timer hideTimer = null;

    public Timer epgRefreshTimer = null;

    public Integer lastEventId = null;

    public Date lastInteraction = new Date();

    public boolean epgLoaded = false;

    public boolean controlsVisible = false;

    public boolean infoVisible = false;

    public final HashMap extras = new HashMap<>();

    public final ArrayList channelHistory = new ArrayList<>();

    public int displayMode = -1;

    public int audioTrack = -1;

    public boolean pauseOnNextPlay = false;

    public long keyDownTime = 0L;

    public int keyHoldState = 0;

    public boolean keyHandled = false;


    /**
     * Cancels the controls fragment's pending action and removes it together with its rows
     * fragment in one transaction. Errors are ignored, so the reference is still cleared and the
     * clock layout still hidden afterwards.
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

        // Cleared even if the transaction threw, so later calls no longer reach the removed
        // fragment.
        TVVideoActivity.activityRef = null;

        ScreenNavigator.mainListShown = false;

        findViewById(R.id.layoutTime).setVisibility(View.GONE);
    }


    /**
     * Returns true only when the platform call was issued on API 24 or later without throwing.
     * Below API 24 the overlays and dialogs are still closed, but false is returned and pipActive
     * stays unchanged.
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
                // API 26 and later pass a 16:9 aspect ratio and the actions from getPipActions();
                // API 24 and 25 use the call without parameters.
                if (Build.VERSION.SDK_INT >= 24) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        Rational aspectRatio = new Rational(16, 9);

                        com.google.android.material.navigation.a_2.i();
                        PictureInPictureParams.Builder pictureInPictureParamsBuilder = com.google.android.material.navigation.a_2.a();
                        com.google.android.material.navigation.a_2.n(pictureInPictureParamsBuilder, getPipActions());
                        com.google.android.material.navigation.a_2.m(pictureInPictureParamsBuilder, aspectRatio);

                        if (Build.VERSION.SDK_INT >= 31)
                            com.google.android.material.bottomsheet.a_2.e(pictureInPictureParamsBuilder);

                        com.google.android.material.navigation.a_2.t(this, pictureInPictureParamsBuilder.build());
                    } else {
                        enterPictureInPictureMode();
                    }

                    hideNavigation();

                    hideMessages();

                    // Set only after the platform call returned, so an exception leaves pipActive
                    // unchanged and the result false.
                    PlayerState.pipActive = true;

                    result = true;
                }
            } catch (Exception e) {
                AppHelper.logException("Could not enter PiP mode", e);
            }
        }

        return result;
    }

    /**
     * CHANNEL_UP always counts. DPAD_UP counts when changeChannelsUp is set, otherwise DPAD_RIGHT
     * does.
     */
    public final boolean isTimelineNavKey(int keyCode) {
        return (changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_UP) || (!changeChannelsUp && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (keyCode == KeyEvent.KEYCODE_CHANNEL_UP);
    }

    /**
     * Channel keys count as active only for a live channel without content, outside timeshift,
     * with the menu not blocked, for a key that is not an overlay key, and with changeChannelsUp
     * set. A null channel always maps to up/down.
     */
    public final boolean isRightKey(int keyCode, BaseService channel, boolean isOvlKeyCode) {
        // Left/right switch channels only while channel keys are active, otherwise up/down do
        boolean channelKeysActive = !isOvlKeyCode && changeChannelsUp && channel != null && !channel.hasContent() && !TimeshiftManager.getInstance(this).timeshiftActive && !blockMenu;

        return (channelKeysActive && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) || (!channelKeysActive && keyCode == KeyEvent.KEYCODE_DPAD_UP);
    }

    /**
     * Mirrors isRightKey. GUIDE, and keycode 244 when ro.product.brand matches the given brand,
     * also count as left in either mode.
     */
    public final boolean isLeftKey(int keyCode, BaseService channel, boolean isOvlKeyCode) {
        boolean channelKeysActive = !isOvlKeyCode && changeChannelsUp && channel != null && !channel.hasContent() && !TimeshiftManager.getInstance(this).timeshiftActive && !blockMenu;

        boolean magentaKey = keyCode == 244 && "MagentaTV".equalsIgnoreCase(BuildProps.getProperty("ro.product.brand"));

        return (channelKeysActive && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (!channelKeysActive && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || magentaKey || keyCode == KeyEvent.KEYCODE_GUIDE;
    }

    /**
     * Consumes all four D-pad keys and returns true for them even when no neighbour was found.
     * Returns false for other keys and for a null view. Every D-pad key sets keyNavigationActive.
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

            // Only the selected row is searched; when selectedRow is null every row is scanned and
            // the first match wins. Iterating the CopyOnWriteArrayList works on a snapshot, so
            // rows replaced meanwhile do not throw ConcurrentModificationException.
            for (TimelineServiceEvents timeline : (CopyOnWriteArrayList<TimelineServiceEvents>) DreamTimelineTVView.serviceEvents) {
                if (!timeline.equals(leanbackTimelineView.selectedRow) && leanbackTimelineView.selectedRow != null)
                    continue;

                ArrayList<BaseService> tmpList = timeline.events;

                int i = 0;
                for (BaseService entry : tmpList) {
                    if (entry.isSameRecording(leanbackTimelineView.selectedEvent)) {
                        if (tmpList.size() > i + 1) {
                            BaseService tmpService = tmpList.get(i + 1);

                            // Steps past neighbours that still match the selected event, so the
                            // move lands on a different event.
                            while (tmpService.matches(leanbackTimelineView.selectedEvent) && tmpList.size() > i) {
                                tmpService = tmpList.get(i);
                                i++;
                            }

                            // A favorite neighbour is not taken; the search goes on with the next
                            // entry.
                            if (leanbackTimelineView.selectedEvent == null || !tmpService.favorite) {
                                tmpService.buildDescription();
                                leanbackTimelineView.selectedEvent.buildDescription();

                                leanbackTimelineView.selectedEvent = tmpService;
                                tmpService.buildDescription();

                                if (!leanbackTimelineView.scrollToEvent(leanbackTimelineView.selectedEvent, false))
                                    leanbackTimelineView.invalidate();

                                // Bounds are recomputed only for events that are neither favorite
                                // nor long, so a long event keeps the previous selection window.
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

            for (TimelineServiceEvents timeline : (CopyOnWriteArrayList<TimelineServiceEvents>) DreamTimelineTVView.serviceEvents) {
                if (!timeline.equals(leanbackTimelineView.selectedRow) && leanbackTimelineView.selectedRow != null)
                    continue;

                ArrayList<BaseService> tmpList = timeline.events;

                int i = 0;
                for (BaseService entry : tmpList) {
                    // The i > 0 check keeps the first entry of a row from looking backwards.
                    if (entry.isSameRecording(leanbackTimelineView.selectedEvent) && i > 0) {
                        BaseService tmpService = tmpList.get(i - 1);

                        while (tmpService.matches(leanbackTimelineView.selectedEvent) && tmpList.size() > 0) {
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
     * Uses the service of a timer matching the channel when one exists, otherwise the channel
     * itself. The random UUID makes every task name unique.
     */
    public static void deleteTimer(Activity activity, BaseService channel) {
        Timer2 timer2 = AppHelper.getInstanceFor(activity).findMatchingTimer(channel, false);
        if (timer2 != null)
            TaskManager.getInstanceForActivity(activity).addTask(new DeleteTimerTask("Delete timer " + UUID.randomUUID().toString(), timer2.getService()));
        else
            TaskManager.getInstanceForActivity(activity).addTask(new DeleteTimerTask("Delete timer " + UUID.randomUUID().toString(), channel));
    }

    /**
     * The status is written to the passed object before queueing, so the caller sees the new state
     * at once. Here "1" stands for disabled and "0" for enabled.
     */
    public static void disableTimer(Activity activity, BaseService channel) {
        channel.status = "1";
        TaskManager.getInstanceForActivity(activity).addTask(new TimerStateTask("Disable timer " + UUID.randomUUID().toString(), channel, channel));
    }

    public static void enableTimer(Activity activity, BaseService channel) {
        channel.status = "0";
        TaskManager.getInstanceForActivity(activity).addTask(new TimerStateTask("Enable timer " + UUID.randomUUID().toString(), channel, channel));
    }

    public static void deleteMovie(Activity activity, BaseService channel) {
        TaskManager.getInstanceForActivity(activity).addTask(new MoveMovieTask("Delete movie " + UUID.randomUUID().toString(), channel.note, channel.getName(), false));
    }

    /**
     * Works on a copy, so the caller's times stay unchanged. With the defaults of 2 and 7 minutes,
     * 20:00–21:00 becomes 19:58–21:07. Nothing is queued when startTime is null, and endTime must
     * then be set.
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
            // An empty or unset default location leaves the copy's folder as it was.
            if (defaultPath != null && defaultPath.length() > 0)
                clonedChannel.setFolder(defaultPath);

            TaskManager.getInstanceForActivity(activity).addTask(new AddTimerTask("Add timer " + UUID.randomUUID().toString(), 3, clonedChannel));
        }
    }

    /**
     * A null result makes startPlayer open this activity. A default-service entry with a player
     * package wins. An entry without a package but with playerType other than -1 returns null and
     * skips the global setting. Otherwise global_player is used, and "Internal" or unset gives
     * null.
     */
    public static String getPreferredPlayer(Context context, BaseService channel) {
        String preferredPlayer = null;
        if (channel != null) {
            Broadcaster bouquetConfiguration = AppHelper.getInstanceFor(context).getDefaultService(channel.getReference());
            if (bouquetConfiguration != null && bouquetConfiguration.playerPackage != null)
                return bouquetConfiguration.playerPackage;
            else if (bouquetConfiguration != null && bouquetConfiguration.playerPackage == null && bouquetConfiguration.playerType != -1)
                return null;
        }

        String globalPlayer = ProfilePreferences.initInstance(context).getString3("global_player", null);
        if (!"Internal".equals(globalPlayer))
            preferredPlayer = globalPlayer;
        return preferredPlayer;
    }

    public static String getStreamUrl(Context context, boolean transcoding, boolean forTimeshift) {
        return resolveStreamUrl(context, transcoding, forTimeshift, currentChannel);
    }

    /**
     * Checks run in a fixed order: demo mode returns a fixed sample URL, an active timeshift wins
     * only when forTimeshift is set, a null channel gives "", and a pinned channel returns its
     * note as the URL.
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
            // Items with content stream from their summary with a null reference; live channels
            // stream from their reference with a null URL.
            String authPrefix = Enigma2Connection.getAuthPrefix(context, transcoding, channel.hasContent());

            String streamReference = channel.hasContent() ? null : channel.getReference();

            String streamUrl = channel.hasContent() ? channel.summary : null;

            // IPTV references bypass transcoding, so no TranscodingParamsTask is queued for them.
            if (Enigma2Connection.isStreamUrl(streamReference)) {
                return Enigma2Connection.getIptvUrl(streamReference, channel.getServiceName());
            } else {
                if (transcoding)
                    TaskManager.getInstanceForContext(context).addTask(new TranscodingParamsTask());

                return Enigma2Connection.getInstance().buildStreamUrl(authPrefix, streamReference, streamUrl, transcoding, false);
            }
        }
    }

    /**
     * externalPlayerStarted is set before launching and stays set even if startActivity throws.
     * The URL and the optional zap use currentChannel, not the channel argument; startPlayer sets
     * both to the same value.
     */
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

            // When the package is missing, the notice is shown and this activity is started
            // anyway.
            context.startActivity(new Intent(context, TVVideoActivity.class));
        }
    }

    /**
     * The channel and reference are kept in statics, which getStreamUrl and findNextMovie read.
     * retryAdress becomes currentServiceRef, which findNextMovie treats as a bouquet title. Null,
     * "EXO" and "SOFTWARE" select this activity; any other value is taken as a package name.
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
     * Only live channels without content are zapped. A channel not found in any bouquet, or any
     * exception, is silently skipped.
     */
    public static void zapToChannel(Context context, BaseService channel) {
        try {
            if (channel != null && !channel.hasContent()) {
                ServiceReference serviceReference = AppHelper.getInstanceFor(context).findServiceInBouquet(null, channel.getReference());
                if (serviceReference != null)
                    TaskManager.getInstanceForContext(context).addTask(new StandbyZapTask("Zap to " + serviceReference.serviceName2, 2, serviceReference, true, true));
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Returns the service that follows the current channel in its bouquet. Returns null when there
     * is no current channel, when it has content, when it is not found, or when any exception
     * occurs.
     */
    public static BaseService findNextMovie(Context context) {
        BaseService movie = null;

        if (currentChannel != null && !currentChannel.hasContent()) {
            try {
                // The bouquet name is looked up once and cached in currentServiceRef for later
                // calls.
                if (currentServiceRef == null)
                    currentServiceRef = AppHelper.getInstanceFor(context).findBouquetForService(currentChannel.getReference(), true).name;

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

}

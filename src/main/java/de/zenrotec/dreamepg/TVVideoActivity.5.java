package de.zenrotec.dreamepg;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import com.google.android.material.navigation.a_2;
import database.EpgDatabase;
import de.zenrotec.dreamepg.tv.player.R;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import format.DateFormatter;
import icons.ActionIcons;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import app.model2.BaseService;
import app.model2.Broadcaster;
import app.model2.MovieInfo;
import app.model2.StorageInfo;
import app.dialog.callbacks.BaseActivity;
import app.dialog.callbacks.IntStringPair;
import app.dialog.callbacks.MediaPlayerBase;
import player.PlayerSettings;
import app.dialog.callbacks.PlaylistItem;
import app.task.ContactTask;
import app.task.TaskManager;
import app.ui.Action2;
import app.ui.BackgroundTask;
import app.ui.DelayedActionTask;
import app.ui.DialogHost;
import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;

public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, Action2 {

    public DialogHost activeDialog;
    public boolean closing;
    public WebView hbbtvWebView;
    public boolean controlsVisible = false;
    public int audioTrack = -1;

    public boolean eventsLoaded = false;
    public DelayedActionTask backgroundJobs;

    // Cached audio delay
    public long audioDelay = -1;

    public static String currentServiceRef = null;
    public static String pipReference = null;
    public static BackgroundTask mediaPlayer = null;
    public static BaseService currentChannel = null;
    public static WeakReference activityRef = null;
    public static MainActivityTV mainActivity = null;
    // Timeline
    public DreamTimelineTVView timelineView;
    public boolean bouquetLoading;
    public static boolean externalPlayerStarted = false;
    public static boolean active;
    public final ArrayList channelHistory = new ArrayList<BaseService>();
    public boolean inputLocked;
    public boolean blockMenu;
    public BaseService lastEvent2;
    public long keyDownTime = 0;
    public int keyHoldState = 0;
    public boolean hasFocus;
    public MovieInfo channelSource;

    @Override
    public final void onHbbTvPageLoaded() {
    }

    public final void loadPicon(BaseService service, PlaylistItem playlistItem) {
        if (ProfilePreferences.initInstance(this).getBoolean2("check_usepicons", true)) {
            service.logo = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_pixel);

            if (playlistItem.logoUrl != null && playlistItem.logoUrl.startsWith("http")) {
                BackgroundTask piconTask = new BackgroundTask(this, playlistItem.logoUrl, service.getServiceName());
                piconTask.executeOnExecutor(AppHelper.getInstanceFor(this).getThreadPool(0));
            }
        }
    }

    @Override
    public final void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(AppHelper.applyDefaultFontScale(AppHelper.updateLanguage(base)));
        } catch (Exception ignored) {
        }
    }

    public final void zapChannel(BaseService channel) {
        if (channel == null) {
            return;
        }
        // Hide the timeline if it is shown
        hideTimeline();

        selectChannel(channel);
        currentChannel = channel;

        // A channel without a parent is replaced by the event from getServiceEvent(), when there
        // is one. Both the selection and currentChannel follow the replacement.
        if (channel.parent == null) {
            BaseService source = getServiceEvent(false, false);
            if (source != null) {
                selectChannel(source);
                currentChannel = source;
            }
        }

        if (canZapTo(currentChannel)) {
            // While timeshift is active or the menu is blocked, the zap is not played here. It is
            // handed to handleRemoteAction with code 4.
            if (!TimeshiftManager.getInstance(this).timeshiftActive && !this.blockMenu) {
                if (currentChannel != null) {
                    // The always-zap preferences apply only to references that are not stream
                    // URLs. Stream URLs are always played directly.
                    if ((ProfilePreferences.initInstance(this).getBoolean2("check_always_zap", false) || ProfilePreferences.initInstance(this).getBoolean2("check_always_zap_profile", false)) && !Enigma2Connection.isStreamUrl(currentChannel.getReference())) {
                        startBackgroundTask(currentChannel);
                    } else {
                        playUrl(getStreamUrl(this, this.hasFocus, false), currentChannel.getServiceName(), currentChannel.favorite, currentChannel.duration, currentChannel.hasContent());
                        rememberService(currentChannel);
                        refreshInfoBar(false, false, true);
                        updateChannelInfo(0);
                    }
                }
            } else {
                handleRemoteAction(0, null, channel, 4);
            }
        }
    }

    public final void startBackgroundTask(BaseService channel) {
        // The task is held in a static field, so a new zap cancels the one still running before it
        // starts.
        if (mediaPlayer != null) {
            mediaPlayer.cancel(true);
        }
        mediaPlayer = new BackgroundTask(this, this, AppHelper.getInstanceFor(this).findServiceInBouquet(null, channel.getReference()), channel, 0);
        mediaPlayer.executeOnExecutor(AppHelper.getInstanceFor(this).getThreadPool(0));
    }

    public final void setupTimelineView() {
        // The old timeline view is removed first so that repeated calls don't stack views in
        // mainLayout.
        if (timelineView != null) {
            ((RelativeLayout) findViewById(R.id.mainLayout)).removeView(timelineView);
        }

        timelineView = new DreamTimelineTVView(this, null);
        timelineView.setBackgroundColor(AppHelper.getInstanceFor(this).getThemeColor(R.attr.colorTimelineBackgroundTransparent));
        ((RelativeLayout) findViewById(R.id.mainLayout)).addView(timelineView);
        timelineView.bringToFront();
        // Initialize from current playing event
        active = true;
        // When the current channel has content, the selection is cleared and the timeline scrolls
        // to now. Otherwise the current channel itself is selected.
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
        // A border setting of 0 gives a 3 px top margin, and any other value gives 15.
        layoutParams.topMargin = border == 0 ? 3 : 15;


        findViewById(R.id.layoutTimelineHelp).setLayoutParams(layoutParams);
        findViewById(R.id.layoutTimelineHelp).setVisibility(View.VISIBLE);

        if (ProfilePreferences.getInstance().getInt2(50, "timeline_border_tv") == 0)
            findViewById(R.id.layoutTimelineHelp).setBackground(AppHelper.getInstanceFor(this).getDrawable(R.attr.color_timeline_background_picon_default));
        else
            findViewById(R.id.layoutTimelineHelp).setBackground(null);
    }

    @Override
    public final void onHbbTvClosed() {
        activeDialog = null;
        try {
            if (AppHelper.isCustomFontScale()) {
                AppHelper.applyDefaultFontScale(this);
            }
            // The WebView is hidden and removed from the layout before it is destroyed. The field
            // is nulled last. Any exception stops the rest of the cleanup silently, though
            // activeDialog is already cleared.
            hbbtvWebView.setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.mainLayout)).removeView(hbbtvWebView);
            applyVideoScale(videoScale);
            // Video is resumed only when the preference says it was hidden during HbbTV.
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
        // Cut marks are offered only when a recording is loaded and getPlaybackDuration() is above
        // 1800. Otherwise the result is null. Marks of all kinds are merged into one sorted list.
        if (channelSource == null || getPlaybackDuration() <= 1800) {
            return null;
        }

        ArrayList list = new ArrayList<>();
        for (Object item : channelSource.marks.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            list.addAll((Collection) entry.getValue());
        }
        Collections.sort(list);
        return list;
    }

    @Override
    public final void onTeletextPageUnavailable() {
        AppHelper.getInstanceFor(this).showToast(this, 1, R.color.tv_brand_blue_darker, getString(R.string.teletext_page_na));
    }

    @Override
    public final int getQuickUiDelay() {
        return ProfilePreferences.initInstance(this).getInt2(8000, "ui_delay_quick");
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // An open dialog sees each key first, and it consumes the key when it returns true.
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

    public final BaseService createEvent(String serviceRef, String serviceName, String eventName) {
        BaseService event = new BaseService();
        // Blank event names, and names equal to the service name, are shown as the "no details"
        // text.
        if (eventName == null || eventName.trim().length() == 0 || eventName.equals(serviceName)) {
            eventName = getString(R.string.no_details);
        }

        event.setName(eventName);
        event.setReference(serviceRef);
        event.setServiceName(serviceName);

        return event;
    }

    public final ArrayList buildRemoteActions() {
        ArrayList actions = new ArrayList();
        // Movie mode offers rewind, play/pause and forward, with control codes 4, 1 and 5. Live
        // mode offers previous and next event, with codes 2 and 3.
        if (isMovieMode()) {
            a_2.v();
            actions.add(a_2.c(ActionIcons.rewind(this), this.getString(R.string.rc_prev), this.getString(R.string.rc_prev), buildControlIntent(4)));
            a_2.v();
            actions.add(a_2.c(ActionIcons.playPause(this), this.getString(R.string.rc_play) + "/" + this.getString(R.string.rc_pause), this.getString(R.string.rc_play) + "/" + this.getString(R.string.rc_pause), buildControlIntent(1)));
            a_2.v();
            actions.add(a_2.c(ActionIcons.forward(this), this.getString(R.string.rc_forward), this.getString(R.string.rc_forward), buildControlIntent(5)));
        } else {
            a_2.v();
            actions.add(a_2.c(ActionIcons.previous(this), this.getString(R.string.prev_event), this.getString(R.string.prev_event), buildControlIntent(2)));
            a_2.v();
            actions.add(a_2.c(ActionIcons.next(this), this.getString(R.string.next_event), this.getString(R.string.next_event), buildControlIntent(3)));
        }
        return actions;
    }

    public final PendingIntent buildControlIntent(int keyCode) {
        Intent intent = new Intent("media_control").putExtra("control_type", keyCode);
        // The request code is the control code, so each control gets its own PendingIntent. With
        // one shared code, FLAG_UPDATE_CURRENT would overwrite the extras of the earlier ones.
        // From Android 12 on, a mutability flag must be set, hence FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(this, keyCode, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final long getAudioDelay() {
        try {
            if (isLiveTv()) {
                Broadcaster info = AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference());
                if (info != null) {
                    int setting = info.audioDelay;
                    if (setting != -1) {
                        // A per-service delay of -1 means unset, and the global setting is used
                        // instead. Other values are scaled by 1000, so 2 becomes 2000. The result
                        // is also cached in audioDelay.
                        return audioDelay = setting * 1000;
                    }
                }
            }
            audioDelay = ProfilePreferences.initInstance(this).getInt2(MainActivityTV.getModelOffset(), "audio_delay_global") * 1000;
            MediaPlayerBase EXTERNALH = this.player;

            boolean ac3Selected = false;
            for (Object track : EXTERNALH.getAudioTracks()) {
                IntStringPair pair = (IntStringPair) track;
                // Only the track whose id equals getBufferedPercent() is checked for AC3.
                if (pair.id != EXTERNALH.getBufferedPercent()) {
                    continue;
                }
                String audioTrack = pair.name;
                if (audioTrack != null && audioTrack.contains("AC3")) {
                    ac3Selected = true;
                    break;
                }
            }

            // When that track is AC3, its own delay setting replaces the global one.
            if (ac3Selected) {
                audioDelay = ProfilePreferences.initInstance(this).getInt2(MainActivityTV.getModelOffset(), "audio_delay_ac3") * 1000;
            }

            return audioDelay;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    public final int getAspectSetting() {
        if (currentChannel != null) {
            Broadcaster info = AppHelper.getInstanceFor(this).getDefaultService(currentChannel.getReference());
            if (info != null) {
                int setting = info.aspectRatio;
                // A negative per-service aspect value means unset and falls back to the profile
                // setting.
                if (setting >= 0) {
                    return setting;
                }
            }
        }
        return ProfilePreferences.initInstance(this).getInt2(0, "aspect_ratio");
    }

    public final int getSourceIndex() {
        // A forced source index wins only during timeshift, and only when it is not -1.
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
        // The preference must hold a decimal integer. Otherwise Integer.valueOf throws
        // NumberFormatException.
        return Integer.valueOf(ProfilePreferences.initInstance(this).getString3("default_subtitles", "0"));
    }

    @Override
    public final int getJumpSeconds(int volume) {
        // Live timeshift always jumps 10 seconds. Volume 0 to 3 maps to the jump preferences, with
        // defaults of 30, 30, 60 and 300. Any other value gives 10.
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

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Objects.toString(newConfig);
        // Screen size arrives in dp and is converted to pixels before resizing the video.
        if (PlayerSettings.resizeVideoOnConfigChange && this.player != null) {
            this.player.setVideoSize(AppHelper.dpToPixels(newConfig.screenWidthDp), AppHelper.dpToPixels(newConfig.screenHeightDp));
        }
    }

    @Override
    public final void onProgress(float percent, int seconds) {
        // For pinned channels the fraction is stored as a whole percent in freeMb, so 0.42 becomes
        // 42.
        if (currentChannel != null && currentChannel.pinned) {
            StorageInfo info = AppHelper.getInstanceFor(this).database.getStorageInfo(currentChannel.note);
            if (info != null) {
                info.freeMb = (int) (percent * 100.0F);
                AppHelper.getInstanceFor(this).database.updateStorageInfo(info);
                AppHelper.getInstanceFor(this).runAsync(null, "DOWNLOAD_STATUS_CHANGED");
            }
        } else if (currentChannel != null && isMovieMode()) {
            // percent is a fraction, and progress is the same value on a 0 to 100 scale.
            float progress = percent * 100.0F;
            currentChannel.setProgressFloat(progress);
            AppHelper.getInstanceFor(this).database.saveMovieProgress(currentChannel.note, currentChannel.duration, percent, seconds);
            AppHelper.getInstanceFor(this).runAsync(seconds, "MOVIE_PROGESS_SECONDS_UPDATED");
            AppHelper.getInstanceFor(this).runAsync(null, "MOVIE_LOCATION_CURSOR_REFRESH");

            boolean changed = ProfilePreferences.initInstance(TVVideoActivity.this).getBoolean2("save_movie_pos", true);
            // Saving the position depends on the save_movie_pos preference, which defaults to
            // true.
            if (changed) {
                // Position in 90 kHz ticks
                long desiredPos = (int) (currentChannel.duration * progress * 0.01D) * 90000;
                if (desiredPos < 0L) {
                    desiredPos = 0L;
                }

                // Key 3 holds the current position. Every other mark is added after it as
                // "key:value", comma separated. For example, marks {1:[100,200]} give
                // "3:162000000,1:100,1:200".
                String oldPosition = "3:";
                String bufferPosition = oldPosition + desiredPos;

                String additionalPositions = "";
                if (this.channelSource != null) {
                    StringBuilder sb = new StringBuilder();
                    for (Object item : this.channelSource.marks.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        // Key 3 marks are skipped because the fresh position above takes their
                        // place.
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

    @Override
    public final String formatTime(Date date) {
        // The formatter is built once and then shared through the static EpgDatabase field.
        if (EpgDatabase.timeFormat == null) {
            EpgDatabase.timeFormat = DateFormatter.getInstance(EpgDatabase.getTimePattern(12), EpgDatabase.getLocale());
        }
        return EpgDatabase.timeFormat.format(date);
    }
}

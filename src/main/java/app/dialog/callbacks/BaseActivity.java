/*
 * Holds the player screen's playback state and the helpers that act on the main `player`, the
 * screen's views and the stored settings. State lives in the instance fields and in static fields
 * of TVVideoActivity (`currentChannel`, `activityRef`, `isPinVerified`). Most methods read
 * `player` or a view by id and handle a missing player or view by doing nothing. The abstract
 * hooks, and the many casts of `this` to TVVideoActivity, mean the running instance must be that
 * subclass. The info bar hides itself through a Timer whose task posts back to the UI thread.
 * Digit keys build a channel number that is zapped two seconds after the last key.
 */
package app.dialog.callbacks;

import android.app.Fragment;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.channel.list.LoadTask;
import app.dialogs.PinDialogFragment;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Broadcaster;
import app.teletext.TeletextCache;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TimeshiftManager;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;
import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamplayer.uhdhelper.Display;
import input.PlaybackSession;

/**
 * The player screen between BasePlayerActivity and TVVideoActivity: it holds the player
 * screen's state, its info bar, controls, settings panels, teletext, picture-in-picture and key
 * helpers. TVVideoActivity supplies the hooks declared abstract here.
 */
public abstract class BaseActivity extends BasePlayerActivity {

    /**
     * Player for the picture-in-picture surface; resetPipState stops it and sets it back to null.
     */
    public MediaPlayerBase pipPlayer;
    public MediaPlayerBase subtitlePlayer;
    public PlayerSettings playerSettings;
    public final PlaybackSession session = new PlaybackSession();
    public LoadTask loadTask;
    /**
     * Non-null only while the key help layout is shown; canShowOverlay uses that to refuse a
     * second showOverlay.
     */
    public View overlay;
    public Runnable exitCallback;
    /**
     * Replaced by every resetHideTimer call, which first cancels the old one, so at most one hide
     * is pending.
     */
    public Timer uiTimer;
    public Date startTime;
    public Date endTime;
    public int streamingFormat;
    public String pendingUrl;
    /**
     * Milliseconds, as getPosition returns them; refreshed by setPlaying and refreshProgress.
     */
    public long position;
    /**
     * Minutes: getDuration multiplies it by 60 when the player reports no duration.
     */
    public int duration;
    /**
     * 1 while digits for a channel number are being typed; hideNumberInput sets it back to 0.
     */
    public int inputMode;
    public int focusedViewId;
    /**
     * Stream source picked through applyStreamingFormat; -1 until then.
     */
    public int forcedSourceIndex = -1;
    public int audioTrackId = -1;
    public int pendingAudioTrack = -1;
    public int pendingSubtitleTrack = -1;
    public int subtitleTrackIndex = -1;
    public int subtitleOffset;
    public int videoScale = -1;
    public int volume = -1;
    public boolean loading;
    public boolean playing;
    public boolean overlayVisible;
    public boolean contentPlayback;
    public boolean speedSettingsShown;
    public boolean audioDelaySettingsShown;
    public boolean serviceListShown;
    public boolean releasePending;
    public boolean restartPending;
    public boolean playerRestart;
    public boolean playbackFailed;
    public boolean pipPending;
    public boolean pendingSeek;
    public boolean keysBlocked;
    public boolean touchBlocked;
    public boolean blockIntermediateInput;
    public boolean streamStarted;
    public boolean forceSoftwareDecoding;
    public boolean positionRestored;
    public boolean teletextEnabled;
    /**
     * The channel last passed to rememberService; compared with the next one to decide what
     * becomes the previous channel.
     */
    public BaseService rememberedService;

    // ---- hooks of TVVideoActivity ----

    public abstract void releaseFragments();

    public abstract boolean enterPictureInPicture();

    public abstract boolean isSystemPipSupported();

    public abstract boolean isTeletextFullscreen();

    public abstract boolean playPause();

    public abstract void zapForward();

    public abstract void zapBackward();

    public abstract void showPauseIcon(boolean visible);

    public abstract void openChannelList();

    public abstract void seekRelative(int amount);

    public abstract boolean isConnectionReady();

    public abstract void zapToChannelNumber(int eventAction);

    public abstract void onHbbTvPageLoaded();

    public abstract void onHbbTvClosed();

    public abstract void onHbbTvStarted();

    public abstract void onHbbTvUrlChanged(String url);

    public abstract ArrayList getCutMarks();

    public abstract void onTeletextPageUnavailable();

    public abstract int getQuickUiDelay();

    public abstract int getJumpSeconds(int volume);

    public abstract String formatTime(Date date);

    public abstract boolean hasAudioTrackOverride();

    public abstract boolean hasSubtitleOverride();

    public abstract boolean isHbbtvAvailable();

    public abstract boolean isTimeshiftEnabled();

    public abstract long getTimeshiftStartTime();

    public abstract void openPlaybackControls();

    public abstract void restartPlayer(int delay);

    public abstract void setCurrentChannel(BaseService channel);

    public abstract void startBackgroundTask(BaseService channel);

    public abstract void hideTimeline();

    public abstract void hideTimelineMenu();

    public abstract void showPlaybackControls();

    // Default of hbbtv_hide_video: the video keeps playing behind HbbTV, as the settings screen
    // shows it
    public static boolean hideVideoByDefault() {
        return false;
    }

    // ---- BasePlayerActivity ----

    @Override
    public final long getPosition() {
        // The player reports whole seconds, so the value is scaled to milliseconds: 75 s gives
        // 75000. With no player the position is 0.
        return player != null ? player.getPositionSeconds() * 1000L : 0L;
    }

    @Override
    public final boolean isPaused() {
        // Paused means a player exists and is neither playing nor stopped, so a stopped player
        // does not count as paused.
        return player != null && !player.isPlaying() && !player.isStopped();
    }

    @Override
    public final void showControls() {
        showControls(true, false, false);
    }

    @Override
    public final void hideControls() {
        // The fragments go first, then the info bar, so both the controls and the progress bar
        // leave the screen.
        releaseFragments();
        hideInfoBar();
    }

    @Override
    public final boolean isSmallScreen() {
        // A width below 1280 counts as small: 960 gives true, 1920 gives false.
        return getScreenWidth() < 1280;
    }

    // Stops the players beside the main one (secondary and picture-in-picture player); the main
    // player keeps running, e.g. as the teletext source
    @Override
    public final void stopPlayback() {
        // Each player is skipped when it does not exist.
        if (secondaryPlayer != null) {
            secondaryPlayer.setPlaying(false);
        }
        if (pipPlayer != null) {
            pipPlayer.setPlaying(false);
        }
    }

    @Override
    public final void setTeletextEnabled(boolean enabled) {
        // The flag is kept even when the teletext view has not been built yet. The main player is
        // muted while teletext shows and unmuted when it is hidden.
        teletextEnabled = enabled;
        if (teletextView != null) {
            teletextView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        if (player != null) {
            player.setMute(enabled);
        }
    }

    @Override
    public final boolean isAudioOnly() {
        // Both checks must agree: no video track listed and a video width of 0.
        return player != null && player.getVideoTracks().isEmpty() && player.getVideoWidth() == 0;
    }

    @Override
    public final boolean hasSubtitles() {
        // More than one entry is needed, so a list with a single entry reports no subtitles.
        return player != null && player.getSubtitleTracks().size() > 1;
    }

    @Override
    public final void setTimeshiftPaused(boolean paused) {
        // Stored on the shared TimeshiftManager instance, where the other timeshift methods here
        // read their state.
        TimeshiftManager.getInstance(this).paused = paused;
    }

    @Override
    public final void setTeletextPage(int page) {
        if (teletextView != null) {
            teletextView.loadPage(page, true, false);
        }
    }

    // A display mode switch ended
    public final void onDisplayModeChanged(Display.Mode mode) {
        AppHelper.log("Display: mode changed to " + (mode != null ? mode.getLabel() : "none"), false, false, false);
        // The mode label is logged (or "none" for a null mode) before the change is handed to the
        // player event handling.
        onPlayerEvent(PlayerEvent.DISPLAY_SETTINGS_CHANGED);
    }

    // ---- player state ----

    public final boolean usesExoPlayer(PlayerSettings settings) {
        return shouldUseExoPlayer(settings);
    }

    public final boolean isMainSurfaceActive() {
        // Builds fresh settings on each call, so the answer follows the current preferences.
        return usesExoPlayer(createPlayerSettings());
    }

    // Shows the surface the chosen player draws on and hides the other one
    public final void selectSurface(boolean exo) {
        // The two surfaces are always set opposite to each other, so exactly one of them is
        // visible.
        findViewById(R.id.player_surface).setVisibility(exo ? View.VISIBLE : View.GONE);
        findViewById(R.id.player_surface_vlc).setVisibility(exo ? View.GONE : View.VISIBLE);
    }

    public final void showVideoSurface() {
        if (player != null) {
            player.showVideo();
        }
    }

    /**
     * The position is snapshotted before the media session is told the new state.
     */
    public final void setPlaying(boolean playing) {
        this.playing = playing;
        if (player != null) {
            position = getPosition();
        }
        updateMediaSession(playing);
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
        // Starting to load hides the timeshift pause icon; ending the load does not bring it back
        // here.
        View pause = findViewById(R.id.imageViewTimeshiftPause);
        if (loading && pause != null) {
            pause.setVisibility(View.GONE);
        }
    }

    public final boolean isLoading() {
        return loading;
    }

    public final void setTimeshiftPlaying(boolean playing) {
        // The pause icon shows only while timeshift playback is paused.
        findViewById(R.id.imageViewTimeshiftPause).setVisibility(playing ? View.GONE : View.VISIBLE);
        updateMediaSession(playing);
    }

    public final void setVolume(int level) {
        // The level is kept even without a player.
        volume = level;
        if (player != null) {
            player.setVolumeOverride(level);
        }
    }

    public final void resumePlayback() {
        // play() is only called when a player exists and is not already playing.
        if (player != null && !player.isPlaying()) {
            player.play();
        }
    }

    public final long getDuration() {
        // The player's own duration in seconds wins when it is positive. Otherwise `duration`
        // minutes are turned into seconds: 90 gives 5400.
        if (player != null && player.getDurationSeconds() > 0) {
            return player.getDurationSeconds();
        }
        return duration * 60L;
    }

    // Seconds the stream starts behind live (timeshift), 0 otherwise
    public final int getStartOffset() {
        // The millisecond offset is cut to whole seconds: 125400 ms gives 125. Without active
        // timeshift the result is 0.
        return TimeshiftManager.getInstance(this).timeshiftActive ? (int) (getTimeshiftOffset() / 1000) : 0;
    }

    // Milliseconds the timeshift playback lags behind live
    public final long getTimeshiftOffset() {
        return TimeshiftManager.getInstance(this).offset;
    }

    public final int getPlayerBufferSize() {
        // Reads the settings_buffer preference; 1500 is the number passed with the key.
        return ProfilePreferences.initInstance(this).getInt2(1500, "settings_buffer");
    }

    public final String getErrorDetails() {
        return player != null ? player.lastErrorMessage : null;
    }

    public final boolean isOnlineUrl(String url) {
        return url != null && !url.contains(ProfilePreferences.initInstance(this).getString3("edittext_host_streaming", "127.0.0.1"))
                && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Clears the subclass's retry URL so that an older one is not retried instead of the new URL.
     */
    public final void resetUrl(String url) {
        ((TVVideoActivity) this).retryUrl = null;
        pendingUrl = url;
    }

    public final void resetAfterRelease() {
        // The three release and restart flags are cleared together.
        releasePending = false;
        restartPending = false;
        playerRestart = false;
    }

    public final void markPositionRestored() {
        positionRestored = true;
    }

    public final boolean isMoviePlayback() {
        // Movie and live TV are told apart only by hasContent of the current channel; with no
        // channel both checks are false.
        return TVVideoActivity.currentChannel != null && TVVideoActivity.currentChannel.hasContent();
    }

    public final boolean isLiveTv() {
        return TVVideoActivity.currentChannel != null && !TVVideoActivity.currentChannel.hasContent();
    }

    public final boolean isLiveTimeshift() {
        // Needs live TV and active timeshift together.
        return isLiveTv() && TimeshiftManager.getInstance(this).timeshiftActive;
    }

    public final boolean isPlayerVisible() {
        // In picture-in-picture mode the player never counts as visible, even when mainLayout is.
        return !isInPipMode() && findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE;
    }

    public final boolean isMediaSessionEnabled() {
        // Reads use_mediasession, passing true with the key.
        return ProfilePreferences.initInstance(this).getBoolean2("use_mediasession", true);
    }

    // ---- tracks ----

    public final int getSubtitlePreference() {
        return ProfilePreferences.initInstance(this).getInt2(0, "default_subtitles");
    }

    public final boolean isSubtitleAuto() {
        // Auto means the service's stored settings name a subtitle track (0 or more); no stored
        // settings gives false.
        Broadcaster service = TVVideoActivity.currentChannel != null ? AppHelper.getInstanceFor(this).getDefaultService(TVVideoActivity.currentChannel.getReference()) : null;
        return service != null && service.subtitleTrack >= 0;
    }

    // Position in the subtitle list the service's own setting points at, 0 without one
    public final int getSubtitleIndexHint() {
        Broadcaster service = TVVideoActivity.currentChannel != null ? AppHelper.getInstanceFor(this).getDefaultService(TVVideoActivity.currentChannel.getReference()) : null;
        // The same lookup as isSubtitleAuto, returning the stored track or 0.
        return service != null && service.subtitleTrack >= 0 ? service.subtitleTrack : 0;
    }

    public final void selectSubtitleIndex(int track) {
        // The index is recorded only when the player accepts the track, so it stays in step with
        // the player.
        if (player != null && player.selectSubtitleTrack(track)) {
            subtitleTrackIndex = track;
        }
    }

    public final void updateTrackInfo() {
        if (player != null) {
            // Both ids come from the player before the bar is redrawn with them.
            audioTrackId = player.getAudioTrackId();
            subtitleTrackIndex = player.getSubtitleTrackId();
        }
        refreshProgress();
    }

    // ---- audio delay and speed panels (detailsLayout) ----

    public final int getDelayValue(int index) {
        // The list is built anew on every call and unboxed; the index must lie within it.
        return (Integer) AppHelper.getInstanceFor(this).buildDelayValues().get(index);
    }

    public final void storeAudioDelay(int delay) {
        if (player != null) {
            // Changes only the running player; saveChannelAudioDelay is what stores a delay for
            // the channel.
            player.setAudioDelay(delay);
        }
    }

    public final void saveChannelAudioDelay(int delayMs) {
        if (TVVideoActivity.currentChannel == null) {
            return;
        }
        Broadcaster service = AppHelper.getInstanceFor(this).getDefaultService(TVVideoActivity.currentChannel.getReference());
        // Without stored settings a new entry is made that carries only the delay, with -1 and
        // null in the other fields. Otherwise the stored entry is changed in place, and both are
        // saved.
        if (service == null) {
            service = new Broadcaster(TVVideoActivity.currentChannel.getReference(), -1, -1, -1, null, -1, delayMs);
        } else {
            service.audioDelay = delayMs;
        }
        AppHelper.getInstanceFor(this).saveServiceSettings(service);
    }

    public final boolean isSettingsLayoutVisible() {
        // The speed and audio delay panels both live in detailsLayout.
        return findViewById(R.id.detailsLayout).getVisibility() == View.VISIBLE;
    }

    public final void hideSettingsLayout() {
        // Both panel flags are cleared because one layout hosts either panel.
        findViewById(R.id.detailsLayout).setVisibility(View.GONE);
        audioDelaySettingsShown = false;
        speedSettingsShown = false;
    }

    public final void closeSettings() {
        hideSettingsLayout();
        // Closing a panel returns to the controls with the info bar.
        showControls(true, false, false);
    }

    // ---- info bar, controls, overlays ----

    public final void showInfoBar(boolean focusSeekBar, boolean keepOpen, boolean autoHide) {
        // The bar is drawn with fresh progress before any timer starts.
        findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
        if (focusSeekBar) {
            findViewById(R.id.seekBar).requestFocus();
        }
        refreshProgress();
        // keepOpen wins over autoHide: only autoHide without keepOpen starts the hide timer.
        if (autoHide && !keepOpen) {
            resetHideTimer();
        }
    }

    public final void hideInfoBar() {
        // The time layout is hidden with the bar.
        findViewById(R.id.progressBarLayout).setVisibility(View.GONE);
        findViewById(R.id.layoutTime).setVisibility(View.GONE);
    }

    public final void showControls(boolean infoBar, boolean focusSeekBar, boolean keepOpen) {
        // The info bar, when asked for, always auto-hides.
        showPlaybackControls();
        if (infoBar) {
            showInfoBar(focusSeekBar, keepOpen, true);
        }
    }

    public final void toggleControls() {
        // A live controls fragment behind activityRef means the controls are open, so they close;
        // otherwise they open.
        if (TVVideoActivity.activityRef != null && TVVideoActivity.activityRef.get() != null) {
            releaseFragments();
            hideInfoBar();
        } else {
            showControls(true, false, false);
        }
    }

    public final void updateControls() {
        // The fragment's event info is refreshed only while it is alive.
        if (TVVideoActivity.activityRef != null && TVVideoActivity.activityRef.get() != null) {
            ((PlayerControlsFragment) TVVideoActivity.activityRef.get()).updateEventInfo();
        }
        refreshProgress();
    }

    public final void showTimeshiftControls(boolean focusSeekBar, boolean keepOpen) {
        // Same as opening the info bar, after the fragment's event info is brought up to date.
        updateControls();
        showInfoBar(focusSeekBar, keepOpen, true);
    }

    public final boolean isServiceBarHidden() {
        // Invisible and gone both count as hidden.
        return findViewById(R.id.buttonBarLayoutServices).getVisibility() != View.VISIBLE;
    }

    public final void refreshProgress() {
        // The seek bar always gets a maximum of 1000; its progress is position divided by
        // getDuration(), and 0 when the duration is 0 to avoid dividing by zero.
        if (player != null) {
            position = getPosition();
            long length = getDuration();
            android.widget.SeekBar seekBar = (android.widget.SeekBar) findViewById(R.id.seekBar);
            if (seekBar != null) {
                seekBar.setMax(1000);
                seekBar.setProgress(length > 0 ? (int) (position / length) : 0);
            }
        }
        // The clock text is set even without a player.
        TextView time = (TextView) findViewById(R.id.textViewCurrentTime);
        if (time != null) {
            time.setText(formatTime(new Date()));
        }
        // The play/pause icon shows playing only when a player exists and plays.
        if (TVVideoActivity.activityRef != null && TVVideoActivity.activityRef.get() != null) {
            ((PlayerControlsFragment) TVVideoActivity.activityRef.get()).updatePlayPauseIcon(player != null && player.isPlaying());
        }
    }

    public final void updateServiceInfo(BaseService channel) {
        // A null channel leaves the bar and the media session unchanged.
        if (channel == null) {
            return;
        }
        ((TVVideoActivity) this).updateEventInfo(channel);
        // The media session is only touched when one exists.
        if (mediaSession != null) {
            updateMediaSession(playing);
        }
    }

    // Refreshes the info bar after delay ms
    public final void scheduleUiUpdate(int delay) {
        // Posted to the main looper so the views are changed on the UI thread; nothing happens
        // once the activity is finishing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    updateServiceInfo(TVVideoActivity.currentChannel);
                    refreshProgress();
                }
            }
        }, delay);
    }

    // Hides the info bar after the autohide_time preference (seconds) without a key
    public final void resetHideTimer() {
        // The old timer is cancelled before the preference is read, so setting autohide_time to 0
        // or less also stops a pending hide.
        if (uiTimer != null) {
            uiTimer.cancel();
        }
        int seconds = ProfilePreferences.initInstance(this).getInt2(5, "autohide_time");
        if (seconds <= 0) {
            return;
        }
        // For 5 seconds the hide runs 5000 ms later. TimerTask runs on the timer's own thread, so
        // the view change is posted back with runOnUiThread.
        uiTimer = new Timer();
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bar stays while a settings panel is open, and nothing is done once
                        // the activity is finishing.
                        if (!isFinishing() && !isSettingsLayoutVisible()) {
                            hideInfoBar();
                        }
                    }
                });
            }
        }, seconds * 1000L);
    }

    public final boolean isOverlayShown() {
        return overlayVisible;
    }

    public final boolean canShowOverlay() {
        // Refused while an overlay is already held or in picture-in-picture mode.
        return overlay == null && !isInPipMode();
    }

    // The overlay is the remote's key help over the video
    public final void showOverlay() {
        // The layout is kept in `overlay` so hideOverlay can hide it and canShowOverlay returns
        // false until then.
        overlay = findViewById(R.id.layoutHelp);
        overlay.setVisibility(View.VISIBLE);
        overlay.bringToFront();
        overlayVisible = true;
    }

    public final void hideOverlay() {
        // Dropping the reference lets canShowOverlay return true again.
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
            overlay = null;
        }
        overlayVisible = false;
    }

    public final boolean isMenuOpen() {
        // Any of an open list, the timeline menu or a settings panel counts as an open menu.
        return ScreenNavigator.hasOpenList() || findViewById(R.id.layoutTimelineMenu).getVisibility() == View.VISIBLE || isSettingsLayoutVisible();
    }

    public final void hideNumberInput() {
        // Resetting inputMode also turns a pending delayed zap from handleDigitKey into a no-op.
        TextView number = (TextView) findViewById(R.id.textViewChannelNo);
        if (number != null) {
            number.setText("");
        }
        inputMode = 0;
    }

    public final void hideNavigation() {
        AppHelper.hideSystemUi(this);
    }

    public final void hideMessages() {
        // Hides the help and subtitle layouts, whether or not they are shown.
        findViewById(R.id.layoutHelp).setVisibility(View.GONE);
        findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
    }

    public final void dismissDialogs() {
        // Each dialog is looked up by tag; dismissAllowingStateLoss lets this run even after the
        // activity state has been saved. The PIN dialog of requestPin uses the first tag.
        for (String tag : new String[] {"fragment_change_pin_dialog", "fragment_buy_dialog"}) {
            Fragment dialog = getFragmentManager().findFragmentByTag(tag);
            if (dialog instanceof android.app.DialogFragment) {
                ((android.app.DialogFragment) dialog).dismissAllowingStateLoss();
            }
        }
    }

    // Label of a button action (the codes of TVVideoActivity.performAction)
    public final int getActionLabelRes(int action) {
        // Code 5 has no case, so it and any unlisted code get the menu_more_1 label.
        switch (action) {
            case 0:
                return R.string.channels;
            case 1:
                return R.string.timeline;
            case 2:
                return R.string.channelepg;
            case 3:
                return R.string.help_channel_prev;
            case 4:
                return R.string.details;
            case 6:
                return R.string.hbbtv_choose_url;
            case 7:
                return R.string.stream_or_transcode;
            case 8:
                return R.string.menu_settings;
            case 9:
                return R.string.menu_unlock;
            default:
                return R.string.menu_more_1;
        }
    }

    // ---- keys ----

    public static boolean isDigitKey(int keyCode) {
        // KEYCODE_0 to KEYCODE_9 are consecutive constants, so one range check covers the ten
        // digit keys.
        return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
    }

    public final boolean isSkipForwardKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT;
    }

    public final boolean isSkipBackKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    }

    // Digits typed one after another form a channel number; after a pause the number is zapped
    public final void handleDigitKey(int keyCode) {
        TextView number = (TextView) findViewById(R.id.textViewChannelNo);
        // In digit mode the new digit is appended, otherwise a new number starts. keyCode minus
        // KEYCODE_0 gives the digit: KEYCODE_4 gives 4, and typing 1 then 2 gives "12". Leading
        // zeros drop out in parseInt: "007" gives 7.
        final String typed = (inputMode == 1 ? number.getText().toString() : "") + (keyCode - KeyEvent.KEYCODE_0);
        number.setText(typed);
        inputMode = 1;
        final int value = Integer.parseInt(typed);
        // Every key posts its own check. Only the check whose text still matches the view zaps, so
        // after 1 then 2 the check for "1" finds "12" and does nothing, and 12 is zapped two
        // seconds after the last key.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView current = (TextView) findViewById(R.id.textViewChannelNo);
                if (inputMode == 1 && current != null && typed.equals(current.getText().toString())) {
                    hideNumberInput();
                    zapToChannelNumber(value);
                }
            }
        }, 2000L);
    }

    public final void handleKey(int keyCode) {
        // ENTER zaps at once while digits are typed. hideNumberInput resets the mode first, so the
        // delayed check does not zap a second time; empty text zaps nothing.
        if (isDigitKey(keyCode)) {
            handleDigitKey(keyCode);
        } else if (keyCode == KeyEvent.KEYCODE_ENTER && inputMode == 1) {
            TextView number = (TextView) findViewById(R.id.textViewChannelNo);
            String typed = number.getText().toString();
            hideNumberInput();
            if (typed.length() > 0) {
                zapToChannelNumber(Integer.parseInt(typed));
            }
        }
    }

    // Colour and info keys of the remote
    public final boolean handleExtraKey(int keyCode) {
        // true tells the caller the key was used. The teletext key and the red key both open
        // teletext.
        switch (keyCode) {
            case KeyEvent.KEYCODE_INFO:
                showControls(true, false, false);
                return true;
            case KeyEvent.KEYCODE_CAPTIONS:
                handleSubtitleKey();
                return true;
            case KeyEvent.KEYCODE_TV_TELETEXT:
                setupTeletext();
                return true;
            case KeyEvent.KEYCODE_PROG_RED:
                setupTeletext();
                return true;
            default:
                return false;
        }
    }

    /**
     * Passes 0 to getJumpSeconds; stepBackward uses the same amount with the sign flipped.
     */
    public final void stepForward() {
        seekRelative(getJumpSeconds(0));
    }

    public final void stepBackward() {
        seekRelative(-getJumpSeconds(0));
    }

    // Switches to the next subtitle track (after the last one: off)
    public final void handleSubtitleKey() {
        if (player == null) {
            return;
        }
        // Starts from the first track's code. The loop finds the current code and takes the track
        // after it, wrapping with the modulo: codes 10, 11 and 12 with 12 current give 10. A
        // current code not in the list gives the first track; an empty list gives -1.
        ArrayList<IntStringPair> tracks = player.getSubtitleTracks();
        int current = player.getSubtitleTrackId();
        int next = tracks.isEmpty() ? -1 : tracks.get(0).code;
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).code == current) {
                next = tracks.get((i + 1) % tracks.size()).code;
            }
        }
        selectSubtitleIndex(next);
    }

    // ---- teletext ----

    public final boolean isTeletextActive() {
        // Needs the overlay attached, existing and visible at the same time.
        return teletextAttached && teletextView != null && teletextView.getVisibility() == View.VISIBLE;
    }

    // Drops the overlay so that setupTeletext builds it again with the current settings
    public final void refreshTeletext() {
        // The view is removed from mainLayout, which is cast to RelativeLayout, and both the view
        // and the attached flag are reset.
        if (teletextView != null) {
            ((android.widget.RelativeLayout) findViewById(R.id.mainLayout)).removeView(teletextView);
            teletextView = null;
        }
        teletextAttached = false;
    }

    public final void showTeletext() {
        // Built first, so setTeletextEnabled finds the view to show and mutes the player.
        setupTeletext();
        setTeletextEnabled(true);
    }

    // ---- picture-in-picture ----

    public final boolean isPipSupported() {
        // The version check comes first, so PackageManager is only asked from API 24 on.
        return Build.VERSION.SDK_INT >= 24 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public final boolean canEnterPip() {
        // Also needs a player and not already being in picture-in-picture mode.
        return isPipSupported() && !isInPipMode() && player != null;
    }

    public final ArrayList<RemoteAction> getPipActions() {
        return ((TVVideoActivity) this).buildRemoteActions();
    }

    public final void setPipActive(boolean active) {
        // The flag and the picture-in-picture surface's visibility always change together.
        pipPending = active;
        findViewById(R.id.player_surface_pip).setVisibility(active ? View.VISIBLE : View.GONE);
    }

    public final void resetPipState() {
        // The player is stopped and dropped before both picture-in-picture surfaces are hidden.
        if (pipPlayer != null) {
            pipPlayer.stopMedia(true, false, false);
            pipPlayer = null;
        }
        setPipActive(false);
        findViewById(R.id.player_surface_vlc_pip).setVisibility(View.GONE);
    }

    // ---- leaving ----

    public final void exitPlayer() {
        // The exit callback, when set, runs before finish().
        if (exitCallback != null) {
            exitCallback.run();
        }
        finish();
    }

    // A restart from a button: restarts the running player, else starts a new one
    public final void launchPlayer() {
        // The steps run in order: a player from fresh settings, then the stored stream fields,
        // then start(). start() has no null check, so startPlayback must leave `player` set.
        startPlayback(createPlayerSettings());
        playUrl(streamUrl, channelId, liveStream, streamType, startPaused);
        player.start();
    }

    // ---- HbbTV, channels, lists ----

    // Action2 of the player screen: closes the HbbTV page shown over the video
    public final void perform() {
        closeHbbtv();
    }

    public final void closeHbbtv() {
        TVVideoActivity activity = (TVVideoActivity) this;
        // Closes the browser only when a dialog is active.
        if (activity.activeDialog != null) {
            activity.activeDialog.closeBrowser();
        }
    }

    public final boolean canZapTo(BaseService channel) {
        // A null channel never zaps. A locked channel needs the PIN verified; isPinVerified is
        // static, so one verification covers every channel after it.
        return channel != null && (!channel.isLocked() || TVVideoActivity.isPinVerified);
    }

    // The channel played before the current one is what "previous channel" returns to
    public final void rememberService(BaseService channel) {
        // The earlier channel becomes lastEvent2 only when its reference differs, so zapping to
        // the same channel keeps the older previous channel.
        if (rememberedService != null && channel != null && !rememberedService.getReference().equals(channel.getReference())) {
            ((TVVideoActivity) this).lastEvent2 = rememberedService;
        }
        rememberedService = channel;
        if (channel != null) {
            // Only a non-null channel is stored as last_channel.
            ProfilePreferences.initInstance(this).putString("last_channel", channel.getReference());
        }
    }

    // The M3U entry a channel stands for: its logo and the session's current item
    public final void applyM3uItem(BaseService channel, PlaylistItem item) {
        // The item is stored in the session before the picon is loaded for it.
        session.currentItem = item;
        ((TVVideoActivity) this).loadPicon(channel, item);
    }

    // Plays the current timeshift segment again
    public final void retryTimeshift() {
        TimeshiftManager manager = TimeshiftManager.getInstance(this);
        // The segment path comes from the manager's own channelId; the player restarts with a
        // delay of 1000.
        playUrl(manager.getSegmentPath(manager.channelId, false), channelId, liveStream, streamType, startPaused);
        restartPlayer(1000);
    }

    // Lays the video out again (after HbbTV), with aspect mode scale unless it is -1
    public final void applyVideoScale(int scale) {
        if (player != null) {
            // -1 (any negative) keeps the current aspect mode but still lays the video out again.
            if (scale >= 0) {
                player.aspectMode = scale;
            }
            player.updateAspectRatio();
        }
    }

    public final void applyStreamingFormat(int format) {
        // The source is stored before the restart with delay 0.
        forcedSourceIndex = format;
        restartPlayer(0);
    }

    // The service's stream source; default_services has no column for it, so it lasts the session
    public final void saveVideoFormat(int index) {
        BaseService channel = TVVideoActivity.currentChannel;
        if (channel == null) {
            return;
        }
        AppHelper helper = AppHelper.getInstanceFor(this);
        // An empty entry (-1 and null fields) is saved first when none exists, so the lookup below
        // finds one to set sourceIndex on.
        if (helper.getDefaultService(channel.getReference()) == null) {
            helper.saveServiceSettings(new Broadcaster(channel.getReference(), -1, -1, -1, null, -1, -1));
        }
        helper.getDefaultService(channel.getReference()).sourceIndex = index;
    }

    // Switches between the direct and the alternative (transcoded) stream
    public final void toggleProvider() {
        TVVideoActivity activity = (TVVideoActivity) this;
        // The subclass's hasFocus flag is flipped and passed to getStreamUrl, so every call picks
        // the other stream.
        activity.hasFocus = !activity.hasFocus;
        playUrl(TVVideoActivity.getStreamUrl(this, activity.hasFocus, false), channelId, liveStream, streamType, startPaused);
        restartPlayer(0);
    }

    public final void openMovieList() {
        ScreenNavigator.getInstance().showMovieList(this, R.id.mainLayout);
    }

    public final void openTimerList() {
        ScreenNavigator.getInstance().showTimerList(R.id.mainLayout, this, 0);
    }

    // After the PIN: the protected bouquet's channel plays
    public final void unlockBouquet() {
        // The static flag is set before the stream starts, so canZapTo and showSettings stop
        // asking for the PIN from then on.
        TVVideoActivity.isPinVerified = true;
        ((TVVideoActivity) this).startStream();
    }

    public final void unlockProtected() {
        // Action 5 comes back with PIN_SUCCESS.
        requestPin(5);
    }

    public final void showSettings() {
        // With check_password_protection on and no PIN verified yet, settings open only after a
        // PIN with action 6.
        if (ProfilePreferences.initInstance(this).getBoolean2("check_password_protection", false) && !TVVideoActivity.isPinVerified) {
            requestPin(6);
        } else {
            startActivity(new Intent(this, SettingsAllActivity.class));
        }
    }

    // PIN_SUCCESS with the action comes back to TVVideoActivity.propertyChange
    public final void requestPin(int action) {
        PinDialogFragment pin = new PinDialogFragment();
        // Step 2 together with the pending action and the subclass as callback; the tag is the one
        // dismissDialogs closes.
        pin.step = 2;
        pin.pendingAction = action;
        pin.callback = (TVVideoActivity) this;
        pin.show(getFragmentManager(), "fragment_change_pin_dialog");
    }
}

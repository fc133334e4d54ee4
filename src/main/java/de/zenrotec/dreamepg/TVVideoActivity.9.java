package de.zenrotec.dreamepg;

import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import androidx.collection.SimpleArrayMap;

import data.EpgDatabase;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;
import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;
import app.epg.AppHelper;
import database.ReferenceUtils;
import app.dialog.callbacks.BaseActivity;
import input.PlaybackSession;
import app.dialog.callbacks.PlaylistImporter;
import app.dialog.callbacks.PlaylistItem;
import input.PlayerSettings;
import util.BuildProps;
import app.model2.BaseService;
import app.model2.Broadcaster;
import app.ui.Action2;
import app.ui.DownloadUtil;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TimeshiftManager;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class TVVideoActivity extends BaseActivity implements PropertyChangeListener, Action2 {
    public static BaseService currentChannel;
    public static String currentServiceRef;
    public static boolean restartRequested;
    public static WeakReference instanceRef;
    public static MainActivityTV mainActivity;
    public static boolean fromExternalIntent;
    public static boolean pipActive;
    public static boolean active;
    public static boolean closeRequested;
    public static boolean firstStart;
    public boolean infoBarVisible;
    public boolean zapping;
    public boolean changeChannelsUp;
    public BaseService lastEvent2;
    public boolean backgroundPlayback;
    public boolean menuVisible;
    public boolean resumed;
    public boolean defaultVolumeApplied;
    public DreamTimelineTVView timelineView;
    public long audioDelay = -1;
    public Timer refreshTimer = null;
    public boolean timerRunning = false;
    public final ArrayList pendingKeys = new ArrayList<>();
    public int selectedIndex = -1;
    public boolean longPressHandled = false;
    public boolean eventsLoaded = false;

    // Steps through an active M3U playlist first; otherwise looks up the neighbouring channel in the bouquet.
    public final BaseService getServiceEvent(boolean previous, boolean next) {
        // Returns null when no row matches or when any exception occurs, including a null current
        // channel in the bouquet search. Exceptions are logged, not thrown.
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
                            // The skip stops at index 0 even if that entry is still empty. The
                            // null item then ends the playlist below.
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
                            // The skip stops at the last index even if that entry is empty, and
                            // the playlist then ends below.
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
                    BaseService channel = createChannel(item.url, item.getTitle(), item.getTitle() + " / M3U ["
                            + (this.session.playlist.position + 1) + "/" + this.session.playlist.items.size() + "]");
                    channel.setStreamUrl(item.url);
                    BaseService event = new BaseService();
                    // Without a group, the title still begins with the separating space.
                    event.setTitle((item.group != null ? item.group : "") + " " + item.getDescription());
                    channel.currentEvent = event;
                    channel.fromPlaylist = true;
                    applyM3uItem(channel, item);
                    return channel;
                }
                // Reached when stepping ran past either end of the playlist. The playlist is also
                // reached here when skipping stopped at a boundary on an empty entry. The current
                // channel gets its pre-playlist reference back, and the list is cleared and
                // deactivated, so the next step is taken from the bouquet instead.
                String previousReference = this.session.previousReference;
                if (previousReference != null && currentChannel != null) {
                    currentChannel.setOriginalRef(previousReference);
                }
                PlaylistImporter finished = this.session.playlist;
                finished.items.clear();
                finished.active = false;
                playlistLeft = true;
            } else {
                playlistLeft = false;
            }
            Cursor cursor = AppHelper.getInstance(this).epgDatabase.getServicesCursor(currentServiceRef, false);
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String serviceRef = cursor.getString(cursor.getColumnIndexOrThrow("serviceref"));
                    String streamReference;
                    if (ReferenceUtils.isStreamReference(serviceRef)) {
                        streamReference = ReferenceUtils.extractReference(serviceRef,
                                currentChannel != null ? currentChannel.getNormalizedRef() : "");
                    } else {
                        streamReference = null;
                    }
                    // the stream entry the playlist was started from counts as the current channel
                    boolean playlistOrigin = playlistLeft && ReferenceUtils.isStreamReference(serviceRef)
                            && this.session.previousReference != null
                            && ReferenceUtils.extractReference(serviceRef, null).startsWith(this.session.previousReference);
                    // A row matches the current channel by its own service ref, by the stream
                    // reference extracted from it, or as the entry the finished playlist was
                    // started from. Rows before the match are skipped, and if nothing matches the
                    // loop ends and null is returned.
                    if (!currentChannel.getServiceRef().equals(serviceRef) && !playlistOrigin
                            && !currentChannel.getServiceReference().equals(streamReference)) {
                        cursor.moveToNext();
                        continue;
                    }
                    if (previous) {
                        // Stepping back from the first row wraps to the last one.
                        if (!cursor.isFirst()) {
                            cursor.moveToPrevious();
                        } else {
                            cursor.moveToLast();
                        }
                        return EpgDatabase.createService(cursor);
                    }
                    if (next) {
                        if (!cursor.isAfterLast()) {
                            cursor.moveToNext();
                            // Stepping forward past the last row wraps to the first one.
                            if (cursor.isAfterLast()) {
                                cursor.moveToFirst();
                            }
                        } else {
                            cursor.moveToFirst();
                        }
                        return EpgDatabase.createService(cursor);
                    }
                    // With neither direction requested, the current channel's own row is returned.
                    return EpgDatabase.createService(cursor);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            AppHelper.logError("Error in getServiceEvent", e);
        }
        return null;
    }

    @Override
    public final boolean hasAudioTrackOverride() {
        if (currentChannel != null) {
            Broadcaster defaultService = AppHelper.getInstance(this).getDefaultService(currentChannel.getServiceRef());
            // An audio track of -1 means the service has no override.
            return defaultService != null && defaultService.audioTrack != -1;
        }
        return false;
    }

    @Override
    public final MediaMetadataCompat createMediaMetadata() {
        // Returns null when media session use is turned off.
        if (ProfilePreferences.getInstance(this).getBoolean("use_mediasession", true)) {
            Bundle bl = new Bundle();
            SimpleArrayMap keyTypes = MediaMetadataCompat.METADATA_KEYS_TYPE;
            // METADATA_KEYS_TYPE type 1 is text. The title is only put as a CharSequence if the
            // key is not registered with another type.
            if (keyTypes.containsKey("android.media.metadata.TITLE")
                    && ((Integer) keyTypes.get("android.media.metadata.TITLE")).intValue() != 1) {
                throw new IllegalArgumentException(android.support.v4.media.e_2.j("The ",
                        "android.media.metadata.TITLE", " key cannot be used to put a String"));
            }
            bl.putCharSequence("android.media.metadata.TITLE", "");
            MediaMetadataCompat mediaMetadataCompat = new MediaMetadataCompat(bl);
            return mediaMetadataCompat;
        }
        return null;
    }

    @Override
    public final boolean hasSubtitleOverride() {
        if (currentChannel != null) {
            Broadcaster a2 = AppHelper.getInstance(this).getDefaultService(currentChannel.getServiceRef());
            // Any negative subtitle track means no override.
            return a2 != null && a2.subtitleTrack >= 0;
        }
        return false;
    }

    @Override
    public final boolean isHbbtvAvailable() {
        // HbbTV is never offered while a menu is open.
        if (!this.isMenuOpen() && ProfilePreferences.getInstance(this).getBoolean("hbbtv", true) && AppHelper.getInstance(this).isHbbtvChannel(currentChannel != null ? currentChannel.getNormalizedRef() : null)) {
            return true;
        }
        return false;
    }

    @Override
    public final PlayerSettings createPlayerSettings() {
        Broadcaster defaultService = null;
        if (currentChannel != null) {
            AppHelper instance = AppHelper.getInstance(this);
            defaultService = instance.getDefaultService(currentChannel.getServiceRef());
        }
        PlayerSettings settings = new PlayerSettings();
        settings.bufferSize = ProfilePreferences.getInstance(this).getInt(1500, "settings_buffer");
        settings.deblocking = ProfilePreferences.getInstance(this).getInt(0, "settings_deblocking");
        ProfilePreferences.getInstance(this).getInt(2, "settings_chroma");
        settings.frameSkip = ProfilePreferences.getInstance(this).getBoolean("frame_skip", true);
        settings.audioStretch = ProfilePreferences.getInstance(this).getBoolean("audio_stretch", false);
        settings.resampler = ProfilePreferences.getInstance(this).getInt(-1, "resampler");
        settings.deinterlacing = ProfilePreferences.getInstance(this).getBoolean("deinterlacing_tv", false);
        settings.openGl = ProfilePreferences.getInstance(this).getInt(-1, "opengl_tv");
        settings.audioOnly = false;
        settings.softwareDecoding = "SOFTWARE".equals(getPreferredPlayer(this, currentChannel)) || forceSoftwareDecoding;
        settings.subtitleColor = ProfilePreferences.getInstance(this).getString("subtitle_color", "16777215");
        settings.subtitleSize = ProfilePreferences.getInstance(this).getString("subtitle_size", "16");
        settings.subtitleBold = ProfilePreferences.getInstance(this).getBoolean("subtitle_bold", false);
        settings.subtitleBackground = ProfilePreferences.getInstance(this).getBoolean("subtitle_background", true);
        settings.debug = AppHelper.isDebugEnabled();
        settings.deinterlacingMode = ProfilePreferences.getInstance(this).getString("deinterlacing_mode", "x");
        settings.mpeg2Hardware = ProfilePreferences.getInstance(this).getInteger(0, "m2hwnew") == 1;
        settings.radioMode = false;
        settings.loopPlayback = false;
        settings.retryCount = 2;
        settings.extraOptions = "";
        settings.playerOptions = AppHelper.playerOptions;
        settings.ffmpegAudio = ProfilePreferences.getInstance(this).getBoolean("ffmpeg_audio", true);
        // Tunneled playback is always on for the Chromecast model, regardless of the preference.
        settings.tunneledPlayback = ProfilePreferences.getInstance(this).getBoolean("tunneled_playback", false) || "Chromecast".equalsIgnoreCase(Build.MODEL);
        // Surfaces and views are held only weakly, so the settings object does not keep them from
        // being collected.
        settings.surface = new WeakReference<Surface>(((SurfaceView)this.findViewById(R.id.player_surface)).getHolder().getSurface());
        settings.vlcSurface = new WeakReference<Surface>(((SurfaceView)this.findViewById(R.id.player_surface_vlc)).getHolder().getSurface());
        settings.surfaceView = new WeakReference<View>((View)((SurfaceView)this.findViewById(R.id.player_surface)));
        settings.vlcSurfaceView = new WeakReference<View>((View)((SurfaceView)this.findViewById(R.id.player_surface_vlc)));
        settings.subtitleView = new WeakReference<SubtitleView>((SubtitleView)this.findViewById(R.id.exo_subtitles));
        settings.subtitleSurface = new WeakReference<SurfaceView>((SurfaceView)this.findViewById(R.id.subtitles_surface));
        settings.screenWidth = this.getScreenWidth();
        // This call is kept only because it stores screen_height in the preferences. The height
        // actually passed on is measured below.
        this.getScreenHeight();
        int n = 1080;
        try {
            WindowManager windowManager = this.getWindowManager();
            try {
                Point point = new Point();
                // getRealSize gives the full display size including system decorations, and it is
                // looked up by reflection. If that fails, getSize is used. If both fail, the
                // height stays 1080.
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
        settings.audioPassthrough = ProfilePreferences.getInstance(this).getBoolean("audio_passthrough", false);
        // A stored value that is not a number throws here, and the exception leaves this method.
        settings.audioDevice = Integer.valueOf(ProfilePreferences.getInstance(this).getString("audio_device", "0"));
        // Configuration orientation 1 is portrait. In any other orientation, the values from
        // getDisplayWidth and getDisplayHeight are swapped.
        settings.displayWidth = (this.getResources().getConfiguration().orientation == 1) ? AppHelper.getInstance(this).getDisplayWidth(true, this) : AppHelper.getInstance(this).getDisplayHeight(true, this);
        settings.displayHeight = (this.getResources().getConfiguration().orientation == 1) ? AppHelper.getInstance(this).getDisplayHeight(true, this) : AppHelper.getInstance(this).getDisplayWidth(true, this);
        settings.magentaTv = "MagentaTV".equalsIgnoreCase(BuildProps.get("ro.product.brand"));
        settings.vlcOnly = (currentChannel != null && currentChannel.vlcOnly);
        int l = ProfilePreferences.getInstance(this).getInt(-1, "default_vol");
        // The default volume (-1 means unset) is applied once per activity instance. Later calls
        // leave defaultVolume untouched, so a volume the user changed is not reset.
        if (l != -1 && !this.defaultVolumeApplied) {
            settings.defaultVolume = l;
            volume = l;
            this.defaultVolumeApplied = true;
        }
        // A per-service hardware decoding of -1 means the global settings_hardware value is used.
        if (defaultService != null && defaultService.hardwareDecoding != -1) {
            settings.hardwareDecoding = defaultService.hardwareDecoding;
        } else {
            settings.hardwareDecoding = ProfilePreferences.getInstance(this).getInt(0, "settings_hardware");
        }
        // Player choice depends on the per-service entry. An entry naming EXO uses ExoPlayer. With
        // no entry, or an entry whose hardware decoding is -1, the global_player preference
        // decides. Any other entry keeps the internal player.
        if (defaultService != null && "EXO".equalsIgnoreCase(defaultService.player)) {
            settings.useExoPlayer = true;
        } else if (defaultService == null || "EXO".equalsIgnoreCase(defaultService.player) || defaultService.hardwareDecoding == -1) {
            settings.useExoPlayer = "EXO".equals(ProfilePreferences.getInstance(this).getString("global_player", "Internal"));
        } else {
            settings.useExoPlayer = false;
        }
        // A VLC-only channel never uses ExoPlayer, whatever the service entry or global preference
        // says.
        if (currentChannel != null && currentChannel.vlcOnly) {
            settings.useExoPlayer = false;
        }
        settings.allowFallback = true;
        settings.teletext = ProfilePreferences.getInstance(this).getBoolean("teletext2", true);
        settings.subtitlesEnabled = true;
        settings.asyncQueuing = ProfilePreferences.getInstance(this).getBoolean("async_queuing", true);
        return settings;
    }

    @Override
    public final int getScreenHeight() {
        WindowManager windowManager = this.getWindowManager();
        try {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            ProfilePreferences.getInstance(this).putInt(point.y, "screen_height");
            return point.y;
        }
        catch (Exception ex) {
            // The fallback values are not written to the preferences; only measured sizes are
            // stored.
            return 1080;
        }
    }

    @Override
    public final int getScreenWidth() {
        WindowManager windowManager = this.getWindowManager();
        try {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            ProfilePreferences.getInstance(this).putInt(point.x, "screen_width");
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
        // Returns 0 when no segment start time is recorded for the timeshift channel. Otherwise it
        // returns epoch milliseconds.
        if (DownloadUtil.segmentStartTimes != null && DownloadUtil.segmentStartTimes.containsKey(channelId)) {
            return ((Date) DownloadUtil.segmentStartTimes.get(channelId)).getTime();
        }
        return 0;
    }

    public final void hideTimeline() {
        // active is static, so this flag is shared by every instance of the activity. The help
        // layout and the timeline menu are hidden either way.
        if (active && timelineView != null) {
            timelineView.setVisibility(View.GONE);
            timelineView = null;
            active = false;
        }
        hideTimelineMenu();
        findViewById(R.id.layoutTimelineHelp).setVisibility(View.GONE);
    }

    public final void hideTimelineMenu() {
        // Button states, background playback and focus are only restored if the menu was actually
        // visible.
        if (findViewById(R.id.layoutTimelineMenu) != null && findViewById(R.id.layoutTimelineMenu).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layoutTimelineMenu).setVisibility(View.GONE);
            updateMenuButtonStates(true);
            backgroundPlayback = false;
            if (timelineView != null) timelineView.requestFocus();
        }
    }

    public final void handleDownButton(boolean isLongPress) {
        // Key hold tracking is reset before the configured action runs. With changeChannelsUp set,
        // the left and right preference keys are read instead of down and up.
        keyHoldState = 0;
        keyDownTime = 0;
        eventsLoaded = true;
        if (isLongPress)
            performAction(ProfilePreferences.getInstance(this).getInt(3, changeChannelsUp ? "button_long_left" : "button_long_down"));
        else
            performAction(ProfilePreferences.getInstance(this).getInt(1, changeChannelsUp ? "button_left" : "button_down"));
    }

    public final void handleUpButton(boolean isLongPress) {
        keyHoldState = 0;
        keyDownTime = 0;
        eventsLoaded = true;
        if (isLongPress)
            performAction(ProfilePreferences.getInstance(this).getInt(2, changeChannelsUp ? "button_long_right" : "button_long_up"));
        else
            performAction(ProfilePreferences.getInstance(this).getInt(0, changeChannelsUp ? "button_right" : "button_up"));
    }

    @Override
    public final void openPlaybackControls() {
        PlayerControlsFragment.pendingPause = false;
        showPlaybackControls();
    }

    public final boolean isChannelSwitchKey(int keyCode) {
        // Key code 20 is DPAD_DOWN and 21 is DPAD_LEFT. Which of them counts depends on
        // changeChannelsUp, and CHANNEL_DOWN always counts.
        return (changeChannelsUp && keyCode == 20)
                || (!changeChannelsUp && keyCode == 21)
                || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN;
    }

    public long keyDownTime = 0;
    public int keyHoldState = 0;

    // Runs the action configured for a remote button.
    public final void performAction(int action) {
        // Action codes: 0 is the channel or movie list, 1 the timeline or playback controls, 2 the
        // channel EPG, and 3 the previous channel. 4 is details, 5 the overlay, 6 HbbTV, 7 the
        // provider toggle, 8 settings, and 9 unlocking. Other codes do nothing.
        if (action == 0) {
            hideOverlays();
            hideInfoBar();
            if (currentChannel != null && currentChannel.isMovie()) {
                if (!AppHelper.hideMovieList) {
                    ScreenNavigator.getInstance().showMovieList(this, R.id.mainLayout);
                }
            } else {
                // Clearing the saved position keeps the list from reopening at an earlier one.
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
                hideOverlays();
            }
        } else if (action == 2) {
            hideOverlays();
            ScreenNavigator.getInstance().showChannelEpg(this, R.id.mainLayout, false,
                    AppHelper.getInstance(this).findBouquetByTitle(currentServiceRef),
                    currentChannel != null ? currentChannel.getServiceReference() : null, true);
        } else if (action == 3) {
            // An open overlay is closed first. Only without one does the button switch back, and
            // only to a channel different from the current one.
            if (overlay != null)
                closeOverlay();
            else if (lastEvent2 != null && currentChannel != null
                    && !lastEvent2.getServiceRef().equals(currentChannel.getServiceRef())) {
                switchChannel(lastEvent2);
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
                showHbbtv(currentChannel);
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

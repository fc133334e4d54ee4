/*
 * Runs a live-TV input session. The constructor gets a player from createPlayer, fills
 * PlayerSettings from profile preferences and registers the session as the player's callback.
 * onTune posts a pendingTune runnable on mainHandler and replaces any earlier one; a message with
 * what 1000 reaching handleMessage calls playChannel, which builds the stream URL, starts or
 * restarts the player and runs a single CheckConnectionClickListener monitor. Player events come
 * back through onPlayerEvent: PLAYING publishes the track list and picks audio and subtitle
 * tracks, while TIMEOUT and ERROR retry once per URL. The audioTrackSet and subtitleTrackSet flags
 * tie these automatic choices to onSelectTrack, which skips the next matching request.
 */
package app.tvrecommend;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.media.j_2;
import android.view.Surface;
import android.view.View;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;

import app.model2.Broadcaster;
import app.model2.ServiceReference;

import app.dialog.callbacks.IntStringPair;
import app.dialog.callbacks.MediaPlayerBase;
import app.dialog.callbacks.PlayerCallback;
import app.dialog.callbacks.PlayerEvent;
import app.dialog.callbacks.PlayerSettings;

import app.task.StandbyZapTask;
import app.task.TaskManager;

import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.rich.RichChannelJobService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import tvinput.BaseSession;

/**
 * Live TV input session that plays tuned channels through a {@link MediaPlayerBase}
 * and reports the available audio, video and subtitle tracks to the TV framework.
 */
public abstract class PlaybackSession extends BaseSession implements PlayerCallback {

    /**
     * Shared by all sessions in the process; each constructor takes the next value, so sessionId
     * numbers sessions from 0 in creation order.
     */
    public final static AtomicInteger sessionCounter = new AtomicInteger();

    public final Context context2;
    public final Handler mainHandler;
    /**
     * Its callback is this session, so messages sent to it are handled by handleMessage.
     */
    public final Handler messageHandler2;
    public final int sessionId;
    public Surface surface;
    /**
     * Kept so that a newer onTune or onRelease can remove it from mainHandler before it runs.
     */
    public j_2 pendingTune;
    /**
     * Set by onRelease and by a TIMEOUT event; each playChannel clears it when it starts a new
     * monitor.
     */
    public boolean stopped = false;
    public final MediaPlayerBase player;
    /**
     * playChannel cancels the previous monitor before it creates a new one, so only the latest one
     * runs.
     */
    public CheckConnectionClickListener monitorTask;
    /**
     * The first playChannel calls player.start; later calls only call setPlaying(false).
     * handleMessage clears it after an exception so that its retry starts the player again.
     */
    public boolean playerStarted;
    /**
     * Set when onPlayerEvent picks an audio track itself; onSelectTrack clears it and ignores the
     * next audio request.
     */
    public boolean audioTrackSet;
    /**
     * Same role as audioTrackSet, but for subtitle requests in onSelectTrack.
     */
    public boolean subtitleTrackSet;
    /**
     * Set by automatic subtitle selection and cleared by playChannel; while set, and within the
     * window after playback starts, onSetCaptionEnabled(false) does not switch subtitles.
     */
    public boolean subtitleUserSet;
    /**
     * Last URL that was retried after a failure; a second failure on the same URL is reported
     * instead of retried.
     */
    public String retryChannel;
    /**
     * Time in milliseconds of the last PLAYING event, used by onSetCaptionEnabled.
     */
    public long lastPlayStart;
    /**
     * The reference last passed to playChannel; it is the key for the per-channel aspect, audio
     * and subtitle defaults.
     */
    public String channelId;

    /**
     * Runs inside this constructor, before the subclass constructor body and its field
     * initializers, so it must not rely on subclass fields.
     */
    public abstract MediaPlayerBase createPlayer();

    public PlaybackSession(final Context context, Handler mainHandler,
            final String channelUri) {
        super(context);

        this.context2 = context;
        AppHelper.getInstanceFor(context);
        this.mainHandler = mainHandler;
        messageHandler2 = new Handler(this);
        sessionId = sessionCounter.getAndIncrement();

        // The field is final, so each session keeps this one player for its whole life.
        player = createPlayer();

        // Each preference call passes its default, e.g. a buffer of 1500 when settings_buffer was
        // never stored.
        PlayerSettings settings = new PlayerSettings();
        settings.bufferSize = ProfilePreferences.initInstance(context).getInt2(1500, "settings_buffer");
        settings.deblocking = ProfilePreferences.initInstance(context).getInt2(0, "settings_deblocking");
        ProfilePreferences.initInstance(context).getInt2(2, "settings_chroma");
        settings.frameSkip = ProfilePreferences.initInstance(context).getBoolean2("frame_skip", true);
        settings.audioStretch = ProfilePreferences.initInstance(context).getBoolean2("audio_stretch", false);
        settings.resampler = ProfilePreferences.initInstance(context).getInt2(-1, "resampler");
        settings.deinterlacing = ProfilePreferences.initInstance(context).getBoolean2("deinterlacing_tv", false);
        // The decoder, direct-rendering and latency options are fixed here and are not read from
        // preferences.
        settings.decoderType = -1;
        settings.directRendering = false;
        settings.lowLatency = false;
        settings.subtitleColor = ProfilePreferences.initInstance(context).getString3("subtitle_color", "16777215");
        settings.subtitleSize = ProfilePreferences.initInstance(context).getString3("subtitle_size", "16");
        settings.subtitleBold = ProfilePreferences.initInstance(context).getBoolean2("subtitle_bold", false);
        settings.subtitleBackground = ProfilePreferences.initInstance(context).getBoolean2("subtitle_background", true);
        settings.debug = AppHelper.isDebugEnabled();
        settings.deinterlacingMode = ProfilePreferences.initInstance(context).getString3("deinterlacing_mode", "x");
        settings.mpeg2Hardware = ProfilePreferences.initInstance(context).getStringAsInteger(0, "m2hwnew") == 1;
        settings.forceAspect = false;
        settings.softwareDecoding = false;
        settings.threadCount = 2;
        settings.extraOptions = "";
        settings.surfaceMode = AppHelper.getInstance().defaultSurfaceMode;
        settings.hardwareDecoding = ProfilePreferences.initInstance(context).getInt2(0, "settings_hardware");
        settings.ffmpegAudio = ProfilePreferences.initInstance(context).getBoolean2("ffmpeg_audio", true);
        settings.tunneledPlayback = ProfilePreferences.initInstance(context).getBoolean2("tunneled_playback", false);
        settings.surface = new WeakReference<>(surface);
        settings.vlcSurface = new WeakReference<>(surface);
        settings.subtitleSurface = new WeakReference<>(null);
        settings.activityRef = new WeakReference<>(null);
        settings.surfaceView = new WeakReference<>(null);
        settings.listenerRef = new WeakReference<>(null);
        settings.screenWidth = ProfilePreferences.initInstance(context).getInt2(1920, "screen_width");
        ProfilePreferences.initInstance(context).getInt2(1080, "screen_height");
        settings.screenHeight = ProfilePreferences.initInstance(context).getInt2(1080, "screen_height");
        settings.audioPassthrough = ProfilePreferences.initInstance(context).getBoolean2("audio_passthrough", false);
        // The stored string is parsed with Integer.valueOf, so a value that is not a number throws
        // NumberFormatException out of the constructor.
        settings.audioDevice = Integer.valueOf(ProfilePreferences.initInstance(context).getString3("audio_device", "0"));
        settings.displayHeight = ProfilePreferences.initInstance(context).getInt2(1080, "screen_height");
        settings.displayWidth = ProfilePreferences.initInstance(context).getInt2(1920, "screen_width");

        // Passing this makes the session receive the player's events in onPlayerEvent.
        player.initialize(context, settings, this, false, false);

        // Requests an immediate rich-channel sync for the tuned URI, but only when
        // RichChannelJobService reports that one is needed.
        if (RichChannelJobService.needsSync(context)) {
            RichChannelJobService.requestImmediateSync(context, channelUri,
                    new ComponentName(context, RichChannelJobService.class));
        }
    }

    /**
     * Reads the display-number column (index 1) of the first row and maps it to a channel
     * reference through the database. It returns null when the cursor is null or empty and when
     * anything throws. The finally block closes the cursor even on the early return.
     */
    public static String getChannelIdFromUri(final Context context, final Uri channelUri) {
        try {
            final Cursor ch = context.getContentResolver().query(channelUri,
                    new String[]{TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NUMBER}, null, null, null);
            if (ch != null) {
                try {
                    while (ch.moveToNext()) {
                        final String channelId = ch.getString(1);
                        return AppHelper.getInstanceFor(context).database.getChannelRef(channelId);
                    }
                } finally {
                    ch.close();
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public final View onCreateOverlayView() {
        return null;
    }

    @Override
    public final void onOverlayViewSizeChanged(final int width, final int height) {
        super.onOverlayViewSizeChanged(width, height);
        AppHelper.log("LIVECHANNELS: onOverlayViewSizeChanged " + width + "/" + height, false, false, false);
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        // A first exception resets playerStarted and tries once more; an exception from that
        // second attempt is not caught.
        if (msg.what == 1000) {
            try {
                playChannel((String) msg.obj);
            } catch (Exception ex) {
                AppHelper.logException("LIVECHANNELS: Exception in playChannel. Trying again.", ex);
                playerStarted = false;
                playChannel((String) msg.obj);
            }
            return true;
        }
        // Any other message is left unhandled.
        return false;
    }

    @Override
    public final boolean isBusy() {
        return AppHelper.getInstance().busy2;
    }

    @Override
    public final void notifyVideoAvailable() {
        AppHelper.log("LIVECHANNELS: Notifying video is available", false, false, false);
        super.notifyVideoAvailable();
    }

    @Override
    public final void notifyVideoUnavailable(final int reason) {
        // Only reasons other than tuning are logged; every reason is still passed to the
        // framework.
        if (reason != TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING) {
            AppHelper.log("LIVECHANNELS: Notifying video is unavailable, reason: " + reason, false, false, false);
        }
        super.notifyVideoUnavailable(reason);
    }


    @Override
    public final void notifyTrackSelected(final int type, final String trackId) {
        if (type == TvTrackInfo.TYPE_VIDEO) {
            AppHelper.log("Notifying video track selected: " + trackId, false, false, false);
        } else if (type == TvTrackInfo.TYPE_AUDIO) {
            AppHelper.log("Notifying audio track selected: " + trackId, false, false, false);
        } else if (type == TvTrackInfo.TYPE_SUBTITLE) {
            AppHelper.log("Notifying subtitle track selected: " + trackId, false, false, false);
        }
        super.notifyTrackSelected(type, trackId);
    }

    public final void playChannel(final String recRef) {
        // Cleared for each new channel, so disabling captions can again fall back to the first
        // subtitle track.
        subtitleUserSet = false;
        final Context context = context2;
        channelId = recRef;
        // Also do the zap
        if (ProfilePreferences.initInstance(context).getBoolean2("check_always_zap", false)) {
            final ServiceReference ref = AppHelper.getInstanceFor(context).findServiceInBouquet(null, recRef);
            if (ref != null) {
                try {
                    final StandbyZapTask zapTask = new StandbyZapTask("Zap to " + ref.serviceName, 2, ref, false, true);
                    final TaskManager taskManager = TaskManager.getInstanceForContext(context);
                    taskManager.addTask(zapTask);
                } catch (Exception ex) {
                }
            }
        }

        final int jobId = RichChannelJobService.defaultJobId;

        final String webLogin;
        // With authentication on, this becomes "user:password@" with both parts URL-encoded, e.g.
        // the defaults give "root:@"; without it, the prefix is empty.
        webLogin = ProfilePreferences.initInstance(context).getBoolean2("check_useauthentication_internal", false) ?
                        Enigma2Connection.urlEncode(ProfilePreferences.initInstance(context).getString3("edittext_user_internal", "root")) + ":" + Enigma2Connection.urlEncode(ProfilePreferences.initInstance(context).getString3("edittext_password_internal", "")) + "@" :
                        "";

        String streamUrl;
        // References recognised as stream URLs are turned into an IPTV URL; all others are built
        // from the receiver reference with the login prefix.
        if (Enigma2Connection.isStreamUrl(recRef)) {
            streamUrl = Enigma2Connection.getIptvUrl(recRef, null);
        } else {
            streamUrl = Enigma2Connection.getInstance().buildStreamUrl(webLogin, recRef, null, false, false);
        }

        Broadcaster service = AppHelper.getInstanceFor(context).getDefaultService(channelId);
        // A stored per-channel aspect of 0 or more wins; a missing service or a negative value
        // falls back to the aspect_ratio preference, which defaults to 0.
        int transcoderId = service != null ? service.aspectRatio : -1;
        if (transcoderId < 0) {
            transcoderId = ProfilePreferences.initInstance(context).getInt2(0, "aspect_ratio");
        }

        player.aspectMode = transcoderId;
        player.playUrl(streamUrl, recRef, false, 0, false);

        // Only the first play of this session starts the player; later zaps reuse the running
        // player.
        if (!playerStarted) {
            playerStarted = true;
            player.start();
        } else {
            player.setPlaying(false);
        }

        int delay = AppHelper.getInstanceFor(context).dvbAlternate ? 50 : 100;

        AppHelper.log("-------------------------- MONITOR MEDIAPLAYER START --------------------------", false, false, false);

        // The old monitor is cancelled first so that two monitors never watch the same player.
        if (monitorTask != null) {
            monitorTask.cancel(true);
        }

        // The monitor is told whether this is the ExoPlayer-based SimplePlaybackSession, and gets
        // a delay of 50 or 100 depending on dvbAlternate.
        monitorTask = new CheckConnectionClickListener(this, player, this instanceof SimplePlaybackSession, delay, 0);
        stopped = false;
        monitorTask.executeOnExecutor(AppHelper.getInstanceFor(context).getThreadPool(1), new Void[0]);
    }

    @Override
    public final void onStatusChanged(int status) {
    }

    /**
     * Maps a track label to a two-letter code by the first case-insensitive substring that
     * matches, checked in the order below. "Deutsch AC3" gives DE and "Spanish" gives ES. A null
     * label or one with no match gives the language_id preference in upper case, EN by default.
     */
    public final String toLanguageCode(String value) {
        String preferredLanguage = ProfilePreferences.initInstance(context2).getString3("language_id", "EN").toUpperCase();

        if (value == null) {
            return preferredLanguage;
        }

        if (value.toLowerCase().contains("german") || value.toLowerCase().contains("deutsch")) {
            return "DE";
        }

        if (value.toLowerCase().contains("english") || value.toLowerCase().contains("eng")) {
            return "EN";
        }

        if (value.toLowerCase().contains("french") || value.toLowerCase().contains("fra")) {
            return "FR";
        }

        if (value.toLowerCase().contains("ita")) {
            return "IT";
        }

        if (value.toLowerCase().contains("pol")) {
            return "PL";
        }

        if (value.toLowerCase().contains("por")) {
            return "PT";
        }

        if (value.toLowerCase().contains("spa")) {
            return "ES";
        }

        if (value.toLowerCase().contains("czech")) {
            return "CZ";
        }

        if (value.toLowerCase().contains("dansk")) {
            return "DA";
        }

        if (value.toLowerCase().contains("fin")) {
            return "FI";
        }

        return preferredLanguage;
    }


    /**
     * Builds ids such as "0-3" for the audio track with code 3 (TYPE_AUDIO is 0); onSelectTrack
     * reads the code back from the part after the dash.
     */
    public static String formatTrackId(int type, int index) {
        return type + "-" + index;
    }

    @Override
    public final void onPlayerEvent(PlayerEvent event) {
        final Context context = context2;

        if (PlayerEvent.PLAYING.equals(event)) {
            notifyVideoAvailable();

            // Get video tracks
            final ArrayList<TvTrackInfo> tracks = new ArrayList<>();
            // Entries with code -1 are never published.
            for (IntStringPair trackInfo : player.getVideoTracks()) {
                if (trackInfo.code == -1)
                    continue;

                TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_VIDEO, formatTrackId(TvTrackInfo.TYPE_VIDEO, trackInfo.code));
                // Track descriptions are set only on Android M and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TrackDescriptionHelper.setDescription(builder, trackInfo.label);
                }

                tracks.add(builder.build());
            }

            // Get audio tracks
            for (IntStringPair trackInfo : player.getAudioTracks()) {
                if (trackInfo.code == -1)
                    continue;

                TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, formatTrackId(TvTrackInfo.TYPE_AUDIO, trackInfo.code));
                builder.setLanguage(toLanguageCode(trackInfo.label));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TrackDescriptionHelper.setDescription(builder, trackInfo.label);
                }

                tracks.add(builder.build());
            }

            // Get subtitle tracks
            if (!(this instanceof SimplePlaybackSession)) {
                for (IntStringPair trackInfo : player.getSubtitleTracks()) {
                    if (trackInfo.code == -1)
                        continue;

                    TvTrackInfo.Builder builder = new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, formatTrackId(TvTrackInfo.TYPE_SUBTITLE, trackInfo.code));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        TrackDescriptionHelper.setDescription(builder, trackInfo.label);
                    }
                    builder.setLanguage(toLanguageCode(trackInfo.label));

                    tracks.add(builder.build());
                }
            }

            // Sends the complete list at once, so it replaces whatever list the framework held
            // before.
            notifyTracksChanged(tracks);


            // Try to activate the service audio track
            try {
                // True only when the channel has a stored audio index of 0 or more.
                boolean hasBroadcasterInfo = AppHelper.getInstanceFor(context).getDefaultService(channelId) != null && AppHelper.getInstanceFor(context).getDefaultService(channelId).audioTrack >= 0;

                if (!hasBroadcasterInfo) {
                    // Asks the player for a track that matches the default_audio preference and
                    // honours avoid_narrated. If none is found (-1) and there are at least two
                    // tracks, the second list entry's code is used, e.g. codes [0, 1] give 1.
                    int defaultLanguage = player.findDefaultTrack(Integer.valueOf(ProfilePreferences.initInstance(context).getString3("default_audio", "0")), ProfilePreferences.initInstance(context).getBoolean2("avoid_narrated", true), false, false, false);
                    if (defaultLanguage == -1 && player.getAudioTracks().size() > 1) {
                        defaultLanguage = player.getAudioTracks().get(1).code;
                    }


                    // The track is switched only when it differs from the current one; the flag
                    // then makes onSelectTrack skip the next audio request.
                    if (player.getAudioTrackId() != defaultLanguage) {
                        player.selectAudioTrack(defaultLanguage);
                        audioTrackSet = true;
                        notifyTrackSelected(TvTrackInfo.TYPE_AUDIO, formatTrackId(TvTrackInfo.TYPE_AUDIO, defaultLanguage));
                    }
                } else if (hasBroadcasterInfo) {
                    Broadcaster b = AppHelper.getInstanceFor(context).getDefaultService(channelId);
                    if (b != null) {
                        // The stored value is a position in the audio list, not a track code, and
                        // is bounds-checked: 2 with three tracks selects the third entry's code,
                        // while 2 with two tracks changes nothing.
                        if (b.audioTrack >= 0 && player.getAudioTracks().size() > b.audioTrack) {
                            int trackId = player.getAudioTracks().get(b.audioTrack).code;

                            if (player.getAudioTrackId() != trackId) {
                                player.selectAudioTrack(trackId);
                                audioTrackSet = true;
                                notifyTrackSelected(TvTrackInfo.TYPE_AUDIO, formatTrackId(TvTrackInfo.TYPE_AUDIO, trackId));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AppHelper.logException("Error in activateDefaultAudiotrack", ex);
            }

            // Try to activate the service subtitle track
            try {
                // Subtitles are chosen only when always_subtitles is on or the channel has a
                // stored subtitle index.
                if (ProfilePreferences.initInstance(context).getBoolean2("always_subtitles", false) || channelId != null && AppHelper.getInstanceFor(context).getDefaultService(channelId) != null && AppHelper.getInstanceFor(context).getDefaultService(channelId).subtitleTrack >= 0) {
                    boolean preferDvb = ProfilePreferences.initInstance(context).getBoolean2("prefer_dvb_subtitles", false);

                    int defaultSubtitle = -1;

                    List<IntStringPair> subs = player.getSubtitleTracks();
                    if (subs != null) {
                        // A stored index is a position in the subtitle list and is used only when
                        // it is in range.
                        if ((channelId != null && AppHelper.getInstanceFor(context).getDefaultService(channelId) != null && AppHelper.getInstanceFor(context).getDefaultService(channelId).subtitleTrack >= 0)) {
                            if (subs.size() > (channelId != null && AppHelper.getInstanceFor(context).getDefaultService(channelId) != null && AppHelper.getInstanceFor(context).getDefaultService(channelId).subtitleTrack >= 0 ? AppHelper.getInstanceFor(context).getDefaultService(channelId).subtitleTrack : 0)) {
                                defaultSubtitle = subs.get(channelId != null && AppHelper.getInstanceFor(context).getDefaultService(channelId) != null && AppHelper.getInstanceFor(context).getDefaultService(channelId).subtitleTrack >= 0 ? AppHelper.getInstanceFor(context).getDefaultService(channelId).subtitleTrack : 0).code;
                            }
                        } else {
                            // Without a stored index, the first track whose code is not -1 is
                            // taken; with prefer_dvb_subtitles on, its label must also contain
                            // "DVB".
                            for (IntStringPair pair : subs) {
                                AppHelper.log(pair.label, false, false, false);
                                if (pair.code != -1 && (!preferDvb || pair.label.toUpperCase().contains("DVB"))) {
                                    defaultSubtitle = pair.code;
                                    break;
                                }
                            }
                        }
                    }
                    // A value of -1 means no track was found, and the current subtitle stays as it
                    // is.
                    if (defaultSubtitle != -1) {
                        if (player.getSubtitleTrackId() != defaultSubtitle) {
                            // subtitleTrackSet makes onSelectTrack skip the next subtitle request,
                            // and subtitleUserSet keeps onSetCaptionEnabled from switching tracks.
                            subtitleTrackSet = true;
                            subtitleUserSet = true;
                            player.selectSubtitleTrack(defaultSubtitle);
                            notifyTrackSelected(TvTrackInfo.TYPE_SUBTITLE, formatTrackId(TvTrackInfo.TYPE_SUBTITLE, defaultSubtitle));
                        }
                    }
                }
            } catch (Exception ex) {
                AppHelper.logException("Error in activateDefaultSubtitles", ex);
            }

            // Each call reads the preference again; the player is only told when the delay is not
            // zero.
            if (getAudioDelay() != 0) {
                AppHelper.log("Setting audio delay: " + getAudioDelay(), false, false, false);
                player.setAudioDelay(getAudioDelay());
            }

            // Starts the window in which onSetCaptionEnabled keeps an automatic subtitle choice.
            lastPlayStart = new Date().getTime();
        }
        else if (PlayerEvent.TIMEOUT.equals(event)) {
            AppHelper.log("Timeout playing " + player.expandUrlMacros() + " / Details: " + player.referer, false, false, false);
            // Retries only when this URL differs from the last one retried and the buffer does not
            // forbid retries, so each URL gets one retry before the framework is told the video is
            // unavailable.
            stopped = true;

            boolean failureRetry = false;
            if (!player.expandUrlMacros().equals(retryChannel) && !player.buffer.noRetry) {
                failureRetry = true;
            }

            if (failureRetry) {
                AppHelper.log("Retrying " + player.expandUrlMacros(), false, false, false);
                retryChannel = player.expandUrlMacros();
                playChannel(retryChannel);
            } else {
                notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
            }
        }
        else if (PlayerEvent.ERROR.equals(event)) {
            // Same retry rule as for a timeout, except that stopped is left unchanged.
            boolean failureRetry = false;
            if (!player.expandUrlMacros().equals(retryChannel) && !player.buffer.noRetry) {
                failureRetry = true;
            }
            if (failureRetry) {
                AppHelper.log("Retrying " + player.expandUrlMacros(), false, false, false);
                retryChannel = player.expandUrlMacros();
                playChannel(retryChannel);
            } else {
                notifyVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN);
            }
        }
    }

    /**
     * Reads audio_delay_global, which defaults to MainActivityTV.getModelOffset(), and multiplies
     * it by 1000, e.g. 150 gives 150000. Any exception while reading gives 0.
     */
    public final long getAudioDelay() {
        int delay = 0;
        try {
            delay = ProfilePreferences.initInstance(context2).getInt2(MainActivityTV.getModelOffset(), "audio_delay_global");
        } catch (Exception ex) {
            return 0;
        }

        return delay * 1000;
    }

    @Override
    public final void onSpeedChanged(float newSpeed, int status) {
    }

    @Override
    public final void onPlaybackPrepared() {
    }

    public final void logMessage(String msg) {
        AppHelper.log(msg, false, false, false);
    }

    @Override
    public final void onRenderStart() {
    }

    @Override
    public final void onPlaybackStopped() {
    }

    @Override
    public final void error(String msg) {
        AppHelper.log(msg, false, false, false);
    }

    @Override
    public final void debug(String message) {
        AppHelper.log(message, false, false, false);
    }





    /**
     * Removes a pending tune, stops the player and then ends the whole process with System.exit.
     */
    @Override
    public final void onRelease() {
        AppHelper.log("LIVECHANNELS: Session onRelease (" + sessionId + ")", false, false, false);
        if (mainHandler != null) {
            mainHandler.removeCallbacks(pendingTune);
        }
        stopped = true;
        player.stopMedia(true, true, true);
        System.exit(0);
    }

    /**
     * A null id returns true without any change. Otherwise the code after the dash is parsed, so
     * "0-3" gives 3. Video requests always return false. An audio or subtitle request that arrives
     * while its flag is set clears the flag and returns false without switching. Any other request
     * returns the player's result, and a success is reported to the framework.
     */
    @Override
    public final boolean onSelectTrack(final int type, final String trackId) {
        if (trackId == null)
            return true;

        int index = Integer.parseInt(trackId.split("-")[1]);

        MediaPlayerBase mp = player;

        // Ignore the first track selection, because that's the one to
        // select it initially. To avoid a manual initial selection after
        // startup.
        Boolean setTracks = false;
        if (type == TvTrackInfo.TYPE_VIDEO) {
            // Video tracks cannot be switched
        } else if (type == TvTrackInfo.TYPE_AUDIO) {
            if (audioTrackSet) {
                audioTrackSet = false;
                return setTracks;
            }

            setTracks = mp.selectAudioTrack(index);
        } else if (type == TvTrackInfo.TYPE_SUBTITLE) {
            if (!subtitleTrackSet) {
                setTracks = mp.selectSubtitleTrack(index);
            } else {
                subtitleTrackSet = false;
                return setTracks;
            }
        }

        if (setTracks)
            notifyTrackSelected(type, trackId);

        return setTracks;
    }

    @Override
    public final void onSetCaptionEnabled(boolean enabled) {
        AppHelper.log("LIVECHANNELS: Session onSetCaptionEnabled: " + enabled + " (" + sessionId + ")", false, false, false);

        // Integer division means up to 3999 ms after PLAYING still counts as 3 seconds, so an
        // automatic subtitle choice is protected for just under four seconds.
        if (((new Date().getTime() - lastPlayStart) / 1000) > 3) {
            subtitleUserSet = false;
        }

        // Disabling captions selects the first entry of the subtitle list, and only when the list
        // is not empty.
        if (!enabled && !subtitleUserSet) {
            MediaPlayerBase mp = player;

            List<IntStringPair> subs = mp.getSubtitleTracks();
            if (subs != null && subs.size() > 0) {
                mp.selectSubtitleTrack(subs.get(0).code);
            }
        }
    }

    @Override
    public final void onSetStreamVolume(float volume) {
    }

    @Override
    public final boolean onSetSurface(Surface sfc) {
        Objects.toString(sfc);

        // A null surface is ignored and the previous one is kept; exceptions from the player are
        // swallowed, and the method always returns true.
        if(sfc != null) {
            try {
                surface = sfc;
                player.setVideoSurface(surface);
            } catch(Exception ex) {
            }
        }

        return true;
    }

    @Override
    public final boolean onTune(Uri channelUri) {
        AppHelper.log("LIVECHANNELS: Session onTune (" + sessionId + "): " + channelUri.toString(), false, false, false);

        // Tuning is deferred: the earlier pending tune is removed and a new runnable is posted,
        // and true is returned before playback begins.
        mainHandler.removeCallbacks(pendingTune);
        pendingTune = new j_2(this, channelUri, 20);
        mainHandler.post(pendingTune);

        return true;
    }

}

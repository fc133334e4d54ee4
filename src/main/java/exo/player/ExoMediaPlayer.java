/*
 * Wraps a Media3 player behind MediaPlayerBase. initialize builds the renderer factory, track
 * selector, load control and player, attaches the video surface and registers this object as the
 * listener. start and startPlayback turn the expanded URL into a media source through
 * createMediaSource2 and prepare it. The player callbacks then update the mirrored fields
 * (playbackState, started, preparing, aspectRatio) and dispatch PlayerEvents. Track menus and
 * track selection both read the selector's mapped track info and use the track group index as the
 * shared code, so a label from getTracks can be passed back to setTrackByType.
 */
package exo.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Size;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.SimpleExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionArray;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.extractor.DefaultExtractorsFactory;

import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamplayer.exo.ui.ScaledVideoView;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

import app.dialog.callbacks.IntStringPair;
import app.dialog.callbacks.MediaPlayerBase;
import app.dialog.callbacks.PlayerCallback;
import app.dialog.callbacks.PlayerEvent;
import app.dialog.callbacks.PlayerSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapts a Media3 player to MediaPlayerBase. initMediaPlayer registers this object as the player
 * listener, and the state fields below mirror what the callbacks report.
 */
public final class ExoMediaPlayer extends MediaPlayerBase implements TextOutput, Player.Listener {

    /**
     * Static, so one cache is shared by every instance. releaseMedia and startPlayback release it
     * and set it back to null; nothing in this class assigns a cache to it.
     */
    public static SimpleCache sharedCache = null;
    /**
     * Created in initialize and set to null by removeReferences. Many methods dereference it
     * without a check, so they need initialize first and must not run after removeReferences.
     */
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    /**
     * Becomes true on the first READY callback while playing after a start. It is cleared by
     * start, startPlayback and setPlaying, and isStopped reports its negation.
     */
    public boolean started = false;
    /**
     * Set when a stream is started and cleared together with the first transition of started to
     * true.
     */
    public boolean preparing = false;
    /**
     * Local copy of the play intent set by start, play and pause; isPlaying combines it with
     * playbackState.
     */
    public boolean playWhenReady;
    /**
     * -1 means no size callback yet. onVideoSizeChanged stores the computed ratio here,
     * startPlayback resets it, and getAspectRatio derives a ratio from the format dimensions while
     * it is -1.
     */
    public float aspectRatio = -1;
    /**
     * Last Player.STATE_* value from onPlayerStateChanged. The initial -1 matches none of the
     * states tested, so before the first callback isPlaying reduces to playWhenReady.
     */
    public int playbackState = -1;
    /**
     * Set by setVideoSurface. When initialize runs later, this surface takes priority over the
     * settings surface view.
     */
    public Surface surface = null;
    /**
     * Volume in percent (0 to 100); it is divided by 100 for the player's 0.0 to 1.0 scale.
     */
    public int overrideVolume;
    /**
     * Once true, overrideVolume wins over settings.defaultVolume in initialize, at READY and in
     * setMute.
     */
    public boolean volumeOverridden;
    /**
     * Ensures settings.defaultVolume is applied at most once per startPlayback, so later READY
     * callbacks do not undo a user volume change.
     */
    public boolean volumeApplied;
    /**
     * Gates getSubtitleTrackId, which reports -1 while this is false.
     */
    public boolean subtitlesEnabled;
    /**
     * While true, updateAspectRatio skips the base class layout work.
     */
    public boolean surfaceHidden;
    /**
     * When true, initialize forces the default codec selector even if software decoding is
     * configured.
     */
    public boolean exoPlayerStreams;

    /**
     * Setup of the player, selector and listeners happens in initialize, not here.
     */
    public ExoMediaPlayer(Context context) {
        super(context);
    }

    @Override
    public ArrayList<IntStringPair> getSubtitleTracks() {
        // Codes stay the raw group indexes, so removing entries does not break selection through
        // setTrackByType.
        ArrayList<IntStringPair> res = getTracks(C.TRACK_TYPE_TEXT);
        // Iterating from the end keeps the indexes of entries not yet visited valid when one is
        // removed.
        for (int i = res.size() - 1; i >= 0; i--) {
            String language = res.get(i).label.toLowerCase();
            if (language.contains("teletext")) {
                res.remove(i);
            }
        }

        // The prepended -1 entry maps to disabling the text renderer in setTrackByType. Its label
        // depends on whether any non-teletext track is left; for example, one DVB track and one
        // teletext track give two entries: the disable entry and the DVB track.
        if (res.size() > 0)
            res.add(0, new IntStringPair(-1, contextRef.get().getString(R.string.disable_subtitles)));
        else
            res.add(0, new IntStringPair(-1, contextRef.get().getString(R.string.no_subtitles_short)));
        return res;
    }

    @Override
    public void setPlaying(boolean playing) {
        // The argument is not read: whenever a player exists, the call stops playback, drops the
        // media items and dispatches STOPPED.
        logDebug("Mediaplayer: stopMedia PiP: " + inPip + " Base player: " + player);

        if (player != null) {
            logDebug("Mediaplayer: stopMedia");
            if (isPlayerActive()) {
                started = false;
            }

            player.stop();
            // Clearing the items means the next start has to set and prepare a source again.
            player.clearMediaItems();
            logDebug("Mediaplayer: stopMedia finished");
            dispatchEvent(PlayerEvent.STOPPED);
        }
    }

    @Override
    public View getVideoView() {
        // setSurfaceZoom stretches this returned view over the whole parent.
        return settings.getSubtitleView();
    }

    @Override
    public void logDebug(String message) {
        message = "EXO " + message;

        // Messages are forwarded only when a listener exists, settings are set and debug is on;
        // the "EXO " prefix is added before the check.
        if (listener != null && settings != null && settings.debug) {
            listener.debug(message);
        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        if (settings.getSurfaceView() != null) {
            return settings.getSurfaceView();
        } else {
            return null;
        }
    }

    /**
     * Returns the group index of the selected track for one renderer, the same key getTracks uses,
     * or -1 if nothing is selected or tracks are not mapped yet. Callers pass C.TRACK_TYPE_*
     * values, so only renderers of that track type are searched.
     */
    public int findActiveTrackIndex(int rendererIndex) {
        // Both the selection array and the mapped track info are indexed by renderer, so the same
        // i addresses both.
        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (trackInfo != null) {
            int count = trackInfo.getRendererCount();
            // Only renderers of that track type do any work; with none, -1 is returned.
            for (int i = 0; i < count; i++) {
                if (trackInfo.getRendererType(i) != rendererIndex)
                    continue;

                TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
                // A renderer that is disabled has no selection, and the null check below then
                // skips all its groups.
                TrackSelection trackSelection = trackSelections.get(i);
                if (trackGroups.length <= 0) {
                    continue;
                }

                int length = trackGroups.length;
                // Groups are matched by identity against the selected TrackGroup. For example,
                // with groups [eng, deu] and a selection on deu, the first track of deu matches
                // and the method returns 1.
                for (int groupIndex = 0; groupIndex < length; groupIndex++) {
                    TrackGroup group = trackGroups.get(groupIndex);

                    int len2 = group.length;
                    for (int trackIndex = 0; trackIndex < len2; trackIndex++) {
                        logDebug("Track active: Renderer/Group " + i + " / " + groupIndex + "/" + ((trackSelection != null && trackSelection.getTrackGroup() == group && trackSelection.indexOf(trackIndex) != -1)));
                        if ((trackSelection != null && trackSelection.getTrackGroup() == group && trackSelection.indexOf(trackIndex) != -1)) {
                            // Return group index
                            logDebug("Track active result: " + groupIndex);
                            return groupIndex;
                        }
                    }
                }
            }
        }

        return -1;
    }

    public String getVideoCodec() {
        String codec = "";

        // Takes the MIME subtype, renames known codecs and uppercases the result: "video/avc"
        // gives "H.264" and "video/hevc" gives "H.265". It returns an empty string when there is
        // no format or no slash.
        if (player != null && player.getVideoFormat() != null && player.getVideoFormat().sampleMimeType != null && player.getVideoFormat().sampleMimeType.contains("/"))
            codec = player.getVideoFormat().sampleMimeType.substring(player.getVideoFormat().sampleMimeType.indexOf("/") + 1).replace("avc", "H.264").replace("mpeg2", "MPEG-2").replace("hevc", "H.265").toUpperCase();
        return codec;
    }

    /**
     * Lists only the groups of the first renderer of the given type. The first format of each
     * group supplies the label, and the code is the group index that findActiveTrackIndex returns
     * and setTrackByType accepts.
     */
    public ArrayList<IntStringPair> getTracks(int trackType) {
        ArrayList<IntStringPair> res = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (trackInfo != null) {
            int rendererIndex = findRendererIndex(trackInfo, trackType);
            // Checking rendererIndex inside the loop condition yields an empty list when no
            // renderer of that type exists.
            for (int i = 0; rendererIndex != -1 && i < trackInfo.getTrackGroups(rendererIndex).length; i++) {
                Format format = trackInfo.getTrackGroups(rendererIndex).get(i).getFormat(0);

                // For example, language "deu" with MIME "audio/mp4a-latm" gives "[deu] (LATM)"
                // before localization. A null language is concatenated as "null".
                String track = "[" + format.language + "]" + " (" + format.sampleMimeType + ")";
                track = track.replace("audio/", "").replace("application/", "").replace("mp4a-latm", "LATM");

                if (trackType == C.TRACK_TYPE_AUDIO) {
                    // The "mpeg-L2" to "Stereo" rename applies only to two-channel formats; for
                    // other channel counts the codec name stays as it is.
                    if (format.channelCount == 2) {
                        track = track.replace("mpeg-L2", "Stereo");
                    }

                    track = localizeAudioTrack(track, sourceTag);
                } else if (trackType == C.TRACK_TYPE_TEXT) {
                    track = localizeSubtitle(track);
                } else if (trackType == C.TRACK_TYPE_VIDEO) {
                    track = localizeVideoTrack(track);
                }

                res.add(new IntStringPair(i, track));
            }
        }

        return res;
    }

    /**
     * Returns the first renderer whose type equals trackType, or -1.
     */
    private int findRendererIndex(MappingTrackSelector.MappedTrackInfo trackInfo, int trackType) {
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getRendererType(i) == trackType) {
                return i;
            }
        }
        return -1;
    }

    public String getResolution() {
        if (player != null) {
            Format format = player.getVideoFormat();

            // Returns an empty string when there is no player or no nonzero width.
            if (format != null && format.width != 0) {
                return format.width + "x" + format.height;
            }
        }

        if (player != null && getVideoWidth() != 0) {
            return getVideoWidth() + "x" + getVideoHeight();
        }
        return "";
    }

    public String getUserAgent() {
        // Sent as the User-Agent by the HLS and HTTP data sources in createMediaSource2.
        String userAgent = "ExoPlayer/ (Linux;Android " + Build.VERSION.RELEASE + ")";
        logDebug("User agent: " + userAgent);
        return userAgent;
    }

    @Override
    public void initialize(Context context, PlayerSettings settings, PlayerCallback listener, boolean playbackService, boolean exoPlayerStreams) {
        // Settings and listener are stored first, so the logDebug calls below already work.
        this.settings = settings;
        contextRef = new WeakReference<>(context);
        this.listener = listener;
        inPip = playbackService;

        this.exoPlayerStreams = exoPlayerStreams;
        logDebug("Mediaplayer: initialize EXO");

        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(context);
        if (settings.preferExtensionRenderers)
            rendererFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        trackSelector = new DefaultTrackSelector(context);
        // The parameters are replaced with a fresh builder, not merged with the existing ones.
        if (settings.tunneledPlayback)
            trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder().setTunnelingEnabled(true).build());

        // Asynchronous codec queuing is only forced on API 23 or higher.
        if (Build.VERSION.SDK_INT >= 23 && settings.asyncQueuing) {
            rendererFactory.forceEnableMediaCodecAsynchronousQueueing();
        }

        // Codec selector precedence: exoPlayerStreams, then softwareDecoding, then
        // preferExtensionRenderers (which also enables decoder fallback); with none of them, the
        // factory's own default applies.
        if (this.exoPlayerStreams) {
            rendererFactory.setMediaCodecSelector(MediaCodecSelector.DEFAULT);
        } else if (settings.softwareDecoding) {
            rendererFactory.setMediaCodecSelector(MediaCodecSelector.PREFER_SOFTWARE);
        } else if (settings.preferExtensionRenderers) {
            rendererFactory.setEnableDecoderFallback(true);
            rendererFactory.setMediaCodecSelector(MediaCodecSelector.DEFAULT);
        }

        final int bufferSize = settings.bufferSize;

        // bufferSize (in ms) serves as the minimum buffer and as the amount needed to start and to
        // resume after a rebuffer, while the maximum stays at 50000 ms, so bufferSize must not
        // exceed that. For example, 3000 starts playback after 3 s are buffered and loads up to 50
        // s.
        final DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setPrioritizeTimeOverSizeThresholds(true)
                .setBufferDurationsMs(bufferSize, 50000, bufferSize, bufferSize).build();

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();

        // With a 1000 ms release timeout, release() waits at most that long for the playback
        // thread.
        player = new SimpleExoPlayer.Builder(context, rendererFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .setReleaseTimeoutMs(1000)
                .build();


        // A per-instance override wins over the shared setting. settings.defaultVolume of -1 means
        // unset, and the player volume is then left alone.
        if (volumeOverridden) {
            logDebug("Setting audio volume (1) to: " + overrideVolume);
            player.setVolume(overrideVolume / 100.0f);
        } else if (settings.defaultVolume > -1) {
            logDebug("Setting audio volume (2) to: " + settings.defaultVolume);
            player.setVolume(settings.defaultVolume / 100.0f);
        }

        // The settings surface (possibly null) is applied first. An explicit surface or a surface
        // view then replaces it.
        player.setVideoSurface(settings.surface != null ? settings.surface.get() : null);
        if (surface != null)
            player.setVideoSurface(surface);
        else if (settings.getSurfaceView() != null) {

            // On the surface view path, the cover and secondary views are hidden, the surface and
            // subtitle views are shown, and both the view and its holder are attached.
            if (settings.getCoverView() != null)
                settings.getCoverView().setVisibility(View.GONE);
            settings.getSurfaceView().setVisibility(View.VISIBLE);
            if (settings.getSecondaryVideoView() != null)
                settings.getSecondaryVideoView().setVisibility(View.GONE);
            if (settings.getSubtitleView() != null)
                settings.getSubtitleView().setVisibility(View.VISIBLE);

            player.setVideoSurfaceView(settings.getSurfaceView());
            player.setVideoSurfaceHolder(settings.getSurfaceView().getHolder());
        }

        // Registration is what drives the callback methods below. The EventLogger is added only
        // when a listener exists and debug is on.
        player.addListener(this);
        if (this.listener != null ? settings.debug : false)
            player.addAnalyticsListener(new EventLogger());

        logDebug("Mediaplayer: initialize finished");
    }

    @Override
    public boolean isStopped() {
        // Because it is based on started, this is also true while preparing.
        return !started;
    }

    @Override
    public boolean isBuffering() {
        return playbackState == Player.STATE_BUFFERING;
    }

    public boolean isPlayerActive() {
        return started;
    }

    @Override
    public boolean isPreparing() {
        return preparing;
    }

    @Override
    public void showVideo() {
        // There is no null check here, so a surface view must be configured.
        settings.getSurfaceView().setVisibility(View.VISIBLE);
        settings.getSurfaceView().setZOrderMediaOverlay(true);
        settings.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public boolean supportsTimeshift() {
        return false;
    }

    @Override
    public void start() {
        // Unlike startPlayback, this does not stop the player, release the cache or reset
        // aspectRatio and volumeApplied.
        logDebug("Mediaplayer: create and start stream: " + expandUrlMacros());

        started = false;
        setSubtitlesEnabled(false);
        preparing = true;
        dispatchEvent(PlayerEvent.PREPARING);
        final long start = new Date().getTime();
        // Play-when-ready is requested before prepare, so playback begins as soon as the player
        // reaches READY.
        player.setPlayWhenReady(true);
        playWhenReady = true;

        final MediaSource mediaSource = createMediaSource2();

        // When the expanded URL is null, no source is built and nothing is prepared.
        if (mediaSource != null) {
            if (mediaSource.getMediaItem() != null) {
                player.setMediaItem(mediaSource.getMediaItem());
            }
            player.prepare(mediaSource);
            logDebug("Mediaplayer: create and start stream finished");
        }
    }

    public boolean supportsPause(boolean switchChannel) {
        return false;
    }

    @Override
    public void releaseMedia(boolean release) {
        // The player is released only when release is true, but the shared cache is released in
        // either case.
        if (player != null && release) {
            logDebug("Mediaplayer: releaseMedia");
            player.release();
            logDebug("Mediaplayer: releaseMedia finished");
        } else {
            logDebug("Mediaplayer: releaseMedia skipped");
        }

        if (sharedCache != null) {
            sharedCache.release();
            sharedCache = null;
        }
    }

    public void removeReferences() {
        logDebug("ExoMediaplayer: removeReferences()");
        // Only the player reference is dropped; trackSelector and settings are kept.
        player = null;
    }

    @Override
    public void seekToSeconds(int seconds) {
        logDebug("POS: Seek to " + seconds);
        // The long multiplication keeps large values from overflowing int; 3,000,000 s would
        // overflow as an int product.
        player.seekTo(seconds * 1000L);
        dispatchEvent(PlayerEvent.MOVIEPOSITION_SET);
    }


    @Override
    public float getFrameRate() {
        if (player != null && player.getVideoFormat() != null) {
            return player.getVideoFormat().frameRate;
        }

        return 0;
    }

    @Override
    public double getAspectRatio() {
        if (aspectRatio != -1) {
            logDebug("ASPECT: Video Aspect Ratio: " + aspectRatio);

            return aspectRatio;
        }

        // If a dimension is zero, this quotient is NaN or Infinity, but the check below discards
        // it and returns 0.0.
        double aspect = ((double) getVideoWidth()) / ((double) getVideoHeight());

        // SD PAL frames (720x576 or 704x576) are forced to 4:3; for example, 720/576 = 1.25
        // becomes 1.333.
        if ((getVideoWidth() == 720 || getVideoWidth() == 704) && getVideoHeight() == 576)
            aspect = 1.3333333333333333;

        if (getVideoWidth() != 0 && getVideoHeight() != 0) {
            logDebug("ASPECT: " + getVideoWidth() + "/" + getVideoHeight());
            logDebug("ASPECT: Aspect Ratio: " + aspect);
            return aspect;
        } else {
            logDebug("ASPECT: Aspect Ratio Fallback: 0.0");
            return 0.0;
        }
    }

    @Override
    public void seekBy(int pos, boolean cancelRunning, long movieLength) {
        logDebug("POS: Skip seconds " + pos);
        // The target is clamped at 0 but not at the duration; for example, a position of 5000 ms
        // with pos -10 gives -5000, which is clamped to 0.
        long val = player.getCurrentPosition() + (pos * 1000L);
        if (val < 0)
            val = 0;
        player.seekTo(val);
        logDebug("POS: Current:  " + player.getCurrentPosition());
        dispatchEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    public boolean isEnded() {
        return playbackState == Player.STATE_ENDED;
    }


    @Override
    public void updateAspectRatio() {
        logDebug("ASPECT: updateAspectRatio Exo");
        // setSurfaceHidden calls this again when the surface is shown, so any skipped update is
        // caught up then.
        if (!surfaceHidden)
            super.updateAspectRatio();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        logDebug("onSurfaceSizeChanged: " + width + "/" + height);
    }

    public void onVideoSurfaceChanged(int width, int height) {
        SurfaceView surfaceView = getSurfaceView();
        // Resets any previous zoom on a ScaledVideoView before the size change is announced.
        if (surfaceView != null && surfaceView instanceof ScaledVideoView) {
            ((ScaledVideoView) surfaceView).setScaleFactor(1.0);
        }
        dispatchEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    public Size getSurfaceSize() {
        return null;
    }

    public void restartStream() {
        // Does the full reset in startPlayback, not the lighter start.
        startPlayback();
    }

    @Override
    public ArrayList<IntStringPair> getVideoTracks() {
        return getTracks(C.TRACK_TYPE_VIDEO);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
        String extraInfo = "";
        // Only ExoPlaybackException carries a type. Any other exception, or any type not listed
        // below, leaves extraInfo empty.
        int errorType = error instanceof ExoPlaybackException ? ((ExoPlaybackException) error).type : -1;

        switch (errorType) {
            case ExoPlaybackException.TYPE_SOURCE:
                extraInfo = "Source: " + error.getMessage();
                break;

            case ExoPlaybackException.TYPE_RENDERER:
                extraInfo = "Renderer: " + error.getMessage();
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                extraInfo = "Unexpected: " + error.getMessage();
                break;
        }

        reportError("Mediaplayer: onPlayerError: " + error + " " + extraInfo);
        // The message is stored before ERROR is dispatched, so listeners can read it while
        // handling the event.
        lastErrorMessage = error + extraInfo;
        dispatchEvent(PlayerEvent.ERROR);
    }

    @Override
    public int getVideoWidth() {
        if (player.getVideoFormat() != null) {
            return player.getVideoFormat().width;

        } else {
            return 0;
        }

    }

    @Override
    public boolean isPlaying() {
        // True only when the last state is not ended, buffering or idle and play is requested; a
        // paused READY player is therefore not playing.
        return playbackState != Player.STATE_ENDED && playbackState != Player.STATE_BUFFERING && playbackState != Player.STATE_IDLE && playWhenReady;
    }

    @Override
    public void updateSurfaceZoom() {
        // For example, a 1920x1080 display with 720x576 video gives scaleX 2.667 and scaleY 1.875,
        // and the video size is passed as the layout size.
        double scaleX = getDisplayWidth() * 1.0 / getVideoWidth();
        double scaleY = getDisplayHeight() * 1.0 / getVideoHeight();
        setSurfaceZoom(getVideoWidth(), getVideoHeight(), scaleX, scaleY);
    }

    @Override
    public void setSurfaceZoom(int maxWidth, int maxHeight, double scaleX, double scaleY) {
        logDebug("ASPECT: Surface Zoom Scale H: " + scaleX + " V: " + scaleY);

        final View view = getSurfaceView();

        if (view != null) {
            if (view instanceof ScaledVideoView) {
                ScaledVideoView surfaceView = (ScaledVideoView) view;
                // The larger factor serves as the uniform scale, and both per-axis factors are
                // stored as well.
                surfaceView.scale = Math.max(scaleX, scaleY);
                surfaceView.scaleX = scaleX;
                surfaceView.scaleY = scaleY;
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
            // -1 is RelativeLayout.TRUE, so the view is centered in its parent.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            params.width = maxWidth;
            params.height = maxHeight;

            view.setLayoutParams(params);

            if (getVideoView() != null) {
                RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                getVideoView().setLayoutParams(videoViewParams);
            }

            // The event is dispatched only when a surface view exists.
            dispatchEvent(PlayerEvent.SURFACE_SIZE_CHANGED);
        }
    }

    @Override
    public int getAudioTrackId() {
        return findActiveTrackIndex(C.TRACK_TYPE_AUDIO);
    }

    @Override
    public String getAudioTrackName() {
        for (IntStringPair track : getAudioTracks()) {
            // When nothing is selected, the active index is -1, which matches the prepended entry,
            // so the disable label is returned.
            if (track.code == findActiveTrackIndex(C.TRACK_TYPE_AUDIO)) {
                return track.label;
            }
        }

        return "";
    }

    @Override
    public ArrayList<IntStringPair> getAudioTracks() {
        ArrayList<IntStringPair> tracks = getTracks(C.TRACK_TYPE_AUDIO);

        // Both branches prepend the disable entry. An empty list also gets a placeholder "track 1"
        // with code 0, so the menu always offers at least one track.
        if (tracks.size() > 0)
            tracks.add(0, new IntStringPair(-1, contextRef.get().getString(R.string.disable_audio)));
        else {
            tracks.add(0, new IntStringPair(-1, contextRef.get().getString(R.string.disable_audio)));
            tracks.add(1, new IntStringPair(0, contextRef.get().getString(R.string.audio_track) + " 1"));
        }

        return tracks;
    }

    public Integer getSelectedAudioTrack() {
        return findActiveTrackIndex(C.TRACK_TYPE_AUDIO);
    }

    public int getVolumePercent() {
        // Truncates to whole percent; for example, a volume of 0.555 gives 55.
        return (int) (player.getVolume() * 100.0f);
    }

    public float getVolume() {
        return (int) (player.getVolume() * 100.0f);
    }

    @Override
    public boolean selectAudioTrack(int idx) {
        // idx is a group index from getAudioTracks; -1 disables the audio renderer.
        boolean res = setTrackByType(idx, C.TRACK_TYPE_AUDIO);
        logInfo("Setting audio track " + idx + ": " + res);
        return res;
    }

    @Override
    public long getDurationSeconds() {
        // An unknown duration is negative (C.TIME_UNSET) and is reported as 0, which is the case
        // for live streams; integer division truncates to whole seconds.
        return player.getDuration() < 0 ? 0 : player.getDuration() / 1000;
    }

    @Override
    public float getProgress() {
        // A zero duration returns 0 to avoid dividing by zero. For example, 30000 ms into a 120 s
        // stream gives 0.25.
        if (player == null || getDurationSeconds() == 0) {
            return 0f;
        } else {
            return player.getCurrentPosition() * 1.0f / (getDurationSeconds() * 1000L);
        }
    }

    @Override
    public int getPositionSeconds() {
        return (int) (player.getCurrentPosition() / 1000);
    }

    @Override
    public int getSubtitleTrackId() {
        if (subtitlesEnabled)
            return findActiveTrackIndex(C.TRACK_TYPE_TEXT);
        else
            return -1;
    }

    public String getStreamInfo() {
        return "";
    }

    public String getAudioCodec() {
        String codec = "";

        if (player != null && player.getAudioFormat() != null && player.getAudioFormat().sampleMimeType != null && player.getAudioFormat().sampleMimeType.contains("/")) {
            // For example, "audio/ac3" becomes "AC-3", "audio/vnd.dts" becomes "DTS", and
            // "audio/mpeg-L2" becomes "STEREO"; six channels append " 5.1", as in "AC-3 5.1".
            codec = player.getAudioFormat().sampleMimeType.substring(player.getAudioFormat().sampleMimeType.indexOf("/") + 1).toUpperCase().replace("MPEG-L2", "STEREO");
            codec = codec.replace("AC3", "AC-3").replace("VND.", "");

            if (codec.contains("AC3"))
                codec = "AC-3";
            if (codec.contains("DTS"))
                codec = "DTS";
            if (codec.contains("AAC"))
                codec = "AAC";

            if (player.getAudioFormat().channelCount == 6)
                codec += " 5.1";
        }

        return codec;
    }

    public Integer getSelectedSubtitleTrack() {
        return getSubtitleTrackId();
    }

    public String getPlaybackStateText() {
        // Shows the raw numeric Player.STATE_* value.
        return "EXO: " + player.getPlaybackState();
    }

    @Override
    public void hideVideo() {
        if (settings != null && settings.getSurfaceView() != null) {
            settings.getSurfaceView().setVisibility(View.GONE);
        }
    }

    public String getPlayerVersion() {
        return "1.2.0";
    }

    /**
     * Works on the first renderer of the type and selects track 0 of group number track. It
     * returns false when tracks are not mapped yet, and any exception while building the
     * parameters is logged and also returns false.
     */
    public boolean setTrackByType(int track, int trackType) {
        logDebug("Mediaplayer: setTrackByType: " + track + " type: " + trackType);
        boolean result = false;
        try {
            MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

            if (trackInfo != null) {
                int rendererIndex = findRendererIndex(trackInfo, trackType);
                TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(track, 0);

                if (track < 0) {
                    // A negative track disables the renderer. clearOverrides removes the overrides
                    // of every renderer, so disabling subtitles also drops any audio override set
                    // before.
                    trackSelector.setParameters(trackSelector.buildUponParameters().clearOverrides().setRendererDisabled(rendererIndex, true));
                } else {
                    trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, false).setSelectionOverride(rendererIndex, trackGroups, selectionOverride));
                }

                result = true;
            }
        } catch (Exception e2) {
            logInfo("Mediaplayer: setTrackByType failed for track " + track + " type: " + trackType);
        }

        return result;
    }

    @Override
    public float getPlaybackSpeedValue() {
        // Reports 1.0 when no player exists.
        return player != null ? player.getPlaybackParameters().speed : 1.0f;
    }

    @Override
    public void setVolumeOverride(int level) {
        // The value is stored even without a player; initialize and each READY-while-playing
        // callback apply it later.
        volumeOverridden = true;
        overrideVolume = level;

        if (player != null) {
            logDebug("Setting audio volume (3) to: " + level);
            player.setVolume(level / 100.0f);
        }
    }

    public void startPlayback() {
        // Full reset before preparing: the player is stopped, the aspect ratio and volumeApplied
        // are reset so the default volume is applied again at the next READY, and the shared cache
        // is released.
        started = false;
        preparing = true;
        volumeApplied = false;
        setSubtitlesEnabled(false);
        aspectRatio = -1;
        player.stop();

        if (sharedCache != null) {
            sharedCache.release();
            sharedCache = null;
        }

        dispatchEvent(PlayerEvent.PREPARING);

        final long start = new Date().getTime();

        player.setPlayWhenReady(true);
        playWhenReady = true;

        MediaSource mediaSource = createMediaSource2();
        if (mediaSource != null)
            player.prepare(mediaSource);
    }

    public void setSubtitlesEnabled(boolean subtitlesEnabled) {
        logDebug("Subtitles: setSubtitlesEnabled " + subtitlesEnabled);
        this.subtitlesEnabled = subtitlesEnabled;
        SubtitleView subtitleView = settings.getSubtitleView();
        if (subtitleView != null) {
            // When subtitles are enabled, the style and text size are reapplied and the view is
            // brought in front of the video.
            if (subtitlesEnabled) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.applyDefaultStyle();
                subtitleView.applyDefaultTextSize();
                subtitleView.bringToFront();
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setSurfaceHidden(boolean visible) {
        if (settings.getSurfaceView() != null) {
            if (visible) {
                settings.getCoverView().setVisibility(View.GONE);
                settings.getSurfaceView().setVisibility(View.VISIBLE);
                settings.getSurfaceView().setZOrderMediaOverlay(true);
                settings.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
                this.surfaceHidden = false;

                updateAspectRatio();
            } else {
                this.surfaceHidden = true;
                settings.getCoverView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
        logDebug("Mediaplayer: onPlayerStateChanged: " + playbackState);
        // The state is stored before any event is dispatched, so handlers see the new value
        // through isBuffering, isEnded and isPlaying.
        this.playbackState = playbackState;

        if (playbackState == Player.STATE_BUFFERING) {
            dispatchEvent(PlayerEvent.BUFFERING);
        } else if (playbackState == Player.STATE_ENDED) {
            // The end of a stream sends END_REACHED and then STOPPED.
            dispatchEvent(PlayerEvent.END_REACHED);
            dispatchEvent(PlayerEvent.STOPPED);
        } else if (playbackState == Player.STATE_READY) {
            // isPlaying reads the playWhenReady field set by start, play and pause, not this
            // callback's argument.
            if (isPlaying()) {
                if (!this.started) {
                    this.started = true;
                    this.preparing = false;
                    dispatchEvent(PlayerEvent.PLAYING);
                }

                // The override is reapplied on every READY-while-playing callback, while the
                // default volume is applied once per startPlayback through volumeApplied.
                if (volumeOverridden) {
                    volumeApplied = true;
                    player.setVolume(overrideVolume / 100.0f);
                    logDebug("Setting audio volume (4) to: " + overrideVolume);
                } else if (settings.defaultVolume > -1 && player != null && !volumeApplied) {
                    volumeApplied = true;
                    player.setVolume(settings.defaultVolume / 100.0f);
                    logDebug("Setting audio volume (5) to: " + settings.defaultVolume);
                }
            } else {
                dispatchEvent(PlayerEvent.PAUSED);
            }
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Cues are forwarded even when subtitles are disabled; the view is then hidden by
        // setSubtitlesEnabled.
        SubtitleView subtitleView = settings.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setCues(cues);
        }
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        SubtitleView subtitleView = settings.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setCues(cueGroup.cues);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        // Display aspect is width times the pixel ratio divided by height; for example, 720x576
        // with a ratio of 1.4222 gives 1.778. Zero dimensions keep the value 1.
        Player.Listener.super.onVideoSizeChanged(videoSize);
        int videoWidth = videoSize.width;
        int videoHeight = videoSize.height;
        float widthHeightRatio = videoSize.pixelWidthHeightRatio;

        float aspect = 1;

        logDebug("Mediaplayer: Trace: onVideoSizeChanged " + videoWidth + "/" + videoHeight + "/" + widthHeightRatio);

        if (videoHeight != 0 && videoWidth != 0)
            aspect = videoWidth * widthHeightRatio / videoHeight;

        // 544x576 and 720x576 are snapped to 4:3 when the pixel ratio is below 1.1, otherwise to
        // 16:9.
        if ((videoWidth == 544 || videoWidth == 720) && videoHeight == 576) {
            if (widthHeightRatio < 1.1f)
                aspect = 1.3333333333f;
            else
                aspect = 1.7777777777f;
        }

        this.aspectRatio = aspect;

        // aspectRatio is stored first, so getAspectRatio already returns the new value when
        // SIZE_CHANGED arrives.
        dispatchEvent(PlayerEvent.SIZE_CHANGED);

        logInfo("ASPECT: " + getDisplayWidth() + "/" + getDisplayHeight() + "/" + videoWidth + "/" + videoHeight + "/" + widthHeightRatio + "/" + aspect);
    }

    @Override
    public void pause() {
        // The flag and the event are updated right away rather than waiting for the state
        // callback.
        player.setPlayWhenReady(false);
        playWhenReady = false;
        dispatchEvent(PlayerEvent.PAUSED);
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
        playWhenReady = true;
        dispatchEvent(PlayerEvent.PLAYING_AFTER_PAUSE);
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (player != null) {
            // Only the speed is given; pitch keeps its default value of 1.
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    @Override
    public int getVideoHeight() {
        if (player.getVideoFormat() != null) {
            return player.getVideoFormat().height;
        } else {
            return 0;
        }
    }

    @Override
    public void setVideoSurface(Surface surf) {
        // The surface is stored so that a later initialize attaches it.
        surface = surf;

        if (player != null) {
            player.setVideoSurface(surf);
        }
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean enable) {
    }

    public String getPlayerName() {
        return "ExoPlayer (Media3)";
    }

    @Override
    public boolean selectSubtitleTrack(int idx) {
        boolean res = setTrackByType(idx, C.TRACK_TYPE_TEXT);
        logInfo("Subtitles: Exo: Setting subtitle track " + idx + ": " + res);

        // The view is toggled only when a subtitle view exists; any idx other than -1 enables
        // subtitles, whatever res is.
        if (settings.getSubtitleView() != null) {
            if (idx != -1)
                setSubtitlesEnabled(true);
            else
                setSubtitlesEnabled(false);
        }

        return res;
    }

    public void setMaxBitrate(long bitrate) {
    }

    @Override
    public void setPosition(long duration, float position) {
        logDebug("POS: setMovieposition: " + position);
        // position is a fraction of the duration. The player's duration is used when known,
        // otherwise the caller's value in seconds; for example, 0.5 of 3600 seeks to 1800 s.
        if (position != 0) {
            float durationSecs = getDurationSeconds() > 0 ? getDurationSeconds() : (float) duration;

            float seconds = position * durationSecs;
            logDebug("POS: setMovieposition: Seconds: " + seconds);
            seekToSeconds((int) seconds);

        } else {
            seekToSeconds(0);
        }
        dispatchEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public long getBufferedPosition() {
        // whole seconds, like the other positions
        return player != null ? player.getBufferedPosition() / 1000 : 0;
    }

    /**
     * Picks the source from the expanded URL: "rtsp:" uses RTSP forced over TCP, "file:" uses a
     * progressive file source, any URL containing ".m3u" uses HLS, and everything else uses
     * progressive HTTP. A null URL returns null.
     */
    public MediaSource createMediaSource2() {
        MediaSource rtspMediaSource = null;

        String url = expandUrlMacros();

        if (url != null && url.startsWith("rtsp:")) {
            logInfo("Using RTSP mediasource");
            RtspMediaSource.Factory factory = new RtspMediaSource.Factory().setForceUseRtpTcp(true);
            rtspMediaSource = factory.createMediaSource(MediaItem.fromUri(url));
        } else if (url != null && url.startsWith("file:")) {
            logInfo("Using file mediasource");

            url = url.replace("file://", "");

            DataSource.Factory dataFactory = new FileDataSource.Factory();
            Uri contentUri = Uri.parse(url);

            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataFactory).createMediaSource(MediaItem.fromUri(contentUri));
            rtspMediaSource = videoSource;
        } else if (url != null) {
            // The check is case-insensitive and matches anywhere in the URL, so both ".m3u" and
            // ".m3u8" are treated as HLS.
            if (url.toLowerCase().contains(".m3u")) {
                logInfo("Using M3U mediasource");
                rtspMediaSource = new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent())).createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            } else {
                Uri contentUri = Uri.parse(url);

                logInfo("Using HTTP mediasource");

                // Cross-protocol redirects let an http URL redirect to https and the reverse.
                DataSource.Factory dataFactory = new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent()).setAllowCrossProtocolRedirects(true);


                MediaItem mediaItem = MediaItem.fromUri(contentUri);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setTsExtractorFlags(8);
                MediaSource videoSource = new ProgressiveMediaSource.Factory(dataFactory, extractorsFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy()).createMediaSource(mediaItem);
                rtspMediaSource = videoSource;
            }


        }

        return rtspMediaSource;
    }

    @Override
    public void showSurface() {
        if (settings != null && settings.getSurfaceView() != null) {
            settings.getSurfaceView().setVisibility(View.VISIBLE);
        }
    }

    public int getBufferSize() {
        // The value is in milliseconds, as used for the load control in initialize.
        return settings.bufferSize;
    }

    @Override
    public boolean hasTeletext() {
        // getSubtitleTracks leaves the teletext tracks out, the raw list still has them
        for (IntStringPair track : getTracks(C.TRACK_TYPE_TEXT)) {
            if (track.label.toLowerCase().contains("teletext")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getBufferedPercent() {
        // A 0 to 100 estimate of buffered position over duration; 0 without a player.
        return player != null ? player.getBufferedPercentage() : 0;
    }

    @Override
    public void setMute(boolean mute) {
        if (player != null) {
            // Unmuting restores the override first, then the default, then 100 percent. For
            // example, an override of 40 gives 0.4, and with no override and a default of -1 the
            // result is 1.0.
            player.setVolume(mute ? 0f : (volumeOverridden ? overrideVolume : settings.defaultVolume > -1 ? settings.defaultVolume : 100) / 100.0f);
        }
    }
}

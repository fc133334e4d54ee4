package builder;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import app.dialog.callbacks.IntStringPair;
import app.dialog.callbacks.MediaPlayerBase;
import app.dialog.callbacks.PlayerCallback;
import app.dialog.callbacks.PlayerEvent;
import app.dialog.callbacks.PlayerSettings;

import java.util.ArrayList;

/**
 * Stand-in for the VLC-based player (the app's non-ExoPlayer MediaPlayerBase, used for rtsp, rtp,
 * rtmp and udp streams and when ExoPlayer is not chosen). The VLC renderer can't run here: this
 * player is handed the stream and reports it prepared and playing, but decodes and shows nothing.
 * It has no tracks; its position is where it was last sought to (it does not advance), its duration 0.
 */
public class DefaultBuilder extends MediaPlayerBase {
    public boolean playing;
    public boolean stopped = true;
    public boolean muted;
    public float speed = 1.0f;
    public int volume = -1;
    public Surface surface;
    public int position;

    public DefaultBuilder(Context context) {
        super(context);
    }

    @Override
    public void initialize(Context context, PlayerSettings settings, PlayerCallback listener, boolean pip, boolean exoPlayerStreams) {
        this.settings = settings;
        this.listener = listener;
        this.inPip = pip;
        if (settings.vlcSurface != null) {
            surface = settings.vlcSurface.get();
        }
        logDebug("initialize (stand-in, no renderer)");
    }

    @Override
    public void start() {
        logDebug("start: " + expandUrlMacros());
        stopped = false;
        playing = true;
        dispatchEvent(PlayerEvent.PREPARING);
        dispatchEvent(PlayerEvent.PLAYING);
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = false;
        if (!stopped) {
            stopped = true;
            dispatchEvent(PlayerEvent.STOPPED);
        }
    }

    @Override
    public void releaseMedia(boolean release) {
        surface = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void play() {
        playing = true;
        dispatchEvent(PlayerEvent.PLAYING_AFTER_PAUSE);
    }

    @Override
    public void pause() {
        playing = false;
        dispatchEvent(PlayerEvent.PAUSED);
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public boolean isPreparing() {
        return false;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    @Override
    public void logDebug(String message) {
        if (listener != null && settings != null && settings.debug) {
            listener.debug("VLC " + message);
        }
    }

    @Override
    public String getUserAgent() {
        return "VLC stand-in";
    }

    @Override
    public ArrayList<IntStringPair> getSubtitleTracks() {
        return new ArrayList<IntStringPair>();
    }

    @Override
    public ArrayList<IntStringPair> getAudioTracks() {
        return new ArrayList<IntStringPair>();
    }

    @Override
    public ArrayList<IntStringPair> getVideoTracks() {
        return new ArrayList<IntStringPair>();
    }

    @Override
    public int getAudioTrackId() {
        return -1;
    }

    @Override
    public int getSubtitleTrackId() {
        return -1;
    }

    @Override
    public String getAudioTrackName() {
        return "";
    }

    @Override
    public boolean selectAudioTrack(int track) {
        return false;
    }

    @Override
    public boolean selectSubtitleTrack(int track) {
        return false;
    }

    @Override
    public boolean hasTeletext() {
        return false;
    }

    @Override
    public SurfaceView getSurfaceView() {
        View view = settings != null ? settings.getSecondaryVideoView() : null;
        return view instanceof SurfaceView ? (SurfaceView) view : null;
    }

    @Override
    public View getVideoView() {
        return settings != null ? settings.getSubtitleView() : null;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public double getAspectRatio() {
        return 0.0;
    }

    @Override
    public float getFrameRate() {
        return 0;
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        logDebug("surface " + width + "x" + height);
    }

    @Override
    public void updateSurfaceZoom() {
        updateAspectRatio();
    }

    @Override
    public void setSurfaceZoom(int maxWidth, int maxHeight, double scaleX, double scaleY) {
        logDebug("zoom " + scaleX + "/" + scaleY);
    }

    @Override
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void showVideo() {
        setSurfaceHidden(true);
    }

    @Override
    public void hideVideo() {
        setSurfaceHidden(false);
    }

    @Override
    public void showSurface() {
        setSurfaceHidden(true);
    }

    @Override
    public void setSurfaceHidden(boolean visible) {
        SurfaceView view = getSurfaceView();
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public float getProgress() {
        return 0f;
    }

    @Override
    public int getPositionSeconds() {
        return position;
    }

    @Override
    public long getDurationSeconds() {
        return 0;
    }

    @Override
    public int getBufferedPercent() {
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    @Override
    public void seekToSeconds(int seconds) {
        position = seconds;
        dispatchEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public void seekBy(int seconds, boolean cancelRunning, long movieLength) {
        position = Math.max(0, position + seconds);
        dispatchEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public void setPosition(long duration, float position) {
        this.position = (int) (duration * position);
        dispatchEvent(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public float getPlaybackSpeedValue() {
        return speed;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setMute(boolean mute) {
        muted = mute;
    }

    @Override
    public void setVolumeOverride(int level) {
        volume = level;
    }
}

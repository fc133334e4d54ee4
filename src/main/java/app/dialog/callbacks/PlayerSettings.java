/*
 * Carries the options a player is created with as plain mutable fields, along with weak references
 * to the views and surfaces it draws on. The getters unwrap those references. They return null
 * when a reference was never set or its target has been collected, so every caller must check the
 * result before use.
 */
package app.dialog.callbacks;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

import java.lang.ref.WeakReference;

/**
 * Options a player is initialized with (MediaPlayerBase.initialize); filled by
 * TVVideoActivity.createPlayerSettings and the TV input PlaybackSession. Views and surfaces are
 * held weakly.
 */
public class PlayerSettings {
    public int bufferSize = 1500;
    public int deblocking;
    public boolean frameSkip;
    public boolean audioStretch;
    /**
     * Starts at -1 rather than 0, so an unset value can be told apart from choice 0; openGl,
     * decoderType and customWidth follow the same pattern.
     */
    public int resampler = -1;
    public boolean deinterlacing;
    public String deinterlacingMode;
    public int openGl = -1;
    public boolean audioOnly;
    public boolean softwareDecoding;
    public String subtitleColor;
    public String subtitleSize;
    public boolean subtitleBold;
    public boolean subtitleBackground;
    public boolean subtitlesEnabled;
    public boolean teletext;
    public boolean debug;
    public boolean mpeg2Hardware;
    public boolean radioMode;
    public boolean loopPlayback;
    public int retryCount;
    public String extraOptions;
    public String playerOptions;
    public boolean ffmpegAudio;
    public boolean tunneledPlayback;
    public boolean asyncQueuing;
    public boolean preferExtensionRenderers;
    public boolean audioPassthrough;
    /**
     * Boxed, so null can stand for no audio device chosen.
     */
    public Integer audioDevice;
    public boolean magentaTv;
    public boolean vlcOnly;
    // -1: leave the player's volume alone
    public int defaultVolume = -1;
    public int hardwareDecoding;
    public int decoderType = -1;
    public boolean useExoPlayer;
    public boolean allowFallback;
    public boolean directRendering;
    public boolean lowLatency;
    public boolean forceAspect;
    public int threadCount;
    public int surfaceMode;
    public int aspectMode;
    // the player follows a change of the screen size (onConfigurationChanged)
    public static boolean resizeVideoOnConfigChange = true;
    public boolean playFileParts;
    public boolean trimWidth;
    public int screenWidth;
    public int screenHeight;
    // -1: no override of the screen width
    public int customWidth = -1;
    public int displayWidth;
    public int displayHeight;

    /**
     * Weak references keep these settings from holding views, surfaces or the activity alive after
     * their owner is gone. A getter may therefore return null even after the field was set.
     */
    public WeakReference<Surface> surface;
    public WeakReference<Surface> vlcSurface;
    public WeakReference<? extends View> surfaceView;
    public WeakReference<? extends View> vlcSurfaceView;
    public WeakReference<SubtitleView> subtitleView;
    public WeakReference<SurfaceView> subtitleSurface;
    public WeakReference<Object> activityRef;
    public WeakReference<Object> listenerRef;

    /**
     * Returns the primary video view only when it is a SurfaceView; any other kind of view yields
     * null.
     */
    public final SurfaceView getSurfaceView() {
        View view = surfaceView != null ? surfaceView.get() : null;
        return view instanceof SurfaceView ? (SurfaceView) view : null;
    }

    /**
     * Unlike getSurfaceView, this returns the secondary view whatever its type.
     */
    public final View getSecondaryVideoView() {
        return vlcSurfaceView != null ? vlcSurfaceView.get() : null;
    }

    public final SubtitleView getSubtitleView() {
        return subtitleView != null ? subtitleView.get() : null;
    }

    // the full-screen subtitles surface covers the video while it is hidden
    public final View getCoverView() {
        return subtitleSurface != null ? subtitleSurface.get() : null;
    }
}

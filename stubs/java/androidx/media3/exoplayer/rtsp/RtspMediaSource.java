package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

/**
 * Stands in for media3-exoplayer-rtsp's RtspMediaSource (the artifact is not served here). Only
 * the members ExoMediaPlayer calls: the factory hands the stream to a progressive media source,
 * which plays it when the receiver serves the same stream over HTTP; real RTSP/RTP is not spoken.
 */
public final class RtspMediaSource {

    private RtspMediaSource() {
    }

    public static final class Factory {
        public boolean forceUseRtpTcp;

        public Factory setForceUseRtpTcp(boolean forceUseRtpTcp) {
            this.forceUseRtpTcp = forceUseRtpTcp;
            return this;
        }

        public MediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource.Factory(new DefaultHttpDataSource.Factory()).createMediaSource(mediaItem);
        }
    }
}

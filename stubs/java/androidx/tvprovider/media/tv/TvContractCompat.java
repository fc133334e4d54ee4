/*
 * The library builds these URIs and constants itself. Each helper here instead reads or calls the
 * platform TvContract, whose preview and Watch Next members exist only from API 26.
 */
package androidx.tvprovider.media.tv;

import android.content.ComponentName;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stands in for androidx.tvprovider's TvContractCompat (not served on Maven Central): the
 * constants and helpers the recommendation code calls, taken from the platform TvContract.
 */
public final class TvContractCompat {

    private TvContractCompat() {
    }

    public static String buildInputId(final ComponentName name) {
        return TvContract.buildInputId(name);
    }

    public static Uri buildPreviewProgramsUriForChannel(final long channelId) {
        return TvContract.buildPreviewProgramsUriForChannel(channelId);
    }

    public static Uri buildWatchNextProgramUri(final long watchNextProgramId) {
        return TvContract.buildWatchNextProgramUri(watchNextProgramId);
    }

    /**
     * There is no API level check here. The library calls the platform method only from API 26 and
     * does nothing below it.
     */
    public static void requestChannelBrowsable(final Context context, final long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String _ID = TvContract.Channels._ID;
        public static final String COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME;
        public static final String COLUMN_DISPLAY_NUMBER = TvContract.Channels.COLUMN_DISPLAY_NUMBER;
        public static final String COLUMN_BROWSABLE = TvContract.Channels.COLUMN_BROWSABLE;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {
        }
    }

    public static final class PreviewProgramColumns {
        public static final int ASPECT_RATIO_16_9 = TvContract.PreviewPrograms.ASPECT_RATIO_16_9;
        public static final int ASPECT_RATIO_2_3 = TvContract.PreviewPrograms.ASPECT_RATIO_2_3;

        private PreviewProgramColumns() {
        }
    }

    public static final class PreviewPrograms {
        public static final int TYPE_CHANNEL = TvContract.PreviewPrograms.TYPE_CHANNEL;

        private PreviewPrograms() {
        }
    }

    public static final class WatchNextPrograms {
        public static final Uri CONTENT_URI = TvContract.WatchNextPrograms.CONTENT_URI;
        public static final int TYPE_MOVIE = TvContract.WatchNextPrograms.TYPE_MOVIE;
        public static final int TYPE_CHANNEL = TvContract.WatchNextPrograms.TYPE_CHANNEL;
        public static final int WATCH_NEXT_TYPE_CONTINUE = TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE;

        private WatchNextPrograms() {
        }
    }
}

package app.tvrecommend;

import android.media.tv.TvTrackInfo;

/**
 * Sets a track's description; TvTrackInfo.Builder.setDescription exists from API 23 on, so the
 * call sits in its own class that callers reach only on such devices.
 */
public final class TrackDescriptionHelper {

    public static void setDescription(final TvTrackInfo.Builder builder, final CharSequence description) {
        builder.setDescription(description);
    }
}

package androidx.tvprovider.media.tv;

import android.content.ContentUris;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stands in for androidx.tvprovider's PreviewChannelHelper (not served on Maven Central):
 * inserts a Watch Next row into the platform TvContract.WatchNextPrograms table.
 */
public final class PreviewChannelHelper {
    public final Context context;

    public PreviewChannelHelper(final Context context) {
        this.context = context;
    }

    /** Returns the id of the new row, or -1 when the provider refused it. */
    public long publishWatchNextProgram(final WatchNextProgram program) {
        Uri uri = this.context.getContentResolver().insert(TvContract.WatchNextPrograms.CONTENT_URI, program.toContentValues());
        return uri == null ? -1L : ContentUris.parseId(uri);
    }
}

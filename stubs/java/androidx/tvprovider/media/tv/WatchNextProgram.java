package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stands in for androidx.tvprovider's WatchNextProgram (not served on Maven Central): a row of the
 * platform TvContract.WatchNextPrograms table, built with the setters the Watch Next code calls
 * and read back with fromCursor.
 */
public final class WatchNextProgram {
    /**
     * This names only the id and type columns, where the library's projection names every Watch
     * Next column.
     */
    public static final String[] PROJECTION = { TvContract.WatchNextPrograms._ID, TvContract.WatchNextPrograms.COLUMN_TYPE };

    public final ContentValues values;

    WatchNextProgram(final ContentValues values) {
        this.values = values;
    }

    /**
     * This reads just those two columns and throws IllegalArgumentException when either is absent.
     * The library fills every field whose column is present and not null.
     */
    public static WatchNextProgram fromCursor(final Cursor cursor) {
        ContentValues values = new ContentValues();
        values.put(TvContract.WatchNextPrograms._ID, cursor.getLong(cursor.getColumnIndexOrThrow(TvContract.WatchNextPrograms._ID)));
        values.put(TvContract.WatchNextPrograms.COLUMN_TYPE, cursor.getInt(cursor.getColumnIndexOrThrow(TvContract.WatchNextPrograms.COLUMN_TYPE)));
        return new WatchNextProgram(values);
    }

    public long getId() {
        Long id = this.values.getAsLong(TvContract.WatchNextPrograms._ID);
        return id == null ? -1L : id;
    }

    public int getType() {
        Integer type = this.values.getAsInteger(TvContract.WatchNextPrograms.COLUMN_TYPE);
        return type == null ? -1 : type;
    }

    public ContentValues toContentValues() {
        return new ContentValues(this.values);
    }

    public static final class Builder {
        public final ContentValues values = new ContentValues();

        public Builder setType(final int type) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setWatchNextType(final int type) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, type);
            return this;
        }

        public Builder setLastEngagementTimeUtcMillis(final long time) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, time);
            return this;
        }

        public Builder setTitle(final String title) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setDescription(final String description) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setPosterArtUri(final Uri uri) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setLive(final boolean live) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_LIVE, live ? 1 : 0);
            return this;
        }

        public Builder setIntentUri(final Uri uri) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setInternalProviderId(final String id) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, id);
            return this;
        }

        public Builder setDurationMillis(final int duration) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, duration);
            return this;
        }

        public Builder setLastPlaybackPositionMillis(final int position) {
            this.values.put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, position);
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(new ContentValues(this.values));
        }
    }
}

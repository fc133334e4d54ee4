package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stands in for androidx.tvprovider's PreviewProgram (not served on Maven Central): a row of the
 * platform TvContract.PreviewPrograms table, built with the setters the recommendation code calls.
 */
public final class PreviewProgram {
    /**
     * The row is held as public ContentValues with no typed getters. The library's PreviewProgram
     * offers getters such as getChannelId and getTitle.
     */
    public final ContentValues values;

    PreviewProgram(final ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(this.values);
    }

    public static final class Builder {
        public final ContentValues values = new ContentValues();

        public Builder setChannelId(final long channelId) {
            this.values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setTitle(final String title) {
            this.values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setPosterArtUri(final Uri uri) {
            this.values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setIntentUri(final Uri uri) {
            this.values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setInternalProviderId(final String id) {
            this.values.put(TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, id);
            return this;
        }

        public Builder setContentId(final String id) {
            this.values.put(TvContract.PreviewPrograms.COLUMN_CONTENT_ID, id);
            return this;
        }

        public Builder setPosterArtAspectRatio(final int ratio) {
            this.values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return this;
        }

        public Builder setType(final int type) {
            this.values.put(TvContract.PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(this.values));
        }
    }
}

package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Stands in for androidx.tvprovider's Channel (not served on Maven Central): a channel row of the
 * platform TvContract.Channels table, built with the setters the recommendation code calls.
 */
public final class Channel {
    /**
     * The row is held as public ContentValues with no typed getters. The library's Channel offers
     * getters such as getDisplayName and getId.
     */
    public final ContentValues values;

    Channel(final ContentValues values) {
        this.values = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(this.values);
    }

    public static final class Builder {
        public final ContentValues values = new ContentValues();

        public Builder setDisplayName(final String displayName) {
            this.values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setType(final String type) {
            this.values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setInputId(final String inputId) {
            this.values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
            return this;
        }

        public Builder setAppLinkIntentUri(final Uri uri) {
            this.values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setInternalProviderId(final String id) {
            this.values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, id);
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(this.values));
        }
    }
}

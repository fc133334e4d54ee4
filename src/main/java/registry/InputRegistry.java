package registry;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.tv.TvContentRating;
import android.media.tv.TvContract;

import app.epg.AppHelper;

import java.util.HashMap;

/**
 * The channel map of the TV input: row id to display number of its channels in TvContract, built
 * when the input service starts and again whenever the channels change.
 */
public final class InputRegistry {
    public static final HashMap<Long, String> channels = new HashMap<Long, String>();

    public static void registerInput(final ContentResolver resolver, final String inputId) {
        final HashMap<Long, String> map = new HashMap<Long, String>();
        try (Cursor cursor = resolver.query(TvContract.buildChannelsUriForInput(inputId),
                new String[] { TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NUMBER }, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                map.put(cursor.getLong(0), cursor.getString(1));
            }
        } catch (Exception e) {
            AppHelper.logException("LIVECHANNELS: channel map", e);
        }
        synchronized (channels) {
            channels.clear();
            channels.putAll(map);
        }
    }

    /** Content ratings stored as comma-separated flattened strings; null or empty gives none. */
    public static TvContentRating[] normalize(final String ratings) {
        if (ratings == null || ratings.isEmpty()) {
            return new TvContentRating[0];
        }
        final String[] parts = ratings.split("\\s*,\\s*");
        final TvContentRating[] result = new TvContentRating[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = TvContentRating.unflattenFromString(parts[i]);
        }
        return result;
    }
}

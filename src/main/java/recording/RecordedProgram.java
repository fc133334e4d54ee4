/*
 * Holds the few fields of a recorded program that time-shift playback needs, while PROJECTION
 * lists the TvContract.RecordedPrograms columns a query asks for. The Builder owns the one
 * instance that its reader fills.
 */
package recording;

import android.media.tv.TvContract;

/**
 * A recorded program of the TV input, as read from TvContract.RecordedPrograms for time-shift
 * playback. PROJECTION gives the column order its reader expects.
 */
public final class RecordedProgram {
    /**
     * Each column's array index is its position in a cursor queried with this projection, so
     * adding or reordering entries changes the index a reader must use.
     */
    public static final String[] PROJECTION = {
        TvContract.RecordedPrograms._ID,
        TvContract.RecordedPrograms.COLUMN_TITLE,
        TvContract.RecordedPrograms.COLUMN_BROADCAST_GENRE,
        TvContract.RecordedPrograms.COLUMN_CANONICAL_GENRE,
        TvContract.RecordedPrograms.COLUMN_CHANNEL_ID,
        TvContract.RecordedPrograms.COLUMN_CONTENT_RATING,
        TvContract.RecordedPrograms.COLUMN_END_TIME_UTC_MILLIS,
        TvContract.RecordedPrograms.COLUMN_EPISODE_DISPLAY_NUMBER,
        TvContract.RecordedPrograms.COLUMN_EPISODE_TITLE,
        TvContract.RecordedPrograms.COLUMN_INPUT_ID,
        TvContract.RecordedPrograms.COLUMN_INTERNAL_PROVIDER_DATA,
        TvContract.RecordedPrograms.COLUMN_LONG_DESCRIPTION,
        TvContract.RecordedPrograms.COLUMN_POSTER_ART_URI,
        TvContract.RecordedPrograms.COLUMN_RECORDING_DATA_BYTES,
        TvContract.RecordedPrograms.COLUMN_RECORDING_DATA_URI,
        TvContract.RecordedPrograms.COLUMN_RECORDING_DURATION_MILLIS,
        TvContract.RecordedPrograms.COLUMN_RECORDING_EXPIRE_TIME_UTC_MILLIS,
        TvContract.RecordedPrograms.COLUMN_SEARCHABLE,
        TvContract.RecordedPrograms.COLUMN_SEASON_DISPLAY_NUMBER,
        TvContract.RecordedPrograms.COLUMN_SEASON_TITLE,
        TvContract.RecordedPrograms.COLUMN_SHORT_DESCRIPTION,
        TvContract.RecordedPrograms.COLUMN_START_TIME_UTC_MILLIS,
        TvContract.RecordedPrograms.COLUMN_THUMBNAIL_URI,
        TvContract.RecordedPrograms.COLUMN_AUDIO_LANGUAGE,
        TvContract.RecordedPrograms.COLUMN_VERSION_NUMBER,
        TvContract.RecordedPrograms.COLUMN_VIDEO_HEIGHT,
        TvContract.RecordedPrograms.COLUMN_VIDEO_WIDTH
    };

    public String title;
    public String inputId;
    /**
     * -1 stands for a value not yet read from a row.
     */
    public long durationMillis = -1L;
    public long startTimeUtcMillis = -1L;
    public long endTimeUtcMillis = -1L;

    /** Collects the columns of one row into value. */
    public static final class Builder {
        /**
         * Created together with the builder, so each builder fills exactly one program.
         */
        public final RecordedProgram value = new RecordedProgram();
    }
}

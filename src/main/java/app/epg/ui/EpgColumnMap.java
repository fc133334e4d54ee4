/*
 * Holds one int index per column of the single-service EPG cursor; every value is 0 until it is
 * assigned.
 */
package app.epg.ui;

import app.list.ColumnMapBase;

/**
 * Column indexes of the single-service EPG cursor.
 */
public final class EpgColumnMap extends ColumnMapBase {
    public int titleIndex;
    public int startIndex;
    public int endIndex;
    public int durationIndex;
    public int descriptionIndex;
    public int extendedDescriptionIndex;
    public int currentTimeIndex;
    public int eventIdIndex;
    public int movieIndex;
    public int timerIndex;
    public int genreIndex;
}

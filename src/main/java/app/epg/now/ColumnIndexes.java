/*
 * Holds one int index per column of the now/next event cursor. The values are column positions,
 * and each one is 0 until it is assigned.
 */
package app.epg.now;

import app.list.ColumnMapBase;

/**
 * Column indexes of the now/next event cursor.
 */
public final class ColumnIndexes extends ColumnMapBase {
    public int titleIndex;
    public int startIndex;
    public int endIndex;
    public int serviceRefIndex;
    public int durationIndex;
    public int serviceNameIndex;
    public int descriptionIndex;
    public int descriptionExtendedIndex;
    public int currentTimeIndex;
    public int eventIdIndex;
    public int nextEventTitleIndex;
    public int movieIndex;
    public int timerIndex;
    public int genreIndex;
}

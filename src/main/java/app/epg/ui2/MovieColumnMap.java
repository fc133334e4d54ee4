package app.epg.ui2;

import app.list.ColumnMapBase;

/**
 * Column indexes of the movie cursor; groupCount is -1 when the query has no such column.
 */
public final class MovieColumnMap extends ColumnMapBase {
    public int title;
    public int file;
    public int size;
    public int serviceref;
    public int note;
    public int length;
    public int servicename;
    public int description;
    public int descriptionExt;
    public int folder;
    public int time;
    public int cover;
    public int pid;
    public int seen;
    public int seentime;
    public int groupCount;
    public int extratext;
}

/*
 * Base class for cursor-backed list adapters. LoadTask's mode 1 calls queryCursor off the UI
 * thread to fetch the rows.
 */
package app.channel.list;

import android.database.Cursor;

import app.channels.BaseListAdapter;

public abstract class CursorListAdapter extends BaseListAdapter {

    public abstract Cursor queryCursor();

    protected CursorListAdapter() {
        super(null, 0, null, null, null, null, null, null);
    }
}

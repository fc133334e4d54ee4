/*
 * Abstract list adapter whose subclasses supply the cursor that ChannelListTask queries in the
 * background. It also holds one static HashMap shared by all instances.
 */
package app.channel.list;

import android.database.Cursor;

import app.channels.BaseListAdapter;

import java.util.HashMap;

public abstract class CursorListAdapter2 extends BaseListAdapter {
	public static final HashMap cache = new HashMap();

	public abstract Cursor queryCursor();

	protected CursorListAdapter2() {
		super(null, 0, null, null, null, null, null, null);
	}
}

/*
 * Loads the downloads cursor off the main thread for a DownloadRowAdapter. When a download is
 * given, it also finds that download's row by comparing StorageInfo.label with the uid column.
 * onPostExecute hands the cursor to the adapter. If a row was found, the adapter's whole-row
 * change notice is suppressed and only that one item is refreshed. Otherwise the normal change
 * notice runs.
 */
package app.channels;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import app.epg.AppHelper;
import app.model2.StorageInfo;
import app.ui.ProfilePreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class CursorLoadTask2 extends AsyncTask<Void, Void, Void> {
	public final WeakReference<Context> contextRef;
	public final DownloadRowAdapter adapter;
	public final StorageInfo download;

	/**
	 * -1 means no matching download, and doInBackground resets it before every search.
	 */
	public int selectedPosition = -1;
	public Cursor cursor;

	public CursorLoadTask2(DownloadRowAdapter c, Context context, StorageInfo download) {
		this.contextRef = new WeakReference<Context>(context);
		this.adapter = c;
		this.download = download;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public Void doInBackground(Void... params) {
		cursor = AppHelper.getInstanceFor(contextRef.get()).database.getDownloadsCursor(null);
		selectedPosition = -1;

		int pos = 0;
		final StorageInfo d = download;
		if (d != null) {
			// The scan starts at the first row and counts rows until a match. A label equal to the
			// third row's uid gives selectedPosition 2. The cursor is left on the first row
			// afterwards.
			cursor.moveToFirst();
			int colPos = cursor.getColumnIndex("uid");
			while (!cursor.isAfterLast()) {
				if (d.label.equals(cursor.getString(colPos))) {
					selectedPosition = pos;
					break;
				}
				pos++;
				cursor.moveToNext();
			}
			cursor.moveToFirst();
		}
		// check_usepicons defaults to true when unset.
		if (ProfilePreferences.initInstance(contextRef.get()).getBoolean2("check_usepicons", true)) {
			final List<String> serviceRefs = new ArrayList<String>();
			cursor.moveToFirst();
			int colPos = cursor.getColumnIndex("serviceref");
			while (!cursor.isAfterLast()) {
				serviceRefs.add(cursor.getString(colPos));
				cursor.moveToNext();
			}
			cursor.moveToFirst();
		}
		return null;
	}

	@Override
	public void onPostExecute(Void v) {
		final Cursor cursor2 = cursor;
		final int selectedPos = selectedPosition;
		final DownloadRowAdapter adapter2 = adapter;

		try {
			if (selectedPos > -1) {
				if (cursor2 != null) {
					// only the changed item is refreshed, not the whole row
					adapter2.suppressCursorChange = true;
					try {
						adapter2.changeCursor(cursor2);
					} finally {
						// The finally clears the flag even if changeCursor throws, so later cursor
						// swaps notify normally.
						adapter2.suppressCursorChange = false;
					}
				}

				adapter2.notifyItemRangeChanged(selectedPos, 1);
			} else
				if (cursor2 != null)
					adapter2.changeCursor(cursor2);
		} catch (Exception e) {
		}
	}
}

/*
 * Deletes TV provider channels that are not in the stored channel list and have no display number.
 * RecommendationUpdater sets the static syncInProgress flag for the length of a sync run and reads
 * it to refuse a second run while one is active.
 */
package app.tvrecommend;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import androidx.tvprovider.media.tv.TvContractCompat.Channels;

import app.epg.AppHelper;

import java.util.ArrayList;

public final class ChannelCleaner {

	public static boolean syncInProgress = false;

	/**
	 * Column order matters, because the loop below reads ID, name and display number by index 0, 1
	 * and 2.
	 */
	public static final String[] CHANNEL_PROJECTION = { Channels._ID, Channels.COLUMN_DISPLAY_NAME, Channels.COLUMN_DISPLAY_NUMBER, Channels.COLUMN_BROWSABLE };

	public static final Uri PREVIEW_PROGRAMS_URI = Uri.parse("content://android.media.tv/preview_program");

	public ChannelCleaner(Activity activity) {
	}

	public static void deleteUnusedChannels(Activity activity, ArrayList<String> uriStrings) {

		// Read content of the stored preferences
		ArrayList<String> uriStrings2 = new ArrayList<String>();

		// Stored entries have the form title=channel URI, and the text after the last slash is the
		// row ID, so an entry ending in channel/12 keeps 12. Entries without a slash are skipped.
		for (String uri : uriStrings) {
			if (uri.contains("/"))
				uriStrings2.add(uri.substring(uri.lastIndexOf("/") + 1));
		}

		ArrayList<String> channelsToDelete = new ArrayList<String>();

		Cursor cursor = null;

		try {
			cursor = activity.getContentResolver().query(Channels.CONTENT_URI, CHANNEL_PROJECTION, null, null, null);

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				String id = cursor.getString(0);
				String channelName = cursor.getString(1);
				String displayNumber = cursor.getString(2);

				// A channel survives if its ID is listed or if it has a non-empty display number.
				if (!uriStrings2.contains(id) && (displayNumber == null || displayNumber.length() == 0)) {
					AppHelper.log("Unused ID " + id + " Channel Name: " + channelName, false, false, false);
					channelsToDelete.add(id);
				}

				cursor.moveToNext();
			}
		} catch (Exception e) {
			AppHelper.logException("Exception getNumberofChannels", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		try {
			for (String id : channelsToDelete) {
				int result = activity.getContentResolver().delete(Uri.parse(Channels.CONTENT_URI + "/" + id), null, null);

				AppHelper.log("Delete id " + id + " result: " + result, false, false, false);
			}
		} catch (Exception e) {
			AppHelper.logException("Exception deleteOldChannels", e);
		}
	}
}

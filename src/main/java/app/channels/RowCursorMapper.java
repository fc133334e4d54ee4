/*
 * Turns cursor rows into model objects for the row adapters; the type given to the constructor
 * picks the kind. Type 0 reads timer-style columns into StorageInfo, 1 reads channel events into
 * BaseService, 2 reads HbbTV entries into ProgramData, and any other value reads download
 * recordings into BaseService. Column indexes are kept in static fields shared by every instance,
 * and each bind looks them up again from its own cursor before reading. A missing date, or one
 * whose parse throws ParseException, leaves that time unset.
 */
package app.channels;

import android.database.Cursor;
import android.graphics.BitmapFactory;

import androidx.leanback.database.CursorMapper;

import app.model2.BaseService;
import app.model2.ProgramData;
import app.model2.StorageInfo;
import app.ui.ProfilePreferences;
import database.EpgDatabase;
import util.DateUtils;

import java.io.ByteArrayInputStream;
import java.text.ParseException;

public final class RowCursorMapper extends CursorMapper {

	/**
	 * Set once per instance; it picks both the column set that is looked up and the object that is
	 * built.
	 */
	public final int type;

	/**
	 * These indexes are static, so all mappers share one set per kind. Every bind rewrites them
	 * from the cursor it was given.
	 */
	public static int timerUid;
	public static int timerTimestamp;
	public static int timerStatus;
	public static int timerStatusText;
	public static int timerTitle;
	public static int timerProgress;
	public static int timerServiceRef;
	public static int timerServiceName;
	public static int timerSize;
	public static int timerLocation;

	public static int eventCurrentTime;
	public static int eventTitle;
	public static int eventDescription;
	public static int eventDescriptionExt;
	public static int eventNextTitle;
	public static int eventId;
	public static int eventServiceName;
	public static int eventServiceRef;
	public static int eventStart;
	public static int eventEnd;
	public static int eventDuration;
	public static int eventBouquet;
	public static int eventPos;

	public static int hbbtvTitle;
	public static int hbbtvUrl;
	public static int hbbtvPicon;
	public static int hbbtvId;
	public static int hbbtvHtml;
	public static int hbbtvExp;

	public static int downloadTitle;
	public static int downloadServiceRef;
	public static int downloadServiceName;
	public static int downloadDescription;
	public static int downloadDescriptionExt;
	public static int downloadFile;
	public static int downloadSize;
	public static int downloadServiceRefFile;
	public static int downloadLength;
	public static int downloadLocation;
	public static int downloadTime;
	public static int downloadSeen;
	public static int downloadSeenPercent;
	public static int downloadCover;

	// download = 0, channel = 1, hbbtv = 2
	public RowCursorMapper(int type) {
		this.type = type;
	}

	@Override
	public void bindColumns(Cursor cursor) {
		// Any type other than 0, 1 or 2 falls through to the download columns, in line with bind.
		switch (type) {
		case 0:
			mapTimerColumns(cursor);
			break;
		case 1:
			mapEventColumns(cursor);
			break;
		case 2:
			mapHbbtvColumns(cursor);
			break;
		default:
			mapDownloadColumns(cursor);
			break;
		}
	}

	@Override
	public Object bind(Cursor cursor) {
		switch (type) {
		case 0: {
			// The lookup is repeated for each row, costing a name search per column, so the
			// indexes always match this cursor.
			mapTimerColumns(cursor);

			StorageInfo e = new StorageInfo();
			try {
				String timerTime = cursor.getString(timerTimestamp);
				// A null or empty timestamp is turned into a ParseException so it takes the same
				// path as a bad date, and created stays unset.
				if (timerTime != null && timerTime.length() > 0)
					e.created = DateUtils.parseDate(timerTime, EpgDatabase.getDateFormat());
				else
					throw new ParseException("Null value", 0);
			} catch (ParseException e1) {
			}

			e.title = cursor.getString(timerTitle);
			// Columns go into StorageInfo fields with other names: serviceref to note, servicename
			// to url, progress to freeMb, size to sizeMb, uid to label, status to rank, statustext
			// to name, location to summary. label holds the uid that CursorLoadTask2 matches.
			e.note = cursor.getString(timerServiceRef);
			e.url = cursor.getString(timerServiceName);
			e.freeMb = cursor.getInt(timerProgress);
			e.sizeMb = cursor.getInt(timerSize);
			e.label = cursor.getString(timerUid);
			e.rank = cursor.getInt(timerStatus);
			e.name = cursor.getString(timerStatusText);
			e.freeMb = cursor.getInt(timerProgress);
			e.summary = cursor.getString(timerLocation);
			return e;
		}
		case 1:
			return readEvent(cursor);
		case 2:
			return readHbbtv(cursor);
		default:
			return readDownload(cursor);
		}
	}

	public static void mapTimerColumns(Cursor cursor) {
		timerTimestamp = cursor.getColumnIndexOrThrow("timestamp");
		timerUid = cursor.getColumnIndexOrThrow("uid");
		timerStatus = cursor.getColumnIndexOrThrow("status");
		timerStatusText = cursor.getColumnIndexOrThrow("statustext");
		timerTitle = cursor.getColumnIndexOrThrow("title");
		timerProgress = cursor.getColumnIndexOrThrow("progress");
		timerServiceRef = cursor.getColumnIndexOrThrow("serviceref");
		timerServiceName = cursor.getColumnIndexOrThrow("servicename");
		timerSize = cursor.getColumnIndexOrThrow("size");
		timerLocation = cursor.getColumnIndexOrThrow("location");
	}

	public static void mapEventColumns(Cursor cursor) {
		eventCurrentTime = cursor.getColumnIndexOrThrow("currenttime");
		eventTitle = cursor.getColumnIndexOrThrow("title");
		eventDescription = cursor.getColumnIndexOrThrow("description");
		eventDescriptionExt = cursor.getColumnIndexOrThrow("description_extended");
		eventId = cursor.getColumnIndexOrThrow("eventid");
		eventNextTitle = cursor.getColumnIndexOrThrow("nextevent_title");
		eventServiceName = cursor.getColumnIndexOrThrow("servicename");
		eventServiceRef = cursor.getColumnIndexOrThrow("serviceref");
		eventStart = cursor.getColumnIndexOrThrow("start");
		eventEnd = cursor.getColumnIndexOrThrow("end");
		eventDuration = cursor.getColumnIndexOrThrow("duration");
		eventBouquet = cursor.getColumnIndexOrThrow("bouquet");
		// optional column, -1 when absent
		eventPos = cursor.getColumnIndex("pos");
	}

	public static BaseService readEvent(Cursor cursor) {
		mapEventColumns(cursor);

		BaseService e = new BaseService();
		// group gets the raw currenttime string, not a parsed date.
		e.group = cursor.getString(eventCurrentTime);
		e.setName(cursor.getString(eventTitle));
		e.setPrimaryInfo(cursor.getString(eventDescription));
		e.setSecondaryInfo(cursor.getString(eventDescriptionExt));
		e.tag = cursor.getString(eventId);

		// The next event is a second BaseService stored in parent. Its start time is this event's
		// end, parsed with EpgDatabase.getInstance().parseDate rather than DateUtils.
		BaseService e2 = new BaseService();
		e2.setName(cursor.getString(eventNextTitle));
		try {
			final String t = cursor.getString(eventEnd);
			// A null end leaves the next event without a start time.
			if (t != null)
				e2.setStartTime(EpgDatabase.getInstance().parseDate(t));
		} catch (ParseException e1) {
		}

		e.parent = e2;
		e.setServiceName(cursor.getString(eventServiceName));
		e.setReference(cursor.getString(eventServiceRef));

		try {
			String timerTime = cursor.getString(eventStart);
			if (timerTime != null && timerTime.length() > 0)
				e.setStartTime(DateUtils.parseDate(timerTime, EpgDatabase.getDateFormat()));
			else
				throw new ParseException("Null value", 0);
		} catch (ParseException e3) {
		}
		// Duration is passed on as the column's raw string.
		e.setDuration(cursor.getString(eventDuration));
		e.shortName = cursor.getString(eventBouquet);
		// pos counts from zero but number from one, so pos 0 gives number 1. Without the column,
		// number keeps whatever BaseService set.
		if (eventPos >= 0)
			e.number = cursor.getInt(eventPos) + 1;
		return e;
	}

	public static void mapHbbtvColumns(Cursor cursor) {
		hbbtvId = cursor.getColumnIndexOrThrow("hbbtv_id");
		hbbtvTitle = cursor.getColumnIndexOrThrow("title");
		hbbtvUrl = cursor.getColumnIndexOrThrow("url");
		hbbtvPicon = cursor.getColumnIndexOrThrow("picon");
		hbbtvHtml = cursor.getColumnIndexOrThrow("html");
		hbbtvExp = cursor.getColumnIndexOrThrow("exp");
	}

	public static ProgramData readHbbtv(Cursor cursor) {
		mapHbbtvColumns(cursor);

		// hbbtv_id is passed to the ProgramData constructor twice, as its first and its fourth
		// argument.
		final Integer pos = cursor.getInt(hbbtvId);
		final String title = cursor.getString(hbbtvTitle);
		final String url = cursor.getString(hbbtvUrl);
		final String picon = cursor.getString(hbbtvPicon);
		// html and exp are stored as integers, and only exactly 1 reads as true, so 2 or -1 give
		// false.
		final boolean isHtml = cursor.getInt(hbbtvHtml) == 1;
		final boolean isExp = cursor.getInt(hbbtvExp) == 1;

		ProgramData p = new ProgramData(pos, title, url, pos, picon, null, true, isHtml, isExp);
		return p;
	}

	public static void mapDownloadColumns(Cursor cursor) {
		downloadTitle = cursor.getColumnIndexOrThrow("title");
		downloadServiceRef = cursor.getColumnIndexOrThrow("serviceref");
		downloadServiceName = cursor.getColumnIndexOrThrow("servicename");
		downloadDescription = cursor.getColumnIndexOrThrow("description");
		downloadDescriptionExt = cursor.getColumnIndexOrThrow("descriptionext");
		downloadFile = cursor.getColumnIndexOrThrow("file");
		downloadSize = cursor.getColumnIndexOrThrow("size");
		downloadServiceRefFile = cursor.getColumnIndexOrThrow("servicereffile");
		downloadLength = cursor.getColumnIndexOrThrow("length");
		downloadLocation = cursor.getColumnIndexOrThrow("location");
		downloadTime = cursor.getColumnIndexOrThrow("time");
		downloadSeen = cursor.getColumnIndexOrThrow("seen");
		downloadSeenPercent = cursor.getColumnIndexOrThrow("seenpercent");
		downloadCover = cursor.getColumnIndexOrThrow("cover");
	}

	public static BaseService readDownload(Cursor cursor) {
		mapDownloadColumns(cursor);

		final BaseService e = new BaseService();
		try {
			String timerTime = cursor.getString(downloadTime);
			if (timerTime != null && timerTime.length() > 0)
				e.setStartTime(DateUtils.parseDate(timerTime, EpgDatabase.getDateFormat()));
			else
				throw new ParseException("Null value", 0);
		} catch (ParseException e3) {
		}
		e.setName(cursor.getString(downloadTitle));
		e.setPrimaryInfo(cursor.getString(downloadDescription));
		e.setSecondaryInfo(cursor.getString(downloadDescriptionExt));
		e.setServiceName(cursor.getString(downloadServiceName));
		e.setReference(cursor.getString(downloadServiceRef));
		// Downloads have no next event, so parent is null.
		e.parent = null;
		// Start time and duration are both assigned before updateEndTime runs.
		e.duration = cursor.getInt(downloadLength);
		e.updateEndTime();
		e.setFolder(cursor.getString(downloadLocation));
		e.summary = cursor.getString(downloadFile);
		e.note = cursor.getString(downloadServiceRefFile);
		// The file size is read as a long and kept in updatedAt.
		e.updatedAt = cursor.getLong(downloadSize);

		try {
			// Covers are decoded only when show_cover_tv is on; it defaults to off. With a null or
			// empty blob, poster is not assigned. Any exception in this block is dropped.
			if (ProfilePreferences.getInstance().getBoolean2("show_cover_tv", false)) {
				final byte[] bitmapBytes = cursor.getBlob(downloadCover);
				if (bitmapBytes != null && bitmapBytes.length > 0)
					e.poster = BitmapFactory.decodeStream(new ByteArrayInputStream(bitmapBytes));
			}
		} catch (Exception e1) {
		}

		// getInt returns an int that is boxed here, so seen is never null and setProgress always
		// runs; the same holds for seenPercent below.
		final Integer seen = cursor.getInt(downloadSeen);
		if (seen != null)
			e.setProgress(seen);

		final Float seenPercent = cursor.getFloat(downloadSeenPercent);
		if (seenPercent != null)
			e.setProgressFloat(seenPercent);

		return e;
	}
}

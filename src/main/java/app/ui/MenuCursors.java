package app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

import app.channels.BouquetTreeLoader;
import app.epg.AppHelper;
import app.store.PurchaseManager;
import de.zenrotec.dreamepg.AlarmManagerReceiver;
import de.zenrotec.dreamepg.tv.player.R;
import database.EpgDatabase;
import app.model2.FolderNode;
import app.model2.LocationList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Builds extra menu rows that are merged in front of data cursors, and holds update-retry and
 * purchase checks kept in profile preferences.
 */
public final class MenuCursors {

	public static MenuCursors instance = null;
	public BouquetTreeLoader folderStore;
	
	// Prepends a header row to the given cursor.
	public static MergeCursor addTimelineHeader(Cursor cursor, String name) {
		// The header row reuses the wrapped cursor's column names, so the array must hold exactly
		// one value per column or addRow throws. Index 2 carries the row marker and index 12 the
		// name. The header always comes first in the merged cursor.
		MatrixCursor headerCursor = new MatrixCursor(cursor.getColumnNames());
		headerCursor.addRow(new Object[] {-1, null, "TIMELINE#", null, null, null, null, null, null, null, null, null, name, null, null, null, null, null, null, null, null, null});
		MergeCursor timeline = new MergeCursor(new Cursor[] { headerCursor, cursor});
		return timeline;
	}
	
	/**
	 * Same row layout as the timeline header, with a channel list marker.
	 */
	public static MergeCursor addChannelListHeader(Cursor cursor, String name) {
		MatrixCursor headerCursor = new MatrixCursor(cursor.getColumnNames());
		headerCursor.addRow(new Object[] {-1, null, "CHANNELLIST#", null, null, null, null, null, null, null, null, null, name, null, null, null, null, null, null, null, null, null});
		MergeCursor timeline = new MergeCursor(new Cursor[] { headerCursor, cursor});
		return timeline;
	}
	
	/**
	 * Same row layout as the timeline header, with a group marker.
	 */
	public static MergeCursor addGroupHeader(Cursor cursor, String name) {
		MatrixCursor headerCursor = new MatrixCursor(cursor.getColumnNames());
		headerCursor.addRow(new Object[] {-1, null, "GROUP#", null, null, null, null, null, null, null, null, null, name, null, null, null, null, null, null, null, null, null});
		MergeCursor timeline = new MergeCursor(new Cursor[] { headerCursor, cursor});
		return timeline;
	}
	
	
	
	// Decide if a failed or skipped data update has to be retried; schedules the retry and returns false if so.
	public static boolean shouldResumeUpdate(Context mContext) {
		
		// Turning the check off always reports that no retry is needed.
		if (!ProfilePreferences.initInstance(mContext).getBoolean2("check_resumeupdate", true))
			return true;
		
		// get the flag to see if last update failed; then reset it
		boolean lastUpdateFailed = ProfilePreferences.initInstance(mContext).getBoolean2("lastUpdateFailed", false);
		// The flag is cleared as soon as it is read, so one failure schedules one retry; a later
		// failure has to set it again.
		ProfilePreferences.initInstance(mContext).putBoolean("lastUpdateFailed", false);
		
		String lastupdate = ProfilePreferences.initInstance(mContext).getString3("last_autoupdate", null);
		String nextupdate = ProfilePreferences.initInstance(mContext).getString3("next_autoupdate", null);
		
		AppHelper.log("Last update: "+lastupdate + " Next update: "+nextupdate, false, false, false);

		// check last vs next update date unless the last update already failed
		if (!lastUpdateFailed && nextupdate != null && nextupdate.length() > 0 && lastupdate != null && lastupdate.length() > 0) {
			// Parse errors are swallowed, and the decision then rests on the stored failure flag
			// and on whether a last update date exists.
			try {
				Date next = EpgDatabase.getInstance().parseDate(nextupdate);
				Date last = EpgDatabase.getInstance().parseDate(lastupdate);
				Date current = new Date();

				// The next update date has passed without an update since the last one,
				// so a scheduled update was skipped.
				if (last.before(next) && next.before(current)) {
					AppHelper.log("Skipped update. Retrying.", false, false, false);
					lastUpdateFailed = true;
				}

				// Calendar object for intervals.
				Calendar interval = Calendar.getInstance();
				// Example: update_interval "0" gives delta 1, so the limit is midnight of the day
				// before the next update date; "2" moves it to three days before. A non-numeric
				// value throws and keeps the flag as decided so far.
				int delta = Integer.valueOf(ProfilePreferences.initInstance(mContext).getString3("update_interval", "0")) + 1;

				// start of the day (update interval + 1) days before the next update date
				interval.setTime(next);
				interval.add(Calendar.DAY_OF_YEAR, -1 * delta);
				interval.set(Calendar.MILLISECOND, 0);
				interval.set(Calendar.HOUR_OF_DAY, 0);
				interval.set(Calendar.MINUTE, 0);
				interval.set(Calendar.SECOND, 0);

				// the last update happened before that day, so it is too old
				if (last.getTime() < interval.getTimeInMillis()) {
					AppHelper.log("Last update too old. Retrying.", false, false, false);
					lastUpdateFailed = true;
				}
			} catch (Exception e){

			}
		}
	
		// schedule another update retry in one minute
		if (lastUpdateFailed || lastupdate == null) {
			// A missing last update date always triggers a retry, even when nothing failed.
			AppHelper.log("Last update failed. Trying again", false, false, false);
			Calendar cal = Calendar.getInstance();
			// The alarm fires one minute from now; returning false tells the caller an update is
			// still pending.
			cal.add(Calendar.MINUTE, 1);
			AlarmManagerReceiver.setupAlarm(mContext, ProfilePreferences.initInstance(mContext).getBoolean2("check_dataupdate", AppHelper.getInstanceFor(mContext).isLegacyVersion()), ProfilePreferences.initInstance(mContext).getString3("update_interval", "0"), cal.getTimeInMillis(), false,  124);
			return false;
		}
		
		return true;
		
	}

	public static MenuCursors getInstance() { 
		if (instance == null)
			instance = new MenuCursors(); 
		
		return instance; 
	}

	// Login & Purchase methods.
	public static String getUsedMacId(Activity mContext) {
		// A stored id is returned on every later call, so the id stays fixed once chosen.
		String macId = ProfilePreferences.getInstance().getString3("USED_MAC_ID", "").trim();

		if (macId.length() > 0)
			return macId;

		// No mac id found. Re-check and determine.
		List<String> macs = AppHelper.getDeviceIds(mContext);

		if (macs.size() > 0)
		{
			for (String mac : macs) {
				// Colons are removed; an id that is empty afterwards is skipped and the next one
				// tried.
				mac = mac.replace(":","").trim();

				if (mac.length() > 0)
				{
					ProfilePreferences.getInstance().putString("USED_MAC_ID", mac);
					return mac;
				}
			}
		}

		// We can't get any mac id. Make one up.
		Random fakeMac = new Random();
		// Gives a number from 10000000 to 109999998. It is stored like a found id, so it is
		// generated only once.
		macId = String.valueOf(fakeMac.nextInt(99999999) + 10000000);
		ProfilePreferences.getInstance().putString("USED_MAC_ID", macId);
		return macId;
	}

	public static boolean isPurchaseCheckedThisWeek() {
		try {
			// The pattern is year, month and week in month, so the stored stamp matches only
			// within the same week of the same month. A formatting error counts as already
			// checked.
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMW");
			Date date = new Date();
			return (dateFormat.format(date).equals(ProfilePreferences.getInstance().getString3("PURCHASE_CHK_DATE", "")));
		} catch (Exception e) { }

		return true;
	}

	/** The stored unlock counts only once the purchase manager has had the purchase confirmed by the store in this run. */
	public static boolean isPurchaseUnlocked(){
		return PurchaseManager.instance != null && PurchaseManager.instance.purchaseConfirmed && ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);
	}

	/** Drops the unlock until the purchase check finds the purchase again; the check counts as done this week. */
	public static void invalidate(){
		ProfilePreferences.getInstance().putBoolean("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);
		storePurchaseCheckDate();
	}

	public static boolean hasPurchaseToken(){
		return ProfilePreferences.getInstance().getString3("PURCHASE_TOKEN", "").length() > 0;
	}

	public static void storePurchaseCheckDate(){
		try {
			// Must use the same pattern as isPurchaseCheckedThisWeek, or the stored stamp never
			// matches.
			DateFormat dateFormat = new SimpleDateFormat("yyyyMMW");
			Date date = new Date();
			ProfilePreferences.getInstance().putString("PURCHASE_CHK_DATE", dateFormat.format(date));
		} catch (Exception e) { }
	}



	/**
	 * Prepends folder navigation rows to the cursor. If rootPath matches no node, only the given
	 * cursor is returned. Rows appear in the order they are added, so reordering the calls
	 * reorders the menu.
	 */
	public final MergeCursor buildFolderCursor(Cursor cursor, String rootPath, Context mContext, boolean useAll, boolean isLegacy) {
		
		// The rows take the movie cursor's columns (title, file and location at 2, 3 and 4), one value each
		MatrixCursor rootCursor = new MatrixCursor(cursor.getColumnNames());
		FolderNode node = BouquetTreeLoader.findNode(rootPath, getFolderStore(mContext).treeItems);
		
		// locate the node; if not found, skip.
		if (node != null) {
		// list the subfolders directly when requested or when there is exactly one.
		if (useAll || node.children.size() == 1){ 
			if (useAll) {
				// With a parent, the back row carries the parent's key and path; at the top level
				// a close row is added only when there are several subfolders.
				if (BouquetTreeLoader.findParentNode(rootPath,null, getFolderStore(mContext).treeItems) != null) {
					rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "FOLDER_BACK#", BouquetTreeLoader.findParentNode(rootPath,null, getFolderStore(mContext).treeItems).path, BouquetTreeLoader.findParentNode(rootPath,null, getFolderStore(mContext).treeItems).path, 
							null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));	
					} else {
						// no parent folder; offer closing the folder view if there are several entries
					if (node.children.size() > 1)
						rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "FOLDER_CLOSE#", rootPath, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));	
						}								
					}
					
					for (FolderNode fNode : node.children) {
						rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "FOLDER_SUBDIR#", fNode.path, fNode.path, 
								null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));	
			}
					
			// add list
				if (isLegacy) 
				rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "LIST#", rootPath, 
						null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));	
			// add refresh
				rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "REFRESH#", rootPath, 
						null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));					
			 } else {
				 // With several subfolders, the folder menu row carries their count in column 4
				 // instead of listing them; with none, only refresh and the legacy list row
				 // remain.
				 if (node.children.size() > 0) {
					 rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "REFRESH#", rootPath, 
							 null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));	
					 
					 if (isLegacy)
					 rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "LIST#", rootPath, 
							 null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));	
					 
					 rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "FOLDER_MENU#", rootPath, 
							 node.children.size(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));								
				 } else {
					 rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "REFRESH#", rootPath, 
							 null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));	
					 
					 if (isLegacy)
					 rootCursor.addRow(Arrays.copyOf(new Object[] { -1, null, "LIST#", rootPath, 
							 null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null }, cursor.getColumnCount()));	
				 }
			 }
		}
		MergeCursor c = new MergeCursor(new Cursor[] { rootCursor, cursor});
		return c;
	} 

	/**
	 * Created on first use with the first context passed; later calls reuse it whatever context
	 * they pass.
	 */
	public final BouquetTreeLoader getFolderStore(Context context) {
		if (folderStore == null)
			folderStore = new BouquetTreeLoader(context);
		return folderStore;
	}
	
	public final String getFolderPath(Activity context, String path) {
		// Example with location label L and movie dir "/media/hdd/movie": "/media/hdd/movie/a/b/"
		// becomes "L/a/b/", drops its last character and ends as "L > a > b". A folder outside it,
		// "/x/y/", gives "x > y".
		FolderNode n = BouquetTreeLoader.findNode(path, getFolderStore(context).treeItems);
		
		if (n != null) {
			String location = context.getString(R.string.location_default);
			String movieDir = AppHelper.getInstanceFor(context).getMovieDir(false);
			String folder = n.path;

			// Turn the folder path into a breadcrumb, replacing the movie directory by the default location name.
			if (!LocationList.isSameLocation(movieDir, folder)) {
				if (folder.length() > 0) {
					if (folder.startsWith(movieDir))
						folder = folder.replace(movieDir, location).trim();

					if (folder.length() > 1) {
						String crumbs = folder.substring(0, folder.length() - 1).replace("/", ">").trim();
						if (crumbs.startsWith("> "))
							crumbs = crumbs.substring(2);
						location = (crumbs.startsWith(">") ? crumbs.substring(1) : crumbs).trim();
					} else {
						location = "";
					}
				} else {
					location = "";
				}
			}

			String result = location.replace(">", " > ");
			// A single level, such as the movie dir itself, has no separator and yields null, as
			// does an unknown path.
			if (!result.contains(">"))
				return null;
			return result;
		}
		else
		return null;
	}
}

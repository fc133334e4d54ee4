/*
 * Loads EPG events for the rows around the timeline's scroll position on a background thread and
 * publishes them to the timeline view. doInBackground turns the view's vertical shift and screen
 * height into a 1-based row range, queries events for those services over a window around the
 * calendar time, and groups rows by service reference into TimelineServiceEvents. Each event list
 * is padded with year-long placeholder entries before the static channel list of
 * DreamTimelineTVView is replaced. Rows in range that received no events get an EPG update task.
 * onPostExecute then records the loaded range on the UI thread, clears the view's loading flags,
 * redraws, and refreshes events or applies a pending selection.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.media.e_2;

import database.EpgDatabase;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.task.DataUpdateDialogTask;
import app.task.TaskManager;
import app.timeline.TimelineServiceEvents;
import util.DateUtils;

import de.zenrotec.dreamepg.DreamTimelineTVView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UI-owned asynchronous timeline data loading.
 */
public final class TimelineDataLoader extends AsyncTask<Void, Void, Void>
{
	public final Calendar calendar;
	/**
	 * Set in doInBackground. addEvent reads the duration and movie values from its current row, so
	 * addEvent is only valid while the query loop is positioned on a row.
	 */
	public Cursor cursor;
	public final Context context;
	/**
	 * 1-based row position, matching the counter used when the range of service references is
	 * collected.
	 */
	public int firstIndex;
	public int lastIndex;
	public final Bouquet channelList;
	public final String bouquet;
	public final DreamTimelineTVView timelineView;
	/**
	 * True selects a window of 4 hours either side of the calendar time. False selects 8 hours
	 * before to 16 hours after it.
	 */
	public final boolean shortRange;

	/**
	 * Creates a timeline loader.
	 *
	 * @param timelineView Timeline view whose UI state is updated after loading.
	 * @param context Android context used for database and task operations.
	 * @param channelList Loaded channel list.
	 * @param calendar Calendar.
	 * @param bouquet Bouquet name.
	 * @param shortRange Whether a shorter time range around the calendar time is loaded.
	 */
	public TimelineDataLoader(final DreamTimelineTVView timelineView, final Context context, final Bouquet channelList, final Calendar calendar, final String bouquet, final boolean shortRange)
	{
		this.context = context;
		this.timelineView = timelineView;
		this.channelList = channelList;
		this.bouquet = bouquet;
		// Clone keeps the query window fixed even if the caller later changes its Calendar.
		this.calendar = (Calendar) calendar.clone();
		this.shortRange = shortRange;

		// Runs on the constructing thread and formats the caller's calendar, not the clone.
		AppHelper.log("Timeline data update for " + EpgDatabase.getInstance().formatCalendar(calendar), false, false, false);
	}

	/**
	 * Inserts a placeholder entry in the given timeline service events.
	 *
	 * @param serviceEvents Timeline service events.
	 * @param startTime Start time.
	 * @param endTime End time.
	 * @param insertIndex Insert index, or a negative value to append.
	 */
	public final void insertEntry(final TimelineServiceEvents serviceEvents, final Date startTime, final Date endTime, final int insertIndex)
	{
		// Placeholder entries are marked favorite, carry the insert index as their tag and take
		// the bouquet name as their name, with the owning service's reference and service name.
		final BaseService newService = new BaseService();
		newService.favorite = true;
		newService.tag = String.valueOf(insertIndex);
		newService.setReference(serviceEvents.reference);
		newService.setServiceName(serviceEvents.getService().serviceName);
		newService.setName(this.bouquet);
		newService.setStartTime(startTime);
		newService.setEndTime(endTime);

		// A non-negative index shifts later events right, so it must lie between 0 and the current
		// list size.
		if (insertIndex >= 0)
			serviceEvents.events.add(insertIndex, newService);
		else
			serviceEvents.events.add(newService);
	}

	/**
	 * Adds a single event from the current cursor row to the given service events.
	 *
	 * @param durationIndex Duration index.
	 * @param movieIndex Movie index.
	 * @param serviceEvents Service events.
	 * @param currentService Current service.
	 * @param currentServiceName Current service name.
	 * @param currentName Current name.
	 * @param currentDescription Current description.
	 * @param currentDescriptionExt Current extended description.
	 * @param startTime Start time.
	 * @param endTime End time.
	 */
	public final void addEvent(final int durationIndex, final int movieIndex, final TimelineServiceEvents serviceEvents, final String currentService, final String currentServiceName, final String currentName, final String currentDescription, final String currentDescriptionExt, final Date startTime, final Date endTime)
	{
		// Rows whose start time is missing or empty were parsed to null and produce no event.
		if (startTime != null)
		{
			int duration = cursor.getInt(durationIndex);
			// The stored value is multiplied by 60, for example 45 becomes 2700.
			duration = duration * 60;

			final BaseService newService = new BaseService();
			newService.setName(currentName);
			newService.setStartTime(startTime);
			newService.setReference(currentService);
			newService.setServiceName(currentServiceName);
			newService.setPrimaryInfo(currentDescription);
			newService.setSecondaryInfo(currentDescriptionExt);

			try
			{
				newService.duration = duration;
			}
			catch (final Exception e)
			{
			}

			newService.updateEndTime();
			// setEndTime runs after updateEndTime, so the row's end time, which may be null,
			// overrides anything updateEndTime derived.
			newService.setEndTime(endTime);
			// Recorded only when the movie column holds exactly 1.
			newService.recorded = (cursor.getInt(movieIndex) == 1);
			newService.hidden = AppHelper.getInstanceFor(context).hasTimer(newService);
			serviceEvents.events.add(newService);

		}
	}

	@Override
	public final Void doInBackground(final Void... params)
	{
		// Example: a shift of 3000 with a row height of 100 gives 30, minus 7 gives 23. Results
		// below 1 are raised to 1.
		this.firstIndex = Float.valueOf(Math.abs(timelineView.getShiftY() / DreamTimelineTVView.rowHeight)).intValue() - 7;
		if (this.firstIndex < 1)
			this.firstIndex = 1;

		// Continuing the example, a screen height of 1080 gives 10 after truncation, so lastIndex
		// is 10 + 23 + 14 = 47.
		this.lastIndex = Float.valueOf(Math.abs(timelineView.getScreenHeight() / DreamTimelineTVView.rowHeight)).intValue() + this.firstIndex + 14;

		ArrayList<String> serviceIds = new ArrayList<>();

		int count = 1;
		if (channelList != null)
		{
			List<ServiceReference> serviceList = channelList.getServices();
			// Iterates over a snapshot copy, so changes to the bouquet's list during the loop do
			// not affect it.
			List<ServiceReference> allServiceIds = new CopyOnWriteArrayList<>(serviceList);

			for (final ServiceReference s : allServiceIds)
			{
				// A reference is added before the break test, so positions firstIndex through
				// lastIndex + 1 are collected. In the example that is positions 23 to 48, 26
				// references.
				if ((count) >= this.firstIndex)
					serviceIds.add(s.getReference());

				if (count > this.lastIndex)
					break;

				count++;
			}
		}

		final long start = System.currentTimeMillis();
		AppHelper.log("Loading data from " + this.firstIndex + " to " + this.lastIndex, false, false, false);

		EpgDatabase db = AppHelper.getInstanceFor(context).database;
		// Only events within this time window and for the collected references are requested.
		cursor = db.queryTimeline(DateUtils.addHours(shortRange ? -4 : -8, calendar.getTime()), DateUtils.addHours(shortRange ? 4 : 16, calendar.getTime()), channelList, serviceIds);
		count = 0;

		// Maps each service reference to its cache index, or to a List of indexes when the
		// reference appears more than once.
		final HashMap<String, Object> channelMap = new HashMap<>();
		final ArrayList<TimelineServiceEvents> cache = new ArrayList<>();

		if (channelList != null)
		{
			channelList.getServices();
			final List<ServiceReference> selectableServices = channelList.selectableServices;
			final List<ServiceReference> validServices = new CopyOnWriteArrayList<>(selectableServices);

			for (final ServiceReference s : validServices)
			{
				// Cache entries follow selectableServices order, so cache index i is row position
				// i + 1. The later range check relies on this.
				cache.add(new TimelineServiceEvents(context, s.getReference(), s.serviceName));

				// Example: a reference at cache positions 2 and 5 first maps to Integer 2 and is
				// then replaced by the list [2, 5].
				if (channelMap.containsKey(s.getReference()))
				{
					List<Integer> channelMapList = new ArrayList<>();

					if (channelMap.get(s.getReference()) instanceof Integer)
					{
						channelMapList.add((Integer) channelMap.get(s.getReference()));
					}
					else if (channelMap.get(s.getReference()) instanceof List)
					{
						for (Integer i : (List<Integer>) channelMap.get(s.getReference()))
						{
							channelMapList.add(i);
						}
					}

					channelMapList.add(cache.size() - 1);
					channelMap.remove(s.getReference());
					channelMap.put(s.getReference(), channelMapList);
				}
				else
				{
					channelMap.put(s.getReference(), cache.size() - 1);
				}
			}
		}

		try
		{
			cursor.moveToFirst();

			int duration, movie, serviceR, serviceN, title, desc, descExt, start1, end;
			// getColumnIndex returns -1 for a column the query does not return.
			duration = cursor.getColumnIndex("duration");
			movie = cursor.getColumnIndex("movie");
			serviceR = cursor.getColumnIndex("serviceref");
			serviceN = cursor.getColumnIndex("servicename");
			title = cursor.getColumnIndex("title");
			desc = cursor.getColumnIndex("description");
			descExt = cursor.getColumnIndex("description_extended");
			start1 = cursor.getColumnIndex("start");
			end = cursor.getColumnIndex("end");

			while (!cursor.isAfterLast() && !isCancelled())
			{
				count++;

				final String serviceRefName = cursor.getString(serviceR);
				final String serviceName = cursor.getString(serviceN);

				final String currentName = cursor.getString(title);
				final String currentDescription = cursor.getString(desc);
				final String currentDescriptionExt = cursor.getString(descExt);
				Date startTime = null;
				Date endTime = null;

				try
				{
					startTime = cursor.getString(start1) != null && cursor.getString(start1).length() > 0 ? DateUtils.parseDate(cursor.getString(start1), EpgDatabase.getDateFormat().pattern) : null;
					// A ParseException from either date skips only this row, because the catch
					// sits inside the loop and moveToNext still runs.
					endTime = cursor.getString(end) != null && cursor.getString(end) != null && cursor.getString(end).length() > 0 ? DateUtils.parseDate(cursor.getString(end), EpgDatabase.getDateFormat().pattern) : null;

					// Rows whose reference starts with either prefix produce no events.
					if (serviceRefName != null && serviceRefName.startsWith("1:64:"))
					{
						// nothing to do
					}
					else if (serviceRefName != null && serviceRefName.startsWith("1:832:"))
					{
						// nothing to do
					}
					else
					{
						if (channelMap.containsKey(serviceRefName))
						{
							if (channelMap.get(serviceRefName) instanceof Integer)
							{
								int mapping = (Integer) channelMap.get(serviceRefName);

								final TimelineServiceEvents currentChannel = cache.get(mapping);
								addEvent(duration, movie, currentChannel, serviceRefName, serviceName, currentName, currentDescription, currentDescriptionExt, startTime, endTime);
							}
							else if (channelMap.get(serviceRefName) instanceof List)
							{
								for (int i : (List<Integer>) channelMap.get(serviceRefName))
								{
									final TimelineServiceEvents currentChannel = cache.get(i);
									addEvent(duration, movie, currentChannel, serviceRefName, serviceName, currentName, currentDescription, currentDescriptionExt, startTime, endTime);
								}
							}
						}
						else
						{
							// A reference not among the selectable services gets a new cache entry
							// after all selectable rows, and its later rows reuse that entry.
							TimelineServiceEvents currentChannel = new TimelineServiceEvents(context, serviceRefName, serviceName);
							cache.add(currentChannel);
							channelMap.put(serviceRefName, cache.size() - 1);

							addEvent(duration, movie, currentChannel, serviceRefName, serviceName, currentName, currentDescription, currentDescriptionExt, startTime, endTime);
						}
					}
				}
				catch (final ParseException e)
				{
				}

				cursor.moveToNext();
			}

			// A cancelled task returns early without publishing. The finally block still closes
			// the cursor, and AsyncTask does not call onPostExecute for a cancelled task.
			if (isCancelled())
				return null;

			for (final TimelineServiceEvents t : cache)
			{
				Calendar calendar = Calendar.getInstance();

				// Add first and last entry

				if (t.events.size() == 0)
				{
					// A service with no events gets a single placeholder from 365 days before now
					// to 365 days after it.
					calendar.add(Calendar.DAY_OF_YEAR, -365);
					Date tmpStartTime = calendar.getTime();

					// 2 years
					calendar.add(Calendar.DAY_OF_YEAR, 730);
					insertEntry(t, tmpStartTime, calendar.getTime(), -1);
				}
				else
				{
					// The placeholders span 365 days before the first event's start and 365 days
					// after the last event's end. The first insert at index 0 shifts the real
					// events, so passing the list size afterwards appends.
					calendar.setTime(t.events.get(0).startTime);
					Date tmpStartTime = calendar.getTime();
					calendar.add(Calendar.DAY_OF_YEAR, -365);
					insertEntry(t, calendar.getTime(), tmpStartTime, 0);

					calendar.setTime(t.events.get(t.events.size() - 1).endTime);
					tmpStartTime = calendar.getTime();
					calendar.add(Calendar.DAY_OF_YEAR, 365);
					insertEntry(t, tmpStartTime, calendar.getTime(), t.events.size());
				}
			}

			// The static list is cleared and refilled in place rather than replaced with a new
			// list object.
			DreamTimelineTVView.channelList.clear();
			DreamTimelineTVView.channelList.addAll(cache);

			for (int i = 0; i < cache.size(); i++)
			{
				// A service with real events always has at least 3 entries, one event plus two
				// placeholders, so fewer than 3 means no events loaded. The index test converts
				// the 1-based range to 0-based cache positions.
				if (cache.get(i).events.size() < 3 && (i >= this.firstIndex - 1 && i <= this.lastIndex))
				{
					ServiceReference service = cache.get(i).getService();
					// The reference is added to updatingServices when the task is queued, so a
					// later load does not queue a second update for a service already listed.
					if (service != null && !timelineView.updatingServices.contains(service.getReference()))
					{
						timelineView.updatingServices.add(service.getReference());
						TaskManager.getInstanceForActivity((Activity) DreamTimelineTVView.activityRef.get()).addTask(new DataUpdateDialogTask("EPG Update " + service.serviceName, 5, service, false, false, false, false, false));
					}
				}
			}

			// Integer division truncates to whole seconds, so 2500 ms is logged as 2.
			Long diff = ((new Date().getTime()) - start) / 1000;
			AppHelper.log("Loading data [" + count + "] from " + this.firstIndex + " to " + this.lastIndex + " finished in " + diff.toString() + " seconds.", false, false, false);

			cursor.close();
		}
		catch (Exception e)
		{
			// Any failure is only logged. If it happens before the static channel list is
			// replaced, the view keeps its previous rows.
			AppHelper.log(e.getMessage(), false, false, false);
			return null;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return null;
	}

	@Override
	public final void onPostExecute(final Void result)
	{
		// Stores the range for the view even when doInBackground failed, because every path except
		// cancellation ends here.
		timelineView.loadedMinOffset = this.firstIndex;
		timelineView.loadedMaxOffset = this.lastIndex;

		timelineView.loadTask = null;
		timelineView.loading = false;
		timelineView.syncRequested = false;

		timelineView.invalidate();

		// A short-range load only refreshes the events. Otherwise any pending service is applied
		// or dropped.
		if (this.shortRange)
		{
			timelineView.refreshEvents(false);
		}
		else if (timelineView.pendingService != null)
		{
			// The pending service replaces the selection only when the selected row and the
			// selected event share a reference. Otherwise the selection is cleared, and the
			// pending service is cleared in both cases.
			if (timelineView.selectedRow != null && timelineView.selectedRow.reference != null && timelineView.selectedEvent != null && timelineView.selectedRow.reference.equals(timelineView.selectedEvent.getReference()))
			{
				timelineView.selectedEvent = timelineView.pendingService;
				timelineView.selectService(timelineView.selectedEvent, true);
			}
			else
			{
				timelineView.selectedEvent = null;
			}

			timelineView.pendingService = null;
		}
	}

	@Override
	public final void onPreExecute()
	{
	}
}

/*
 * Schedules the automatic data update and a daily widget refresh with AlarmManager, and restores
 * them after boot, time or time zone changes. setupAlarm first cancels the alarm with the given
 * request code. It then takes the hour and minute of a reference time, adds an interval in days
 * when needed, sets AlarmReceiver to fire then and saves that moment as next_autoupdate. On boot,
 * onReceive compares next_autoupdate with last_autoupdate to decide whether a missed or failed
 * update should be retried one minute later under request code 124 instead of the regular schedule
 * on 123.
 */
package de.zenrotec.dreamepg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import database.EpgDatabase;
import app.epg.AppHelper;
import app.ui.ProfileChangeListener;
import app.ui.ProfilePreferences;
import util.DateUtils;
import app.widget.WidgetProvider;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class AlarmManagerReceiver extends BroadcastReceiver
{

	/**
	 * Regular update alarm; it always uses request code 123, so it neither replaces nor is
	 * replaced by the boot retry on 124.
	 */
	public static void scheduleUpdateAlarm(Context context, boolean checkAutoDataUpdate, String updateInterval, long timeInMillis, boolean resume)
	{
		setupAlarm(context, checkAutoDataUpdate, updateInterval, timeInMillis, resume, 123);
	}

	public static void setupAlarm(Context context, boolean checkAutoDataUpdate, String updateInterval, long timeInMillis, boolean resume, int alarmId)
	{
		AppHelper.log("Alarm: setupAlarm: Time: " + timeInMillis + " Enabled: " + checkAutoDataUpdate + " Interval: " + updateInterval, false, false, false);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent i = new Intent(context, AlarmReceiver.class);
		// Same request code and target as the alarm set below, so cancelling this removes any
		// earlier alarm of that id; when updates are disabled or the interval is empty it stays
		// cancelled.
		PendingIntent pi = PendingIntent.getBroadcast(context, alarmId, i, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
		try
		{
			am.cancel(pi);
		}
		catch (Exception e)
		{

		}

		if (checkAutoDataUpdate)
		{
			Calendar selected = Calendar.getInstance();
			selected.setTimeInMillis(timeInMillis);

			if (updateInterval.length() > 0)
			{
				Calendar now = Calendar.getInstance();
				// The interval counts extra days, so "0" means every day and "1" every other day;
				// non-numeric text throws NumberFormatException out of this method.
				int addDays = Integer.parseInt(updateInterval) +1;

				Calendar cal = Calendar.getInstance();
				// Only the hour and minute of timeInMillis are used, applied to today; its date
				// part is ignored.
				cal.set(Calendar.HOUR_OF_DAY, selected.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, selected.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, 0);

				Calendar last_update = Calendar.getInstance();
				String lastUpdate = ProfilePreferences.initInstance(context).getString3("last_autoupdate", "");
				if (lastUpdate != null && lastUpdate.length()>0)
				{
					try
					{
						last_update.setTime(DateUtils.getDate(lastUpdate, EpgDatabase.getDateFormat()));
						// With resume set and a parsable last update, the run is pushed one full
						// interval ahead.
						if (resume)
							cal.add(Calendar.DAY_OF_YEAR, addDays);
					}
					catch (ParseException ee)
					{

					}
				}

				// is calculated date before current date? If so, wait addays and then continue
				if (!cal.after(now))
					cal.add(Calendar.DAY_OF_YEAR, addDays);

				PendingIntent ai = PendingIntent.getBroadcast(context, alarmId, new Intent(context, AlarmReceiver.class), Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
				AppHelper.log("Alarm: Setting up data update alarm to: " + EpgDatabase.getDateFormat().format(cal.getTime()) + ": Receiver: " + AlarmReceiver.class, false, false, false);

				// Example: interval "0", time 22:00, now 23:00; today 22:00 is not after now, so
				// the alarm fires at 22:00 tomorrow and that moment is saved for the boot check.
				AppHelper.setAlarm(am, cal.getTime(), ai);
				ProfilePreferences.initInstance(context).putString("next_autoupdate", EpgDatabase.getDateFormat().format(cal.getTime()));
			}
		}

		// The widget refresh is rearmed on every call, whether updates are enabled or not, and
		// repeats every 24 hours starting at 00:10 the next day.
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : 0);

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 10);
		am.setRepeating(AlarmManager.RTC_WAKEUP, tomorrow.getTimeInMillis(), 24 * 60 * 60 * 1000, pendingIntent);

		// The reference time is passed to AppHelper under "SET_ALARM" after both alarms are set.
		AppHelper.getInstanceFor(context).runAsync(timeInMillis, "SET_ALARM");
	}

	public static void scheduleFromPrefs(Context context)
	{
		// Defaults: disabled, interval "0" (daily), hour 22 (update_time_tv, as MainActivityTV schedules it).
		scheduleUpdateAlarm(context, ProfilePreferences.initInstance(context).getBoolean2("check_dataupdate", false), ProfilePreferences.initInstance(context).getString3("update_interval", "0"),
				localHourMillis(Integer.parseInt(ProfilePreferences.initInstance(context).getString3("update_time_tv", "22"))), false);
	}

	/**
	 * Returns the epoch day in the local zone at the given hour, e.g. 22 gives 22:00:00.000;
	 * setupAlarm reads only hour and minute, so the date does not matter.
	 */
	static long localHourMillis(int hour)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if (Intent.ACTION_BOOT_COMPLETED.equals(action))
		{
			AppHelper.log("Alarm: AlarmManagerReceiver: Received boot complete event", false, false, false);
			
			// Creates the shared ProfileChangeListener if none exists yet.
			if (ProfileChangeListener.instance == null)
				ProfileChangeListener.instance = new ProfileChangeListener(context);

			boolean setAutoupdate = true;

			if (ProfilePreferences.initInstance(context).getBoolean2("check_resumeupdate", true))
			{
				// The failure flag is consumed here, so it triggers a retry on this boot only.
				boolean setPendingUpdate = ProfilePreferences.initInstance(context).getBoolean2("lastUpdateFailed", false);
				ProfilePreferences.initInstance(context).putBoolean("lastUpdateFailed", false);

				String lastUpdate = ProfilePreferences.initInstance(context).getString3("last_autoupdate", null);
				String nextUpdate = ProfilePreferences.initInstance(context).getString3("next_autoupdate", null);
				AppHelper.log("Last update: " + lastUpdate + " Next update: " + nextUpdate, false, false, false);

				if (!setPendingUpdate && nextUpdate != null && nextUpdate.length() > 0 && lastUpdate!=null && lastUpdate.length()>0)
				{
					// If either stored date fails to parse, both checks are skipped and a retry
					// depends only on lastUpdateFailed.
					try
					{
						Date due = EpgDatabase.getDateFormat().parse(nextUpdate);
						Date last = EpgDatabase.getDateFormat().parse(lastUpdate);

						Date current = new Date();
						// A retry is needed when the scheduled time has passed but the last update
						// happened before it.
						if (last.before(due) && due.before(current))
						{
							AppHelper.log("Skipped update. Retrying.", false, false, false);
							setPendingUpdate = true;
						}
						
						// Second check: the last update must not be older than the due date moved
						// back (interval + 1) days with hour and minute zeroed, e.g. interval "0"
						// and due day 10 at 22:00 give day 9 at 00:00, so an update from day 8 is
						// retried.
						Calendar cal = Calendar.getInstance();
						int addDays =  Integer.parseInt(ProfilePreferences.initInstance(context).getString3("update_interval", "0"));
						addDays++; 
						cal.setTime(due);
						cal.add(Calendar.DAY_OF_YEAR, -1*addDays);
						cal.set(Calendar.MILLISECOND, 0);
						cal.set(Calendar.HOUR_OF_DAY, 0);
						cal.set(Calendar.MINUTE, 0);
		
						if (last.getTime()<cal.getTimeInMillis())
						{
							AppHelper.log("Last update too old. Retrying.", false, false, false);
							setPendingUpdate = true;
						}

					}
					catch (ParseException e)
					{

					}
				}

				if (setPendingUpdate)
				{
					AppHelper.log("Last update failed. Trying again", false, false, false);

					// The retry is set for one minute from now under request code 124 and marks
					// resumedUpdate; the regular 123 schedule is not rearmed on this boot.
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.MINUTE, 1);
					ProfilePreferences.initInstance(context).putBoolean("resumedUpdate", true);
					setupAlarm(context, ProfilePreferences.initInstance(context).getBoolean2("check_dataupdate", false), ProfilePreferences.initInstance(context).getString3("update_interval", "0"),
							cal.getTimeInMillis(), false, 124);
					setAutoupdate = false;
				}

			}

			if (setAutoupdate)
			{
				scheduleFromPrefs(context);
			}

			// Timer alarms are re-added on every boot, whichever update path ran.
			AppHelper.getInstanceFor(context).addTimerAlarms(null);
		}
		else if (Intent.ACTION_TIME_CHANGED.equals(action))
		{
			AppHelper.log("Alarm: AlarmManagerReceiver: Received time change event", false, false, false);
			// Clock and zone changes only rebuild the regular schedule from preferences; no retry
			// check is done.
			AlarmManagerReceiver.scheduleFromPrefs(context);
		}
		else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action))
		{
			AppHelper.log("AlarmManagerReceiver: Received timezone change event", false, false, false);
			AlarmManagerReceiver.scheduleFromPrefs(context);
		}
	}

}

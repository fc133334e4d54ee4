/*
 * Reacts to boot completion and to this app's package being replaced. On boot it starts WebService
 * if it is not already running and webservice_enabled (default true) allows it, optionally
 * launches MainActivityTV, and then resumes menu cursor updates and reschedules jobs. A package
 * replacement does only the last two steps. isServiceRunning supports the boot check by scanning
 * the running services.
 */
package de.zenrotec.dreamepg;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.epg.AppHelper;
import app.store.TvRecommendations;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;

public class StartReceiver extends BroadcastReceiver
{
	/**
	 * Compares checkService with each running service's class name. The result stays false when no
	 * entry matches or when any exception occurs, and the caller then starts the service if it is
	 * enabled.
	 */
	public static boolean isServiceRunning(final Context ctx, final String checkService)
	{
		boolean serviceRunning = false;

		try
		{
			ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			{
				if (checkService.equals(service.service.getClassName()))
				{
					serviceRunning = true;
				}
			}
		}
		catch (final Exception e)
		{
		}

		return serviceRunning;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();

		if ("android.intent.action.BOOT_COMPLETED".equals(action))
		{
			AppHelper.getInstanceFor(context);

			if (!StartReceiver.isServiceRunning(context, WebService.class.getName()) && ProfilePreferences.initInstance(context).getBoolean2("webservice_enabled", true))
			{
				AppHelper.log("Starting service after boot", false, false, false);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					// From API level O, a start from the background must be a foreground service
					// start.
					context.startForegroundService(new Intent(context, WebService.class));
				}
				else
				{
					context.startService(new Intent(context, WebService.class));
				}
			}

			AppHelper.log("Startreceiver: Boot completed", false, false, false);

			// autostart_boot defaults to false, so the main screen opens after boot only when that
			// preference is set.
			if (ProfilePreferences.initInstance(context).getBoolean2("autostart_boot", false))
			{
				try
				{
					AppHelper.log("Starting leanback", false, false, false);
					final Intent myIntent = new Intent(context, MainActivityTV.class);
					// A receiver context has no task of its own, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(myIntent);
				}
				catch (final Exception e)
				{
					android.support.v4.media.e_2.w(e, new StringBuilder("Failed starting activity: "), false, false, false);
				}
			}

			// Restart menu cursor update
			MenuCursors.getInstance().shouldResumeUpdate(context);

			// Reschedule jobs
			TvRecommendations.scheduleJobsAfterBoot2(context);
		}

		// Checked separately from the boot branch; an update skips the service and activity start
		// and only restores cursors and jobs.
		if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action))
		{
			AppHelper.getInstanceFor(context);

			AppHelper.log("Startreceiver: Package replaced", false, false, false);

			// Restart menu cursor update
			MenuCursors.getInstance().shouldResumeUpdate(context);

			// Reschedule jobs
			TvRecommendations.scheduleJobsAfterBoot2(context);
		}
	}
}

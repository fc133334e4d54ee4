/*
 * Handles timer alarm broadcasts by skipping the alarm, requeueing it, cancelling a shown
 * notification, or posting a timer notification whose Show and Hide actions open MainActivityTV.
 * The timer id from the extras serves as both the notification id and the PendingIntent request
 * code. Every path except the sale one ends by passing that id to addTimerAlarms to queue the next
 * alarm. Any exception, such as a broadcast without extras, is caught and logged, so the receiver
 * never throws.
 */
package de.zenrotec.dreamepg;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import database.EpgDatabase;
import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.Date;

public class NotificationAlarmReceiver extends BroadcastReceiver
{
	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		AppHelper.getInstanceFor(context);
		AppHelper.log("Notification alarm starting", false, false, false);

		ProfilePreferences.initInstance(context);

		try
		{
			// A sale extra equal to true ends handling with no notification and no requeued alarm.
			if ("true".equals(intent.getExtras().getString("sale")))
			{
				return;
			}

			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// getInt yields 0 when timerid is missing, which gives pID 0.
			String timerid = intent.getExtras().getInt("timerid") + "";

			AppHelper.log("Notification alarm timerid " + timerid, false, false, false);

			int pID = 0;

			if (timerid != null)
			{
				timerid = timerid.replace("ID:", "");
				pID = Integer.parseInt(timerid);
				// Ids from 2000 to 2004 only requeue their alarm and return. For example, 2003
				// posts nothing, while 2005 continues on the normal path.
				if (pID >= 2000 && pID < 2005)
				{
					AppHelper.getInstanceFor(context).addTimerAlarms(Integer.valueOf(timerid));

					return;
				}
			}

			// Check for cancel
			if ("CANCEL".equals(intent.getExtras().getString("action")))
			{
				AppHelper.log("Notification alarm CANCEL timerid " + timerid, false, false, false);

				// Cancel removes the notification posted under the same timer id and still queues
				// the next alarm.
				notificationManager.cancel(pID);

				// Queue next alarm
				AppHelper.getInstanceFor(context).addTimerAlarms(Integer.valueOf(timerid));

				return;
			}

			Date end = null;
			// end stays null when the extra is absent, which drops the summary line and the
			// cancelTimerAlarm call below.
			if (intent.getExtras().getString("end") != null)
			{
				end = EpgDatabase.getDateHelper().parseDate(intent.getExtras().getString("end"));
			}

			// Built on the timer channel; the title extra forms the collapsed text, and title plus
			// desc become the expanded inbox lines.
			final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "timer").setSmallIcon(2131231182)
					.setContentTitle(context.getString(R.string.timer_recording_progress)).setContentText(intent.getExtras().getString("title"));

			final NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
			bigStyle.setBigContentTitle(context.getString(R.string.timer_recording_progress));

			bigStyle.addLine(intent.getExtras().getString("title"));
			bigStyle.addLine(intent.getExtras().getString("desc"));
			if (end != null)
			{
				bigStyle.setSummaryText(context.getString(R.string.timer_until) + " " + EpgDatabase.getTimeFormatter().format(end));
			}

			notificationBuilder.setStyle(bigStyle);

			// Show
			final Intent notificationIntentAfter = new Intent(context, MainActivityTV.class);

			// Show carries action INTENT_TIMER plus the timer's id, title and start. INTENTID
			// holds the current formatted time, and Hide adds a _HIDE suffix to it.
			notificationIntentAfter.setAction("INTENT_TIMER");
			notificationIntentAfter.putExtra("INTENT_TIMER", true);
			notificationIntentAfter.putExtra("INTENTID", EpgDatabase.getDateHelper().format(new Date()));

			notificationIntentAfter.putExtra("timerid", intent.getExtras().getInt("timerid"));
			notificationIntentAfter.putExtra("title", intent.getExtras().getString("title"));
			notificationIntentAfter.putExtra("start", intent.getExtras().getString("start"));

			// From API level S a mutability flag is required, so FLAG_IMMUTABLE is added there;
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with request code
			// pID.
			final PendingIntent pendingIntentAfter = PendingIntent
					.getActivity(context, pID, notificationIntentAfter, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
							: PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.addAction(2131231724, context.getString(R.string.sr_show), pendingIntentAfter);
			notificationBuilder.setContentIntent(pendingIntentAfter);

			// Tapping the notification does not remove it; the CANCEL broadcast path cancels it by
			// id.
			notificationBuilder.setAutoCancel(false);

			// Hide
			final Intent notificationIntentHide = new Intent(context, MainActivityTV.class);

			notificationIntentHide.setAction("INTENT_TIMER_HIDE");
			notificationIntentHide.putExtra("INTENT_TIMER_HIDE", true);
			notificationIntentHide.putExtra("INTENTID", EpgDatabase.getDateHelper().format(new Date()) + "_HIDE");

			notificationIntentHide.putExtra("timerid", intent.getExtras().getInt("timerid"));
			notificationIntentHide.putExtra("title", intent.getExtras().getString("title"));
			notificationIntentHide.putExtra("start", intent.getExtras().getString("start"));

			// Request code pID keeps one Hide intent per timer, and FLAG_UPDATE_CURRENT replaces
			// its extras. Its different action keeps it apart from Show.
			final PendingIntent pendingIntentHide = PendingIntent
					.getActivity(context, pID, notificationIntentHide, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
							: PendingIntent.FLAG_UPDATE_CURRENT);
			notificationBuilder.addAction(2131231280, context.getString(R.string.timer_hide), pendingIntentHide);

			AppHelper.log("Building notification with ID " + timerid, false, false, false);

			// Posting with pID replaces any notification already shown for this timer.
			notificationManager.notify(pID, notificationBuilder.build());

			if (end != null)
			{
				AppHelper.getInstanceFor(context).cancelTimerAlarm(pID, end);
			}

			// Queue next alarm
			AppHelper.getInstanceFor(context).addTimerAlarms(Integer.valueOf(timerid));
		}
		catch (Exception e)
		{
			android.support.v4.media.e_2.w(e, new StringBuilder("Exception in NotificationAlarmReceiver: "), false, false, false);
		}
	}
}

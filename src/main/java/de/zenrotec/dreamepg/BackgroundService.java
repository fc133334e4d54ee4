/*
 * Runs an on-demand or scheduled refresh of receiver data as a foreground service. onCreate and
 * onStartCommand each post a persistent progress notification, and onStartCommand then runs a
 * NetworkCheckTask with the start intent on a pooled thread. runDataUpdate takes the connection
 * result and the same intent, decides from intent extras or stored preferences which parts to
 * refresh, and queues the matching tasks on TaskManager in a fixed order. NotificationTask2 steps
 * with rising percentages sit between them, and every queued notification task shares the
 * notificationBuilder field. The static flags let other code see whether an update is in progress
 * and how many services it covers.
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import de.zenrotec.dreamepg.tv.player.R;

import database.EpgDatabase;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.Bouquet;
import app.task.BouquetsChangedTask;
import app.task.AutoTimerUpdateTask;
import app.task.CoverUpdateTask;
import app.task.DataUpdateFinishedTask;
import app.task.FreeSpaceCheckTask;
import app.task.LocationsUpdateTask;
import app.task.MovieLinkTask;
import app.task.NamedTask;
import app.task.NotificationTask;
import app.task.NotificationTask2;
import app.task.ProviderReloadTask;
import app.task.RecordingUpdateTask;
import app.task.ServiceTask;
import app.task.StatusTask;
import app.task.TagsUpdateTask;
import app.task.TaskManager;
import app.task.TimerCleanupTask;
import app.task.TimerUpdateTask;
import app.task.WidgetRefreshTask;
import app.ui.NetworkCheckTask;
import app.ui.ProfilePreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Started-only service; binding is refused, so it lives from startService until it is stopped.
 */
public class BackgroundService extends Service {

	/**
	 * Set at the start of runDataUpdate and cleared on the skip path and in onDestroy; on the
	 * queued path it stays true until the service is destroyed.
	 */
	public static boolean dataUpdateRunning = false;

	/**
	 * Total of selectable services across the bouquets chosen for the EPG refresh; it also becomes
	 * the maximum of the notification progress bar.
	 */
	public static int progress = 0;

	/**
	 * Replaced on every showNotification call and handed to the queued notification tasks, so they
	 * update the builder of the most recent notification.
	 */
	public NotificationCompat.Builder notificationBuilder;

	/**
	 * Guards stopForeground in onDestroy so it is only called after startForeground succeeded on
	 * one of the two paths.
	 */
	public boolean foregroundStarted = false;

	/**
	 * Promotes the service to the foreground with notification id 1000; because the id is fixed, a
	 * second call replaces the first notification rather than adding another. If building the full
	 * notification throws, a bare builder on the same "default" channel is used so the service
	 * still enters the foreground.
	 */
	public final void showNotification() {
		// Notification channels are required from API 26, so the "default" channel must exist
		// before the builder targets it.
		if (Build.VERSION.SDK_INT >= 26) {
			AppHelper.getInstanceFor(this).initNotificationChannels(this);
		}
		AppHelper.log("BackgroundService - showNotification", false, false, false);
		try {
			notificationBuilder = new NotificationCompat.Builder(this, "default");
			try {
				notificationBuilder.setContentTitle(getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.autoupdate_start_msg));
				notificationBuilder.setSmallIcon(R.drawable.ic_notification_black);
				// The tap and cancel actions are only attached when simpleNotification is off;
				// otherwise the notification carries just title, text and progress.
				if (!AppHelper.getInstanceFor(this).simpleNotification) {

					Class mainActivity = null;
					// If the launcher activity cannot be resolved, mainActivity stays null and
					// MainActivityTV is used.
					if (AppHelper.getInstanceFor(this).isVModeEnabled)
						try {
							// Any failure here, such as no launch intent, falls through to the
							// catch and leaves mainActivity null.
							String mainName = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName()).getComponent().getClassName();
							mainActivity = Class.forName(mainName);
						} catch (Exception e) {
						}

					if (mainActivity == null)
						mainActivity = MainActivityTV.class;

					AppHelper.log("BackgroundService - mainActivity: " + mainActivity.getName(), false, false, false);

					Intent resultIntent = new Intent(this, mainActivity);
					resultIntent.setAction("DATAUPDATE");
					resultIntent.putExtra("DATAUPDATE", true);
					// The current time makes each run's extras distinct; with FLAG_UPDATE_CURRENT
					// the existing PendingIntent keeps its identity but takes these new extras.
					resultIntent.putExtra("INTENTID", EpgDatabase.getStartFormatter().format(new Date()));

					TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
					// Adds the manifest-declared parents of the activity so that navigating back
					// from it goes through that stack.
					stackBuilder.addParentStack(mainActivity);

					stackBuilder.addNextIntent(resultIntent);

					// From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
					// added there; older versions get FLAG_UPDATE_CURRENT alone.
					PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
							Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
					// The cancel action and the content tap use the same PendingIntent, so both
					// open mainActivity with the DATAUPDATE action.
					notificationBuilder.addAction(R.drawable.ic_launcher_more, getString(R.string.cancel), resultPendingIntent);
					notificationBuilder.setContentIntent(resultPendingIntent);
				}

				// Starts a determinate bar at 0 of 100, which the NotificationTask2 steps later
				// advance.
				notificationBuilder.setProgress(100, 0, false);

				Notification notification = notificationBuilder.build();
				// FLAG_NO_CLEAR keeps the notification from being dismissed by the user's
				// clear-all while the update runs.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				startForeground(1000, notification);
				foregroundStarted = true;
			} catch (Exception e) {
				AppHelper.logException("BackgroundService showNotification error. Trying fallback.", e);
				notificationBuilder = new NotificationCompat.Builder(this, "default");
				startForeground(1000, notificationBuilder.build());
				foregroundStarted = true;
			}
			AppHelper.log("BackgroundService - showNotification done", false, false, false);
		} catch (Exception e) {
			AppHelper.logException("BackgroundService showNotification error 2", e);
		}
	}

	/**
	 * Wraps the base context with AppHelper.updateLanguage so the strings this service loads
	 * follow the app's language setting.
	 */
	@Override
	public final void attachBaseContext(Context base) {
		try {
			super.attachBaseContext(AppHelper.updateLanguage(base));
		} catch (Exception e) {
			AppHelper.logException("Exception in attachBaseContext", e);
		}
	}

	/**
	 * Reads the zap mode and refresh flags, decides whether to skip, and otherwise queues the
	 * update tasks in order. It returns once they are queued, not when they have finished. The
	 * finally block runs on every path: it reschedules the update alarm, queues a ServiceTask
	 * after all earlier tasks, and clears resumedUpdate.
	 */
	public final void runDataUpdate(boolean isConnected, boolean allowZap, Intent intent) {
		dataUpdateRunning = true;
		boolean autoUpdate = false;
		try {
			AppHelper.logInfo("BackgroundService: Start dataupdate");
			ProfilePreferences.initInstance(BackgroundService.this).putBoolean("lastUpdateFailed", false);
			AppHelper.getInstanceFor(this).startSync(BackgroundService.this, false);
			try {
				// zap_before is compared to fixed codes: "3" and "7" apply to any run, "2" and "6"
				// only to auto runs, and "4" only when allowZap is set and isRModeOn is false.
				boolean zapBefore = "3".equals(ProfilePreferences.initInstance(BackgroundService.this).getString3("zap_before", "0"));
				boolean zapStandby = "7".equals(ProfilePreferences.initInstance(BackgroundService.this).getString3("zap_before", "0"));
				autoUpdate = "true".equals(intent.getStringExtra("AUTO_UPDATE"));

				// Each flag defaults to autoUpdate, so a manual intent refreshes only what it
				// names. For auto runs most of these values are overwritten from preferences
				// below. updateMovieLink is not overwritten, so it keeps its intent value or the
				// default.
				boolean updateBouquets = intent.getBooleanExtra("UPDATE_BOUQUETS", autoUpdate);
				boolean updateTimer = intent.getBooleanExtra("UPDATE_TIMER", autoUpdate);
				boolean updateEpg = intent.getBooleanExtra("UPDATE_EPG", autoUpdate);
				boolean updateCover = intent.getBooleanExtra("UPDATE_COVER", false);
				boolean updateMovies = intent.getBooleanExtra("UPDATE_MOVIES", autoUpdate && !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn());
				// check_autoupdatedirs forces the locations refresh on regardless of the intent or
				// auto settings.
				boolean updateLocations = intent.getBooleanExtra("UPDATE_MOVIELOCATIONS", autoUpdate && !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn())
						|| ProfilePreferences.getInstance().getBoolean2("check_autoupdatedirs", false);
				boolean updateMovieLink = intent.getBooleanExtra("UPDATE_MOVIELINK", autoUpdate && !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn());
				boolean updateTags = intent.getBooleanExtra("UPDATE_TAGS", autoUpdate && !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn());
				boolean updateProvider = intent.getBooleanExtra("UPDATE_PROVIDER", autoUpdate && !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn());
				final String prevProfile = intent.getStringExtra("PROFILE_BEFORE");
				final String dataUpdateProfile = intent.getStringExtra("PROFILE_USED");
				AppHelper.logInfo("BackgroundService isConnected: " + isConnected);
				ProfilePreferences.initInstance(BackgroundService.this).putString("updateError", "");

				// PROFILE_USED is applied only for auto runs with a non-empty value; a non-numeric
				// value throws and is recorded as Failed by the outer catch.
				if (autoUpdate && dataUpdateProfile != null && dataUpdateProfile.length() > 0 && !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn()) {
					AppHelper.logInfo("Setting profile to use for autoupdate to: " + Integer.valueOf(dataUpdateProfile));
					ProfilePreferences.initInstance(BackgroundService.this).setActiveProfileId(Integer.parseInt(dataUpdateProfile));
				}

				// Example: an auto run whose intent carries UPDATE_COVER=true still gets
				// updateCover=false unless DATAUPDATE_CONTENT_COVER is set.
				if (autoUpdate) {
					updateTimer = ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("DATAUPDATE_CONTENT_TIMER", true);
					updateBouquets = ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("DATAUPDATE_CONTENT_BOUQUETS", true);
					updateEpg = ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("DATAUPDATE_CONTENT_EPG", true);
					updateCover = ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("DATAUPDATE_CONTENT_COVER", false);
					updateMovies = ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("DATAUPDATE_CONTENT_MOVIES", !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn());
					updateLocations = ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("DATAUPDATE_CONTENT_MOVIELOCATIONS", false) || ProfilePreferences.getInstance().getBoolean2("check_autoupdatedirs", false);
					updateTags = ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("DATAUPDATE_CONTENT_TAGS", !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn());
					updateProvider = ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("DATAUPDATE_CONTENT_PROVIDER", false);
				}

				ProfilePreferences.initInstance(BackgroundService.this).putString("updateStatus", "Started");
				ProfilePreferences.initInstance(BackgroundService.this).putString("updateStatusStart", EpgDatabase.getUpdateFormatter().format(new Date()));

				if (!zapBefore && autoUpdate)
					zapBefore = "2".equals(ProfilePreferences.initInstance(BackgroundService.this).getString3("zap_before", "0"));

				if (!zapStandby && autoUpdate)
					zapStandby = "6".equals(ProfilePreferences.initInstance(BackgroundService.this).getString3("zap_before", "0"));

				if (!zapBefore && allowZap && "4".equals(ProfilePreferences.initInstance(BackgroundService.this).getString3("zap_before", "0")) && !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn()) {
					zapBefore = true;
				}

				// A resumed auto update never zaps or uses standby, whatever zap_before says.
				if (autoUpdate && ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("resumedUpdate", false)) {
					AppHelper.logInfo("Ignoring zap before because resumed update");
					zapBefore = false;
					zapStandby = false;
				}

				// Set when the auto update is skipped because a non-default profile is active
				boolean skipped = false;

				if (isConnected) {
					try {
						// For an auto run with the changed flag set, the active profile is reset
						// to 0 unless isRModeOn is true, and the flag is cleared before the
						// profile check below.
						if (autoUpdate && (ProfilePreferences.initInstance(BackgroundService.this).isChanged() || !isConnected)) {
							AppHelper.logInfo("Ignoring Offline state Offline: " + ProfilePreferences.initInstance(BackgroundService.this).isChanged());
							if (!AppHelper.getInstanceFor(BackgroundService.this).isRModeOn())
								ProfilePreferences.initInstance(BackgroundService.this).setActiveProfileId(0);
							ProfilePreferences.initInstance(BackgroundService.this).setChanged(false);
						}

						// With check_autoupdate_onlystandard on by default, an auto run on any
						// profile other than 0 is skipped, and the stored status records the
						// reason.
						if (autoUpdate && ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("check_autoupdate_onlystandard", true)
								&& ((ProfilePreferences.initInstance(BackgroundService.this).getActiveProfile() != 0))) {
							AppHelper.logInfo("Skipping autoupdate because not connected to default profile: " + ProfilePreferences.initInstance(BackgroundService.this).getActiveProfile() + " Offline: "
									+ ProfilePreferences.initInstance(BackgroundService.this).isChanged());
							if (ProfilePreferences.initInstance(BackgroundService.this).isChanged())
								ProfilePreferences.initInstance(BackgroundService.this).putString("updateStatus", "Skipped (Offline)");
							else
								ProfilePreferences.initInstance(BackgroundService.this).putString("updateStatus", "Skipped (Profile)");
							skipped = true;
						}
					} catch (Exception e) {
						ProfilePreferences.initInstance(BackgroundService.this).putString("updateStatus", "Failed");
						ProfilePreferences.initInstance(BackgroundService.this).putString("updateError", e.getMessage());
					}
				}

				// The skip path still queues DataUpdateFinishedTask with powerStateSet false and
				// profile -1, so finishing work runs even though nothing was refreshed.
				if (!isConnected || skipped) {
					AppHelper.logInfo("Not connected to receiver. Skipping update.");
					TaskManager.getInstanceForContext(BackgroundService.this).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED " + new Date().getTime(), 5, false, -1));
					AppHelper.getInstanceFor(BackgroundService.this).releaseWakeLocks();
					if (autoUpdate)
						ProfilePreferences.initInstance(BackgroundService.this).putBoolean("lastUpdateFailed", true);

					dataUpdateRunning = false;
				} else {
					// Records whether setPowerState succeeded; it is passed to the EPG tasks and
					// to DataUpdateFinishedTask. If the call throws, the error is stored and the
					// update continues without it.
					boolean powerStateSet = false;
					if (zapBefore && allowZap) {
						try {
							Enigma2Connection.getInstance().setPowerState(5);
							powerStateSet = true;
						} catch (Exception e) {
							ProfilePreferences.initInstance(BackgroundService.this).putString("updateError", e.getMessage());
						}
					}

					TaskManager.getInstanceForContext(this).addTask(new NotificationTask2("Status Update 1", 5, getString(R.string.update_bq), notificationBuilder, 10));

					// Bouquets are refreshed whenever isRModeOn is true, even if updateBouquets is
					// false.
					if (updateBouquets || AppHelper.getInstanceFor(this).isRModeOn())
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new BouquetsChangedTask("Bouquet Update", 5, false));

					TaskManager.getInstanceForContext(this).addTask(new NotificationTask2("Status Update 2", 5, getString(R.string.update_channels), notificationBuilder, 20));

					if (updateEpg) {

						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new NamedTask("Clean old EPG data"));

						List<String> epgDetails = new ArrayList<String>();

						if (autoUpdate) {
							// Commas inside bouquet names are stored as "#31#". Example:
							// "News#31#Sport,Movies" splits to "News#31#Sport" and "Movies", then
							// becomes "News,Sport" and "Movies". For manual runs the list stays
							// empty.
							String epgDetailsString = ProfilePreferences.initInstance(BackgroundService.this).getString3("DATAUPDATE_CONTENT_EPG_DETAILS", "ALL");
							String[] splitted = epgDetailsString.split(",");
							for (String split : splitted) {
								split = split.replace("#31#", ",");
								epgDetails.add(split);
							}
						}

						int max = 0;

						ArrayList<Bouquet> bouquets = (ArrayList<Bouquet>) AppHelper.getInstanceFor(BackgroundService.this).getBouquets();

						// A bouquet is chosen when the intent has a true extra under its name, or
						// its name is in the list, or the list contains "ALL". Example: chosen
						// bouquets with 30 and 20 selectable services give max 50.
						for (Bouquet bouquet : bouquets) {
							String bName = bouquet.getName();

							if (intent.getBooleanExtra(bName, false) || epgDetails.contains(bouquet.getName()) || epgDetails.contains("ALL"))
								max += bouquet.getSelectableServices().size();
						}

						progress = max;
						// This happens before any EPG task is queued, so max is known before
						// per-bouquet work starts.
						AppHelper.getInstanceFor(this).runAsync(max, "START_DATA_UPDATE");
						notificationBuilder.setContentTitle(getString(R.string.update_channels));
						notificationBuilder.setProgress(progress, 0, false);
						// -1 is passed unless isRModeOn is true, in which case each EPG task
						// receives 20.
						int autoFinish = -1;
						if (AppHelper.getInstanceFor(this).isRModeOn())
							autoFinish = 20;

						for (Bouquet bouquet : bouquets) {
							// The counter is reset on every pass, including bouquets that are not
							// chosen.
							TaskManager.taskCounter = 0;
							if (intent.getBooleanExtra(bouquet.getName(), false) || epgDetails.contains(bouquet.getName()) || epgDetails.contains("ALL"))
								TaskManager.getInstanceForContext(BackgroundService.this).addTask(new NotificationTask("EPG Update " + bouquet.getName(), bouquet, zapBefore, zapStandby,
										powerStateSet, notificationBuilder, autoFinish));
						}
						// Queued only inside the EPG branch, after all per-bouquet tasks.
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new WidgetRefreshTask());
					}

					// The 50% step is left out in player mode, so the bar jumps from the EPG work
					// to 70%.
					if (!AppHelper.getInstanceFor(BackgroundService.this).isPlayerMode())
						TaskManager.getInstanceForContext(this).addTask(new NotificationTask2("Status Update 3", 5, getString(R.string.update_timer), notificationBuilder, 50));

					if (autoUpdate) {
						ProfilePreferences.initInstance(BackgroundService.this).putString("last_autoupdate", EpgDatabase.getStartFormatter().format(new Date()));
					}

					if (autoUpdate && ProfilePreferences.getInstance().getBoolean2("check_timercleanup", false))
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new TimerCleanupTask());

					if (updateTimer) {
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new TimerUpdateTask(5));

						// Auto timer
						if (ProfilePreferences.getInstance().getBoolean2("check_autotimer", true) && !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn())
							TaskManager.getInstanceForContext(BackgroundService.this).addTask(new AutoTimerUpdateTask());
					}

					TaskManager.getInstanceForContext(this).addTask(new NotificationTask2("Status Update 4", 5, getString(R.string.update_recordings), notificationBuilder, 70));

					if (autoUpdate)
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new StatusTask("Notification stop auto update", 222));

					// NO_MOVIES_UPDATE suppresses both the locations and the movie refresh, even
					// when preferences enable them.
					if (updateLocations && !intent.getBooleanExtra("NO_MOVIES_UPDATE", false))
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new LocationsUpdateTask());

					if (updateMovies && !intent.getBooleanExtra("NO_MOVIES_UPDATE", false))
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new RecordingUpdateTask("Movie Update", 5, null, true));

					TaskManager.getInstanceForContext(this).addTask(new NotificationTask2("Status Update 5", 5, getString(R.string.update_tags), notificationBuilder, 80));

					if (updateTags)
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new TagsUpdateTask("Tags Update", 5));

					TaskManager.getInstanceForContext(this).addTask(new NotificationTask2("Status Update 6", 5, getString(R.string.update_cover), notificationBuilder, 90));

					if (updateCover)
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new CoverUpdateTask());

					TaskManager.getInstanceForContext(this).addTask(new NotificationTask2("Status Update 8", 5, getString(R.string.update_recordings), notificationBuilder, 95));

					// The two booleans are derived from which other refreshes were queued in this
					// run.
					if (updateMovieLink)
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new MovieLinkTask(5, updateTimer || updateMovies, updateEpg || updateMovies, false));

					TaskManager.getInstanceForContext(this).addTask(new NotificationTask2("Status Update 9", 5, getString(R.string.update_complete), notificationBuilder, 100));

					if (updateProvider)
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new ProviderReloadTask("Provider Update", 5));

					// PROFILE_BEFORE is parsed here and passed on so DataUpdateFinishedTask can
					// restore it; -1 means none was given.
					int prefProfile = -1;
					if (prevProfile != null && prevProfile.length() > 0)
						prefProfile = Integer.parseInt(prevProfile);

					// Queued after every refresh task. FreeSpaceCheckTask and, when isRModeOn is
					// true, the final StatusTask come after it.
					TaskManager.getInstanceForContext(this)
							.addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED " + new Date().getTime(), 5, powerStateSet, prefProfile));

					// The free-space check is skipped when movie_freespace is "-1" or isRModeOn is
					// true.
					if (!ProfilePreferences.getInstance().getString3("movie_freespace", "10").equals("-1") && !AppHelper.getInstanceFor(BackgroundService.this).isRModeOn())
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new FreeSpaceCheckTask());

					if (AppHelper.getInstanceFor(BackgroundService.this).isRModeOn())
						TaskManager.getInstanceForContext(BackgroundService.this).addTask(new StatusTask("Notification stop", 1000));

				}
			} catch (Exception e) {
				AppHelper.logInfo(e.getMessage());
				ProfilePreferences.initInstance(BackgroundService.this).putString("updateStatus", "Failed");
				ProfilePreferences.initInstance(BackgroundService.this).putString("updateError", e.getMessage());
			}
		} finally {
			// Runs even after a skip or failure, so the next scheduled update is always rearmed
			// from check_dataupdate, update_interval and update_time_tv (default hour 22).
			AlarmManagerReceiver.scheduleUpdateAlarm(BackgroundService.this, ProfilePreferences.initInstance(BackgroundService.this).getBoolean2("check_dataupdate", false),
					ProfilePreferences.getInstance().getString3("update_interval", "0"), AlarmManagerReceiver.localHourMillis(Integer.parseInt(ProfilePreferences.initInstance(BackgroundService.this).getString3("update_time_tv", "22"))), autoUpdate);
			// Added to the queue after all earlier tasks, so it follows every task queued above.
			TaskManager.getInstanceForContext(BackgroundService.this).addTask(new ServiceTask("Stop Service " + new Date().getTime(), 5, BackgroundService.this));
			// Cleared last so that only the run directly after a resume ignores the zap settings.
			ProfilePreferences.initInstance(BackgroundService.this).putBoolean("resumedUpdate", false);
		}
	}

	/**
	 * The notification is posted as soon as the service is created, before onStartCommand runs.
	 */
	@Override
	public final void onCreate() {
		super.onCreate();
		AppHelper.getInstanceFor(this);
		showNotification();
	}

	/**
	 * Exceptions are swallowed, so teardown can never fail. dataUpdateRunning is cleared even if
	 * tasks from this run are still queued.
	 */
	@Override
	public final void onDestroy() {
		try {
			dataUpdateRunning = false;
			AppHelper.log("BackgroundService: Stop dataupdate", false, false, false);
			// Passing true also removes the notification with id 1000.
			if (foregroundStarted)
				stopForeground(true);
		} catch (Exception e) {
		}
	}

	/*
	 * if service gets killed, don't recreate
	 *
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		AppHelper.log("BackgroundService - onStartCommand()", false, false, false);
		// showNotification is called again for each start request, which replaces the builder that
		// queued tasks of a previous run may still reference.
		showNotification();
		// The network check runs on a pooled thread from getThreadPool(0) and receives the start
		// intent with all its update extras.
		new NetworkCheckTask(this, intent).executeOnExecutor(AppHelper.getInstanceFor(this).getThreadPool(0));
		return Service.START_NOT_STICKY;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Schedules and runs the sync jobs for a TV input and works on that input's channel rows in the
 * system TV provider. The static helpers build JobInfo objects and pass them to scheduleJob, which
 * submits them to the JobScheduler. One job is periodic and persisted, under defaultJobId; the
 * other is a single expedited run, under defaultJobId + 1. When a job starts, onStartJob asks
 * needsSync, which compares the LAST_EPG_SYNC preference with the current time, and only then
 * hands the work to the base class. logChannels and removeAllChannels query the channels
 * registered for an input id.
 */
package de.zenrotec.dreamepg.rich;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;

import app.epg.AppHelper;

import tvinput.SyncJobServiceBase;

import database.EpgDatabase;

import java.text.ParseException;
import java.util.Date;


import app.ui.ProfilePreferences;

public class RichChannelJobService extends SyncJobServiceBase {
    /**
     * Job id of the periodic sync. requestImmediateSync uses this value plus one, so scheduling
     * the single run does not replace the periodic job, since JobScheduler replaces a pending job
     * that has the same id.
     */
    public final static int defaultJobId = 0;

    /**
     * Logs the row id of each channel registered for the input id returned by
     * RichSetupFragment.getInputId. A null context does nothing. The cursor is closed by
     * try-with-resources, and a null cursor ends the loop at once.
     */
    public static void logChannels(Context context) {
        if (context != null) {
            Uri channelsUri = TvContract.buildChannelsUriForInput(RichSetupFragment.getInputId(context));

            try (Cursor cursor = context.getContentResolver().query(channelsUri, new String[] { Channels._ID, Channels.COLUMN_ORIGINAL_NETWORK_ID }, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    long rowId = cursor.getLong(0);
                    AppHelper.log("LIVECHANNELS: Channels URI: " + channelsUri.toString() + " Row ID " + rowId, false, false, false);
                }
            }
        }
    }

    /**
     * Returns true when no LAST_EPG_SYNC value is stored, or when more than 720 minutes (12 hours)
     * have passed since it. Example: a stored time 13 hours ago gives 780 minutes, so true; 11
     * hours ago gives 660, so false. If the stored string fails to parse, timeBetween stays 0 and
     * the result is false. A stored time in the future gives a negative value, which is also
     * false.
     */
    public static boolean needsSync(Context context) {
        String lastSync = ProfilePreferences.initInstance(context).getString3("LAST_EPG_SYNC", null);
        AppHelper.log("LIVECHANNELS: Last sync: " + lastSync, false, false, false);
        if (lastSync == null) {
            AppHelper.log("LIVECHANNELS: Needs sync: TRUE", false, false, false);
            return true;
        }

        long timeBetween = 0;
        try {
            timeBetween = (new Date().getTime() - EpgDatabase.getInstance().parseDate(
                    lastSync).getTime());
        } catch (ParseException e) {
            // Ignore
        }
        // Integer division truncates, so 12 hours and 59 seconds is 43259 seconds, which becomes
        // 720 minutes and does not pass the threshold.
        timeBetween = timeBetween / 1000 / 60; // Minutes

        boolean needsSync = timeBetween > 12 * 60; // 12h
        AppHelper.log("LIVECHANNELS: Needs sync: " + needsSync + " Timebetween: " + timeBetween, false, false, false);

        return needsSync;
    }

    /**
     * Deletes the channels of the given input one row at a time, each through its own channel URI.
     * A null or empty input id returns before any query. Any exception ends the loop without
     * notice, so rows after a failing delete are left in place.
     */
    public static void removeAllChannels(ContextWrapper service, String inputId) {
        if (inputId == null || inputId.length() == 0)
            return;
        Uri channelsUri = TvContract.buildChannelsUriForInput(inputId);

        ContentResolver resolver = service.getContentResolver();
        String[] PROJECTION = {Channels._ID, Channels.COLUMN_ORIGINAL_NETWORK_ID};

        AppHelper.log("LIVECHANNELS: Removing all channels URI: " + channelsUri.toString(), false, false, false);

        try (Cursor cursor = resolver.query(channelsUri, PROJECTION, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long rowId = cursor.getLong(0);
                Uri rowUri = TvContract.buildChannelUri(rowId);
                resolver.delete(rowUri, null, null);
                AppHelper.log("Remove channel " + rowId, false, false, false);
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Schedules a single sync that must start within 1000 ms and accepts any network. The job
     * extras carry the input id and a bundle_key_sync_period of 0, and on API 22 and up also the
     * manual and expedited sync flags.
     */
    public static void requestImmediateSync(Context context,
                                            String inputId, ComponentName componentName) {
        AppHelper.log("LIVECHANNELS: requestImmediateSync", false, false, false);
        PersistableBundle bundle = new PersistableBundle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        }

        bundle.putString(SyncJobServiceBase.EXTRA_INPUT_ID,
                inputId);

        bundle.putLong(
                "bundle_key_sync_period", 0);
        JobInfo jobInfo = new JobInfo.Builder(defaultJobId + 1, componentName).setExtras(bundle)
                .setOverrideDeadline(1000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();

        scheduleJob(context, jobInfo);
        AppHelper.log("Single job scheduled", false, false, false);
    }

    /**
     * Submits the job to the system JobScheduler and logs the result code that schedule returns. A
     * null context skips scheduling and logging.
     */
    public static void scheduleJob(Context context, JobInfo jobInfo) {
        if (context != null) {
            AppHelper.log("LIVECHANNELS: scheduleJob Result: " + ((JobScheduler) context.getSystemService(
                    Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo), false, false, false);
        }
    }

    /**
     * Schedules the persisted periodic sync under defaultJobId. It repeats every syncPeriodMillis
     * on any network and stores backupPeriod under bundle_key_sync_period in the extras. The log
     * line converts the period to whole hours by integer division: 86400000 ms prints 24, and
     * 5400000 ms (1.5 h) prints 1.
     */
    public static void schedulePeriodicSync(Context context,
                                            String inputId, ComponentName component, long syncPeriodMillis, long backupPeriod) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(SyncJobServiceBase.EXTRA_INPUT_ID,
                inputId);
        bundle.putLong(
                "bundle_key_sync_period", backupPeriod);
        JobInfo jobInfo =
                new JobInfo.Builder(defaultJobId, component)
                        .setExtras(bundle)
                        .setPeriodic(syncPeriodMillis)
                        .setPersisted(true)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .build();
        scheduleJob(context, jobInfo);
        AppHelper.log("LIVECHANNELS: Job has been scheduled for every " + syncPeriodMillis
                / 1000 / 60 / 60 + " h for inputId " + inputId, false, false, false);
    }

    /**
     * Work goes to the base class only when needsSync is true and true is returned; otherwise
     * false is returned.
     */
    @Override
    public final boolean onStartJob(JobParameters params) {
        AppHelper.log("LIVECHANNELS: onStartJob", false, false, false);
        if (needsSync(this)) {
            AppHelper.log("LIVECHANNELS: Needs sync since "
                    + ProfilePreferences.initInstance(this).getString3("LAST_EPG_SYNC", null), false, false, false);
            // Returning true after this tells JobScheduler that the job is still running once the
            // method returns; the false below means there is no work pending.
            super.onStartJob(params);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        AppHelper.log("LIVECHANNELS: onStopJob", false, false, false);
        super.onStopJob(params);
        // Returning false tells JobScheduler not to reschedule the stopped job.
        return false;
    }
}

/*
 * Runs one live-channel sync on a background thread for a job. doInBackground collects the
 * services of the chosen bouquets with their display numbers and matches them against the channel
 * rows the input already has by display number: matching rows are updated, new numbers are
 * inserted and rows left over are deleted. Each channel's programs are then rewritten from the
 * stored events, and a status code comes back. onPostExecute turns that code into a finished or
 * error broadcast and then reports the job done without rescheduling.
 */
package tvinput;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.ui.ProfilePreferences;

import database.EpgDatabase;

import de.zenrotec.dreamepg.rich.RichChannelJobService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * One EPG sync job: writes the services of the bouquets chosen for live channels ("live_bouquets")
 * as channels of the TV input into TvContract, and their stored events as programs. The display
 * number of a channel is its position among the services of all bouquets (markers left out), in
 * bouquet and list order, which EpgDatabase.getChannelRef maps back to the service. Progress goes
 * out as the local broadcasts the setup screen listens to.
 */
public final class EpgSyncTask extends AsyncTask<Void, Void, Integer> {
    public final JobService service;
    public final JobParameters params;
    public final String inputId;

    public EpgSyncTask(final JobService service, final JobParameters params, final String inputId) {
        this.service = service;
        this.params = params;
        this.inputId = inputId;
    }

    @Override
    protected Integer doInBackground(final Void... voids) {
        try {
            if (this.inputId == null) {
                // Status codes of this method: 0 synced, 1 cancelled part-way, 2 an exception was
                // thrown, 3 no service in any chosen bouquet, 4 no input id.
                return 4;
            }
            final ProfilePreferences prefs = ProfilePreferences.initInstance(this.service);
            final ContentResolver resolver = this.service.getContentResolver();
            // REMOVE_CHANNELS is a one-shot request. All channels of this input are removed first
            // and the flag is cleared, so the next sync does not remove them again.
            if (prefs.getBoolean2("REMOVE_CHANNELS", false)) {
                RichChannelJobService.removeAllChannels(this.service, this.inputId);
                prefs.putBoolean("REMOVE_CHANNELS", false);
            }
            // When no live_bouquets are stored, the empty set matches no bouquet and the task ends
            // with code 3.
            final Set liveBouquets = prefs.getStringSet2("live_bouquets", new HashSet());
            final AppHelper helper = AppHelper.getInstanceFor(this.service);

            // Number -> service of the chosen bouquets
            final ArrayList<String> numbers = new ArrayList<String>();
            // numbers and services are parallel lists: entry i of one belongs to entry i of the
            // other for the rest of the method.
            final ArrayList<ServiceReference> services = new ArrayList<ServiceReference>();
            // The default is true, so unless this is switched off a service keeps only the number
            // of its first appearance among the chosen bouquets.
            final boolean onlyOnce = prefs.getBoolean2("livechannel_numbersonly", true);
            final HashSet<String> added = new HashSet<String>();
            int number = 0;
            for (Object b : helper.getBouquets()) {
                final Bouquet bouquet = (Bouquet) b;
                for (ServiceReference sr : bouquet.getSelectableServices()) {
                    // The counter advances for every selectable service of every bouquet, chosen
                    // or not, so the numbers stay stable when bouquets are switched on or off.
                    // With bouquet A holding 3 services and only bouquet B chosen, B's first two
                    // services get 4 and 5.
                    number++;
                    // "Channels only once": a service of several chosen bouquets is added once
                    if (liveBouquets.contains(bouquet.reference) && (!onlyOnce || added.add(sr.getReference()))) {
                        // Because of short-circuiting, added.add runs only for chosen bouquets and
                        // only when onlyOnce is set. With onlyOnce off, a service in two chosen
                        // bouquets gets two channels with different numbers.
                        numbers.add(String.valueOf(number));
                        services.add(sr);
                    }
                }
            }
            if (services.isEmpty()) {
                return 3;
            }

            // Existing rows of this input by display number
            final HashMap<String, Long> rows = new HashMap<String, Long>();
            final Uri channelsUri = TvContract.buildChannelsUriForInput(this.inputId);
            try (Cursor c = resolver.query(channelsUri, new String[] { TvContract.Channels._ID, TvContract.Channels.COLUMN_DISPLAY_NUMBER }, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    // When several rows share a display number, the first row returned stays in
                    // the map and later ones are deleted, so at most one row per number is left to
                    // update.
                    if (rows.containsKey(c.getString(1))) {
                        resolver.delete(TvContract.buildChannelUri(c.getLong(0)), null, null);
                    } else {
                        rows.put(c.getString(1), c.getLong(0));
                    }
                }
            }

            final EpgDatabase database = helper.database;
            // A cancel is noticed only between channels; the channel being written is finished
            // first.
            for (int i = 0; i < services.size() && !isCancelled(); i++) {
                final ServiceReference sr = services.get(i);
                final ContentValues channel = new ContentValues();
                channel.put(TvContract.Channels.COLUMN_INPUT_ID, this.inputId);
                channel.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, numbers.get(i));
                channel.put(TvContract.Channels.COLUMN_DISPLAY_NAME, sr.serviceName);
                channel.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA, sr.getReference().getBytes());
                long channelId;
                // remove takes the row out of the map. After the loop the map holds only rows
                // whose number was not produced this time, and these are deleted below.
                final Long row = rows.remove(numbers.get(i));
                if (row != null) {
                    channelId = row;
                    resolver.update(TvContract.buildChannelUri(channelId), channel, null, null);
                } else {
                    final Uri uri = resolver.insert(TvContract.Channels.CONTENT_URI, channel);
                    if (uri == null) {
                        // When the insert fails, the channel is skipped: no progress broadcast is
                        // sent and no programs are written for it.
                        continue;
                    }
                    // The new row id is the last path segment of the returned channel URI, and it
                    // keys the programs written next.
                    channelId = Long.parseLong(uri.getLastPathSegment());
                }
                final Intent scanned = new Intent(SyncJobServiceBase.ACTION_STATUS_CHANGED);
                scanned.putExtra(SyncJobServiceBase.EXTRA_INPUT_ID, this.inputId);
                scanned.putExtra("sync_status", "sync_scanned");
                // The scanned count is the 0-based index i, so the first channel reports 0 of
                // services.size().
                scanned.putExtra(SyncJobServiceBase.EXTRA_CHANNELS_SCANNED, i);
                scanned.putExtra(SyncJobServiceBase.EXTRA_CHANNEL_COUNT, services.size());
                scanned.putExtra(SyncJobServiceBase.EXTRA_SCANNED_CHANNEL_NAME, sr.serviceName);
                scanned.putExtra(SyncJobServiceBase.EXTRA_SCANNED_CHANNEL_NUMBER, numbers.get(i));
                LocalBroadcastManager.getInstance(this.service).sendBroadcast(scanned);

                // The programs of the channel are written anew from the stored events
                resolver.delete(TvContract.buildProgramsUriForChannel(channelId), null, null);
                // Deleting before inserting keeps programs from piling up across syncs; a channel
                // without stored events ends up with no programs.
                final ArrayList<ContentValues> programs = new ArrayList<ContentValues>();
                try (Cursor events = database.getEvents(sr.getReference(), true)) {
                    while (events.moveToNext()) {
                        final ContentValues program = new ContentValues();
                        program.put(TvContract.Programs.COLUMN_CHANNEL_ID, channelId);
                        program.put(TvContract.Programs.COLUMN_TITLE, events.getString(events.getColumnIndexOrThrow("title")));
                        program.put(TvContract.Programs.COLUMN_SHORT_DESCRIPTION, events.getString(events.getColumnIndexOrThrow("description")));
                        program.put(TvContract.Programs.COLUMN_LONG_DESCRIPTION, events.getString(events.getColumnIndexOrThrow("description_extended")));
                        // Start and end are stored as text and become epoch milliseconds through
                        // EpgDatabase.parseDate; an exception here ends the whole sync with code
                        // 2.
                        program.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, EpgDatabase.parseDate(events.getString(events.getColumnIndexOrThrow("start"))).getTime());
                        program.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, EpgDatabase.parseDate(events.getString(events.getColumnIndexOrThrow("end"))).getTime());
                        programs.add(program);
                    }
                }
                // bulkInsert is called only when there is at least one program.
                if (!programs.isEmpty()) {
                    resolver.bulkInsert(TvContract.Programs.CONTENT_URI, programs.toArray(new ContentValues[0]));
                }
            }
            // When cancelled, the leftover rows are kept and LAST_EPG_SYNC is not updated.
            if (isCancelled()) {
                return 1;
            }
            // Channels of bouquets no longer chosen
            for (Long row : rows.values()) {
                // These are rows whose display number no longer belongs to a chosen service.
                resolver.delete(TvContract.buildChannelUri(row), null, null);
            }
            // The sync time is stored in the database's date format, and the bouquet-change flag
            // is cleared because the channels now match the chosen bouquets.
            prefs.putString("LAST_EPG_SYNC", EpgDatabase.getDateFormat().format(new Date()));
            prefs.putBoolean("LIVECHANNELS_BQS_CHANGED", false);
            AppHelper.log("LIVECHANNELS: synced " + services.size() + " channels", false, false, false);
            return 0;
        } catch (Exception e) {
            AppHelper.logException("LIVECHANNELS: EPG sync failed", e);
            // Any exception from the providers, the preferences or the database is logged and
            // mapped to code 2, so onPostExecute still reports an error.
            return 2;
        }
    }

    @Override
    protected void onPostExecute(final Integer errorReason) {
        final Intent intent = new Intent(SyncJobServiceBase.ACTION_STATUS_CHANGED);
        intent.putExtra(SyncJobServiceBase.EXTRA_INPUT_ID, this.inputId);
        // errorReason is unboxed here; each return in doInBackground gives a non-null code.
        if (errorReason == 0) {
            intent.putExtra("sync_status", "sync_finished");
        } else {
            intent.putExtra("sync_status", "sync_error");
            intent.putExtra(SyncJobServiceBase.EXTRA_ERROR_REASON, (int) errorReason);
        }
        LocalBroadcastManager.getInstance(this.service).sendBroadcast(intent);
        // false: the job is reported done and is not rescheduled, whether the sync succeeded or
        // failed.
        this.service.jobFinished(this.params, false);
    }
}

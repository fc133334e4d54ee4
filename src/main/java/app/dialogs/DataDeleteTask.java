/*
 * Deletes stored data on a background thread according to boolean flags fixed at construction,
 * then dismisses a progress dialog in onPostExecute. doInBackground works through the flags in a
 * fixed order: settings reset, full reload, movies, EPG, bouquets, search history, timers,
 * providers and locations. Each step uses the database held by the shared AppHelper. A false flag
 * skips its step, so with every flag false the data is left untouched.
 */
package app.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import database.EpgDatabase;
import app.epg.AppHelper;

public final class DataDeleteTask extends AsyncTask {
    public final DataDeleteDialog owner;
    public final Activity activity;
    public final boolean clearBouquets;
    public final boolean clearEpg;
    public final boolean clearLocations;
    public final boolean clearMovies;
    public final boolean clearProviders;
    public final boolean clearSearchHistory;
    public final boolean clearTimers;
    public final DialogInterface progressDialog;
    public final boolean reloadData;
    public final boolean resetSettings;

    /**
     * The parameter order differs from the field order. Callers must pass the nine booleans in
     * exactly this sequence, because swapping two of them still compiles.
     */
    public DataDeleteTask(Activity activity, DataDeleteDialog owner, ProgressDialog progressDialog, boolean reloadData, boolean clearMovies, boolean resetSettings, boolean clearEpg, boolean clearBouquets, boolean clearSearchHistory, boolean clearTimers, boolean clearProviders, boolean clearLocations) {
        this.owner = owner;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.reloadData = reloadData;
        this.clearMovies = clearMovies;
        this.resetSettings = resetSettings;
        this.clearEpg = clearEpg;
        this.clearBouquets = clearBouquets;
        this.clearSearchHistory = clearSearchHistory;
        this.clearTimers = clearTimers;
        this.clearProviders = clearProviders;
        this.clearLocations = clearLocations;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        String[] strArr = (String[]) objArr;
        // This flag deletes renvalia and caches; it does not touch preferences here.
        if (this.resetSettings) {
            AppHelper.getInstanceFor(this.activity).deleteAllRenvalia();
            AppHelper.getInstanceFor(this.activity).clearCaches();
        }
        if (this.reloadData) {
            // reloadAll runs before any of the deletions below.
            AppHelper.getInstanceFor(this.activity).database.reloadAll();
        }
        if (this.clearMovies) {
            EpgDatabase epgDatabase = AppHelper.getInstanceFor(this.activity).database;
            // A delete with null where clause and arguments removes every row of the table. The
            // commit happens only after setTransactionSuccessful.
            epgDatabase.writableDb.beginTransactionNonExclusive();
            epgDatabase.writableDb.delete("movies", null, null);
            epgDatabase.writableDb.setTransactionSuccessful();
            epgDatabase.writableDb.endTransaction();
        }
        if (this.clearEpg) {
            AppHelper.getInstanceFor(this.activity).database.clearEpgData();
        }
        if (this.clearBouquets) {
            AppHelper.getInstanceFor(this.activity).database.clearBouquetData();
        }
        if (this.clearSearchHistory) {
            EpgDatabase epgDatabase2 = AppHelper.getInstanceFor(this.activity).database;
            epgDatabase2.writableDb.beginTransactionNonExclusive();
            epgDatabase2.writableDb.delete("searchhistory", null, null);
            epgDatabase2.writableDb.setTransactionSuccessful();
            epgDatabase2.writableDb.endTransaction();
        }
        if (this.clearTimers) {
            AppHelper.getInstanceFor(this.activity).database.clearTimerData();
        }
        if (this.clearProviders) {
            EpgDatabase epgDatabase3 = AppHelper.getInstanceFor(this.activity).database;
            epgDatabase3.writableDb.beginTransactionNonExclusive();
            // Both provider tables are emptied inside one transaction, so they commit together.
            epgDatabase3.writableDb.delete("provider", null, null);
            epgDatabase3.writableDb.delete("provider_services", null, null);
            epgDatabase3.writableDb.setTransactionSuccessful();
            epgDatabase3.writableDb.endTransaction();
        }
        if (this.clearLocations) {
            AppHelper.getInstanceFor(this.activity).database.clearLocationData();
            // After the location tables are cleared, the helper's locations are updated with null.
            AppHelper.getInstanceFor(this.activity).updateLocations(null);
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        try {
            // Any exception from dismiss is dropped so that it does not escape onPostExecute.
            this.progressDialog.dismiss();
        } catch (Exception unused) {
        }
        this.owner.getClass();
    }
}

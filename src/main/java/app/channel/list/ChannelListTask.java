/*
 * Loads channel data off the UI thread in one of two modes chosen by the constructor, then hands
 * the result back on the UI thread. Mode 0, for a CursorListAdapter2, may first replace a
 * provider's stored service rows with a fresh list from Enigma2Connection, then runs the adapter's
 * cursor query, which deliverResult swaps into the adapter. Mode 1, for a BouquetHolder, builds
 * one ServiceInfoProvider per bouquet service and fills in the programme on air from the bouquet
 * services query. deliverResult then stores that list on the holder and passes
 * CHANNEL_DATA_AVAILABLE to runAsync. doInBackground runs loadChannels and onPostExecute runs
 * deliverResult, so delivery follows loading.
 */
package app.channel.list;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.media.e_2;

import app.core.BouquetHolder;
import database.EpgDatabase;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceInfoProvider;
import app.model2.ServiceReference;
import app.task.EpgUpdateTask;
import app.task.TaskManager;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChannelListTask extends AsyncTask<Void, Void, Void> {
	/**
	 * The adapter constructors set 0 and the bouquet constructors set 1. Every switch below treats
	 * any value other than 0 as mode 1.
	 */
	public int mode;
	/**
	 * Either the CursorListAdapter2 or the BouquetHolder to deliver to, cast according to mode.
	 */
	public final Object source;
	/**
	 * In mode 0, the ServiceReference to refresh from, which may be null. In mode 1 it starts null
	 * and loadChannels replaces it with the list of ServiceInfoProvider entries.
	 */
	public Object data;
	public final boolean radio;
	/**
	 * The Bouquet in mode 1, the filter String in mode 0.
	 */
	public final Object argument;

	public ChannelListTask(BouquetHolder source, Activity activity, Bouquet bouquet, boolean radio) {
		this.mode = 1;
		this.context = activity;
		this.source = source;
		this.argument = bouquet;
		this.radio = radio;
	}

	// The trailing int is ignored.
	public ChannelListTask(BouquetHolder source, Activity activity, Bouquet bouquet, boolean radio, int unusedFlag) {
		this(source, activity, bouquet, radio);
	}

	public ChannelListTask(CursorListAdapter2 source, Context context, ServiceReference argument, boolean radio, String filter) {
		this.mode = 0;
		this.context = context;
		this.source = source;
		this.data = argument;
		this.radio = radio;
		this.argument = filter;
	}

	// The trailing int is ignored.
	public ChannelListTask(CursorListAdapter2 source, Context context, ServiceReference argument, boolean radio, String filter, int unusedFlag) {
		this(source, context, argument, radio, filter);
	}

	public final Context context;
	/**
	 * Result of the background query. In mode 0 it is handed to the adapter; in mode 1 it is
	 * closed before loadChannels returns.
	 */
	public Cursor cursor;

	/**
	 * Runs on the UI thread, called from onPostExecute.
	 */
	public final void deliverResult() {
		switch (this.mode) {
			case 0: {
				CursorListAdapter2 adapter = (CursorListAdapter2) this.source;
				Cursor cursor = this.cursor;
				if (cursor != null) {
					try {
						// Any exception from changeCursor is swallowed. notifyDataSetChanged still
						// runs, also when no cursor was loaded.
						adapter.changeCursor(cursor);
					} catch (Exception ignored) {
					}
				}
				adapter.notifyDataSetChanged();
				return;
			}
			default:
				BouquetHolder source = (BouquetHolder) this.source;
				// Replaces the holder's channel list with the list built in loadChannels, then
				// hands CHANNEL_DATA_AVAILABLE to runAsync with a null value.
				source.channels = (CopyOnWriteArrayList) this.data;
				AppHelper.getInstanceFor((Activity) source.activity).runAsync(null, "CHANNEL_DATA_AVAILABLE");
				return;
		}
	}

	public final void loadChannels() {
		int mode = this.mode;
		boolean radio = this.radio;
		Context context = this.context;
		Object filter = this.argument;

		switch (mode) {
            case 0: {
            	CursorListAdapter2 source = (CursorListAdapter2) this.source;
                // The database refresh needs a ServiceReference and an empty filter, and filter
                // must then be a non-null String. Otherwise mode 0 only re-runs the adapter query.
                if ((ServiceReference) this.data != null) {
                    if (((String) filter).length() == 0) {
                        EpgDatabase database = AppHelper.getInstanceFor(context).database;
                        List<ServiceReference> services = Enigma2Connection.getInstance().getServices(((ServiceReference) this.data).getReference());
                        // provider must parse as an int, or this throws NumberFormatException.
                        int intValue = Integer.parseInt(((ServiceReference) this.data).provider);
                        int i = ProfilePreferences.initInstance(context).getProfileIdIfOther();
                        database.getClass();
                        // A null or empty list from getServices leaves this provider's stored rows
                        // untouched.
                        if (services != null && services.size() > 0) {
                            database.db.beginTransactionNonExclusive();
                            // Rows are scoped by profile and provider. Profile 3 and provider 7
                            // give pid = 3 AND prov_id = 7; profile 0 gives pid IS NULL AND
                            // prov_id = 7.
                            String str = i != 0 ? "pid = " + i : "pid IS NULL";
                            StringBuilder sb = new StringBuilder(str);
                            sb.append(" AND prov_id = ");
                            sb.append(intValue);
                            // The delete and the inserts share one transaction, so the provider's
                            // rows are replaced as a whole once setTransactionSuccessful is
                            // reached.
                            database.db.delete("provider_services", sb.toString(), null);
                            ArrayList arrayList = new ArrayList();
                            Iterator<ServiceReference> it = services.iterator();
                            while (it.hasNext()) {
                                ServiceReference next = it.next();
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("title", next.serviceName);
                                contentValues.put("ref", next.getReference());
                                contentValues.put("radio", radio ? 1 : 0);
                                // pid is left unset for profile 0, which keeps these rows matching
                                // the pid IS NULL delete clause on the next refresh.
                                if (i != 0) {
                                    contentValues.put("pid", Integer.valueOf(i));
                                }
                                contentValues.put("prov_id", Integer.valueOf(intValue));
                                arrayList.add(contentValues);
                            }
                            Iterator it2 = arrayList.iterator();
                            while (it2.hasNext()) {
                                database.db.insert("provider_services", null, (ContentValues) it2.next());
                            }
                            database.db.setTransactionSuccessful();
                            database.db.endTransaction();
                        }
                    }
                }
                // The adapter's own query runs in every mode-0 case after any refresh, so it sees
                // the newly inserted rows.
                this.cursor = source.queryCursor();
                break;
            }
            default: {
                this.cursor = AppHelper.getInstanceFor((Activity) context).database.queryBouquetServices(((Bouquet) filter).title, false);
                try {
                	Calendar instance = Calendar.getInstance();
                    // Field 11 is Calendar.HOUR_OF_DAY. The placeholder window runs from one hour
                    // before now to one hour after, e.g. 19:00 to 21:00 at 20:00.
                    instance.add(11, -1);
                    Date time = instance.getTime();
                    instance.add(11, 2);
                    Date time2 = instance.getTime();
                    this.data = new CopyOnWriteArrayList();
                    ((Bouquet) filter).getServices();
                    // Channel numbers start at 1 and advance only for non-null services, so
                    // skipped nulls leave no gaps.
                    int i = 1;
                    // Iterates a copy of selectableServices, so changes to the bouquet during the
                    // loop do not affect it.
                    Iterator it = new CopyOnWriteArrayList(((Bouquet) filter).selectableServices).iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ServiceReference next = (ServiceReference) it.next();
                        // Each entry starts as a placeholder until an on-air row replaces it: the
                        // no_details name, the window above and visible true.
                        if (next != null && (Activity) context != null) {
                            BaseService baseService = new BaseService();
                            baseService.setName(((Activity) context).getString(R.string.no_details));
                            baseService.setReference(next.getReference());
                            baseService.setServiceName(next.serviceName);
                            ServiceInfoProvider serviceInfoProvider = new ServiceInfoProvider();
                            // label holds the service reference and is the key that cursor rows
                            // are matched against below.
                            serviceInfoProvider.label = next.getReference();
                            serviceInfoProvider.searchText = next.serviceName;
                            serviceInfoProvider.filterText = "";
                            serviceInfoProvider.description = "";
                            serviceInfoProvider.startDate = time;
                            serviceInfoProvider.endDate = time2;
                            serviceInfoProvider.visible = true;
                            serviceInfoProvider.service = baseService;
                            // From the sixth channel on, entries are only checked when unlocked.
                            boolean z = true;
                            if (i >= 6) {
                                MenuCursors.getInstance().getClass();
                                if (!MenuCursors.isPurchaseUnlocked()) {
                                    z = false;
                                }
                            }
                            serviceInfoProvider.checked = z;
                            serviceInfoProvider.number = i;
                            i++;
                            ((CopyOnWriteArrayList) this.data).add(serviceInfoProvider);
                        }
                    }
                    try {
                        if (this.cursor != null) {
                            this.cursor.moveToFirst();
                            int columnIndex = this.cursor.getColumnIndex("serviceref");
                            int columnIndex2 = this.cursor.getColumnIndex("title");
                            int columnIndex3 = this.cursor.getColumnIndex("description");
                            int columnIndex4 = this.cursor.getColumnIndex("description_extended");
                            int columnIndex5 = this.cursor.getColumnIndex("start");
                            int columnIndex6 = this.cursor.getColumnIndex("end");
                            int columnIndex7 = this.cursor.getColumnIndex("nextevent_title");
                            // Walks every bouquet row and, for each, takes the first entry whose
                            // label equals the row's serviceref.
                            while (!this.cursor.isAfterLast()) {
                                EpgDatabase database = AppHelper.getInstance().database;
                                database.getClass();
                                BaseService fromCursor = EpgDatabase.fromCursor(this.cursor);
                                String serviceRef = this.cursor.getString(columnIndex);
                                // Find the channel entry for this cursor row.
                                ServiceInfoProvider match = null;
                                for (Object item : (CopyOnWriteArrayList) this.data) {
                                    ServiceInfoProvider candidate = (ServiceInfoProvider) item;
                                    if (serviceRef.equals(candidate.label)) {
                                        match = candidate;
                                        break;
                                    }
                                }
                                // Only on-air rows overwrite an entry; other rows leave the
                                // placeholder. A service with several on-air rows keeps the last
                                // one.
                                if (match != null && fromCursor.isOnAir()) {
                                    match.filterText = this.cursor.getString(columnIndex2);
                                    match.key = this.cursor.getString(columnIndex7);
                                    match.name = this.cursor.getString(columnIndex3);
                                    match.description = this.cursor.getString(columnIndex4);
                                    try {
                                        // visible turns false only when both dates parse. On a
                                        // parse failure, visible stays true and the fields set so
                                        // far are kept, while service is still replaced.
                                        match.startDate = EpgDatabase.parseDate(this.cursor.getString(columnIndex5));
                                        match.endDate = EpgDatabase.parseDate(this.cursor.getString(columnIndex6));
                                        match.visible = false;
                                    } catch (Exception unused) {
                                    }
                                    match.service = fromCursor;
                                }
                                this.cursor.moveToNext();
                            }
                            this.cursor.moveToFirst();
                        }
                    } catch (Exception e) {
                        // Errors while reading rows are logged, not rethrown, so the entries
                        // filled so far are still delivered.
                        AppHelper.logException("Exception in Channellist", e);
                    }
                    if (radio) {
                        TaskManager.executeTask(new EpgUpdateTask("Channellist Now Next", (Bouquet) filter), (Activity) context, (Activity) context, false, null);
                    }
                }
                finally {
                    // The cursor is closed on every mode-1 path. deliverResult for mode 1 reads
                    // only data, not the cursor.
                    if (this.cursor != null) {
                        this.cursor.close();
                    }
                }
                return;
            }
		}
	}

	@Override
	public final Void doInBackground(Void[] v) {
		// Runs off the UI thread, and every mode takes the same call into loadChannels.
		switch (this.mode) {
			default:
				loadChannels();
				return null;
		}
	}

	@Override
	public final void onPreExecute() {
	}

	@Override
	public final void onPostExecute(Void result) {
		switch (this.mode) {
			default:
				deliverResult();
				return;
		}
	}
}

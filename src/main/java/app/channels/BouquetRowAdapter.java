/*
 * Fills one leanback row with a bouquet's channel events, read from a cursor and turned into cards
 * by RowCursorMapper type 1. The constructor registers the adapter with AppHelper as a property
 * listener and starts a CursorLoadTask on an AppHelper thread pool. An EVENTLIST_NOW_NEXT event
 * whose Bouquet has the same title cancels the running load and starts a new one, unless
 * deferUpdates is set; in that case updatePending only records that a reload is owed. close()
 * closes the cursor and unregisters the listener.
 */
package app.channels;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.media.e_2;

import androidx.leanback.widget.CursorObjectAdapter;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.leanback.CardPresenter2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BouquetRowAdapter extends CursorObjectAdapter implements PropertyChangeListener {

	public static final CopyOnWriteArrayList<String> openAdapters = new CopyOnWriteArrayList<String>();

	public final Bouquet bouquet;
	public final WeakReference<Activity> activityRef;
	public final boolean showRenvalia;
	public final boolean showDescriptions;
	public String lastTitle;

	public AsyncTask<Void, Void, Void> loadTask;

	/**
	 * Starts true, so propertyChange only sets updatePending until other code clears this flag;
	 * its value is also passed to each CursorLoadTask.
	 */
	public boolean deferUpdates = true;
	public boolean updatePending = false;

	public long lastEventTime = 0;
	public final boolean isTablet = e_2.A();

	public BouquetRowAdapter(CardPresenter2 presenter, Bouquet bouquet, Activity activity, boolean showRenvalia, boolean showDescriptions) {
		super(presenter);

		// The listener is registered under a label built from the bouquet name; close() removes it
		// again.
		AppHelper.getInstanceFor(activity).putListener(this, "BouquetRowAdapter: " + bouquet.name);

		setMapper(new RowCursorMapper(1));
		this.bouquet = bouquet;
		this.showRenvalia = showRenvalia;
		this.showDescriptions = showDescriptions;
		activityRef = new WeakReference<Activity>(activity);

		// The task gets copies of these primitive flags at creation, so a later change to
		// deferUpdates or lastEventTime only reaches a task built after it. compact_mode defaults
		// to true when unset.
		loadTask = new CursorLoadTask(this, activity, bouquet, showRenvalia, showDescriptions, deferUpdates, lastEventTime,
				ProfilePreferences.initInstance(activity).getBoolean2("compact_mode", true));
		loadTask.executeOnExecutor(AppHelper.getInstanceFor(activity).getThreadPool(1));
	}

	@Override
	public void close() {
		super.close();
		try {
			// The cursor is closed only if it is still open. Any exception from closing or
			// unregistering is dropped, so this block never throws.
			if (getCursor() != null && !getCursor().isClosed())
				getCursor().close();

			AppHelper.getInstanceFor(activityRef.get()).removeListener(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		final Bouquet b = bouquet;
		if ("EVENTLIST_NOW_NEXT".equals(event.getPropertyName()))
			try {
				// A new value that is not a Bouquet, or one with a null title, throws into the
				// empty catch, so the event is ignored.
				if (((Bouquet) event.getNewValue()).title.equals(b.title)) {
					if (deferUpdates) {
						updatePending = true;
						return;
					}

					// cancel(true) interrupts the previous load, and under AsyncTask rules its
					// onPostExecute then does not run, so an older result cannot arrive after the
					// newer one.
					if (loadTask != null)
						loadTask.cancel(true);

					AppHelper.log("BouquetRowAdapter: Updating row adapter: " + b.title, false, false, false);
					final Activity activity = activityRef.get();
					// getInstance() is used here rather than initInstance(activity) because the
					// constructor has already called initInstance for this adapter.
					loadTask = new CursorLoadTask(this, activity, bouquet, showRenvalia, showDescriptions, deferUpdates, lastEventTime,
							ProfilePreferences.getInstance().getBoolean2("compact_mode", true));
					loadTask.executeOnExecutor(AppHelper.getInstanceFor(activityRef.get()).getThreadPool(1));
				}
			} catch (Exception e) {
			}
	}
}

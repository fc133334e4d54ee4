/*
 * Fills the downloads row from a cursor that RowCursorMapper type 0 turns into StorageInfo items.
 * The constructor registers the adapter as a property listener and runs a CursorLoadTask2 with no
 * target download. Each DOWNLOAD_STATUS_CHANGED, DOWNLOAD_DELETED, DOWNLOAD_UPDATED or
 * DOWNLOAD_ADDED event starts another load.
 */
package app.channels;

import android.app.Activity;

import androidx.leanback.widget.CursorObjectAdapter;

import app.epg.AppHelper;
import app.model2.StorageInfo;
import de.zenrotec.dreamepg.leanback.CardPresenter2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DownloadRowAdapter extends CursorObjectAdapter implements PropertyChangeListener {
	/**
	 * CursorLoadTask2 sets this around changeCursor when it knows the changed row, so
	 * onCursorChanged skips the whole-row notice and only that item is refreshed.
	 */
	public boolean suppressCursorChange;
	public final WeakReference<Activity> activityRef;

	static {
		new ArrayList<>();
	}

	public DownloadRowAdapter(CardPresenter2 presenter, Activity activity) {
		super(presenter);

		setMapper(new RowCursorMapper(0));
		(AppHelper.getInstanceFor(activity)).addListener(this);
		activityRef = new WeakReference<Activity>(activity);
		(new CursorLoadTask2(this, activity, null)).executeOnExecutor((AppHelper.getInstanceFor(activity)).getThreadPool(1));
	}

	@Override
	public void onCursorChanged() {
		if (!suppressCursorChange)
			super.onCursorChanged();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (("DOWNLOAD_STATUS_CHANGED".equals(event.getPropertyName())) || ("DOWNLOAD_DELETED".equals(event.getPropertyName())) || ("DOWNLOAD_UPDATED".equals(event.getPropertyName())) || ("DOWNLOAD_ADDED".equals(event.getPropertyName()))) {
			StorageInfo download = null;
			// An added download carries no target, so its load swaps the cursor with a full
			// notice. For the other events, a non-null StorageInfo lets the task refresh just its
			// row.
			if (event.getNewValue() != null && !"DOWNLOAD_ADDED".equals(event.getPropertyName()))
				download = (StorageInfo) event.getNewValue();

			(new CursorLoadTask2(this, activityRef.get(), download)).executeOnExecutor((AppHelper.getInstanceFor(activityRef.get())).getThreadPool(1));
		}
	}
}

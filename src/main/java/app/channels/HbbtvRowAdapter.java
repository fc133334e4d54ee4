/*
 * Fills the HbbTV row from a cursor that RowCursorMapper type 2 turns into ProgramData items. A
 * BackgroundTask loads the cursor on the AppHelper thread pool once at construction and again on
 * every HBBTV_UPDATED property event.
 */
package app.channels;

import android.app.Activity;

import androidx.leanback.widget.CursorObjectAdapter;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.leanback.CardPresenter2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class HbbtvRowAdapter extends CursorObjectAdapter implements PropertyChangeListener {

	public final WeakReference<Activity> activityRef;

	static {
		new ArrayList<>();
	}

	public HbbtvRowAdapter(CardPresenter2 presenter, Activity activity) {
		super(presenter);

		setMapper(new RowCursorMapper(2));
		(AppHelper.getInstanceFor(activity)).addListener(this);
		activityRef = new WeakReference<Activity>(activity);
		(new BackgroundTask(this, activity, 0)).executeOnExecutor((AppHelper.getInstanceFor(activity)).getThreadPool(1));
	}

	@Override
	public void onCursorChanged() {
		// Passes straight to the base class; there is no suppression flag as in
		// DownloadRowAdapter.
		super.onCursorChanged();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (("HBBTV_UPDATED".equals(event.getPropertyName())))
			(new BackgroundTask(this, activityRef.get(), 0)).executeOnExecutor((AppHelper.getInstanceFor(activityRef.get())).getThreadPool(1));
	}

}

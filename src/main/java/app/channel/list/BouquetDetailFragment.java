/*
 * Shows the services of one bouquet in a list on an event-detail screen. onCreateView adds the
 * fragment through addUniqueListener, inflates the layout and keeps the root view. Once the
 * current event is a Bouquet, updateView builds a BouquetDetailAdapter over the list and queues a
 * BouquetsTask for that bouquet. propertyChange then refreshes, scrolls or restores the list on
 * named bouquet events. getEvent prefers the adapter's event over the inherited one.
 */
package app.channel.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.epg.AppHelper;
import app.listeners.ButtonClickListener;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.task.BouquetsTask;
import app.task.TaskManager;
import app.util.AppUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.zenrotec.dreamepg.tv.player.R;

import eventdetail.EventDetailFragment;

import java.beans.PropertyChangeEvent;

public final class BouquetDetailFragment extends EventDetailFragment {
	public Bouquet bouquet;
	public BouquetDetailAdapter adapter;
	public View rootView2;

	@Override
	public final void onSearchFinished() {
		// The adapter exists only after updateView has run with a Bouquet, so before that only the
		// inherited handling runs.
		if (this.adapter != null) {
			this.adapter.cleanup();
		}
		super.onSearchFinished();
	}

	@Override
	public final BaseService getEvent() {
		if (this.adapter != null) {
			// Once an adapter exists, its event wins. A null adapter event falls back to the
			// inherited one.
			BaseService event = this.adapter.event;
			if (event != null) {
				return event;
			}
		}
		return super.getEvent();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_bouquet_detail;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		AppHelper.getInstanceFor(null).addUniqueListener(this);
		View inflate = inflater.inflate(R.layout.fragment_bouquet_detail, container, false);
		// updateView looks up the list and the empty-state text in rootView2, so it must not run
		// before onCreateView.
		this.rootView2 = inflate;
		((FloatingActionButton) inflate.findViewById(R.id.fab_detail)).setOnClickListener(new ButtonClickListener(this, 6));
		return this.rootView2;
	}

	@Override
	public final void updateView() {
		if (getEvent() instanceof Bouquet) {
			// getEvent is read again here, so on a later call it can return the previous adapter's
			// event rather than the inherited one.
			this.bouquet = (Bouquet) getEvent();
			ListView listView = (ListView) this.rootView2.findViewById(R.id.ListViewBouquetDetail);
			View view = this.rootView2;
			// Each call replaces any earlier adapter with a fresh one, with the empty-state
			// TextView passed in.
			this.adapter = new BouquetDetailAdapter(getActivity(), new String[0], new int[0], getActivity(), this, listView, (Bouquet) getEvent(), (TextView) view.findViewById(R.id.textViewBouquetEmpty), null);
			listView.setAdapter(this.adapter);
			// The name is joined with no separator, e.g. title News gives BQ UpdateNews.
			TaskManager.getInstanceForActivity(null).addTask(new BouquetsTask("BQ Update" + this.bouquet.title, this.bouquet));
		}
	}

	@Override
	public final void propertyChange(PropertyChangeEvent pcv) {
		super.propertyChange(pcv);
		if ("BOUQUET_SERVICE_LIST_CHANGED".equals(pcv.getPropertyName())) {
			BouquetDetailAdapter bouquetDetailAdapter = this.adapter;
			if (bouquetDetailAdapter != null) {
				bouquetDetailAdapter.refresh(0);
			}
		} else if ("BOUQUET_SERVICE_LIST_SCROLL_DOWN".equals(pcv.getPropertyName()) && this.adapter != null) {
			// Like the first branch, these two branches only act once updateView has created
			// the adapter.
			int id = ((ListView) this.adapter.listView).getId();
			int count = ((ListView) this.adapter.listView).getCount();
			// The target is the row count plus the event's Integer value, e.g. 40 rows and a value
			// of -1 scroll to 39.
			AppUtils.scrollToPosition(id, count + ((Integer) pcv.getNewValue()).intValue(), this.adapter.scrollState);
		} else if ("BOUQUET_DATA_AVAILABLE".equals(pcv.getPropertyName()) && this.adapter != null) {
			BouquetDetailAdapter bouquetDetailAdapter2 = this.adapter;
			// The saved scrollState is applied to the list before the refresh call.
			AppUtils.restoreScrollState((ListView) bouquetDetailAdapter2.listView, bouquetDetailAdapter2.scrollState);
			this.adapter.refresh(0);
		}
	}
}

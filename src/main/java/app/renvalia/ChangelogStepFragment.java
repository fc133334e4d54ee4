/*
 * Guided step that shows the bundled changelog HTML in a WebView, with a single close action.
 * While its view exists, it also listens for AppHelper events. onViewCreated registers the
 * listener and loads the raw changes resource, and onDestroyView unregisters it. When a
 * DATABASE_CLEANUP_COMPLETE event arrives, it queues an EPG update task and a notification task
 * for each bouquet, then refreshes the TV recommendations.
 */
package app.renvalia;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.store.TvRecommendations;
import app.task.EpgUpdateTask;
import app.task.NotificationTask;
import app.task.TaskManager;

public class ChangelogStepFragment extends BaseGuidedStepFragment implements PropertyChangeListener
{
	@Override
	public void onCreateActions(List actions, Bundle savedInstanceState)
	{
		// -7 is the only action id, and onGuidedActionClicked finishes the hosting activity when
		// it is clicked.
		actions.add(new GuidedAction.Builder(getContext()).id(-7L).title(getStringSafe(R.string.close)).hasNext(false).build());
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
	{
		String title = getStringSafe(R.string.changelog_full_title);
		return new GuidanceStylist.Guidance(title, null, null, null);
	}

	@Override
	public GuidanceStylist onCreateGuidanceStylist()
	{
		// Style 0 selects the data policy guidance layout, which supplies the webviewpolicy
		// WebView looked up in onViewCreated.
		return new GuidanceStylistByType(0);
	}

	@Override
	public void onDestroyView()
	{
		AppHelper.getInstanceFor(this.getActivity()).removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action)
	{
		this.getFragmentManager();
		if (action.getId() == -7L)
		{
			getActivity().finish();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Paired with removeListener in onDestroyView, so events stop reaching this fragment once
		// its view is gone.
		AppHelper.getInstanceFor(getActivity()).addUniqueListener(this);
		WebView webview = (WebView) view.findViewById(R.id.webviewpolicy);
		try
		{
			String changelog = AppHelper.getInstanceFor(getActivity()).readLicense(getActivity(), R.raw.changes);
			// The HTML string is passed directly with a null base URL. Any failure while reading
			// or loading is swallowed, which leaves the WebView empty.
			webview.loadDataWithBaseURL(null, changelog, "text/html", "utf-8", null);
		}
		catch (Exception ex2)
		{

		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{

		if ("DATABASE_CLEANUP_COMPLETE".equals(event.getPropertyName()))
		{
			try
			{
				ArrayList<Bouquet> bouquets = AppHelper.getInstanceFor(getActivity()).getBouquets();
				// For each bouquet, the update task is added before its notification task, so the
				// two are queued in that order, and both names carry the bouquet title.
				for (Bouquet q : bouquets)
				{
					EpgUpdateTask upd = new EpgUpdateTask("Event update bq " + q.title, q);
					TaskManager.getInstanceForActivity(getActivity()).addTask(upd);

					NotificationTask notif = new NotificationTask("EPG Update " + q.title, q, false, false, false, null, 200);
					TaskManager.getInstanceForActivity(getActivity()).addTask(notif);
				}

				// Recommendations are refreshed once, after all bouquets are queued. An exception
				// partway through skips the remaining bouquets and this refresh without any
				// message.
				TvRecommendations.updateRecommendations(getActivity());
			}
			catch (Exception ex2)
			{

			}
		}
	}
}

/*
 * Guided step that shows log entries with a close action. onViewCreated writes a download address
 * into the logurl view, using the device's local IP as host and the playback code in the port
 * position. It then starts a BackgroundTask on AppHelper's thread pool 0, handing it this fragment
 * and the view so the task can fill the log area.
 */
package app.renvalia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.List;

import app.epg.AppHelper;
import app.ui.BackgroundTask;

public class LogStepFragment extends BaseGuidedStepFragment
{
	public static final int defaultLevel = 0;

	@Override
	public void onCreateActions(List actions, Bundle savedInstanceState)
	{
		actions.add(new GuidedAction.Builder(getContext()).id(-7L).title(getStringSafe(R.string.close)).hasNext(false).build());
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
	{
		String title = getStringSafe(R.string.log_entries);
		return new GuidanceStylist.Guidance(title, null, null, null);
	}

	@Override
	public GuidanceStylist onCreateGuidanceStylist()
	{
		// Style 2 selects the debug log layout, which must contain the logurl TextView used below.
		return new GuidanceStylistByType(2);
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
		TextView logUrl = (TextView) view.findViewById(R.id.logurl);
		String ip = AppHelper.getLocalIpAddress();
		logUrl.setText("Download: http://" + ip + ":" + AppHelper.getInstanceFor(getActivity()).getPlaybackCode(getActivity()) + "/log");

		BackgroundTask t = new BackgroundTask(LogStepFragment.this, LogStepFragment.this, view);
		// The task gets the fragment twice, plus the root view, and is started with an empty
		// argument array.
		t.executeOnExecutor(AppHelper.getInstanceFor(getActivity()).getThreadPool(0), new String[0]);
	}

}

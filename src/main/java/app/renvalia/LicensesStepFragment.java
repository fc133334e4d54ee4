/*
 * Guided step that shows caller-supplied HTML in the WebView of the data policy layout. Its single
 * close action finishes the hosting activity.
 */
package app.renvalia;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.List;

public class LicensesStepFragment extends BaseGuidedStepFragment
{
	/**
	 * Must be set by whoever creates the fragment before its view is built. It is read only once,
	 * in onViewCreated, so later assignments are not displayed.
	 */
	public String htmlContent = null;

	@Override
	public void onCreateActions(List actions, Bundle savedInstanceState)
	{
		actions.add(new GuidedAction.Builder(getContext()).id(-7L).title(getStringSafe(R.string.close)).hasNext(false).build());
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
	{
		String title = getStringSafe(R.string.licenses);
		return new GuidanceStylist.Guidance(title, null, null, null);
	}

	@Override
	public GuidanceStylist onCreateGuidanceStylist()
	{
		// Style 3 maps to the data policy layout, which provides the webviewpolicy WebView.
		return new GuidanceStylistByType(3);
	}

	@Override
	public void onDestroyView()
	{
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
		WebView webview = (WebView) view.findViewById(R.id.webviewpolicy);
		try
		{
			// Any exception from loading is swallowed, leaving the WebView empty.
			webview.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
		}
		catch (Exception ex2)
		{

		}
	}
}

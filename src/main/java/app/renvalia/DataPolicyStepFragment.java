/*
 * Consent step that shows the bundled data policy HTML and offers accept and decline actions.
 * Accepting stores a consent flag in the profile preferences, then either finishes the activity or
 * pushes ServerSetupStep onto the same host, depending on finishWhenAccepted. Declining shows a
 * non-cancelable message and leaves this step open, so the flow only moves on after acceptance.
 */
package app.renvalia;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.List;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public class DataPolicyStepFragment extends BaseGuidedStepFragment
{
	/**
	 * Set by the creator before the step is shown. When true, accepting closes the activity
	 * instead of continuing to server setup.
	 */
	public boolean finishWhenAccepted = false;

	@Override
	public void onCreateActions(List actions, Bundle savedInstanceState)
	{
		actions.add(new GuidedAction.Builder(getContext()).id(-7L).title(getStringSafe(R.string.accept)).description(getStringSafe(R.string.accept_datapolicy)).hasNext(true).build());
		actions.add(new GuidedAction.Builder(getContext()).id(1000L).title(getStringSafe(R.string.decline)).build());
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
	{
		String title = getStringSafe(R.string.datapolicy);
		return new GuidanceStylist.Guidance(title, null, null, null);
	}

	@Override
	public GuidanceStylist onCreateGuidanceStylist()
	{
		// Style 1 gives the same data policy layout as styles 0 and 3, including the webviewpolicy
		// WebView.
		return new GuidanceStylistByType(1);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action)
	{
		FragmentManager fragmentManager = this.getFragmentManager();
		if (action.getId() == -7L)
		{
			// The preference key depends on AppHelper.isLegacyPlayer, so legacy and current
			// players record consent under different keys.
			ProfilePreferences.initInstance(getActivity()).putBoolean(AppHelper.isLegacyPlayer ? "data_policy_consent" : "data_policy_checked", true);
			if (finishWhenAccepted)
			{
				getActivity().finish();
			}
			else
				GuidedStepSupportFragment.add(fragmentManager, new ServerSetupStep(), R.id.lb_guidedstep_host);
		}
		else if (action.getId() == 1000L)
		{
			// Decline writes nothing, so the consent flag stays unset.
			MessageDialogFragment.showNonCancelable(getActivity(), R.string.need_datapolicy_title, R.string.need_datapolicy_msg, R.string.ok);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (view != null)
		{
			WebView webview = (WebView) view.findViewById(R.id.webviewpolicy);
			try
			{
				String dataPolicy = AppHelper.getInstanceFor(getActivity()).readLicense(getActivity(), R.raw.datapolicy);
				// Read and load failures are swallowed, which leaves the policy area blank.
				webview.loadDataWithBaseURL(null, dataPolicy, "text/html", "utf-8", null);
			}
			catch (Exception ex2)
			{

			}
		}
	}
}

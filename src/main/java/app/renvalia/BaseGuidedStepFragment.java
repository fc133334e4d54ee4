/*
 * Base class for the leanback guided-step screens, adding resource lookups with a fallback and a
 * guard around view creation. Both lookup helpers first use the fragment's own resources. If that
 * throws, for example while the fragment is detached, they retry through the activity that
 * AppHelper holds for the current context. Subclasses use these helpers for every title and action
 * label.
 */
package app.renvalia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.GuidedStepSupportFragment;

import de.zenrotec.dreamepg.tv.player.R;

import app.epg.AppHelper;

public class BaseGuidedStepFragment extends GuidedStepSupportFragment
{
	/**
	 * Returns null when both the fragment lookup and the activity lookup throw, so callers must
	 * handle a null array.
	 */
	public final String[] getStringArraySafe(int id)
	{
		try
		{
			return this.getResources().getStringArray(id);
		}
		catch (Exception ex)
		{
			try
			{
				// Any exception in this fallback, including a missing activity, ends in null
				// rather than propagating.
				Activity activity = AppHelper.getInstanceFor(getContext()).getActivity();
				return activity.getResources().getStringArray(id);
			}
			catch (Exception ex2)
			{
				return null;
			}
		}
	}

	/**
	 * Same two-stage lookup as getStringSafe's array sibling, but it returns an empty string on
	 * failure, so the result can go straight into titles and descriptions.
	 */
	public final String getStringSafe(int id)
	{
		try
		{
			return this.getString(id);
		}
		catch (Exception ex)
		{
			try
			{
				Activity activity = AppHelper.getInstanceFor(getContext()).getActivity();
				return activity.getString(id);
			}
			catch (Exception ex2)
			{
				return "";
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			return super.onCreateView(layoutInflater, container, savedInstanceState);
		}
		catch (Exception ex)
		{
			// Every failure from the framework's inflation is logged, not only WebView-related
			// ones.
			AppHelper.logException("Exception with WebView", ex);
			// The match is case-insensitive on the message, and a null message skips it. Other
			// exceptions are only logged, with no toast and no finish.
			if (ex.getMessage() != null && ex.getMessage().toLowerCase().contains("webview"))
			{
				AppHelper.getInstanceFor(this.getActivity()).showStyledToast(getActivity(), 1, R.color.tv_brand_blue_darker, this.getActivity().getString(R.string.webview_issue));
				getActivity().finish();
			}
			// Both branches return null, so the step shows no view after a failure.
			return null;
		}
	}
}

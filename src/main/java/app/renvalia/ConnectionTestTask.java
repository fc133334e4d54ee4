/*
 * Runs a reachability probe for the streaming host on the transcoding port off the UI thread, then
 * reacts on the main thread. doInBackground reads the host from the streaming host key, falling
 * back to the internal host key, and reads the port with default "8001". It stores the probe
 * result and a URL string in fields. onPostExecute reads those fields to dismiss the progress
 * dialog, then either restarts the activity, pushes the picon step, or shows an error that names
 * the URL.
 */
package app.renvalia;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.leanback.app.GuidedStepSupportFragment;

import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.tv.player.R;

import app.dialog.callbacks.MessageDialogFragment;

import app.epg.AppHelper;

import app.epg.Enigma2Connection;

import app.ui.ProfilePreferences;

/**
 * Checks whether the streaming host answers on the transcoding port, then continues the wizard or shows an error.
 */
public final class ConnectionTestTask extends AsyncTask<String, Void, Boolean>
{
	/**
	 * Built in doInBackground and read in onPostExecute; it is used only in the error message.
	 */
	public String serverUrl;
	public boolean reachable = false;
	public final TranscodingStepFragment target, owner;
	public final DialogInterface dialog;

	public ConnectionTestTask(final TranscodingStepFragment owner, final TranscodingStepFragment target, final ProgressDialog progressDialog)
	{
		super();
		this.owner = owner;
		this.target = target;
		this.dialog = progressDialog;
	}

    @Override
	protected Boolean doInBackground(final String... params)
	{
		final String serverHost = ProfilePreferences.initInstance(owner.getActivity()).getString3("edittext_host_streaming", ProfilePreferences.initInstance(owner.getActivity()).getString3("edittext_host_internal", ""));
    	final String serverPort = ProfilePreferences.initInstance(owner.getActivity()).getString3("port_transcoding", "8001");
    	// The outcome travels in the reachable field, not in the return value, which is always
    	// null.
    	this.reachable = Enigma2Connection.getInstance().isReachableFast(serverHost, serverPort, false);
		this.serverUrl = "http://" + serverHost + ":" + serverPort;

		return null;
	}

    @Override
	protected void onPostExecute(final Boolean unused)
    {
	    // A failing dismiss is ignored, so the probe outcome is still acted on.
	    try
	    {
	    	if (dialog != null)
	    		dialog.dismiss();
	    }
	    catch (final Exception e)
	    {
	    }

        if (this.reachable)
        {
	    	// True when no profile type is stored, because the default is "Other".
	    	final boolean isOther = ProfilePreferences.initInstance(target.getActivity()).getString3("profile_type", "Other").equalsIgnoreCase("Other");

        // Example: with saveMode set and the wizard not started, the app data is reset and the
        // activity restarts. With saveMode set, the wizard started and type "Other", the picon
        // step is pushed instead.
        if (target.saveMode && (!target.wizardStarted || !isOther))
		{
			AppHelper.dataLoaded = false;
			MainFragmentTV.lastRefreshTime = null;
	    	AppHelper.getInstanceFor(target.getActivity()).runAsync(null, "RESTART_ACTIVITY");
			target.getActivity().finish();
		}
		else
			GuidedStepSupportFragment.add(target.getFragmentManager(), new PiconSettingsStep(), R.id.lb_guidedstep_host);
        }
        else
        	MessageDialogFragment.showWithCancelableAndStrings(target.getActivity(), target.getStringSafe(R.string.connection_error), target.getStringSafe(R.string.streaming_connection_failed_tv) + "\n" + serverUrl, target.getStringSafe(R.string.ok), null, null, true, null);
    }
}

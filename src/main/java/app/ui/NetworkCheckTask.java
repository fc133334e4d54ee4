/*
 * Checks the network before a data update for the background service. When the Enigma2 connection
 * has no device info, it first sleeps five seconds. It then records whether the box is on and
 * whether the internal FTP host from the profile preferences answers. onPostExecute passes both
 * flags and the original intent to runDataUpdate.
 */
package app.ui;

import android.content.Intent;
import android.os.AsyncTask;

import de.zenrotec.dreamepg.BackgroundService;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;

public final class NetworkCheckTask extends AsyncTask<String, Integer, Boolean> {

	public final Intent intent;
	public final BackgroundService service;
	public boolean networkOk;
	public boolean hostReachable;
	
    public NetworkCheckTask(BackgroundService backgroundService, Intent mIntent) {
        super();
        this.service = backgroundService;
        this.intent = mIntent;
    }

    @Override
    public final Boolean doInBackground(String... params) {

        AppHelper.log("Checking network connection", false, false, false);

        // do additional testing for device info
        if (Enigma2Connection.getInstance().getDeviceInfo() == null) {
        	AppHelper.log("No device info..", false, false, false);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {

            }
        }
        
        else
        	AppHelper.log("Got device info..", false, false, false);

        this.networkOk = Enigma2Connection.getInstance().isBoxOn();
        this.hostReachable = Enigma2Connection.getInstance().checkFtpHost(ProfilePreferences.getInstance().getString3("edittext_host_internal", ""));

        // The Boolean result is always null; the outcome travels through the two fields instead.
        return null;
    }

    @Override
    public final void onPostExecute(Boolean result) {
    	service.runDataUpdate(this.hostReachable, this.networkOk, this.intent);
    }

}

/*
 * Checks the FTP and receiver setup off the UI thread, then acts on the result on the UI thread.
 * doInBackground sets the connected and ready flags through Enigma2Connection. When neither FTP
 * nor use_receiver is enabled, it sets both flags without any network call. onPostExecute
 * dismisses the progress dialog and picks one of three outcomes from the two flags.
 */
package app.renvalia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import de.zenrotec.dreamepg.tv.player.R;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.ui.ProfilePreferences;

/**
 * Runs after the FTP step is confirmed. It decides whether the wizard activity closes or an error
 * or no-renvalia dialog is shown.
 */
public final class PiconCheckTask extends AsyncTask {
    /**
     * Both flags are written in doInBackground and read in onPostExecute. ready only becomes true
     * after a successful connection or when the check is skipped.
     */
    public boolean ready = false, connected = false;
    /**
     * FtpSettingsStep passes itself as both stepRef and fragment. fragment supplies the activity
     * for the preference read in doInBackground; stepRef supplies the activity and strings in
     * onPostExecute.
     */
    public final FtpSettingsStep stepRef;
    public final FtpSettingsStep fragment;
    public final DialogInterface dialog;
    public final Activity activity;
    public final boolean forceRenvalia;

    public PiconCheckTask(FtpSettingsStep argFragment, FragmentActivity argActivity, FtpSettingsStep argStepRef, ProgressDialog argDialog, boolean forceRenvalia) {
        super();
        this.fragment = argFragment;
        this.stepRef = argStepRef;
        this.dialog = argDialog;
        this.activity = argActivity;
        this.forceRenvalia = forceRenvalia;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // FtpSettingsStep stores ftp_disabled just before it starts this task, so the value read
        // below is the one just saved.
        boolean local_renvalia = ProfilePreferences.initInstance(activity).getBoolean2("use_receiver", false);

        // With FTP disabled and no receiver renvalia, no network check is made and the result counts
        // as success.
        if (!local_renvalia && ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("ftp_disabled", false)) {
            this.connected = true;
            this.ready = true;
        } else {
            // ready is only evaluated after a successful connection. forceRenvalia accepts any
            // connection without looking for a picon directory.
            this.connected = Enigma2Connection.getInstance().checkMovieDirs();

            if (connected) {
                if (forceRenvalia)
                    ready = true;
                else
                    ready = Enigma2Connection.getInstance().hasPiconDir();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Object results) {
        // Any error from dismissing the dialog is swallowed, so the result below is still handled.
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception ex) {
        }

        boolean ready = this.ready;
        boolean connected = this.connected;

        if (ready && connected) {
            AppHelper.dataLoaded = false;
            stepRef.getActivity().finish();
        } else if (!connected) {
            // If the last result contains "timed out" in any letter case, the setup hint is shown.
            // Any other failure shows the generic error text followed by the raw result.
            String result = Enigma2Connection.getInstance().getLastResult();
            String message;
            if (result != null && result.toLowerCase().contains("timed out")) {
                message = stepRef.getStringSafe(R.string.ftp_setup_error);
            } else {
                message = stepRef.getStringSafe(R.string.check_error) + " " + Enigma2Connection.getInstance().getLastResult();
            }
            MessageDialogFragment.showWithCancelableAndStrings(stepRef.getActivity(), stepRef.getStringSafe(R.string.connection_error), message, stepRef.getStringSafe(R.string.ok), null, null, true, null);
        } else {
            // Reached when the connection worked but ready is false, meaning no picon directory
            // was found and forceRenvalia was off.
            MessageDialogFragment.showNonCancelable(stepRef.getActivity(), R.string.no_renvalia, R.string.no_renvalia_msg, R.string.close);
        }
    }


}

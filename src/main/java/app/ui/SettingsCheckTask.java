/*
 * Background check of the connection behind the settings screen. doInBackground asks
 * Enigma2Connection for device info and checks the movie directories only if that info is
 * non-null, leaving the outcome in the ready field. onPostExecute then closes the progress dialog
 * and shows a non-cancelable alert with either the OK text or the error text followed by the
 * connection's last result.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.tv.player.R;

public final class SettingsCheckTask extends AsyncTask
{

    public final SettingsActivity activity;
    public final DialogInterface progressDialog;
    /**
     * Written on the background thread and read in onPostExecute, which the AsyncTask framework
     * runs on the UI thread after doInBackground returns.
     */
    public boolean ready;

    public SettingsCheckTask(SettingsActivity settingsactivity, ProgressDialog progressdialog)
    {
        ready = false;
        activity = settingsactivity;
        progressDialog = progressdialog;
    }

    @Override
    public final Object doInBackground(Object params[])
    {
        boolean hasDeviceInfo;
        if (Enigma2Connection.getInstance().getDeviceInfoSafe() != null)
        {
            hasDeviceInfo = true;
        } else
        {
            hasDeviceInfo = false;
        }
        ready = hasDeviceInfo;
        if (ready)
        {
            ready = Enigma2Connection.getInstance().checkMovieDirs();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result)
    {
        // Any exception from dismissing the progress dialog is swallowed, so the result alert is
        // shown regardless.
        try
        {
            progressDialog.dismiss();
        }
        catch (Exception exception) { }
        AlertDialog.Builder builder;
        if (ready)
        {
            builder = new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme2());
            builder.setCancelable(false);
            builder.setMessage(activity.getResources().getText(R.string.TextOK));
            builder.setNeutralButton(R.string.ok, new DismissClickListener(0));
            builder.show();
            return;
        } else
        {
            builder = new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme2());
            builder.setCancelable(false);
            // The message is the error text, a space, and then whatever result the connection last
            // recorded.
            builder.setMessage((new StringBuilder()).append(activity.getResources().getText(R.string.TextError)).append(" ").append(Enigma2Connection.getInstance().getLastResult()).toString());
            builder.setNeutralButton(R.string.ok, new DismissClickListener(1));
            builder.show();
            return;
        }
    }
}

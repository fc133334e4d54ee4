/*
 * A Runnable that shows a download-failed alert with the given message, themed by AppHelper. Being
 * a Runnable, it can be posted to run later, and each run builds a fresh dialog.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

public final class DownloadFailedDialog implements Runnable {
    public final Activity activity;
    public final String message;

    public DownloadFailedDialog(final Activity activity, final String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        final Activity activity = this.activity;
        final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder(activity,
                AppHelper.getInstanceFor(activity).getAlertDialogTheme());
        alertDialog$Builder.setTitle(R.string.download_failed_title);
        alertDialog$Builder.setMessage(this.message);
        // A null listener means the close button only dismisses the dialog.
        alertDialog$Builder.setNegativeButton(R.string.close, null);
        final Dialog dialog = alertDialog$Builder.create();
        // Exceptions from show() are swallowed, so a failed display goes unnoticed.
        try {
            dialog.show();
        } catch (Exception ex) {
        }
    }
}

/*
 * Reports that the bouquet editor is unavailable, keeping the bouquet, error code, details and a
 * retryable flag for readers. If the task has not finished, execute shows an alert with its title
 * and text. The alert has an OK button that only closes it and a support button handled by
 * MultiClickListener with this task, the activity and the message.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.model2.Bouquet;

import de.zenrotec.dreamepg.tv.player.R;

public final class NotAvailableTask extends BackgroundTask {
    public final Bouquet bouquet;
    public final int code;
    public final String details;
    public final boolean retryable;

    public NotAvailableTask(final String s, final Bouquet bouquet, final String details, final int code,
            final boolean retryable) {
        super(s, 4);
        this.details = details;
        this.code = code;
        this.bouquet = bouquet;
        this.retryable = retryable;
    }

    @Override
    public final void execute(final Activity activity) {
        // A finished task shows no alert.
        if (this.finished) {
            return;
        }
        final String string = activity.getString(R.string.bq_editor_na_title);
        final String string2 = activity.getString(R.string.bq_editor_na_msg);
        final String message = this.message;
        final Activity activity2 = activity;
        final AlertDialog.Builder alertDialog$Builder = new AlertDialog.Builder(activity2,
                AppHelper.getInstanceFor(activity2).getAlertDialogTheme());
        alertDialog$Builder.setTitle(string);
        AlertDialog.Builder builder;
        // The base task's message, when present, is appended on a new line after a Details label.
        // The details field is not used here.
        if (message != null) {
            builder = alertDialog$Builder.setMessage(string2 + "\nDetails: " + message);
        } else {
            builder = alertDialog$Builder.setMessage(string2);
        }
        // builder is the same object returned by setMessage, so both buttons land on one dialog.
        builder.setPositiveButton(activity.getString(R.string.ok), null);
        alertDialog$Builder.setNeutralButton(R.string.menu_support,
                new MultiClickListener(this, activity, message, 0));
        // Display failures are swallowed.
        try {
            alertDialog$Builder.create().show();
        } catch (Exception ex) {
        }
    }

    public final Bouquet getBouquet() {
        return this.bouquet;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getDetails() {
        return this.details;
    }

    public final boolean isRetryable() {
        return this.retryable;
    }
}

/*
 * A background task whose execute step reacts to the outcome of an AutoTimer run. On success it
 * announces the finished update and the available AutoTimer data as two async events. On a failed
 * run that was forced, it shows an alert with the failure text instead.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ActionClickListener;

import de.zenrotec.dreamepg.tv.player.R;

public final class AutoTimerUpdateTask extends BackgroundTask {
    public boolean forced;

    /**
     * This form leaves forced false, so a failed run shows nothing at all.
     */
    public AutoTimerUpdateTask() {
        super("AutoTimer Update", 5);
    }

    public AutoTimerUpdateTask(final boolean forced) {
        super("AutoTimer", 4);
        this.forced = forced;
    }

    @Override
    public final void execute(final Activity activity) {
        // On success the finish event always goes out before the data-available event.
        if (this.finished) {
            AppHelper.getInstanceFor(activity).runAsync("AutoTimer",
                    "DATA_UPDATE_FINISH_OTHER");
            AppHelper.getInstanceFor(activity).runAsync("AutoTimer",
                    "AUTOTIMER_DATA_AVAILABLE");
        } else if (this.forced) {
            final AlertDialog.Builder alertDialog$Builder  = new AlertDialog.Builder(activity,
                    AppHelper.getInstanceFor(activity).getAlertDialogTheme());
            alertDialog$Builder.setTitle(R.string.autotimer_refresh_failed_title);
            alertDialog$Builder.setMessage(activity.getString(
                    R.string.autotimer_refresh_failed_msg) + "\n" + this.message);
            alertDialog$Builder.setPositiveButton(activity.getString(
                    R.string.close),
                    new ActionClickListener(this, 19));
            final Dialog dialog = alertDialog$Builder.create();
            // Any exception from show() is swallowed, so a failed display never reaches the
            // caller.
            try {
                dialog.show();
            } catch (Exception ex) {
            }
        }
    }
}

/*
 * Reports the result of switching to a service. When not finished, it either offers to start a
 * device found in standby or shows the connection's last result as an error. When finished, it may
 * toast the service now playing. Both paths post the active service information message, except a
 * quiet failure, which returns at once.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.BaseService;
import app.model2.ServiceReference;
import app.ui.DialogClickListener;
import de.zenrotec.dreamepg.tv.player.R;

public final class StandbyZapTask extends BackgroundTask {

    /**
     * Starts false; while it is false, a standby message brings up the start dialog.
     */
    public boolean shownStandby = false;
    public final ServiceReference service;
    public final boolean showInfo;
    public final boolean quiet;

    /**
     * Defaults: showInfo true, quiet false.
     */
    public StandbyZapTask(String name, int kind, ServiceReference serviceReference) {
        this(name, kind, serviceReference, true, false);
    }

    public StandbyZapTask(String name, int kind, ServiceReference serviceReference, boolean showInfo, boolean quiet) {
        super(name, kind);
        this.service = serviceReference;
        this.showInfo = showInfo;
        this.quiet = quiet;
    }

    @Override
    public final void execute(Activity activity) {
        ServiceReference serviceReference = this.service;
        if (!this.finished) {
            if (quiet) {
                return;
            }
            // Matching ignores case, so "Standby" or "STANDBY" also counts; a null message goes to
            // the error branch.
            if (this.message != null && this.message.toLowerCase().contains("standby") && !shownStandby) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme());
                builder.setTitle(R.string.start_device);
                builder.setMessage(R.string.standby_msg);
                // The positive button hands this task and the activity to DialogClickListener with
                // code 20; cancel only closes the dialog.
                builder.setPositiveButton(R.string.ok, new DialogClickListener(this, activity, 20));
                builder.setNegativeButton(R.string.cancel, null);

                Dialog alertDialog = builder.create();
                try {
                    alertDialog.show();
                } catch (Exception ignored) {}
            } else {
                AppHelper.getInstanceFor(activity).showError(activity, activity.getString(R.string.zap_failed), Enigma2Connection.getInstance().getLastResult(), false);
            }
            // Posted after either dialog, with the same reference.
            AppHelper.getInstanceFor(activity).runAsync(serviceReference, "ACTIVE_SERVICE_INFORMATION");
        } else {
            AppHelper.getInstanceFor(activity).runAsync(serviceReference, "ACTIVE_SERVICE_INFORMATION");
            if (showInfo) {
                BaseService baseService = AppHelper.getInstanceFor(activity).database.findServiceByRef(serviceReference.getReference(), serviceReference.serviceName, activity.getString(R.string.no_details), false);
                // No toast for an unknown service, a favourite, a missing name, the name "*****",
                // or the legacy player.
                if (baseService == null || baseService.favorite || baseService.getName() == null || baseService.getName().equals("*****") || AppHelper.getInstanceFor(activity).isLegacyPlayer) {
                    return;
                }
                String msg = activity.getString(R.string.now_playing_string) + ": " + baseService.getName();
                // rMode also suppresses the toast, even though the text is already built.
                if (AppHelper.getInstanceFor(activity).rModeEnabled) {
                    return;
                }
                // -1 gives showToast's default long duration.
                BackgroundTask.showToast(activity, msg, -1);
            }
        }
    }

    public final ServiceReference getService() {
        return this.service;
    }

    public final boolean isShownStandby() {
        return shownStandby;
    }
}

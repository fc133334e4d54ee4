/*
 * Ends a stream play attempt for a service as a kind 2 task. The constructor resolves the service
 * record. execute shows the last connection result as an error when unfinished, posts the stream
 * finished message with the reference, and may toast the service now playing.
 */
package app.task;

import android.app.Activity;
import android.widget.Toast;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.BaseService;
import app.model2.ServiceReference;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

public final class StreamPlayTask extends BackgroundTask {

    public BaseService event;
    public final boolean interactive;
    public final ServiceReference service;
    public final boolean showToast;

    public StreamPlayTask(String name, ServiceReference serviceReference, boolean interactive, boolean showToast) {
        // Passes no record and no activity, so event comes from the database lookup when the
        // reference is set.
        this(name, serviceReference, interactive, showToast, null, null);
    }

    public StreamPlayTask(String name, ServiceReference serviceReference, boolean interactive, boolean showToast, BaseService baseService, Activity activity) {
        super(name, 2);
        this.service = serviceReference;
        this.interactive = interactive;
        this.showToast = showToast;

        // A given record wins; with none and a null reference, event stays null and no toast is
        // shown later.
        if (baseService != null) {
            this.event = baseService;
        } else if (serviceReference != null) {
            // Without an activity, the no-details text falls back to an empty string.
            this.event = AppHelper.getInstanceFor(activity).database.findServiceByRef(serviceReference.getReference(), serviceReference.serviceName, activity != null ? activity.getString(R.string.no_details) : "", false);
        }
    }

    @Override
    public final void execute(Activity activity) {
        if (!this.finished) {
            AppHelper.getInstanceFor(activity).showError(activity, activity.getString(R.string.stream_failed), Enigma2Connection.getInstance().getLastResult(), true);
        }
        AppHelper.getInstanceFor(activity).runAsync(this.service, "CONTROL_STREAM_FINISHED");

        String player = ProfilePreferences.initInstance(activity).getString3("global_player", "Internal");
        // Example: with no stored setting the player is "Internal", so isInternal is true and no
        // toast appears; only other players can get one.
        boolean isInternal = "Internal".equals(player) || "EXO".equals(player) || "SOFTWARE".equals(player);

        if (this.showToast && this.event != null) {
            BaseService baseService = this.event;
            // Same skip rules as the zap toast: favourite, missing or "*****" name, legacy player
            // or rMode.
            if (!baseService.favorite && baseService.getName() != null && !baseService.getName().equals("*****") && !AppHelper.getInstanceFor(activity).isLegacyPlayer && !isInternal && !AppHelper.getInstanceFor(activity).rModeEnabled) {
                String msg = activity.getString(R.string.now_playing_string) + ": " + event.getName();
                // Uses a plain Toast with duration 1, the long length, rather than
                // BackgroundTask.showToast, so the styled toast is not used here.
                Toast toast = Toast.makeText(activity, msg, 1);
                try {
                    toast.show();
                } catch (Exception ignored) {}
            }
        }
    }

    public final BaseService getEvent() {
        return this.event;
    }

    public final ServiceReference getService() {
        return this.service;
    }

    public final boolean isInteractive() {
        return this.interactive;
    }
}

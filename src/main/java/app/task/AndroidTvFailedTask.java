/*
 * Reports the end of an Android TV stream attempt for one service, as a task with kind 2. If the
 * task was not marked finished, execute shows an error dialog. Whenever a service reference is
 * present, it then posts a finish message and may toast the service now playing.
 */
package app.task;

import android.app.Activity;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.ServiceReference;
import de.zenrotec.dreamepg.tv.player.R;

public final class AndroidTvFailedTask extends BackgroundTask {

    /**
     * May be null; execute then skips both the finish message and the toast.
     */
    public final ServiceReference service;
    public final String serviceName;

    public AndroidTvFailedTask(String name, ServiceReference serviceReference, String serviceName) {
        super(name, 2);
        this.service = serviceReference;
        this.serviceName = serviceName;
    }

    @Override
    public final void execute(Activity activity) {
        // The error dialog depends only on finished; the service steps below run in both cases.
        if (!this.finished) {
            AppHelper.getInstanceFor(activity).showError(activity, activity.getString(R.string.stream_androidtv_failed_title), activity.getString(R.string.stream_androidtv_failed_msg), true);
        }

        if (this.service != null) {

            ServiceReference serviceReference = this.service;
            AppHelper.getInstanceFor(activity).runAsync(serviceReference, "CONTROL_STREAM_ANDROIDTV_FINISHED");

            // The lookup uses the name held inside the reference, not this task's serviceName
            // field.
            BaseService baseService = AppHelper.getInstanceFor(activity).database.findServiceByRef(serviceReference.getReference(), serviceReference.serviceName, activity.getString(R.string.no_details), false);

            if (baseService != null && !baseService.favorite) {
                String msg = activity.getString(R.string.now_playing_androidtv) + ": " + baseService.getName();
                // In advanced mode the toast text uses getServiceName instead of getName.
                if (AppHelper.getInstanceFor(activity).isAdvancedMode()) {
                    msg = activity.getString(R.string.now_playing_androidtv) + ": " + baseService.getServiceName();
                }
                BackgroundTask.showToast(activity, msg, -1);
            }
        }
    }

    public final String getServiceName() {
        return this.serviceName;
    }

    public final ServiceReference getService() {
        return this.service;
    }
}

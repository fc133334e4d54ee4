/*
 * Listens for AppHelper property events and starts profile checks. A Wi-Fi change posts a
 * DispatchRunnable with action 7 after five seconds. A PROFILE_CHANGE_REQUESTED event, handled
 * only while AppHelper.dataLoaded is false, cancels a running check and starts a
 * ConnectionCheckTask for the requested profile name.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;

import app.epg.AppHelper;
import app.tasks.DispatchRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileChangeListener implements PropertyChangeListener {

    /**
     * Static, so it is shared with ConnectionCheckTask, which clears it when a check finishes.
     */
    public static boolean searching = false;
    public final Context context;
    public ConnectionCheckTask checkTask;
    public static ProfileChangeListener instance = null;
    /**
     * Written by the ConnectionCheckTask constructor and read back in its onPostExecute.
     */
    public int activeProfile;

    public ProfileChangeListener(Context context) {
        this.context = context;
        AppHelper.getInstanceFor(context).addUniqueListener(this);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if ("WIFI_CONNECTION_AVAILABLE".equals(propertyChangeEvent.getPropertyName()) || "WIFI_CONNECTION_GONE".equals(propertyChangeEvent.getPropertyName())) {
            // A Handler created without a looper posts to the calling thread's looper.
            new Handler().postDelayed(new DispatchRunnable(this, 7), 5000);
            return;
        }
        if ("PROFILE_CHANGE_REQUESTED".equals(propertyChangeEvent.getPropertyName())) {
            if (!AppHelper.dataLoaded) {
                if (searching && checkTask != null) {
                    AppHelper.log("Profile check cancelled", false, false, false);
                    checkTask.cancel(true);
                }
                AppHelper.log("Profile change requested to: " + propertyChangeEvent.getNewValue(), false, false, false);
                // This listener is both the snapshot holder and the owner; the check shows an
                // error dialog and probes only the named profile.
                this.checkTask = new ConnectionCheckTask(this, this.context, this, true, false, (String) propertyChangeEvent.getNewValue());
                // Each request gets its own single-thread pool with a one-slot queue, whose thread
                // ends after a minute idle.
                ThreadPoolExecutor checkExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new ArrayBlockingQueue(1, true));
                checkExecutor.allowCoreThreadTimeOut(true);
                this.checkTask.executeOnExecutor(checkExecutor, null);
            }
        }
    }
}

package app.dialog.callbacks;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A weak hold on the player activity whose player DispatchRunnable kind 27 releases.
 */
public final class SessionHolder {
    public final WeakReference<Activity> activityRef;

    public SessionHolder(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }
}

/*
 * Listens for TASK_COMPLETED_DO_AFTER events and hands each finished task on. setActivity creates
 * one shared instance on its first call, and that instance registers itself with AppHelper. Later
 * calls only swap the target activity. With an activity set, the work is posted to that activity's
 * UI thread. With none, the initial activity receives broadcastFinish directly.
 */
package app.task;

import android.app.Activity;

import app.epg.AppHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TaskCompletionListener implements PropertyChangeListener {
    public final Activity initialActivity;
    public Activity activity;
    public static TaskCompletionListener instance;

    public TaskCompletionListener(Activity initialActivity) {
        new CopyOnWriteArrayList<BackgroundTask>();
        new CopyOnWriteArrayList<BackgroundTask>();
        new CopyOnWriteArrayList<BackgroundTask>();
        new CopyOnWriteArrayList<BackgroundTask>();
        this.activity = initialActivity;
        this.initialActivity = initialActivity;
        AppHelper.getInstanceFor(initialActivity).addUniqueListener(this);
    }

    public static void setActivity(Activity activity) {
        if (TaskCompletionListener.instance == null) {
            TaskCompletionListener.instance = new TaskCompletionListener(activity);
        }
        // Also runs right after creation, where the value equals the initial activity. Passing
        // null routes later events to the fallback branch.
        TaskCompletionListener.instance.activity = activity;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent propertyChangeEvent) {
        // All other property names are ignored.
        if ("TASK_COMPLETED_DO_AFTER".equals(propertyChangeEvent.getPropertyName())) {
            final BackgroundTask backgroundTask = (BackgroundTask) propertyChangeEvent.getNewValue();
            final Activity activity = this.activity;
            if (activity != null) {
                activity.runOnUiThread(new android.support.v4.media.j_2(this, backgroundTask, 22));
            } else {
                final Activity initialActivity = this.initialActivity;
                if (initialActivity != null) {
                    backgroundTask.broadcastFinish(initialActivity);
                }
            }
        }
    }
}

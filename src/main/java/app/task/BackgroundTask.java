/*
 * Base for queued work items: each carries a name, an integer kind fixed by the subclass, a
 * finished flag and a message. Subclasses override the empty execute or broadcastFinish hooks, and
 * showToast gives them one shared toast path.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.epg.AppHelper;

public abstract class BackgroundTask {
    public final String name;
    public final int kind;
    /**
     * Starts false; the execute overrides branch on it to pick their success or failure path.
     */
    public boolean finished = false;
    public String message = "";

    public BackgroundTask(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public void execute(Activity activity) {}

    public void broadcastFinish(Context context) {}

    public final String getName() {
        return this.name;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public static void showToast(Activity activity, String msg, int duration) {
        // -1 asks for the default, which becomes 1, the long toast duration.
        if (duration == -1) duration = 1;

        AppHelper helper = AppHelper.getInstanceFor(activity);

        try {
            Integer cachedId = helper.cachedId;
            // With a cached id the helper's styled toast is used; otherwise a plain Toast is shown
            // on the helper's context. Any exception while showing is dropped.
            if (cachedId != null) {
                helper.showStyledToast(activity, duration, cachedId, msg);
            } else {
                Toast.makeText(helper.getContext(false), msg, duration).show();
            }
        } catch (Exception ignored) {}
    }
}

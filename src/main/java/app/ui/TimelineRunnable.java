/*
 * Runs one of three timeline updates, picked by mode, against a TimelineActivity. Mode 0 marks the
 * timeline view for a sync and redraws it. Mode 1 moves the view's current time to now, drops the
 * shared timeline cache and redraws. Any other mode resets the view's static initialized flag and
 * restarts the activity.
 */
package app.ui;

import android.content.Intent;

import database.EpgDatabase;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TimelineActivity;

import java.util.Calendar;

public final class TimelineRunnable implements Runnable {
    public final int mode;
    public final TimelineActivity activity;

    public TimelineRunnable(TimelineActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DreamTimelineTVView view1 = activity.timelineView;
                // Both view modes do nothing while the activity has no timeline view.
                if (view1 != null) {
                    view1.syncRequested = true;
                    view1.invalidate();
                }
                return;
            case 1:
                DreamTimelineTVView view2 = activity.timelineView;
                if (view2 != null) {
                    view2.nowDate = Calendar.getInstance();
                    EpgDatabase.timelineCache = null;
                    view2.invalidate();
                }
                return;
            default:
                DreamTimelineTVView.initialized = false;
                // finish() runs before the new TimelineActivity is started, so the old instance
                // closes while a fresh one is launched.
                activity.finish();
                activity.startActivity(new Intent(activity, TimelineActivity.class));
        }
    }
}

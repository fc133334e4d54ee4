/*
 * Routes a touch on any view to AppHelper's TIMELINE_ACTIVATE_MENU action. Mode 0 runs it for a
 * TVVideoActivity host and every other mode for a TimelineActivity host.
 */
package app.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;

public final class MenuTouchListener implements View.OnTouchListener {

    public final Activity activity;
    public final int mode;

    public MenuTouchListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                AppHelper.getInstanceFor((TVVideoActivity) activity).runAsync(null, "TIMELINE_ACTIVATE_MENU");
                // Returning false leaves the touch unconsumed, so the view still gets its usual
                // click and focus handling.
                return false;
            default:
                AppHelper.getInstanceFor((TimelineActivity) activity).runAsync(null, "TIMELINE_ACTIVATE_MENU");
                return false;
        }
    }
}

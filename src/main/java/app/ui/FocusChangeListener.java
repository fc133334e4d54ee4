package app.ui;

import android.app.Activity;
import android.view.View;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;

/**
 * Hides the activity overlay on any focus change, gained or lost. Mode 0 needs a TVVideoActivity;
 * any other mode needs a TimelineActivity.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final Activity activity;
    public final int mode;

    public FocusChangeListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0:
                ((TVVideoActivity) activity).setOverlayVisible(false);
                break;
            default:
                ((TimelineActivity) activity).setOverlayVisible(false);
                break;
        }
    }
}

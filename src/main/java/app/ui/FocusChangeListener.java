package app.ui;

import android.app.Activity;
import android.view.View;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;

/**
 * On any focus change, gained or lost: mode 0 hides the TVVideoActivity overlay; any other mode
 * recolours the TimelineActivity menu buttons by focus.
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
                ((TVVideoActivity) activity).hideOverlay();
                break;
            default:
                ((TimelineActivity) activity).updateMenuButtons(false);
                break;
        }
    }
}

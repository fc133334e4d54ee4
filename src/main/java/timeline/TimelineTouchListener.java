package timeline;

import android.view.MotionEvent;
import android.view.View;

import de.zenrotec.dreamepg.DreamTimelineTVView;

/**
 * Touch listener of the timeline view: the view's own touch handling (drag, fling, taps).
 */
public final class TimelineTouchListener implements View.OnTouchListener {
    public final DreamTimelineTVView view;

    public TimelineTouchListener(final DreamTimelineTVView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return this.view.onTouchEvent(event);
    }
}

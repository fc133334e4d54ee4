package timeline;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the timeline and magazine views: the view's own touch handling (drag, fling, taps).
 */
public final class TimelineTouchListener implements View.OnTouchListener {
    public final View view;

    public TimelineTouchListener(final View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return this.view.onTouchEvent(event);
    }
}

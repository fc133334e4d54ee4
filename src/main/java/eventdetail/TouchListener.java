package eventdetail;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on the detail text to the page's gesture detector; the scroll view still
 * scrolls.
 */
public final class TouchListener implements View.OnTouchListener {
    public final EventDetailFragment fragment;

    public TouchListener(final EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        this.fragment.gestureDetector.onTouchEvent(event);
        return false;
    }
}

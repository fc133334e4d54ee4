package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Passes touch events the details grid intercepts to EventDetailsFragment.handleKeyEvent; a true
 * result marks the touch as consumed by the grid.
 */
public final class TouchInterceptor implements BaseGridView.OnTouchInterceptListener {
    public final EventDetailsFragment host;

    public TouchInterceptor(EventDetailsFragment host) {
        this.host = host;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return host.handleKeyEvent(event);
    }
}

/*
 * Forwards every touch event that the timer rows grid intercepts to the same handleInputEvent4
 * used for keys, so a true result marks the touch as intercepted.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class SecondaryTouchInterceptor implements BaseGridView.OnTouchInterceptListener {
    public final TimerRowsFragment owner;

    public SecondaryTouchInterceptor(final TimerRowsFragment TimerRowsFragment) {
        this.owner = TimerRowsFragment;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return this.owner.handleInputEvent4(event);
    }
}

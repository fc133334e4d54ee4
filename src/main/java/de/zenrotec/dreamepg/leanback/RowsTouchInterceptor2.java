/*
 * Passes every touch event that the Leanback grid offers for interception to the owning
 * PlayerControlsFragment's handleKeyEvent. A true result makes the grid treat the event as
 * consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class RowsTouchInterceptor2 implements BaseGridView.OnTouchInterceptListener {
    public final PlayerControlsFragment host;

    public RowsTouchInterceptor2(PlayerControlsFragment playerControlsFragment) {
        this.host = playerControlsFragment;
    }

    @Override  // androidx.leanback.widget.BaseGridView$OnTouchInterceptListener
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.host.handleKeyEvent(motionEvent);
    }
}

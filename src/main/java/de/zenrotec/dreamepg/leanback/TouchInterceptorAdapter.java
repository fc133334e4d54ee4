/*
 * Touch listener for a leanback grid that hands every motion event to the owning
 * LocationsFragment's handleKeyEvent, whose result decides whether the grid consumes it.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class TouchInterceptorAdapter 
    implements BaseGridView.OnTouchInterceptListener {
    public final LocationsFragment owner;

    public TouchInterceptorAdapter(LocationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return owner.handleKeyEvent(event);
    }
}

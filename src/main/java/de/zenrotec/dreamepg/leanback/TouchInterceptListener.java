/*
 * Passes every touch event the grid intercepts to BouquetRowsFragment.handleKeyEvent, whose result
 * tells the grid whether the event is consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class TouchInterceptListener implements BaseGridView.OnTouchInterceptListener {
    public final BouquetRowsFragment owner;
    public TouchInterceptListener(BouquetRowsFragment owner){
        this.owner = owner;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.owner.handleKeyEvent(ev);
    }
}

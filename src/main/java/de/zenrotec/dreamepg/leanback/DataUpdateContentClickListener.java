/*
 * Touch interceptor for a leanback grid that sends every MotionEvent to its ChannelListFragment,
 * so touches on the channel list reach the same input handler name that AppEventBus uses for keys.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the grid's touches to the ChannelListFragment; true consumes the event.
 */
public final class DataUpdateContentClickListener implements BaseGridView.OnTouchInterceptListener {
    /**
     * The fragment is fixed at construction and must be non-null, or the first intercepted touch
     * throws.
     */
    public final ChannelListFragment fragment;

    public DataUpdateContentClickListener(final ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return this.fragment.handleInput(event);
    }
}

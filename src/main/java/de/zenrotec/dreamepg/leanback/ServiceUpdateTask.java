package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the grid's touches to the ChannelEpgRowsFragment; true consumes the event.
 */
public final class ServiceUpdateTask implements BaseGridView.OnTouchInterceptListener {
    public final ChannelEpgRowsFragment fragment;

    public ServiceUpdateTask(final ChannelEpgRowsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return this.fragment.handleInput(event);
    }
}

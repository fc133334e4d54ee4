package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the grid's touches to the ChannelLetterFragment; true consumes the event.
 */
public final class ChannelTouchListener implements BaseGridView.OnTouchInterceptListener {
    public final ChannelLetterFragment fragment;

    public ChannelTouchListener(final ChannelLetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return this.fragment.handleInputEvent2(event);
    }
}

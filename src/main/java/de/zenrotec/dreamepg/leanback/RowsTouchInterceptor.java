/*
 * Forwards every touch event that the rows grid intercepts to the same handleKeyEvent used for
 * keys, so a true result marks the touch as intercepted.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class RowsTouchInterceptor implements BaseGridView.OnTouchInterceptListener {
    public final ChannelBrowseFragment fragment;

    public RowsTouchInterceptor(final ChannelBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return this.fragment.handleKeyEvent(event);
    }
}

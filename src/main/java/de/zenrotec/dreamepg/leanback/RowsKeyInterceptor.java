/*
 * Forwards every key event that the rows grid intercepts to ChannelBrowseFragment.handleKeyEvent,
 * whose true result makes the grid treat the key as intercepted.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class RowsKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
    public final ChannelBrowseFragment fragment;

    public RowsKeyInterceptor(final ChannelBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptKeyEvent(final KeyEvent event) {
        return this.fragment.handleKeyEvent(event);
    }
}

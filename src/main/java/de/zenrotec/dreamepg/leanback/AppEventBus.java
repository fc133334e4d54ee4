package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the grid's keys to the ChannelListFragment; true consumes the key.
 */
public final class AppEventBus implements BaseGridView.OnKeyInterceptListener {
    public final ChannelListFragment fragment;

    public AppEventBus(final ChannelListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptKeyEvent(final KeyEvent event) {
        return this.fragment.handleInput(event);
    }
}

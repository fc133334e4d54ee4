package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the grid's keys to the ChannelLetterFragment; true consumes the key.
 */
public final class ChannelKeyListener implements BaseGridView.OnKeyInterceptListener {
    public final ChannelLetterFragment fragment;

    public ChannelKeyListener(final ChannelLetterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptKeyEvent(final KeyEvent event) {
        return this.fragment.handleInputEvent2(event);
    }
}

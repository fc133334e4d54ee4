package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Hands the grid's keys to the ChannelEpgRowsFragment; true consumes the key.
 */
public final class LogToFileListener implements BaseGridView.OnKeyInterceptListener {
    public final ChannelEpgRowsFragment fragment;

    public LogToFileListener(final ChannelEpgRowsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptKeyEvent(final KeyEvent event) {
        return this.fragment.handleInput(event);
    }
}

/*
 * Hands each key event the player controls grid intercepts to
 * PlayerControlsFragment.handleKeyEvent; a true result marks the event as consumed by the grid.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class LeanbackKeyListener implements BaseGridView.OnKeyInterceptListener {
    public final PlayerControlsFragment host;

    public LeanbackKeyListener(PlayerControlsFragment host) {
        this.host = host;
    }

    @Override
    public boolean onInterceptKeyEvent(KeyEvent event) {
        return this.host.handleKeyEvent(event);
    }
}

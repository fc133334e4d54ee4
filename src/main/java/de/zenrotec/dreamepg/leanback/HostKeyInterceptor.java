/*
 * Hands each key event the details grid intercepts to EventDetailsFragment.handleKeyEvent; a true
 * result marks the event as consumed so the grid skips its own handling.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class HostKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
    public final EventDetailsFragment host;

    public HostKeyInterceptor(EventDetailsFragment host) {
        this.host = host;
    }

    @Override
    public boolean onInterceptKeyEvent(KeyEvent keyEvent) {
        return host.handleKeyEvent(keyEvent);
    }
}

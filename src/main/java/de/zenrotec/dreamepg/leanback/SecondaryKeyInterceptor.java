/*
 * Forwards every key event that the timer rows grid intercepts to
 * TimerRowsFragment.handleInputEvent4; a true result makes the grid treat the key as intercepted.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class SecondaryKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
    public final TimerRowsFragment owner;

    public SecondaryKeyInterceptor(final TimerRowsFragment TimerRowsFragment) {
        this.owner = TimerRowsFragment;
    }

    @Override
    public boolean onInterceptKeyEvent(final KeyEvent event) {
        return this.owner.handleInputEvent4(event);
    }
}

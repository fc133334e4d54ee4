/*
 * Key listener for a leanback grid that hands every key event to the owning LocationsFragment,
 * whose result decides whether the grid consumes it.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class KeyInterceptorAdapter 
    implements BaseGridView.OnKeyInterceptListener {
    public final LocationsFragment owner;

    public KeyInterceptorAdapter(LocationsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        return owner.handleKeyEvent(event);
    }
}

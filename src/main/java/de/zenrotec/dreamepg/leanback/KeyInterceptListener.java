/*
 * Forwards every key event the grid intercepts to BouquetRowsFragment.handleKeyEvent, whose result
 * tells the grid whether the event is consumed.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class KeyInterceptListener implements BaseGridView.OnKeyInterceptListener {
    public final BouquetRowsFragment owner;
    public KeyInterceptListener(BouquetRowsFragment owner){
        this.owner = owner;
    }

    @Override
    public final boolean onInterceptKeyEvent(KeyEvent event) {
        return this.owner.handleKeyEvent(event);
    }
}

/*
 * Abstract focusable frame that inflates the button_view layout into itself and keeps its title
 * TextView. getTitleText returns that view's text, and hasOverlappingRendering always returns
 * false.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.zenrotec.dreamepg.tv.player.R;

public abstract class ButtonView extends FrameLayout {
    public TextView titleView;

    public ButtonView(final Context context) {
        super(context, null, 0);

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        LayoutInflater.from(this.getContext()).inflate(R.layout.button_view, this);

        // Stays null when button_view has no view with this id, and getTitleText then returns
        // null.
        this.titleView = findViewById(androidx.media.R.id.title);
    }

    public CharSequence getTitleText() {
        return this.titleView == null ? null : this.titleView.getText();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}

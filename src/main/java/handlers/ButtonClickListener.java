/*
 * Opens SearchActivity from the main fragment's activity when the click comes with mode 4.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.SearchActivity;

/**
 * Buttons of the main screen. Mode 4: the search affordance opens the search screen.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final MainFragmentTV fragment;
    public final int mode;

    public ButtonClickListener(final MainFragmentTV fragment, final int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(final View view) {
        // Any other mode does nothing on click.
        if (this.mode == 4) {
            this.fragment.startActivity(new Intent(this.fragment.getActivity(), SearchActivity.class));
        }
    }
}

package androidx.constraintlayout.core.state;

import android.app.DialogFragment;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;
import eventdetail.EventDetailFragment;

/**
 * The app's own listeners (a code shrinker put them under this library package name). Kind 23: a tap
 * on the centre title of the detail pager does what a tap on the sheet handle does. Kind 24: a toolbar
 * menu item of the event popup goes to the activity's menu handler, then the popup closes.
 */
public final class a_2 implements CustomTitlePageIndicator.OnCenterItemClickListener, Toolbar.OnMenuItemClickListener {
    public final Object owner;
    public final int kind;

    public a_2(final Object owner, final int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onCenterItemClick(final int position) {
        ((EventDetailFragment) this.owner).getView().findViewById(R.id.handle).performClick();
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem item) {
        DialogFragment dialog = (DialogFragment) this.owner;
        boolean handled = dialog.getActivity().onOptionsItemSelected(item);
        dialog.dismiss();
        return handled;
    }
}

package eventdetail;

import android.view.View;

/**
 * Long press on the timer/movie icon of the detail page: starts the search chosen under
 * "detail_icon_long_click".
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final EventDetailFragment fragment;

    public LongClickListener(final EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(final View view) {
        this.fragment.searchExternal("detail_icon_long_click");
        return true;
    }
}

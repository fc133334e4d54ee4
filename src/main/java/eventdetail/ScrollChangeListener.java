package eventdetail;

import android.view.View;

/**
 * While a cover is shown, it moves up at half the scroll speed of the detail text.
 */
public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final EventDetailFragment fragment;

    public ScrollChangeListener(final EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChange(final View view, final int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {
        if (this.fragment.coverView != null && this.fragment.coverShown) {
            this.fragment.coverView.setTranslationY(scrollY / 2f);
        }
    }
}

package eventdetail;

import android.view.View;
import android.widget.LinearLayout;

import de.zenrotec.dreamepg.tv.player.R;

import vpbs.ViewPagerBottomSheetBehavior;

/**
 * Clicks of the detail page by code: 0 the sheet handle opens or closes the bottom sheet, 1 the
 * timer/movie icon starts the search chosen under "detail_icon_click"; as a Runnable, code 2
 * refreshes the page on the main thread.
 */
public final class ClickListener implements View.OnClickListener, Runnable {
    public final EventDetailFragment fragment;
    public final int code;

    public ClickListener(final EventDetailFragment fragment, final int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onClick(final View view) {
        if (this.code == 0) {
            LinearLayout bottomSheet = this.fragment.v.findViewById(R.id.bottom_sheet);
            ViewPagerBottomSheetBehavior<LinearLayout> behavior = ViewPagerBottomSheetBehavior.a(bottomSheet);
            // 3 expanded, 4 collapsed
            behavior.setState(behavior.getState() == 3 ? 4 : 3);
        } else if (this.code == 1) {
            this.fragment.searchExternal("detail_icon_click");
        }
    }

    @Override
    public void run() {
        if (this.fragment.v != null) {
            this.fragment.updateView();
        }
    }
}

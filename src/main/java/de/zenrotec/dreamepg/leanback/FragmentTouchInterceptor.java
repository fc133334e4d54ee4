/*
 * Routes each touch the grid sees to the fragment's handleInputEvent, whose true result consumes
 * the touch before the grid acts on it.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

public final class FragmentTouchInterceptor implements BaseGridView.OnTouchInterceptListener {
	public final BaseBrowseFragment fragment;

	public FragmentTouchInterceptor(BaseBrowseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		return fragment.handleInputEvent(event);
	}
}

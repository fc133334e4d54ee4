/*
 * Routes each key the grid sees to the fragment's handleInputEvent, whose true result consumes the
 * key before the grid acts on it.
 */
package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

public final class FragmentKeyInterceptor implements BaseGridView.OnKeyInterceptListener {
	public final BaseBrowseFragment fragment;

	public FragmentKeyInterceptor(BaseBrowseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onInterceptKeyEvent(KeyEvent event) {

		return fragment.handleInputEvent(event);
	}
}

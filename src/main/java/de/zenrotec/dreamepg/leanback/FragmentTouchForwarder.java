package de.zenrotec.dreamepg.leanback;

import android.view.MotionEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Sends every touch the grid sees to handleInputEvent2. A true result consumes it before the grid
 * handles it.
 */
public final class FragmentTouchForwarder implements BaseGridView.OnTouchInterceptListener {
	public final ProgramLetterFragment target;

	public FragmentTouchForwarder(ProgramLetterFragment target) {
		this.target = target;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		return target.handleInputEvent2(event);
	}
}

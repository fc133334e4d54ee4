package de.zenrotec.dreamepg.leanback;

import android.view.KeyEvent;

import androidx.leanback.widget.BaseGridView;

/**
 * Sends every key the grid sees to handleInputEvent2. A true result consumes it before the grid
 * handles it.
 */
public final class FragmentKeyForwarder implements BaseGridView.OnKeyInterceptListener {
	public final ProgramLetterFragment target;

	public FragmentKeyForwarder(ProgramLetterFragment target) {
		this.target = target;
	}

	@Override
	public final boolean onInterceptKeyEvent(KeyEvent event) {
		return target.handleInputEvent2(event);
	}
}

/*
 * Finishes a BaseBrowseFragment fade: child layout animation is turned off while the fade runs. At
 * the end a positive backgroundAlpha counts as faded in, so animation comes back, auto-hide is
 * scheduled and the callback hears of fade-in; otherwise the primary actions are cleared when the
 * grid's first row is selected and the callback hears of fade-out. Both paths reset fadeState to
 * 0.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.Animator;

import androidx.leanback.widget.BaseGridView;

import androidx.leanback.app.PlaybackFragment;

public final class FragmentAnimationListener implements Animator.AnimatorListener {
	public final BaseBrowseFragment fragment;

	public FragmentAnimationListener(BaseBrowseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationStart(Animator animation) {
		fragment.setChildLayoutAnimated(false);
	}

	@Override
	public final void onAnimationEnd(Animator animation) {
		if (fragment.backgroundAlpha > 0) {
			fragment.setChildLayoutAnimated(true);
			fragment.scheduleAutoHide();

			{
				PlaybackFragment.OnFadeCompleteListener cb = fragment.callback;
				if (null != cb) {
					cb.onFadeInComplete();
				}
			}
		} else {
			BaseGridView gridView = BaseBrowseFragment.getGridView(fragment);
			// A null grid or another selected row skips clearing the primary actions.
			if (gridView != null && gridView.getSelectedPosition() == 0) {
				fragment.updatePrimaryActions(null);
			}

			{
				PlaybackFragment.OnFadeCompleteListener cb = fragment.callback;
				if (null != cb) {
					cb.onFadeOutComplete();
				}
			}

		}
		fragment.fadeState = 0;
	}

	@Override
	public final void onAnimationCancel(Animator animation) {
		// Nothing to do
	}

	@Override
	public final void onAnimationRepeat(Animator animation) {
		// Nothing to do
	}
}

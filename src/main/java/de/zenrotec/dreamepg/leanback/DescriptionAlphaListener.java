/*
 * Fades the description area of a playback controls row in step with an animator. On each frame it
 * takes the holder at grid position 0. If that holder wraps a
 * PlaybackControlsRowPresenter.ViewHolder with a description holder, it sets the view's alpha to
 * the animated value.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.ValueAnimator;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;

public final class DescriptionAlphaListener implements ValueAnimator.AnimatorUpdateListener {
	public final BaseBrowseFragment fragment;

	public DescriptionAlphaListener(BaseBrowseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		ItemBridgeAdapter.ViewHolder vh;
		Presenter.ViewHolder viewHolder;
		BaseBrowseFragment fragment = this.fragment;
		if (BaseBrowseFragment.getGridView(fragment) == null) {
			return;
		}
		vh = (ItemBridgeAdapter.ViewHolder) BaseBrowseFragment.getGridView(fragment).findViewHolderForPosition(0);
		if (vh != null && (vh.getViewHolder() instanceof PlaybackControlsRowPresenter.ViewHolder) && (viewHolder = ((PlaybackControlsRowPresenter.ViewHolder) vh.getViewHolder()).mDescriptionViewHolder) != null) {
			// The animator must produce Float values; any other type fails in this cast.
			float alpha = (Float) animator.getAnimatedValue();
			viewHolder.view.setAlpha(alpha);
		}
	}
}

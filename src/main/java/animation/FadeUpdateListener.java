package animation;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import de.zenrotec.dreamepg.leanback.BaseBrowseFragment;
import de.zenrotec.dreamepg.leanback.LetterPresenterHolder;

/**
 * Fade of the rows below the first one (the secondary controls): the views the layer listener
 * collected get the animated alpha and slide in from the fragment's translate offset.
 */
public final class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final BaseBrowseFragment fragment;
    public final LetterPresenterHolder layers;
    public final int mode;

    public FadeUpdateListener(final BaseBrowseFragment fragment, final LetterPresenterHolder layers, final int mode) {
        this.fragment = fragment;
        this.layers = layers;
        this.mode = mode;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        final VerticalGridView grid = BaseBrowseFragment.getGridView(this.fragment);
        if (grid == null) {
            return;
        }
        final float fraction = (Float) animator.getAnimatedValue();
        for (Object view : this.layers.views) {
            if (grid.getChildPosition((View) view) >= this.mode) {
                ((View) view).setAlpha(fraction);
                ((View) view).setTranslationY(this.fragment.currentTranslateY * (1f - fraction));
            }
        }
    }
}

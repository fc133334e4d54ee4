/*
 * Animator update listener whose type field picks the target and the effect. Type 0 fades a
 * BaseBrowseFragment's background. Type 1 fades in and slides that fragment's first row. Any other
 * type drives an InkPageIndicator. The animated values must match the branch: Integer for type 0,
 * Float otherwise.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.ValueAnimator;
import android.view.View;

import com.heinrichreimersoftware.materialintro.view.InkPageIndicator;

public final class PageIndicatorAnimationListener implements ValueAnimator.AnimatorUpdateListener{
    public final int type;
    public final Object target;

    public PageIndicatorAnimationListener(Object owner, int i) {
        this.type = i;
        this.target = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (type) {
            case 0:
                BaseBrowseFragment alphaListener = (BaseBrowseFragment) target;
                // The alpha is stored even when there is no view yet, and it is applied only once
                // fragmentView exists.
                alphaListener.backgroundAlpha = (Integer) animator.getAnimatedValue();
                if(alphaListener.fragmentView != null) {
                    alphaListener.fragmentView.getBackground().setAlpha(alphaListener.backgroundAlpha);
                }
                break;
            case 1:
                BaseBrowseFragment fragment = (BaseBrowseFragment) target;
                View firstRowView = fragment.getFirstRowView();
                if (firstRowView != null) {
                    float fract = (Float) animator.getAnimatedValue();
                    firstRowView.setAlpha(fract);
                    // The row slides from currentTranslateY to 0 as it fades in. With
                    // currentTranslateY 100 and fract 0.25, alpha is 0.25 and translationY is 75.
                    firstRowView.setTranslationY(fragment.currentTranslateY * (1 - fract));
                }
                break;
            default:
                InkPageIndicator inkPageIndicator = (InkPageIndicator) target;
                // The value is stored in u and passed to K.a, then a redraw is requested for the
                // next animation frame.
                inkPageIndicator.u = (Float) animator.getAnimatedValue();
                inkPageIndicator.K.a(inkPageIndicator.u);
                inkPageIndicator.postInvalidateOnAnimation();
                break;
        }
    }
}

/*
 * Animator listener that puts the animated views on hardware layers for the duration of a fade. On
 * start it collects either the first row view or every visible grid row, depending on the index of
 * the LetterPresenterHolder it must be. On end it restores each view's previous layer type and
 * empties both lists.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.Animator;
import android.view.View;

import java.util.ArrayList;

public abstract class LayerTypeAnimatorListener implements Animator.AnimatorListener {

    /**
     * views and layerTypes are parallel lists: entry i of layerTypes is the layer type views[i]
     * had before the animation.
     */
    public final ArrayList views = new ArrayList();
    public final ArrayList layerTypes = new ArrayList();

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Restores layers in the same order they were recorded, then clears the lists for the next
        // run. A cancelled animation still ends here, because Animator calls onAnimationEnd after
        // onAnimationCancel.
        for (int i = 0; i < views.size(); i++) {
            ((View)views.get(i)).setLayerType((Integer)layerTypes.get(i), null);
        }
        layerTypes.clear();
        views.clear();
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Collects the animated views and switches them to hardware layers for the animation
        LetterPresenterHolder holder = (LetterPresenterHolder) this;
        BaseBrowseFragment fragment = holder.owner;
        switch (holder.index) {
        // Index 0 takes only the row-0 view, which may be absent.
        case 0: {
            View view = fragment.getFirstRowView();
            if (view != null) {
                views.add(view);
            }
            break;
        }
        // Any other index takes every child the grid currently has, or nothing when the grid is
        // missing.
        default: {
            if (BaseBrowseFragment.getGridView(fragment) == null) {
                break;
            }
            int childCount = BaseBrowseFragment.getGridView(fragment).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = BaseBrowseFragment.getGridView(fragment).getChildAt(i);
                if (child != null) {
                    views.add(child);
                }
            }
            break;
        }
        }
        for (View view : (ArrayList<View>) views) {
            layerTypes.add(Integer.valueOf(view.getLayerType()));
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }
    @Override
    public final void onAnimationRepeat(Animator animation) {
        return;
    }
    @Override
    public final void onAnimationCancel(Animator animation) {
        return;
    }
}

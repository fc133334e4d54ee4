package androidx.leanback.preference.internal;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Stands in for androidx.leanback.preference.internal.OutlineOnlyWithChildrenFrameLayout
 * (leanback-preference, not served): the settings panel frame, which casts its outline (shadow) only
 * while it holds a preference screen.
 */
public class OutlineOnlyWithChildrenFrameLayout extends FrameLayout {

    public OutlineOnlyWithChildrenFrameLayout(Context context) {
        this(context, null);
    }

    public OutlineOnlyWithChildrenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The provider is fixed here, so a later setOutlineProvider call replaces it outright and
        // the child check is lost. The library instead wraps any provider it is given and keeps
        // the check.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (getChildCount() > 0) {
                    ViewOutlineProvider.BACKGROUND.getOutline(view, outline);
                } else {
                    outline.setEmpty();
                    outline.setAlpha(0);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        invalidateOutline();
    }
}

package app.dialog.callbacks;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Two views under one root and the background they get back (DispatchRunnable kind 25 sets it on
 * both).
 */
public final class BackgroundHolder {
    public final View root;
    public final int firstViewId;
    public final int secondViewId;
    public final Drawable background;

    public BackgroundHolder(View root, int firstViewId, int secondViewId, Drawable background) {
        this.root = root;
        this.firstViewId = firstViewId;
        this.secondViewId = secondViewId;
        this.background = background;
    }
}

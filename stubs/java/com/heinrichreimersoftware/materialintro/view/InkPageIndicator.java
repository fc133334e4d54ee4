package com.heinrichreimersoftware.materialintro.view;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for material-intro's InkPageIndicator (the library is not served): only the members
 * the app's animation listener uses, the selected page offset u and its position holder K.
 */
public class InkPageIndicator extends View {
    public float u;
    public final Position K = new Position();

    public InkPageIndicator(final Context context) {
        super(context);
    }

    /** Holds the animated page position. */
    public static final class Position {
        public float value;

        public void a(final float value) {
            this.value = value;
        }
    }
}

package de.zenrotec.dreamplayer.exo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The player's video surface; it measures itself scaled by scaleX / scaleY (zoom modes of
 * ExoMediaPlayer.setSurfaceZoom), scale being the larger of the two.
 */
public class ScaledVideoView extends SurfaceView {
    public double scale = 1.0;
    public double scaleX = 1.0;
    public double scaleY = 1.0;

    public ScaledVideoView(Context context) {
        super(context);
    }

    public ScaledVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setScaleFactor(double factor) {
        scale = factor;
        scaleX = factor;
        scaleY = factor;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension((int) (getMeasuredWidth() * scaleX), (int) (getMeasuredHeight() * scaleY));
    }
}

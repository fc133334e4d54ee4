package de.zenrotec.dreamplayer.exo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.media3.common.text.Cue;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the text cues ExoMediaPlayer receives, centred above the bottom edge, white on a dark
 * background.
 */
public class SubtitleView extends View {
    public final List<Cue> cues = new ArrayList<Cue>();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint();

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setCues(List<Cue> newCues) {
        cues.clear();
        if (newCues != null) {
            cues.addAll(newCues);
        }
        invalidate();
    }

    public final void applyDefaultStyle() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setColor(0xAA000000);
        invalidate();
    }

    public final void applyDefaultTextSize() {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineHeight = textPaint.getFontSpacing();
        float y = getHeight() - lineHeight;
        // the last line sits lowest, earlier cues and lines above it
        for (int c = cues.size() - 1; c >= 0; c--) {
            CharSequence text = cues.get(c).text;
            if (text == null) {
                continue;
            }
            String[] lines = text.toString().split("\n");
            for (int i = lines.length - 1; i >= 0; i--) {
                float width = textPaint.measureText(lines[i]);
                canvas.drawRect(getWidth() / 2f - width / 2f - 8, y - lineHeight + textPaint.descent(), getWidth() / 2f + width / 2f + 8, y + textPaint.descent(), backgroundPaint);
                canvas.drawText(lines[i], getWidth() / 2f, y, textPaint);
                y -= lineHeight;
            }
        }
    }
}

package app.teletext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import app.dialog.callbacks.PlayerCallback;

/**
 * Shows a teletext page from TeletextCache in a 40 x 25 character grid. A page not yet received
 * is remembered in waitingPage and shown when it arrives (BasePlayerActivity.onTeletextPage).
 */
public class TeletextView extends View {
    public final PlayerCallback callback;
    public final String serviceName;
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Integer page = 100;
    public Integer waitingPage;
    // digits typed so far for the next page
    public Integer pendingPage;
    public int borderLeft;
    public boolean transparent;
    public boolean small;
    public final int charOffset;
    public final int lineHeight;

    public TeletextView(Context context, PlayerCallback callback, Object owner, String serviceName, boolean large, int width, int height) {
        super(context);
        this.callback = callback;
        this.serviceName = serviceName;
        // 40 columns; the large layout is as wide as the screen is high
        this.charOffset = (large ? Math.min(width, height) : Math.max(width, height)) / 40;
        this.lineHeight = Math.min(width, height) / 25;
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(lineHeight * 0.9f);
    }

    public final int getCharOffset() {
        return charOffset;
    }

    public final Integer getCurrentPage() {
        return page;
    }

    public final void setBorderLeft(int border) {
        borderLeft = border;
        invalidate();
    }

    public final void setBold(boolean bold) {
        textPaint.setFakeBoldText(bold);
        invalidate();
    }

    public final void setTransparent(boolean transparent) {
        this.transparent = transparent;
        invalidate();
    }

    public final void setSmall(boolean small) {
        this.small = small;
        invalidate();
    }

    /**
     * Shows the page when it is in the cache, else waits for it. force shows it even when it is
     * the page already shown; keepPending keeps the typed digits.
     */
    public final void loadPage(Integer number, boolean force, boolean keepPending) {
        if (!keepPending) {
            pendingPage = null;
        }
        if (TeletextCache.getPage(number) != null) {
            waitingPage = null;
            if (force || !number.equals(page)) {
                page = number;
            }
            postInvalidate();
        } else {
            page = number;
            waitingPage = number;
            if (callback != null) {
                callback.debug("Teletext: Waiting for page " + number);
            }
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = borderLeft;
        float y = lineHeight;
        String header = (pendingPage != null ? pendingPage : page) + "  " + (serviceName != null ? serviceName : "");
        canvas.drawText(header, x, y, textPaint);
        TeletextPage current = TeletextCache.getPage(page);
        if (current == null) {
            return;
        }
        for (int row = 1; row < current.lines.length; row++) {
            if (current.lines[row] != null) {
                canvas.drawText(current.lines[row], x, y + row * lineHeight, textPaint);
            }
        }
    }
}

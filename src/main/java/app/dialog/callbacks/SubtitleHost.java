/*
 * Reads a subtitle text file in full, optionally joins its lines, and shows it as one styled
 * TextView in the activity's subtitle layout, replacing what was there. It records the show time
 * on the activity and posts a DispatchRunnable of kind 24 to the main looper after SHOW_MS.
 * Because it touches views, run has to execute on the UI thread.
 */
package app.dialog.callbacks;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;

import app.tasks.DispatchRunnable;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * Shows a subtitle text the receiver delivered as a file (SUBTITLE_AVAILABLE) in the player's
 * layoutSubtitles, styled by the subtitle preferences; it disappears after SHOW_MS without a
 * newer one.
 */
public final class SubtitleHost implements Runnable {
    public static final long SHOW_MS = 5000L;
    public final BasePlayerActivity subtitleLayout;
    public final String path;
    public final boolean oneLine;
    public final int size;
    public final boolean background;
    public final boolean bold;

    public SubtitleHost(BasePlayerActivity activity, String path, boolean oneLine, int size, boolean background, boolean bold) {
        this.subtitleLayout = activity;
        this.path = path;
        this.oneLine = oneLine;
        this.size = size;
        this.background = background;
        this.bold = bold;
    }

    @Override
    public void run() {
        String text;
        try {
            File file = new File(path);
            // The array is sized from the file length at this moment. The loop reads until the
            // array is full or the stream ends early; in the second case the unread tail stays as
            // zero bytes, which trim then strips.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            text = new String(data, "UTF-8").trim();
        } catch (Exception e) {
            // An unreadable file is reported to the activity, and the subtitle on screen stays
            // unchanged.
            subtitleLayout.error("Subtitles: cannot read " + path + ": " + e);
            return;
        }
        if (oneLine) {
            // For example, "Hello\nWorld" becomes "Hello World".
            text = text.replace('\n', ' ');
        }
        LinearLayout layout = (LinearLayout) subtitleLayout.findViewById(R.id.layoutSubtitles);
        // Clearing first keeps at most one subtitle view in the layout.
        layout.removeAllViews();
        TextView view = new TextView(subtitleLayout);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        view.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        if (background) {
            // The int is an ARGB color, so this is black with alpha 0xAA, letting the video show
            // through partly.
            view.setBackgroundColor(0xAA000000);
        }
        layout.addView(view);
        layout.setVisibility(View.VISIBLE);
        layout.bringToFront();
        // Marks when this subtitle appeared; the delayed kind-24 runnable receives this host and
        // SHOW_MS wrapped in a SubtitleHolder.
        subtitleLayout.lastUpdateTime = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(new SubtitleHolder(this, SHOW_MS), 24), SHOW_MS);
    }
}

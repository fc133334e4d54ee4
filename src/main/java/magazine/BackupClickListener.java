package magazine;

import android.view.MotionEvent;
import android.view.View;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;

/**
 * Touch listener of the magazine view: the view's own touch handling (drag, taps).
 */
public final class BackupClickListener implements View.OnTouchListener {
    public final DreamMagazineView view;

    public BackupClickListener(final DreamMagazineView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return this.view.onTouchEvent(event);
    }
}

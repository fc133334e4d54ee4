/*
 * Turns the gestures a GestureDetector reports into actions on one of three views, chosen by mode.
 * Mode 5 passes taps, long presses and flings to DreamTimelineTVView, mode 6 uses only flings on
 * EventDetailFragment, and any other mode goes to DreamMagazineView. The view field is an untyped
 * Object that is cast per mode, so the mode must match its type.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.tv.player.R;

import eventdetail.EventDetailFragment;

/**
 * Gestures of the EPG views (tap, long press, fling): mode 5 the timeline, mode 4 the magazine;
 * mode 6 the event detail page, where a sideways fling goes to the next or previous event.
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Object view;
    public final int mode;

    public GestureListener(final Object view, final int mode) {
        this.view = view;
        this.mode = mode;
    }

    /**
     * The detail page uses mode 6, so view holds the fragment and onFling casts it back.
     */
    public GestureListener(final EventDetailFragment fragment) {
        this(fragment, 6);
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        // Returning true on the down event marks the gesture as handled from its first event.
        return true;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        tap(e, false);
        return true;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        tap(e, true);
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        if (this.mode == 6) {
            // A negative horizontal velocity, a swipe to the left, picks the next-event text; a
            // positive one picks the previous one.
            android.view.View nav = ((EventDetailFragment) this.view).v.findViewById(velocityX < 0 ? R.id.textViewNextEvent : R.id.textViewPrevEvent);
            // Acts only when the fling is more sideways than vertical, so vx -1200 with vy 300
            // opens the next event. The text must also be visible, which it is once a neighbour
            // was shown, and that view's click listener does the move.
            if (Math.abs(velocityX) > Math.abs(velocityY) && nav != null && nav.getVisibility() == android.view.View.VISIBLE) {
                nav.performClick();
            }
            return true;
        }
        if (this.mode == 5) {
            // Velocities are negated and truncated to int before they reach the view's fling.
            DreamTimelineTVView.fling((DreamTimelineTVView) this.view, (int) -velocityX, (int) -velocityY);
        } else {
            DreamMagazineView.fling((DreamMagazineView) this.view, (int) -velocityX, (int) -velocityY);
        }
        return true;
    }

    public final void tap(final MotionEvent e, final boolean longPress) {
        if (this.mode == 6) {
            // The detail page ignores taps and long presses here.
            return;
        }
        if (this.mode == 5) {
            DreamTimelineTVView.handleClick((DreamTimelineTVView) this.view, e.getX(), e.getY(), longPress, false);
        } else {
            DreamMagazineView.handleTap((DreamMagazineView) this.view, e.getX(), e.getY(), longPress, false);
        }
    }
}

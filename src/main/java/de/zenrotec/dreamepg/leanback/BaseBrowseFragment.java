/*
 * Adds auto-hiding, playback-style controls to a leanback details screen. Eight value animators
 * fade four groups in or out together: the background, the primary controls, the secondary rows
 * and the description. Key and touch interceptors are installed on the rows grid in onResume.
 * handleInputEvent either restarts the hide timer through onUserActivity or hides the controls on
 * back keys. The hide timer is a delayed message on the shared static handler, keyed by this
 * fragment's weak self reference. fadeState and backgroundAlpha together decide whether a show or
 * hide request starts the animators, reverses the opposite set or is ignored.
 */
package de.zenrotec.dreamepg.leanback;

import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.callbacks.BasePlayerActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;
import androidx.leanback.app.PlaybackFragment;
import androidx.leanback.animation.LogAccelerateInterpolator;
import androidx.leanback.animation.LogDecelerateInterpolator;
import animation.FadeUpdateListener;

import java.lang.ref.WeakReference;

public abstract class BaseBrowseFragment extends DetailsFragment {
    /**
     * Shared by every instance. Each fragment's pending hide message has what 1 and that
     * fragment's selfRef as obj, and removeMessages and hasMessages match on exactly that pair.
     */
    public static final HideControlsHandler hideHandler = new HideControlsHandler();
    public final FragmentKeyInterceptor keyInterceptor;
    public final FragmentTouchInterceptor touchInterceptor;
    public boolean autoHideEnabled;
    /**
     * Set to 255 when the view is created and to 0 by onResume when auto-hide is on.
     * setControlsVisible treats 255 as already shown and 0 as already hidden.
     */
    public int backgroundAlpha;
    public ValueAnimator backgroundFadeIn;
    public ValueAnimator backgroundFadeOut;
    public PlaybackFragment.OnFadeCompleteListener callback;
    public ValueAnimator controlsFadeIn;
    public ValueAnimator controlsFadeOut;
    public View fragmentView;
    /**
     * 0 gives a transparent background, 2 the light playback color, and any other value the dark
     * one (see onCreateView).
     */
    public int backgroundType;
    public final DataChangeObserver adapterObserver;
    public int playbackBackgroundDark;
    public int playbackBackgroundLight;
    public ValueAnimator descriptionFadeIn;
    public ValueAnimator descriptionFadeOut;
    public ValueAnimator secondaryControlsFadeIn;
    public ValueAnimator secondaryControlsFadeOut;
    /**
     * Delay in milliseconds that scheduleAutoHide passes to sendMessageDelayed.
     */
    public int hideDelayMillis;
    /**
     * Weak, so a queued hide message does not keep the fragment alive; the same object also serves
     * as the message token.
     */
    public final WeakReference selfRef;
    /**
     * Translation applied to the rows before the first fade-in: majorFadeTranslateY when row 0 is
     * selected or the grid is missing, minorFadeTranslateY otherwise.
     */
    public int currentTranslateY;
    public int minorFadeTranslateY;
    public int majorFadeTranslateY;
    public WeakReference activityRef;
    /**
     * 0 until the first show or hide request, then 1 after a show and 2 after a hide. It tells
     * setControlsVisible whether to start animators or reverse them.
     */
    public int fadeState;
    public final LogDecelerateInterpolator fadeInInterpolator;
    public final LogAccelerateInterpolator fadeOutInterpolator;
    /**
     * Becomes true when no row-0 view holder is found and false when primary actions are shown.
     */
    public boolean primaryActionsHidden;
    public final FragmentAnimationListener backgroundAnimatorListener;

    public BaseBrowseFragment() {
        fadeState = 0;
        fadeInInterpolator = new LogDecelerateInterpolator(100, 0);
        fadeOutInterpolator = new LogAccelerateInterpolator(100, 0);
        backgroundType = 1; // dark background
        autoHideEnabled = false;
        backgroundAnimatorListener = new FragmentAnimationListener(this);
        selfRef = new WeakReference(this);
        touchInterceptor = new FragmentTouchInterceptor(this);
        keyInterceptor = new FragmentKeyInterceptor(this);
        new DetailsRowAttachListener(this);
        adapterObserver = new DataChangeObserver(this);
    }

    /**
     * Static access to the private grid lookup, used by LayerTypeAnimatorListener.
     */
    public static VerticalGridView getGridView(BaseBrowseFragment fragment) {
        return fragment.getVerticalGridView();
    }

    /**
     * Null while the rows fragment does not exist.
     */
    private VerticalGridView getVerticalGridView() {
        return getRowsFragment() != null ? getRowsFragment().getVerticalGridView() : null;
    }

    /**
     * The inflated duration is multiplied by 0, so every animator made here has a duration of
     * zero.
     */
    public static ValueAnimator loadAnimator(Activity activity, int resId) {
        final ValueAnimator anim = (ValueAnimator)AnimatorInflater.loadAnimator(activity, resId);
        anim.setDuration(anim.getDuration() * 0L);
        return anim;
    }

    public final void setChildLayoutAnimated(final boolean b) {
        if (getVerticalGridView() != null) {
            getVerticalGridView().setAnimateChildLayout(b);
        }
    }

    /**
     * Ignored when the view is gone or when the request is already in effect. That means a show
     * while fadeState is 1 or the background alpha is 255, or a hide while fadeState is 2 or the
     * alpha is 0.
     */
    public final void setControlsVisible(final boolean b) {
        if (getView() == null) {
            return;
        }
        if ((!b || this.fadeState != 1) && (b || this.fadeState != 2) && (!b || this.backgroundAlpha != 255) && (b || this.backgroundAlpha != 0)) {
            this.currentTranslateY = ((getVerticalGridView() == null || getVerticalGridView().getSelectedPosition() != 0) ? this.minorFadeTranslateY : this.majorFadeTranslateY);
            // Only the very first request starts animators from their beginning; later requests
            // reverse the opposite set. Example: a show after a hide (fadeState 2) runs the four
            // fade-out animators backwards.
            if (this.fadeState == 0) {
                if (b) {
                    this.backgroundFadeIn.start();
                    this.controlsFadeIn.start();
                    this.secondaryControlsFadeIn.start();
                    this.descriptionFadeIn.start();
                } else {
                    this.backgroundFadeOut.start();
                    this.controlsFadeOut.start();
                    this.secondaryControlsFadeOut.start();
                    this.descriptionFadeOut.start();
                }
            } else if (b) {
                this.backgroundFadeOut.reverse();
                this.controlsFadeOut.reverse();
                this.secondaryControlsFadeOut.reverse();
                this.descriptionFadeOut.reverse();
            } else {
                this.backgroundFadeIn.reverse();
                this.controlsFadeIn.reverse();
                this.secondaryControlsFadeIn.reverse();
                this.descriptionFadeIn.reverse();
            }
            // Rows are offset only on the first show.
            if (b && this.fadeState == 0) {
                for (int childCount = getVerticalGridView().getChildCount(), i = 0; i < childCount; ++i) {
                    getVerticalGridView().getChildAt(i).setTranslationY((float)this.currentTranslateY);
                }
            }
            // Records the direction, so a repeated request is ignored and the next opposite
            // request reverses.
            this.fadeState = (b ? 1 : 2);
        }
    }

    /**
     * Prefers the activity given to setHostActivity while it is still referenced, otherwise the
     * attached activity; onCreate uses this to inflate the animators.
     */
    public final Activity getHostActivity() {
        if (this.activityRef != null && this.activityRef.get() != null) {
            return (Activity) this.activityRef.get();
        }
        return getActivity();
    }

    /**
     * Throws ClassCastException unless the host activity is a TVVideoActivity.
     */
    public TVVideoActivity getVideoActivity() {
        return (TVVideoActivity)this.getHostActivity();
    }

    public final void onStart() {
        super.onStart();
        // Gives focus to the rows so D-pad input reaches the grid and its interceptors.
        getRowsFragment().getView().requestFocus();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Moves the change observer from the previous adapter to the new one, so only the current
     * adapter reports changes. Passing null just detaches it.
     */
    public final void setAdapter(ObjectAdapter adapter) {
        final ObjectAdapter adapter2 = this.getAdapter();
        final DataChangeObserver adapterObserver = this.adapterObserver;
        if (adapter2 != null) {
            this.getAdapter().unregisterObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerObserver(adapterObserver);
        }
    }

    /**
     * Returns true to consume the event. b is true only while no fade has started and the
     * background alpha is 0, and navigation and select keys are consumed only in that state.
     * Non-key events take code 0, which reaches the default case and returns false unless
     * isSelectKey matches it.
     */
    public final boolean handleInputEvent(final InputEvent inputEvent) {
        final boolean b = this.fadeState == 0 && this.backgroundAlpha == 0;
        int n;
        if (inputEvent instanceof KeyEvent) {
            n = ((KeyEvent)inputEvent).getKeyCode();
        } else {
            n = 0;
        }
        // Every accepted key counts as user activity, which restarts or starts the auto-hide
        // cycle.
        if (BasePlayerActivity.isSelectKey(n)) {
            this.onUserActivity();
            return b;
        }
        switch (n) {
            default: {
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                this.onUserActivity();
                return b;
            // When auto-hide is on and the controls are not in the hidden start state, back keys
            // hide the controls at once and consume the event. The pending timer is cancelled
            // first so it cannot fire afterwards. Otherwise the key passes on.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_B:
                if (this.autoHideEnabled && !b) {
                    hideHandler.removeMessages(1, this.selfRef);
                    this.setControlsVisible(false);
                    return true;
                }
                return false;
        }
    }

    /**
     * The view starts fully opaque (alpha 255), so setControlsVisible(true) is ignored until
     * backgroundAlpha changes.
     */
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.fragmentView = super.onCreateView(layoutInflater, viewGroup, bundle);
        this.backgroundAlpha = 255;
        if (this.fragmentView != null) {
            // Example: the default backgroundType 1 matches no case and keeps the dark color,
            // while 0 yields color 0, which is fully transparent.
            int mainBgColor = this.playbackBackgroundDark;
            switch (this.backgroundType) {
                case 2: {
                    mainBgColor = this.playbackBackgroundLight;
                    break;
                }
                case 0: {
                    mainBgColor = 0;
                    break;
                }
            }
            this.fragmentView.setBackground(new ColorDrawable(mainBgColor));
        }
        return this.fragmentView;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        res.getDimensionPixelSize(R.dimen.playback_controls_padding_top);
        res.getDimensionPixelSize(androidx.leanback.preference.R.dimen.lb_playback_controls_padding_bottom);
        this.playbackBackgroundDark = res.getColor(androidx.leanback.preference.R.color.lb_playback_controls_background_dark);
        this.playbackBackgroundLight = res.getColor(androidx.leanback.preference.R.color.lb_playback_controls_background_light);
        // 60000 ms, so the controls hide one minute after the timer was last restarted.
        this.hideDelayMillis = 60000;
        this.majorFadeTranslateY = res.getDimensionPixelSize(androidx.leanback.preference.R.dimen.lb_playback_major_fade_translate_y);
        this.minorFadeTranslateY = res.getDimensionPixelSize(androidx.leanback.preference.R.dimen.lb_playback_minor_fade_translate_y);
        // Both fade directions of the background share this listener with index 0, and the
        // controls share index 1. Reversing either animator therefore keeps updating the same
        // views.
        PageIndicatorAnimationListener backgroundAnimatorUpdateListener = new PageIndicatorAnimationListener(this, 0);
        ValueAnimator valueAnimator;
        (valueAnimator = (this.backgroundFadeIn = this.loadAnimator(this.getHostActivity(), androidx.leanback.preference.R.animator.lb_playback_bg_fade_in))).addUpdateListener(backgroundAnimatorUpdateListener);
        valueAnimator.addListener(this.backgroundAnimatorListener);
        (valueAnimator = (this.backgroundFadeOut = this.loadAnimator(this.getHostActivity(), androidx.leanback.preference.R.animator.lb_playback_bg_fade_out))).addUpdateListener(backgroundAnimatorUpdateListener);
        valueAnimator.addListener(this.backgroundAnimatorListener);
        // LetterPresenterHolder index 0 serves the controls group and index 1 the secondary group.
        LetterPresenterHolder controlsVisibilityListener = new LetterPresenterHolder(this, 0);
        final PageIndicatorAnimationListener controlsAnimatorUpdateListener = new PageIndicatorAnimationListener(this, 1);
        (valueAnimator = (this.controlsFadeIn = this.loadAnimator(this.getHostActivity(), androidx.leanback.preference.R.animator.lb_playback_controls_fade_in))).addUpdateListener(controlsAnimatorUpdateListener);
        valueAnimator.addListener(controlsVisibilityListener);
        valueAnimator.setInterpolator(this.fadeInInterpolator);
        (valueAnimator = (this.controlsFadeOut = this.loadAnimator(this.getHostActivity(), androidx.leanback.preference.R.animator.lb_playback_controls_fade_out))).addUpdateListener(controlsAnimatorUpdateListener);
        valueAnimator.addListener(controlsVisibilityListener);
        valueAnimator.setInterpolator(this.fadeOutInterpolator);
        LetterPresenterHolder secondaryControlsVisibilityListener = new LetterPresenterHolder(this, 1);
        final FadeUpdateListener secondaryControlsAnimatorUpdateListener = new FadeUpdateListener(this, secondaryControlsVisibilityListener, 1);
        (valueAnimator = (this.secondaryControlsFadeIn = this.loadAnimator(this.getHostActivity(), androidx.leanback.preference.R.animator.lb_playback_controls_fade_in))).addListener(secondaryControlsVisibilityListener);
        valueAnimator.addUpdateListener(secondaryControlsAnimatorUpdateListener);
        valueAnimator.setInterpolator(this.fadeInInterpolator);
        (valueAnimator = (this.secondaryControlsFadeOut = this.loadAnimator(this.getHostActivity(), androidx.leanback.preference.R.animator.lb_playback_controls_fade_out))).addListener(secondaryControlsVisibilityListener);
        valueAnimator.addUpdateListener(secondaryControlsAnimatorUpdateListener);
        // Only the secondary fade-out uses a plain AccelerateInterpolator instead of
        // fadeOutInterpolator.
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        DescriptionAlphaListener descriptionAnimatorUpdateListener = new DescriptionAlphaListener(this);
        (valueAnimator = (this.descriptionFadeIn = this.loadAnimator(this.getHostActivity(), androidx.leanback.R.animator.lb_playback_description_fade_in))).addUpdateListener(descriptionAnimatorUpdateListener);
        // The description fade-out below gets no interpolator and keeps the one from its animator
        // resource.
        valueAnimator.setInterpolator(this.fadeInInterpolator);
        (valueAnimator = (this.descriptionFadeOut = this.loadAnimator(this.getHostActivity(), androidx.leanback.R.animator.lb_playback_description_fade_out))).addUpdateListener(descriptionAnimatorUpdateListener);
    }

    public void onDestroyView() {
        // Removing this fragment's queued hide message below keeps it from running without a view.
        this.fragmentView = null;
        hideHandler.removeMessages(1, this.selfRef);
        super.onDestroyView();
    }

    public final void onPause() {
        super.onPause();
    }

    /**
     * With auto-hide on, the background is made fully transparent first, so
     * setControlsVisible(true) passes its alpha check and the fade-in starts. The interceptors are
     * installed on the grid again on every resume.
     */
    public void onResume() {
        super.onResume();
        if (this.autoHideEnabled) {
            this.backgroundAlpha = 0;
            if (this.fragmentView != null) {
                this.fragmentView.getBackground().setAlpha(0);
            }
            this.setControlsVisible(true);
        }
        getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
        getVerticalGridView().setOnKeyInterceptListener(keyInterceptor);
    }

    /**
     * Returns the item view at adapter position 0, or null when the grid or that holder does not
     * exist, for example when it is scrolled off or not laid out yet.
     */
    public final View getFirstRowView() {
        if (getVerticalGridView() == null)
            return null;
        final RecyclerView.ViewHolder viewHolderForPosition = getVerticalGridView().findViewHolderForPosition(0);
        if (viewHolderForPosition == null)
            return null;
        return viewHolderForPosition.itemView;
    }

    public final void setHostActivity(final Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    /**
     * Removing first keeps at most one hide message per fragment, so each call restarts the full
     * delay instead of adding a second timer.
     */
    public final void scheduleAutoHide() {
        hideHandler.removeMessages(1, this.selfRef);
        final Message obtainMessage = hideHandler.obtainMessage(1, this.selfRef);
        hideHandler.sendMessageDelayed(obtainMessage, (long)this.hideDelayMillis);
    }

    /**
     * Acts only while auto-hide is on and the fragment is resumed. With a hide pending the timer
     * is restarted; with none pending the controls are shown.
     */
    public final void onUserActivity() {
        if (this.autoHideEnabled && this.isResumed()) {
            if (hideHandler.hasMessages(1, this.selfRef)) {
                this.scheduleAutoHide();
            } else {
                this.setControlsVisible(true);
            }
        }
    }

    /**
     * Uses the row-0 view holder when none is given. A holder whose presenter is not a
     * PlaybackControlsRowPresenter leaves primaryActionsHidden unchanged.
     */
    public final void updatePrimaryActions(ItemBridgeAdapter.ViewHolder vh) {
        if (vh == null && getVerticalGridView() != null) {
            vh = (ItemBridgeAdapter.ViewHolder) getVerticalGridView().findViewHolderForPosition(0);
        }
        if (vh == null) {
            this.primaryActionsHidden = true;
        } else if (vh.getPresenter() instanceof PlaybackControlsRowPresenter) {
            this.primaryActionsHidden = false;
            ((PlaybackControlsRowPresenter) vh.getPresenter()).showPrimaryActions((PlaybackControlsRowPresenter.ViewHolder) vh.getViewHolder());
        }
    }

    /**
     * Bottom space is shown only when the adapter holds more than one row; one row, or no adapter
     * (count 0), passes false.
     */
    public final void updateBottomSpace(ItemBridgeAdapter.ViewHolder vh) {
        if (vh == null && getVerticalGridView() != null) {
            vh = (ItemBridgeAdapter.ViewHolder) getVerticalGridView().findViewHolderForPosition(0);
        }
        if (vh != null && vh.getPresenter() instanceof PlaybackControlsRowPresenter) {
            int count = 0;
            if (getAdapter() != null) {
                count = getAdapter().size();
            }
            ((PlaybackControlsRowPresenter) vh.getPresenter()).showBottomSpace(
                    (PlaybackControlsRowPresenter.ViewHolder) vh.getViewHolder(), count > 1);
        }
    }
}

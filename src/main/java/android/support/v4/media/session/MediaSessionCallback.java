/*
 * Routes media-session commands to the activity held in activity and casts it by kind. Kind 1
 * answers only play, by calling autoPlayChannel. The player kind toggles play and pause, closes
 * the activity on stop, and zaps forward or backward on skip.
 */
package android.support.v4.media.session;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;

/**
 * The app's media session callback (a code shrinker put it under this library package name): kind 1
 * serves the main screen, kind 2 the player.
 */
public final class MediaSessionCallback extends MediaSessionCompat.Callback {
    public final Object activity;
    public final int kind;

    public MediaSessionCallback(final Object activity, final int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onPlay() {
        // Any kind other than 1 is treated as the player here, while the other callbacks act only
        // when kind is exactly 2.
        if (this.kind == 1) {
            ((MainActivityTV) this.activity).autoPlayChannel();
        } else {
            ((TVVideoActivity) this.activity).playPause();
        }
    }

    @Override
    public final void onPause() {
        if (this.kind == 2) {
            ((TVVideoActivity) this.activity).playPause();
        }
    }

    @Override
    public final void onStop() {
        if (this.kind == 2) {
            ((android.app.Activity) this.activity).finish();
        }
    }

    @Override
    public final void onSkipToNext() {
        if (this.kind == 2) {
            ((TVVideoActivity) this.activity).zapForward();
        }
    }

    @Override
    public final void onSkipToPrevious() {
        if (this.kind == 2) {
            ((TVVideoActivity) this.activity).zapBackward();
        }
    }
}

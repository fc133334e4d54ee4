/*
 * Fade listener for leanback playback fragments, whose mode picks what a fade affects: 0 only
 * logs, 1 tracks the channel list and hides the UI after fading out, and any other value tracks
 * the main list and starts or cancels the controls fragment's pending background action.
 */
package app.ui;

import app.common.ActionHolder;
import app.epg.AppHelper;
import androidx.leanback.app.PlaybackFragment;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;

import java.lang.ref.Reference;

public final class FadeAction extends PlaybackFragment.OnFadeCompleteListener {
  public final int mode;

  public FadeAction(final int mode) {
    this.mode = mode;
  }

  @Override
  public final void onFadeInComplete() {
    if (mode == 0) {
      AppHelper.log("Fade In MovieList", false, false, false);
    } else if (mode == 1) {
      AppHelper.log("Fade In Channels", false, false, false);
      ScreenNavigator.channelListShown = true;
    } else {
      AppHelper.log("Fade In", false, false, false);
      ScreenNavigator.mainListShown = true;

      // The static reference may be unset or cleared, so both are checked before its referent is
      // cast to PlayerControlsFragment.
      Reference activityRef = TVVideoActivity.activityRef;
      if (activityRef != null && activityRef.get() != null) {
        PlayerControlsFragment fragment = (PlayerControlsFragment) TVVideoActivity.activityRef.get();

        // Fading in replaces pendingAction with a new ActionHolder run on thread pool 1 and clears
        // hasPlayed.
        fragment.pendingAction = new ActionHolder(fragment);
        fragment.hasPlayed = false;
        fragment.pendingAction.executeOnExecutor(AppHelper.getInstanceFor(fragment.getVideoActivity()).getThreadPool(1));
      }
    }
  }

  @Override
  public final void onFadeOutComplete() {
    if (mode == 0) {
      AppHelper.log("Fade Out MovieList", false, false, false);
    } else if (mode == 1) {
      AppHelper.log("Fade Out Channels", false, false, false);
      ScreenNavigator.channelListShown = false;
      AppHelper.getInstance().runAsync(null, "HIDE_UI");
    } else {
      AppHelper.log("Fade Out", false, false, false);
      ScreenNavigator.mainListShown = false;

      Reference activityRef = TVVideoActivity.activityRef;
      if (activityRef != null && activityRef.get() != null) {
        PlayerControlsFragment fragment = (PlayerControlsFragment) TVVideoActivity.activityRef.get();

        // Fading out sets hasPlayed and cancels any pending action with interruption allowed.
        fragment.hasPlayed = true;
        if (fragment.pendingAction != null) {
          fragment.pendingAction.cancel(true);
        }
      }

      AppHelper.getInstance().runAsync(null, "HIDE_UI");
    }
  }
}

/*
 * Routes clicks on the player's control-row actions to the video activity. It tests the action's
 * class in a fixed order, and the first match runs and ends the method. Most branches run one
 * activity command and then hide the controls, while seek actions keep the controls up through
 * onUserActivity and refresh the event info. Stopping, opening the movie list, adding or deleting
 * a timer and opening settings share one profile gate. When password protection and settings
 * protection are on and pin_success is not true, a PinDialogFragment with step 2 and a per-action
 * pendingAction code is shown instead. Actions matching no branch are only logged.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Intent;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsAllActivity;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.tv.player.R;
import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TimeshiftManager;
import app.model2.Broadcaster;
import app.dialogs.PinDialogFragment;
import actions.AspectRatioAction;
import actions.ChannelPreviousAction;
import actions.PreviousEventAction;
import actions.AudioTrackAction2;
import actions.AudioTrackAction;
import actions.ZapListAction;
import actions.PlayStopAction;
import actions.ChannelUpAction;
import actions.BackwardEventAction;
import actions.InfoAction;
import actions.RecordAction;
import actions.PlaybackSettingsAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PlaybackActionClickListener implements OnActionClickedListener {
    /**
     * Fragment whose activity, controls and row index every branch uses.
     */
    public final PlayerControlsFragment host;

    public PlaybackActionClickListener(PlayerControlsFragment playerControlsFragment) {
        this.host = playerControlsFragment;
    }

    @Override  // androidx.leanback.widget.OnActionClickedListener
    public final void onActionClicked(Action action) {
        AppHelper.log("Action clicked: " + action.getLabel1(), false, false, false);
        PlayerControlsFragment fragment = this.host;
        // The host activity must be a TVVideoActivity, or this cast throws ClassCastException
        // before any branch runs.
        TVVideoActivity videoActivity = (TVVideoActivity)fragment.getHostActivity();
        if(action instanceof AspectRatioAction) {
            // Static flag set before leaving for a settings screen; the settings-action branch
            // sets it the same way before SettingsAllActivity.
            TVVideoActivity.isPinVerified = true;
            // labels and valueIds are used as parallel arrays: the index found in valueIds is sent
            // as the selected position among labels.
            List labels = Arrays.asList(videoActivity.getResources().getStringArray(R.array.aspect_values));
            List valueIds = Arrays.asList(videoActivity.getResources().getStringArray(R.array.aspect_values_id));
            Intent intent = new Intent(videoActivity, SettingsMultiActivity.class);
            intent.putExtra("multi", "aspect");
            boolean channelDefault = false;
            // channeldefault is true only for live playback of a current channel whose stored
            // default service has aspectRatio 0 or higher. Movie playback also hides that option
            // through channeldefault_visible.
            if(!videoActivity.isMoviePlayback() && TVVideoActivity.currentChannel != null) {
                Broadcaster defaults = AppHelper.getInstanceFor(videoActivity).getDefaultService(TVVideoActivity.currentChannel.getReference());
                channelDefault = defaults != null && defaults.aspectRatio >= 0;
            }
            intent.putExtra("channeldefault", channelDefault);
            intent.putExtra("channeldefault_visible", !videoActivity.isMoviePlayback());
            // Finds the index of the player's aspectMode, compared as a string, in valueIds.
            // Example: ids "0","1","2" with aspectMode 2 give selected 2, while aspectMode 7
            // exhausts the iterator and selected is reset to 0, the first entry.
            Iterator iterator = valueIds.iterator();
            int selected = 0;
            while(true) {
                if(!iterator.hasNext()) {
                    selected = 0;
                    break;
                }
                if(((String)iterator.next()).equals(String.valueOf(videoActivity.player.aspectMode))) {
                    break;
                }
                ++selected;
            }

            intent.putExtra("selected", selected);
            intent.putStringArrayListExtra("labels", new ArrayList(labels));
            intent.putExtra("dialogid", 0);
            intent.putExtra("title", videoActivity.getString(R.string.dialog_aspect));
            videoActivity.startActivity(intent);
            fragment.getVideoActivity().hideControls();
            return;
        }
        if(action instanceof ChannelPreviousAction) {
            // Opens the details overlay for the current channel at the fragment's currentRowIndex,
            // with all four flags false.
            ScreenNavigator.getInstance().showDetailsOverlay(fragment.getHostActivity(), fragment.currentRowIndex, TVVideoActivity.currentChannel, false, false, false, false);
            fragment.getVideoActivity().hideControls();
            return;
        }
        if(action instanceof PreviousEventAction) {
            videoActivity.zapBackward();
            fragment.getVideoActivity().hideControls();
            return;
        }
        if(action instanceof AudioTrackAction2) {
            videoActivity.selectAudioTrack();
            fragment.getVideoActivity().hideControls();
            return;
        }
        if(action instanceof AudioTrackAction) {
            videoActivity.showAudioTracks();
            fragment.getVideoActivity().hideControls();
            return;
        }
        if(action instanceof ZapListAction) {
            videoActivity.openChannelList();
            fragment.getVideoActivity().hideControls();
            return;
        }
        // When the gate below holds, only the dialog is shown and the controls stay visible.
        // Otherwise playback stops and the controls close.
        if(action instanceof PlayStopAction) {
            if(ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                PinDialogFragment pinDialog = new PinDialogFragment();
                // pendingAction 8 belongs to this branch; the other gated branches pass 15, 16, 7
                // and 6.
                pinDialog.step = 2;
                pinDialog.pendingAction = 8;
                pinDialog.activity = fragment.getHostActivity();
                // An exception from show is caught and dropped, and the action is then not run.
                try {
                    pinDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                }
                catch(Exception ignored) {
                }
            }
            else {
                videoActivity.stopPlayback();
                fragment.getVideoActivity().hideControls();
            }
            return;
        }
        // Unlike the other branches, the controls are hidden before zapForward runs.
        if(action instanceof ChannelUpAction) {
            fragment.getVideoActivity().hideControls();
            fragment.getVideoActivity().zapForward();
            return;
        }
        // Adds a timer for the current channel. The controls are hidden whether the PIN dialog was
        // shown or the timer was added.
        if(action instanceof BackwardEventAction) {
            if(ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                PinDialogFragment pinDialog = new PinDialogFragment();
                pinDialog.step = 2;
                pinDialog.pendingAction = 15;
                pinDialog.activity = fragment.getHostActivity();
                try {
                    pinDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                }
                catch(Exception ignored) {
                }
            }
            else {
                TVVideoActivity.addTimer(fragment.getHostActivity(), TVVideoActivity.currentChannel);
            }
            fragment.getVideoActivity().hideControls();
            return;
        }
        if(action instanceof InfoAction) {
            // While timeshift is active, this action only asks to stop timeshift, passing -1 and
            // null arguments, and skips both the PIN check and the timer deletion.
            if(TimeshiftManager.getInstance(videoActivity).timeshiftActive) {
                fragment.getVideoActivity().confirmStopTimeshift(-1, null, null, -1);
                fragment.getVideoActivity().hideControls();
                return;
            }
            if(ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                PinDialogFragment pinDialog = new PinDialogFragment();
                pinDialog.step = 2;
                pinDialog.pendingAction = 16;
                pinDialog.activity = fragment.getHostActivity();
                try {
                    pinDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                }
                catch(Exception ignored) {
                }
            }
            else {
                // With the gate passed, the timer for the current channel is deleted.
                TVVideoActivity.deleteTimer(fragment.getHostActivity(), TVVideoActivity.currentChannel);
            }
            fragment.getVideoActivity().hideControls();
            return;
        }
        if(action instanceof PlaybackControlsRow.PlayPauseAction) {
            // For a live, non-movie channel outside timeshift, the controls are hidden before
            // toggling.
            if(TVVideoActivity.currentChannel != null && !TVVideoActivity.currentChannel.isMovie() && !TimeshiftManager.getInstance(fragment.getVideoActivity()).timeshiftActive) {
                fragment.getVideoActivity().hideControls();
            }
            // playPause returns true when playback is now paused.
            boolean paused = fragment.getVideoActivity().playPause();
            // Timeshift state is read again after the toggle, so it can differ from the check
            // above. When it is active, the controls close instead of being refreshed.
            if(TimeshiftManager.getInstance(fragment.getVideoActivity()).timeshiftActive) {
                fragment.getVideoActivity().hideControls();
            }
            else {
                // Without timeshift, the icon and event info are refreshed and onUserActivity is
                // called.
                fragment.updatePlayPauseIcon(paused);
                fragment.updateEventInfo();
                fragment.onUserActivity();
            }
            // A pause always ends with the controls hidden, even after the refresh above.
            if(paused) {
                fragment.getVideoActivity().hideControls();
                return;
            }
        }
        else if(action instanceof PlaybackControlsRow.SkipPreviousAction) {
            // Each seek branch calls onUserActivity before seeking and updateEventInfo after, and
            // leaves the controls shown. Skip and rewind pass negative offsets, skip-next and
            // fast-forward positive ones.
            fragment.onUserActivity();
            // Skip moves by 300 and rewind/fast-forward by 30, in seekRelative's units.
            fragment.getVideoActivity().seekRelative(-300);
            fragment.updateEventInfo();
            return;
        }
        else if(action instanceof PlaybackControlsRow.RewindAction) {
            fragment.onUserActivity();
            fragment.getVideoActivity().seekRelative(-30);
            fragment.updateEventInfo();
            return;
        }
        else if(action instanceof PlaybackControlsRow.SkipNextAction) {
            fragment.onUserActivity();
            fragment.getVideoActivity().seekRelative(300);
            fragment.updateEventInfo();
            return;
        }
        else if(action instanceof RecordAction) {
            if(ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                PinDialogFragment pinDialog = new PinDialogFragment();
                pinDialog.step = 2;
                pinDialog.pendingAction = 7;
                pinDialog.activity = fragment.getHostActivity();
                try {
                    pinDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                }
                catch(Exception ignored) {
                }
            }
            else {
                videoActivity.openMovieList();
                fragment.getVideoActivity().hideControls();
            }
            return;
        }
        else if(action instanceof PlaybackSettingsAction) {
            if(ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protection", false) && ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("check_password_protect_settings", false) && !ProfilePreferences.initInstance(fragment.getHostActivity()).getBoolean2("pin_success", false)) {
                PinDialogFragment pinDialog = new PinDialogFragment();
                pinDialog.step = 2;
                pinDialog.pendingAction = 6;
                pinDialog.activity = fragment.getHostActivity();
                try {
                    pinDialog.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
                }
                catch(Exception ignored) {
                }
            }
            else {
                // This branch never calls hideControls. The settings activity is started from the
                // fragment right after isPinVerified is set.
                TVVideoActivity.isPinVerified = true;
                fragment.startActivity(new Intent(fragment.getVideoActivity(), SettingsAllActivity.class));
            }
            return;
        }
        else if(action instanceof PlaybackControlsRow.FastForwardAction) {
            fragment.onUserActivity();
            fragment.getVideoActivity().seekRelative(30);
            fragment.updateEventInfo();
        }
    }
}

/*
 * Builds the Leanback playback overlay drawn over TVVideoActivity. onCreate registers the fragment
 * in TVVideoActivity.activityRef and forces a dark background with auto-hide. It then fills a rows
 * adapter: first a PlaybackControlsRow for TVVideoActivity.currentChannel, then, when the
 * "detail_row" preference is on, a ListRow of movies or bouquet channels. The controls row gets
 * transport buttons when the channel hasContent(), and channel or timeshift buttons otherwise.
 * Much of the state is read from statics shared with TVVideoActivity: currentChannel,
 * currentServiceRef and the activity's player. onResume attaches the touch and key interceptors.
 * handleKeyEvent decides per key, using ScreenNavigator.mainListShown, whether to toggle the
 * controls, release the fragments or pass the key on.
 */
package de.zenrotec.dreamepg.leanback;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.media.j_2;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ControlButtonPresenterSelector;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;

import actions.AspectRatioAction;
import actions.AudioTrackAction;
import actions.AudioTrackAction2;
import actions.BackwardEventAction;
import actions.ChannelPreviousAction;
import actions.ChannelUpAction;
import actions.InfoAction;
import actions.PlayStopAction;
import actions.PlaybackSettingsAction;
import actions.PreviousEventAction;
import actions.RecordAction;
import actions.ZapListAction;
import app.channels.BouquetRowAdapter;
import app.channels.MovieRowAdapter;
import app.common.ActionHolder;
import app.dialog.callbacks.BasePlayerActivity;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TimeshiftManager;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class PlayerControlsFragment extends BaseBrowseFragment {

    public static PlayerControlsFragment instance;
    /**
     * Counted as "playing" by the icon check at the end of onCreate, so the pause icon shows while
     * a pause is pending.
     */
    public static boolean pendingPause;
    public PlaybackControlsRow controlsRow;
    /**
     * Stays null for live channels when timeshift is disabled, so updatePlayPauseIcon must
     * null-check it.
     */
    public PlaybackControlsRow.PlayPauseAction playPauseAction;
    public ArrayObjectAdapter rowsAdapter;
    public ActionHolder pendingAction;
    public int currentRowIndex;
    public boolean hasPlayed = false;
    /**
     * Both interceptors are created with the fragment but only attached to the grid view in
     * onResume.
     */
    public final RowsTouchInterceptor2 touchInterceptor = new RowsTouchInterceptor2(this);
    public final LeanbackKeyListener keyListener = new LeanbackKeyListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held weakly so the static field does not keep the fragment reachable on its own.
        TVVideoActivity.activityRef = new WeakReference<>(this);
        // Background type 1 is recorded even when fragmentView is still null; the drawable is
        // applied only if the view already exists.
        if (backgroundType != 1) {
            backgroundType = 1;
            if (fragmentView != null)
                fragmentView.setBackground(new ColorDrawable(playbackBackgroundDark));
        }
        // A hide timer is scheduled only when the fragment is resumed, fadeState is 0 and no
        // message 1 for selfRef is queued. This avoids stacking duplicate timers.
        if (!autoHideEnabled) {
            autoHideEnabled = true;
            if (isResumed()) {
                if (fadeState == 0 && !hideHandler.hasMessages(1, selfRef))
                    scheduleAutoHide();
            }
        }

        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        PlaybackControlsRowPresenter playbackControlsRowPresenter = new PlaybackControlsRowPresenter(new ActivityPresenter(getVideoActivity()));
        playbackControlsRowPresenter.setBackgroundColor(AppHelper.getInstanceFor(getHostActivity()).getColor2(R.attr.playback_controls_background));

        playbackControlsRowPresenter.setOnActionClickedListener(new PlaybackActionClickListener(this));
        presenterSelector.addClassPresenter(PlaybackControlsRow.class, playbackControlsRowPresenter);
        // Position of the current channel within the services of currentServiceRef, handed to
        // ChannelListPresenter. It stays 0 when the channel has content, when no reference
        // matches, or when any exception occurs, including a null currentChannel.
        int selectedIndex = 0;
        BaseService movieCurrentVideo = TVVideoActivity.currentChannel;
        try {
            if (!movieCurrentVideo.hasContent()) {
                int i = 0;
                AppHelper instance = AppHelper.getInstanceFor(getHostActivity());
                // Example: refs A, B, C with the current channel B give selectedIndex 1; the loop
                // stops at the first match.
                for (ServiceReference itemService : (ArrayList<ServiceReference>) instance.getServicesByRef(TVVideoActivity.currentServiceRef)) {
                    if (itemService.getReference().equals(movieCurrentVideo.getReference())) {
                        //Channel found!
                        selectedIndex = i;
                        break;
                    }
                    i++;
                }
            }
        } catch (Exception e) {
        }

        presenterSelector.addClassPresenter(ListRow.class, new ChannelListPresenter(selectedIndex));
        rowsAdapter = new ArrayObjectAdapter(presenterSelector);

        TVVideoActivity abstractVideoActivity = (TVVideoActivity) getHostActivity();
        // The row wraps currentChannel; if that is null, only the empty primary adapter is set and
        // no secondary row is created.
        controlsRow = new PlaybackControlsRow(TVVideoActivity.currentChannel);
        rowsAdapter.add(controlsRow);

        ControlButtonPresenterSelector controlButtonPresenterSelector = new ControlButtonPresenterSelector();
        ArrayObjectAdapter playbackControlsRowPrimaryAdapter = new ArrayObjectAdapter(controlButtonPresenterSelector);
        controlsRow.setPrimaryActionsAdapter(playbackControlsRowPrimaryAdapter);
        BaseService currentVideo = (BaseService) controlsRow.getItem();
        if (currentVideo != null) {
            // Content playback gets the five transport actions, skip previous through skip next,
            // with play/pause in the middle, initially showing the pause icon.
            if (currentVideo.hasContent()) {
                playbackControlsRowPrimaryAdapter.add(new PlaybackControlsRow.SkipPreviousAction(abstractVideoActivity));
                playbackControlsRowPrimaryAdapter.add(new PlaybackControlsRow.RewindAction(abstractVideoActivity));
                this.playPauseAction = new PlaybackControlsRow.PlayPauseAction(abstractVideoActivity);
                this.playPauseAction.setIcon(getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_pause));
                playbackControlsRowPrimaryAdapter.add(playPauseAction);
                playbackControlsRowPrimaryAdapter.add(new PlaybackControlsRow.FastForwardAction(abstractVideoActivity));
                playbackControlsRowPrimaryAdapter.add(new PlaybackControlsRow.SkipNextAction(abstractVideoActivity));

                ArrayObjectAdapter moviePlayControlSecondary = new ArrayObjectAdapter(controlButtonPresenterSelector);
                moviePlayControlSecondary.add(new AspectRatioAction(abstractVideoActivity));

                moviePlayControlSecondary.add(new ChannelPreviousAction(abstractVideoActivity));
                moviePlayControlSecondary.add(new AudioTrackAction(abstractVideoActivity));

                moviePlayControlSecondary.add(new ZapListAction(abstractVideoActivity));
                // PlayStopAction is left out only when the "global_player" preference is exactly
                // "EXO"; the default "Internal" keeps it.
                String selectedPlayer = ProfilePreferences.initInstance(getHostActivity()).getString3("global_player", "Internal");
                if (!"EXO".equals(selectedPlayer))
                    moviePlayControlSecondary.add(new PlayStopAction(abstractVideoActivity));
                moviePlayControlSecondary.add(new RecordAction(abstractVideoActivity));
                moviePlayControlSecondary.add(new PlaybackSettingsAction(abstractVideoActivity));
                controlsRow.setSecondaryActionsAdapter(moviePlayControlSecondary);
            } else {
                playbackControlsRowPrimaryAdapter.add(new ChannelUpAction(abstractVideoActivity));
                TimeshiftManager timeshiftManager = TimeshiftManager.getInstance(abstractVideoActivity);
                // True only when timeshift is both active and paused. Rewind and fast-forward then
                // replace PreviousEventAction and AudioTrackAction2 at the same positions.
                boolean timeshiftActive = timeshiftManager.timeshiftActive && timeshiftManager.paused;


                if (timeshiftActive)
                    playbackControlsRowPrimaryAdapter.add(new PlaybackControlsRow.RewindAction(abstractVideoActivity));
                else
                    playbackControlsRowPrimaryAdapter.add(new PreviousEventAction(abstractVideoActivity));
                playbackControlsRowPrimaryAdapter.add(new ChannelPreviousAction(abstractVideoActivity));

                if (timeshiftActive)
                    playbackControlsRowPrimaryAdapter.add(new PlaybackControlsRow.FastForwardAction(abstractVideoActivity));
                else
                    playbackControlsRowPrimaryAdapter.add(new AudioTrackAction2(abstractVideoActivity));

                // The fifth primary button exists only for a null or non-favourite channel. It is
                // InfoAction when timeshift is paused or a timer matches the channel, and
                // BackwardEventAction otherwise.
                if (TVVideoActivity.currentChannel == null || !TVVideoActivity.currentChannel.favorite) {

                    if (timeshiftActive)
                        playbackControlsRowPrimaryAdapter.add(new InfoAction(abstractVideoActivity));
                    else {
                        AppHelper instance = AppHelper.getInstanceFor(getHostActivity());
                        if (instance.findMatchingTimer(TVVideoActivity.currentChannel, false) != null)
                            playbackControlsRowPrimaryAdapter.add(new InfoAction(abstractVideoActivity));
                        else
                            playbackControlsRowPrimaryAdapter.add(new BackwardEventAction(abstractVideoActivity));

                    }

                }

                ArrayObjectAdapter moviePlayControlSecondary = new ArrayObjectAdapter(
                        controlButtonPresenterSelector);
                moviePlayControlSecondary.add(new AspectRatioAction(
                        (TVVideoActivity) abstractVideoActivity));
                // The audio track button appears only when the player reports at least one track.
                if (abstractVideoActivity.player.getAudioTracks().size() > 0)
                    moviePlayControlSecondary.add(new AudioTrackAction(
                            (TVVideoActivity) abstractVideoActivity));
                moviePlayControlSecondary.add(new ZapListAction(
                        (TVVideoActivity) abstractVideoActivity));
                // For live channels play/pause goes into the secondary row, and only when
                // timeshift is enabled.
                boolean timeshift = TimeshiftManager.getInstance(abstractVideoActivity).isEnabled();
                if (timeshift) {
                    playPauseAction = new PlaybackControlsRow.PlayPauseAction(abstractVideoActivity);
                    this.playPauseAction.setIcon(getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_pause));
                    moviePlayControlSecondary.add(playPauseAction);

                }
                String selectedPlayer = ProfilePreferences.initInstance(getHostActivity()).getString3("global_player", "Internal");
                if (!"EXO".equals(selectedPlayer))
                    moviePlayControlSecondary.add(new PlayStopAction(
                            (TVVideoActivity) abstractVideoActivity));
                moviePlayControlSecondary.add(new RecordAction(
                        (TVVideoActivity) abstractVideoActivity));
                moviePlayControlSecondary.add(new PlaybackSettingsAction(
                        abstractVideoActivity));
                controlsRow.setSecondaryActionsAdapter(moviePlayControlSecondary);
            }
            // The row image is cleared in both branches.
            controlsRow.setImageDrawable(null);
        } else {
            controlsRow.setImageDrawable(null);
        }

        // The pause icon is shown while the player is preparing or playing, or while a pause is
        // pending; otherwise play is shown.
        updatePlayPauseIcon(getVideoActivity().player.isPreparing() || getVideoActivity().player.isPlaying() || PlayerControlsFragment.pendingPause);
        onUserActivity();

        // The detail row is off unless the "detail_row" preference is true, and it also needs a
        // current channel.
        final boolean detailRow = ProfilePreferences.initInstance(getHostActivity()).getBoolean2("detail_row", false);
        if (TVVideoActivity.currentChannel != null && detailRow) {
            // Content channels list the channel's folder and handle clicks with
            // ContentItemClickListener.
            if (TVVideoActivity.currentChannel.hasContent()) {
                CardPresenter2 presenter = new CardPresenter2(getHostActivity());

                HeaderItem headerItem = new HeaderItem(0, getString(R.string.movies));
                MovieRowAdapter movieRowAdapter = new MovieRowAdapter(presenter, TVVideoActivity.currentChannel.folder, getHostActivity(), false, false);
                ListRow row = new ListRow(headerItem, movieRowAdapter);
                rowsAdapter.add(row);
                setOnItemViewClickedListener(new ContentItemClickListener(this));

            } else {
                CardPresenter2 presenter = new CardPresenter2(getHostActivity());

                // The bouquet is looked up by title using currentServiceRef. A row and an
                // "EVENTLIST_NOW_NEXT" request are added only if it is found, but the click
                // listener is set either way.
                Bouquet bouquet = AppHelper.getInstanceFor(getHostActivity()).findBouquetByTitle(TVVideoActivity.currentServiceRef);


                if (bouquet != null) {
                    HeaderItem headerItem = new HeaderItem(0, getString(R.string.pb_channels));
                    BouquetRowAdapter movieRowAdapter = new BouquetRowAdapter(presenter, bouquet, getHostActivity(), false, false);
                    ListRow row = new ListRow(headerItem, movieRowAdapter);
                    rowsAdapter.add(row);

                    AppHelper.getInstanceFor(getHostActivity()).runAsync(bouquet, "EVENTLIST_NOW_NEXT");
                }
                setOnItemViewClickedListener(new PlayableItemClickListener(this));
            }
        }
        // The adapter is set only after every row is added; updateEventInfo then runs against the
        // finished rows.
        setAdapter(rowsAdapter);
        updateEventInfo();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The rows fragment's grid view only exists once the view is created, so the interceptors
        // are attached here rather than in onCreate.
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyListener);
    }

    /**
     * ready true means playback is running, so the button offers pause. Only position 0 is
     * notified, which is always the controls row because it is added first.
     */
    public final void updatePlayPauseIcon(boolean ready) {
        if (playPauseAction != null) {
            if (ready) {
                playPauseAction.setIcon(getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_pause));
            } else {
                playPauseAction.setIcon(getVideoActivity().getResources().getDrawable(androidx.leanback.R.drawable.lb_ic_play));
            }
        }

        if (getAdapter() != null) {
            getAdapter().notifyItemRangeChanged(0, 1);
        }

    }

    /**
     * Returns quietly when there is no activity or no current channel, and ignores any exception.
     * Otherwise it posts a j_2 built from this fragment, the channel and 19 to the UI thread.
     */
    public final void updateEventInfo() {
        try {
            if (getVideoActivity() == null)
                return;

            BaseService currentChannel = TVVideoActivity.currentChannel;
            if (currentChannel == null)
                return;

            getVideoActivity().runOnUiThread(new j_2(this, currentChannel, 19));
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true when the key is consumed here. menuVisible is the inverse of
     * ScreenNavigator.mainListShown.
     */
    public final boolean handleKeyEvent(InputEvent event) {
        boolean menuVisible = !ScreenNavigator.mainListShown;

        boolean handled = true;

        // Non-key input events keep code 0, KEYCODE_UNKNOWN, which matches no case in the switch
        // below.
        int keyCode = 0;
        if (event instanceof KeyEvent)
            keyCode = ((KeyEvent) event).getKeyCode();

        // Select keys are tested before the switch, so a code accepted by isSelectKey never
        // reaches its cases.
        if (BasePlayerActivity.isSelectKey(keyCode)) {
            if (menuVisible) {
                ((TVVideoActivity) getHostActivity()).toggleControls();
            } else
                handled = false;
            onUserActivity();
        } else
            switch (keyCode) {
                // Left and right are never consumed. They count as user activity only when the
                // main list is shown.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!menuVisible)
                        onUserActivity();
                    handled = false;
                    break;
                // These keys toggle the controls when menuVisible and pass on otherwise. Both
                // paths record user activity.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                    if (menuVisible) {
                        ((TVVideoActivity) getHostActivity()).toggleControls();
                    } else
                        handled = false;
                    onUserActivity();
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                case KeyEvent.KEYCODE_BUTTON_B:
                    // With these controls shown as the main list, back closes the fragments.
                    // Otherwise it passes on.
                    if (!menuVisible) {
                        // Back-type keys do not call onUserActivity in either path.
                        getVideoActivity().releaseFragments();
                    } else
                        handled = false;
                    break;
                default:
                    handled = false;
            }


        return handled;
    }

}

/*
 * Shows a details screen for the item in the static currentItem as one overview row. The row's
 * action buttons depend on the item, the streamable, showSettings, showInternal and showSingle
 * flags, an optional download record, any matching timer and the global player preference.
 * onCreate reads currentItem, activityRef and these fields once, so they must be set before it
 * runs. onResume routes the grid's key and touch input through interceptors, and back-type keys
 * call launchPlayback, which removes the overlay and may reopen the movie or timer list.
 * playOrPurchase either plays the item or opens the premium dialog, and both paths end in
 * launchPlayback.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.InputEvent;
import android.view.KeyEvent;

import android.support.v4.media.e_2;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.FullWidthDetailsOverviewSharedElementHelper;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.mediarouter.media.PreferenceHelpers;

import app.channels.MovieRowAdapter;
import app.dialog.callbacks.BasePlayerActivity;
import app.dialogs.PremiumDialogFragment;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.ServiceReference;
import app.model2.StorageInfo;
import app.tasks.DispatchRunnable;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.model2.Timer2;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class EventDetailsFragment extends DetailsFragment {

    /**
     * Static, so every instance and later screens share the same item; playOrPurchase may replace
     * it with one built from the download record.
     */
    public static BaseService currentItem;
	public boolean showSingle;
    public static boolean useExternalPlayer;
	public boolean showInternal;
    public static boolean useInternalPlayer;
    public static EventDetailsFragment current;
    /**
     * Raw reference that is cast to Activity or Context where it is used; onCreate needs it,
     * because it builds the overview presenter from it.
     */
    public WeakReference activityRef;
	public final TouchInterceptor touchListener = new TouchInterceptor(this);
	public final HostKeyInterceptor keyListener = new HostKeyInterceptor(this);
	public boolean showSettings;
	public boolean streamable;
	public StorageInfo downloadInfo;
	public int requestCode;
	/**
	 * While true, handleKeyEvent swallows every key event until an ACTION_UP arrives.
	 */
	public boolean awaitingKeyUp;
	/**
	 * Takes precedence over the fragment's own activity in getHostActivity while the referenced
	 * activity is still reachable.
	 */
	public WeakReference activityOverride;
	public ArrayObjectAdapter rowsAdapter;
	public ClassPresenterSelector presenterSelector;
	public FullWidthDetailsOverviewSharedElementHelper sharedElementHelper;
	public BackgroundManager backgroundManager;
	public DisplayMetrics displayMetrics;

	/**
	 * Runs on back-type keys and at the end of both playOrPurchase paths: it removes the details
	 * overlay and, depending on two static flags, shows another list.
	 */
	public final void launchPlayback() {

		// Flags are raised on the channel list and EPG screens only while ScreenNavigator reports
		// that screen as shown.
		if (ScreenNavigator.channelListShown) {
			ChannelListFragment.suppressNextKey = true;
		}

		if (ScreenNavigator.channelEpgShown) {
			ChannelEpgRowsFragment.exitPending = true;
		}

		ScreenNavigator.getInstance().removeDetailsOverlay((Activity) activityRef.get(), requestCode);

		// useInternalPlayer is checked first, so when both static flags are set only the movie
		// list is shown; with neither set, only the overlay is removed.
		if (useInternalPlayer) {
			ChannelBrowseFragment.skipKeyPress = true;
			ScreenNavigator.getInstance().showMovieList((Activity) activityRef.get(), requestCode);
		} else {
			if (useExternalPlayer) {
				TimerRowsFragment.suppressBack = true;
				ScreenNavigator.getInstance().showTimerList(requestCode, (Activity) activityRef.get(), TimerRowsFragment.timerFilter);
			}
		}
	}

	/**
	 * The fragment's own activity is null before attach and after detach, so the override lets the
	 * setup code reach a window and resources through another activity.
	 */
	public final Activity getHostActivity() {
		if (activityOverride != null && activityOverride.get() != null) {
			return (Activity) activityOverride.get();
		} else {
			return getActivity();
		}
	}

	/**
	 * Non-key input events keep keyCode 0 and handled false, so they always return false, through
	 * either the select-key check or the default branch.
	 */
	public final boolean handleKeyEvent(InputEvent event) {
		boolean handled = false;
		int keyCode = 0;

		if (event instanceof KeyEvent ke) {
			keyCode = ke.getKeyCode();
			// Example: a pending key is released as a number key; its ACTION_UP clears the flag
			// and sets handled, so the default branch returns true. If the released key is a D-pad
			// arrow, the flag still clears but the method returns false.
			if (awaitingKeyUp) {
				// Swallow everything until the pending key is released
				if (ke.getAction() != KeyEvent.ACTION_UP) {
					return true;
				}
				handled = true;
				awaitingKeyUp = false;
			}
		}

		// Checked before the switch, so a select key returns false even when it is the pending
		// key-up.
		if (BasePlayerActivity.isSelectKey(keyCode)) {
			return false;
		}

		switch (keyCode) {

		// No action check here, so the down and the up event of one press both call
		// launchPlayback, unless awaitingKeyUp swallowed the down.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
		case KeyEvent.KEYCODE_BUTTON_B:
			launchPlayback();
			return true;

		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return false;

		default:
			return handled;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Attaching only when not yet attached keeps a repeated onCreate on the same activity from
		// attaching the manager twice.
		backgroundManager = BackgroundManager.getInstance(getHostActivity());
		if (!backgroundManager.isAttached()) {
			backgroundManager.attach(getHostActivity().getWindow());
		}
		getHostActivity().getResources().getDrawable(R.drawable.default_background);
		displayMetrics = new DisplayMetrics();
		getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Uses activityRef rather than getHostActivity, so activityRef must hold an activity here
		// or the presenter receives null.
		FullWidthDetailsOverviewRowPresenter fwdorp = new FullWidthDetailsOverviewRowPresenter(new ActivityPresenter((Activity) activityRef.get()));
		fwdorp.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_HALF);
		this.sharedElementHelper = new FullWidthDetailsOverviewSharedElementHelper();
		// The name has to be the transition name the launching view gave its shared element, or
		// the enter transition finds nothing to animate.
		this.sharedElementHelper.setSharedElementEnterTransition(getHostActivity(), "t_for_transition");
		fwdorp.setListener(this.sharedElementHelper);
		fwdorp.setParticipatingEntranceTransition(false);

		// Holds back the entrance transition until startEntranceTransition is called.
		prepareEntranceTransition();

		fwdorp.setOnActionClickedListener(new ActionClickListener(this));

		this.presenterSelector = new ClassPresenterSelector();
		this.presenterSelector.addClassPresenter(DetailsOverviewRow.class, fwdorp);
		this.presenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
		this.rowsAdapter = new ArrayObjectAdapter(this.presenterSelector);
		setAdapter(this.rowsAdapter);
		// new Handler() binds to the current thread's looper, which is the main thread during
		// onCreate, so the runnable runs there after 500 ms.
		new Handler().postDelayed(new DispatchRunnable(this, 21), 500L);

		// With no currentItem the adapter stays empty and no overview row appears.
		if (currentItem != null) {
			final DetailsOverviewRow row = new DetailsOverviewRow(currentItem);

			boolean isStreamAdded = false;

			// SparseArrayObjectAdapter orders actions by key, not by insertion: download (13) is
			// added before close (1) but is shown after it, and stream (0) always comes first.
			SparseArrayObjectAdapter mAdapters = new SparseArrayObjectAdapter();

			boolean showDownload = downloadInfo != null;

			// A streamable item that is on air or has content, with no download record, takes the
			// else branch and gets Stream. With a download record it gets Stream only when
			// streamable and the rank is 9.
			if (!currentItem.isOnAir() && !currentItem.hasContent() || !streamable || showDownload) {
				if (!showDownload || !streamable || downloadInfo.getRank().intValue() != 9) {

				} else {
					mAdapters.set(0, new Action(0L, getString(R.string.details_stream)));
					isStreamAdded = true;
				}
			} else {
				mAdapters.set(0, new Action(0L, getString(R.string.details_stream)));

				isStreamAdded = true;

			}

			// Action 10 needs either content with progress, or the same download conditions that
			// add Stream in the download case.
			if (currentItem.hasContent() && currentItem.hasProgress || showDownload && streamable && downloadInfo.getRank().intValue() == 9) {
				mAdapters.set(10, new Action(10L, getString(R.string.details_stream_start)));
			}

			if (currentItem.hasContent() && !showDownload) {
				mAdapters.set(13, new Action(13L, getString(R.string.details_download)));
			}

			mAdapters.set(1, new Action(1L, getString(R.string.details_close_1)));

			// Fallback when action 0 was skipped: for example, a streamable item that is neither
			// on air nor has content and has no download record reaches the empty branch above and
			// gets action 2 instead.
			if (!isStreamAdded && !currentItem.hasContent() && streamable && !showDownload) {
				mAdapters.set(2, new Action(2L, getString(R.string.details_stream_svc)));
			}

			// The hbbtv preference defaults to true, so the action appears for any matching
			// channel unless the user turned it off.
			if (!currentItem.hasContent() && AppHelper.getInstanceFor(getHostActivity()).isHbbtvChannel(currentItem.getServiceName())
					&& PreferenceHelpers.getBoolean(this, "hbbtv", true)) {
				mAdapters.set(3, new Action(3L, "HbbTV"));
			}

			// Wouldn't make sense if we are already recording the event
			if (!currentItem.hasContent() && !currentItem.favorite && !showDownload) {
				// An existing timer gives delete plus an enable/disable toggle; with no timer, a
				// record action is offered only for events that are not finished.
				Timer2 timer = AppHelper.getInstanceFor(getHostActivity()).findMatchingTimer(currentItem, true);

				if (timer != null) {
					mAdapters.set(5, new Action(5L, getString(R.string.menu_delete)));

					// Any state other than 1 gets disable (11) and state 1 gets enable (12), so
					// exactly one of the two appears.
					boolean timerActive = timer.state != 1;

					if (timerActive) {
						mAdapters.set(11, new Action(11L, getString(R.string.menu_timerdisable)));
					} else {
						mAdapters.set(12, new Action(12L, getString(R.string.menu_timerenable)));
					}
				} else if (!currentItem.isFinished()) {
					Action actionBuy = new Action(4L, getString(R.string.details_record_1));
					mAdapters.set(4, actionBuy);
				}
			}

			if (showSettings) {
				mAdapters.set(6, new Action(6L, getString(R.string.details_settings)));
			}

			String player = ProfilePreferences.initInstance(getHostActivity()).getString3("global_player",
					"");
			// The player counts as external only when it is set to a non-empty name that is
			// neither "Internal" nor "EXO"; the empty default counts as not external.
			boolean playerExternal = player != null && player.length() > 0 && !"Internal".equals(player) && !"EXO".equals(player);

			if (showInternal && !playerExternal) {
				mAdapters.set(9, new Action(9L, getString(R.string.details_internal)));
			}

			// Trailer (7) is hidden on TV boxes and for downloads whose rank is not 9.
			if (AppHelper.getInstanceFor(getHostActivity()).isAndroidTvBox() || (showDownload && downloadInfo.getRank().intValue() != 9)) {
				/* Nothing */
			} else {
				mAdapters.set(7, new Action(7L, getString(R.string.menu_trailer)));
			}

			// Never offered when the host is a TimelineActivity, or for items with content,
			// favorites, downloads or a null reference.
			if (showSingle && !currentItem.hasContent() && !currentItem.favorite && !showDownload && currentItem.getReference() != null && !(activityRef.get() instanceof TimelineActivity)) {
				mAdapters.set(16, new Action(16L, getString(R.string.drawer_single)));
			}

			if (currentItem.hasContent() && !showDownload) {
				mAdapters.set(8, new Action(8L, getString(R.string.menu_delete)));
			}

			// For a download, rank 1 gets stop (15) and any other rank gets delete (14), so
			// exactly one of them appears.
			if (showDownload) {
				if (downloadInfo.getRank().intValue() == 1) {
					mAdapters.set(15, new Action(15L, getString(R.string.stop_download)));
				} else {
					mAdapters.set(14, new Action(14L, getString(R.string.menu_delete)));
				}
			}

			row.setActionsAdapter(mAdapters);

			this.rowsAdapter.add(row);
		}
	}

	@Override
	public final void onDestroyView() {
		// The adapter is cleared before the references are dropped and super runs last, after this
		// fragment's own cleanup.
		this.rowsAdapter.clear();
		this.rowsAdapter = null;
		this.sharedElementHelper = null;
		this.presenterSelector = null;
		super.onDestroyView();
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Registered on every resume, replacing any earlier listeners, because the rows fragment's
		// grid view exists only while the view is created.
		this.getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(this.touchListener);
		this.getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(this.keyListener);
	}

	/**
	 * Returns true when playback starts and false when the premium dialog is shown; launchPlayback
	 * runs on both paths.
	 */
	public final boolean playOrPurchase() {
		boolean isFree = false;
		if (e_2.A()) {
			isFree = true;

		} else if (currentItem.hasContent()) {
			// Items with content count as free only when their summary appears in
			// MovieRowAdapter.movieData.
			isFree = MovieRowAdapter.movieData.contains(currentItem.summary);

		} else {
			// DreamTimelineTVView.selectedBouquet must be non-null here, unlike the null checks
			// further down. With a bouquet of three services and no match, the loop ends early and
			// the item stays free. If the match is the sixth service, five mismatches come first
			// and the item is not free.
			Iterator it = DreamTimelineTVView.selectedBouquet.getServices().iterator();

			// Free unless the first five services are all checked without a match
			isFree = true;
			int i = 0;
			while (it.hasNext()) {
				if (!((ServiceReference) it.next()).getReference().equals(currentItem.getReference())) {
					i++;

					if (i >= 5) {
						isFree = false;
						break;
					}
				} else {
					isFree = true;
					break;
				}
			}
		}

		// With a download record the static currentItem is replaced by a new item built from it,
		// and the replacement stays in place for later screens.
		if (isFree) {
			if (downloadInfo != null) {
				currentItem = new BaseService();
				currentItem.setName(downloadInfo.title);
				currentItem.hasImage = true;
				currentItem.setProgressFloat(downloadInfo.freeMb * 1.0F);
				currentItem.note = ("file://" + downloadInfo.summary);
				currentItem.pinned = true;
			}

			// A TVVideoActivity host zaps in place; any other host starts the player anew. Both
			// pass the bouquet title, or "" when no bouquet is selected.
			if (activityRef.get() != null && ((activityRef.get() instanceof TVVideoActivity))) {
				TVVideoActivity.currentServiceRef = DreamTimelineTVView.selectedBouquet != null ? DreamTimelineTVView.selectedBouquet.title : "";
				((TVVideoActivity) activityRef.get()).zapToService(currentItem);
			} else {
				TVVideoActivity.startPlayer(getHostActivity(), currentItem,
						DreamTimelineTVView.selectedBouquet != null ? DreamTimelineTVView.selectedBouquet.title : "",
				TVVideoActivity.getPreferredPlayer((Context) activityRef.get(), currentItem));
			}

			launchPlayback();

			return true;
		}

		PremiumDialogFragment fragment = new PremiumDialogFragment();
		fragment.activity = getHostActivity();
		// Failures while showing the dialog are caught, so launchPlayback still runs and the
		// overlay is removed.
		try {
			fragment.show(getFragmentManager(), "fragment_buy_dialog");
		} catch (Exception e) {}
		launchPlayback();
		return false;
	}

	@Override
	public final void onStop() {
		// The null check covers a stop without a prior onCreate, since only onCreate assigns
		// backgroundManager.
		if (this.backgroundManager != null) {
			this.backgroundManager.release();
		}

		super.onStop();
	}
}

/*
 * Shows a leanback browse list of TV channels: row 0 is a text header, row 1 a row of sort,
 * letter-list and EPG-toggle actions, and each later row one channel read from the database in the
 * current sort. Sort mode, direction, filter, search prefix and last selected position are static,
 * so they outlive the fragment and onCreateView uses them to restore the selection. Clicks on the
 * action row change these statics and ask ScreenNavigator to refresh or to overlay another list;
 * clicks on a channel open its details or start playback. handleKeyEvent adds ten-row jumps on
 * left and right.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.MultiActionsProvider;
import androidx.leanback.widget.MultiActionsProvider.MultiAction;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.dialog.callbacks.BasePlayerActivity;
import app.channels.BouquetRowAdapter;
import app.channels.MovieRowAdapter;
import app.channels.RowCursorMapper;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import app.epg.AppHelper;
import filter.ThemeHelper;
import app.model2.ActionsHolder;
import app.model2.BaseService;
import app.model2.ServiceLabelProvider;
import app.ui.FadeAction;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;

import java.util.ArrayList;

public final class ChannelBrowseFragment extends BaseBrowseFragment implements BaseOnItemViewClickedListener {

	/**
	 * Mirrors the tv_menu_toggle_epg profile preference; when true each channel row gets an EPG
	 * action with id 0.
	 */
	public boolean epgToggleEnabled;
	/**
	 * Channel rows as ServiceLabelProvider objects, in the same order as positions 2 onward of
	 * rowsAdapter.
	 */
	public ArrayList channelItems;
	/**
	 * Holds the header, the action row, then the channels; its size bounds the right-key jump.
	 */
	public ArrayObjectAdapter rowsAdapter;
	/**
	 * Both interceptors are created once per fragment and attached to the rows grid in each
	 * onResume.
	 */
	public final RowsTouchInterceptor touchInterceptor = new RowsTouchInterceptor(this);
	public final RowsKeyInterceptor keyInterceptor = new RowsKeyInterceptor(this);
	/**
	 * Adapter position restored by onCreateView; static so it outlives this instance. Null means
	 * fall back to the first channel row, position 2.
	 */
	public static Integer savedPosition = null;
	/**
	 * Passed unchanged to queryChannels as the channel filter.
	 */
	public static String filterText = null;
	/**
	 * When set, onCreateView selects the first channel whose upper-cased label starts with it;
	 * sorting, back and the ten-row jumps clear it.
	 */
	public static String searchPrefix = null;
	/**
	 * Values 0, 1 and 2 are chosen by actions 1, 2 and 4; loadChannelItems maps them to a sort
	 * code.
	 */
	public static int sortMode = 0;
	public static boolean sortAscending;
	/**
	 * When true, the next back key is consumed without leaving the list; the other handled keys
	 * clear it.
	 */
	public static boolean skipKeyPress = false;

	public static ChannelBrowseFragment instance = null;
	public int containerId;
	/**
	 * Key-down counts for left and right at channel rows, compared to decide the ten-row jumps and
	 * reset after each jump or EPG open.
	 */
	public int leftPressCount = 0;
	public int rightPressCount = 0;
	
	public ChannelBrowseFragment() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs getHostActivity() to return the activity already, since rebuildRows reads its
		// preferences and resources.
		rebuildRows(true);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Rows 0 and 1 are the header and action row, so channel i sits at position 2 + i; a match
		// at i = 3 selects position 5. With no match the first channel, position 2, is selected.
		if (searchPrefix != null) {
			int pos = 2;
			// Loads the channels here if the list has not been filled yet.
			if (this.channelItems == null) {
				this.channelItems = this.loadChannelItems();
			}
			for (int i = 0; i < channelItems.size(); i++) {
				// Channels with a null label are skipped rather than matched.
				if (((ServiceLabelProvider)channelItems.get(i)).getLabel() != null) {
					if (((ServiceLabelProvider)channelItems.get(i)).getLabel().toUpperCase().startsWith(searchPrefix)) {
						pos = 2 + i;
						break;
					}
				}
			}
			if (getRowsFragment() != null)
				getRowsFragment().setSelectedPosition(pos, false);
		 }
		else {
// Restore last selection
		  if (savedPosition != null) {
			  getRowsFragment().setSelectedPosition(savedPosition.intValue(), false);
			}
		  else
			  getRowsFragment().setSelectedPosition(2, false);
		}
	
		return view;
	}
	
	@Override
	public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
			RowPresenter.ViewHolder rowViewHolder1, Object row) {

		// Action row: MultiAction ids 1, 2 and 4 pick sort modes 0, 1 and 2, id 3 opens the letter
		// list and id 5 flips the EPG toggle; a click on this row that is not a MultiAction opens
		// the location list.
		if (row instanceof ActionsHolder) {
			if (item instanceof MultiActionsProvider.MultiAction) {
				MultiAction action = (MultiAction) item;
				if (action.getId() == 5) {
					// Stores the negation of the saved value, then rebuilds all rows so every
					// channel gains or loses its EPG action, and reselects the first channel.
					epgToggleEnabled = !ProfilePreferences.initInstance(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);
					ProfilePreferences.initInstance(getHostActivity()).putBoolean("tv_menu_toggle_epg", epgToggleEnabled);
					this.rebuildRows(false);
					getRowsFragment().setSelectedPosition(2, false);
				} else if (action.getId() == 1) {
					// Sort
					searchPrefix = null;
					// Pressing the active sort again flips direction; switching to mode 0 starts
					// descending, while modes 1 and 2 start ascending. Clearing searchPrefix means
					// a later onCreateView restores savedPosition or position 2 instead of a
					// prefix match.
					if (sortMode == 0)
						sortAscending = !sortAscending;
					else {
						sortMode = 0;
						sortAscending = false;
					}
					ScreenNavigator.getInstance().refreshMovieList(getHostActivity(), containerId, false);
				} else if (action.getId() == 2) {
					searchPrefix = null;
					// Sort
					if (sortMode == 1)
						sortAscending = !sortAscending;
					else {
						sortMode = 1;
						sortAscending = true;
					}
					ScreenNavigator.getInstance().refreshMovieList(getHostActivity(), containerId, false);
				} else if (action.getId() == 4) {
					searchPrefix = null;
					// Sort
					if (sortMode == 2)
						sortAscending = !sortAscending;
					else {
						sortMode = 2;
						sortAscending = true;
					}
					ScreenNavigator.getInstance().refreshMovieList(getHostActivity(), containerId, false);
				} else if (action.getId() == 3) {
					// The letter list forces ascending sort mode 1 and receives the current
					// channelItems as its letters.
					sortAscending = true;
					sortMode = 1;
					// Show the letter list on top of the channel list
					ScreenNavigator navigator = ScreenNavigator.getInstance();
					Activity activity = getHostActivity();
					int container = containerId;
					ArrayList items = channelItems;
					// Any shown movie list is removed before the overlay is added to the same
					// container.
					if (navigator.movieList != null) {
						navigator.removeMovieList(activity);
					}
					ScreenNavigator.letterListShown = true;
					// The shared instance is created only once; later openings reuse it and only
					// set the host activity again.
					if (ProgramLetterFragment.instance == null) {
						ProgramLetterFragment.instance = new ProgramLetterFragment();
					}
					ProgramLetterFragment.instance.setHostActivity(activity);
					ProgramLetterFragment letterList = ProgramLetterFragment.instance;
					navigator.letterList = letterList;
					letterList.letters = items;
					letterList.callback = new FadeAction(0);
					letterList.selectedPosition = container;
					// Adds the letter list to this fragment's container under the tag LetterList.
					FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
					transaction.add(container, navigator.letterList, "LetterList").commit();
					transaction.show(navigator.letterList);
				}
			} else {
				// Show the location list on top of the channel list
				ScreenNavigator navigator = ScreenNavigator.getInstance();
				Activity activity = getHostActivity();
				int container = containerId;
				if (navigator.movieList != null) {
					navigator.removeMovieList(activity);
				}
				ScreenNavigator.locationListShown = true;
				// Same reuse of one shared instance as the letter list, added under the tag
				// LocationList.
				if (LocationsFragment.instance == null) {
					LocationsFragment.instance = new LocationsFragment();
				}
				LocationsFragment.instance.setHostActivity(activity);
				LocationsFragment locationList = LocationsFragment.instance;
				navigator.locationList = locationList;
				locationList.callback = new FadeAction(0);
				locationList.selectedIndex = container;
				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
				transaction.add(container, navigator.locationList, "LocationList").commit();
				transaction.show(navigator.locationList);
			}
		} else if (row instanceof ServiceLabelProvider) {
			// Channel rows: the clicked item is either the EPG action or the row itself.
			BaseService channel = ((ServiceLabelProvider) row).service;
			if (item instanceof MultiActionsProvider.MultiAction) {
				MultiAction action = (MultiAction) item;
				// Saves the selection so it can be restored, resets the jump counters and opens
				// the details overlay for this channel.
				if (action.getId() == 0) {
					// EPG
					if (getRowsFragment() != null) {
						savedPosition = getRowsFragment().getSelectedPosition();
					} else {
						savedPosition = null;
					}
					leftPressCount = 0;
					rightPressCount = 0;
					ScreenNavigator.getInstance().showDetailsOverlay(getHostActivity(), containerId, channel, true, false, true, false);
				}
			} else {
				// Playback goes ahead when this call returns true, or else when a channel with
				// content has its summary in MovieRowAdapter.movieData, or a channel without
				// content has its reference in BouquetRowAdapter.openAdapters; if none holds,
				// MainActivityTV is started with action BUY.
				boolean isLicensed = android.support.v4.media.e_2.A();
				if (!isLicensed) {
					if ((channel.hasContent())) {
						if (MovieRowAdapter.movieData.contains(channel.summary)) {
							isLicensed = true;
						}
					} else {
						if (BouquetRowAdapter.openAdapters.contains(channel.getReference()))
							isLicensed = true;
					}
				}
				if (!isLicensed) {
					Intent intent = new Intent(getHostActivity(), MainActivityTV.class);
					intent.setAction("BUY");
					startActivity(intent);
				} else {
					// Saves the selection, removes the list overlay and sets
					// TVVideoActivity.currentChannel, then plays either inside the current
					// TVVideoActivity or through the preferred player.
					if (getRowsFragment() != null)
						savedPosition = getRowsFragment().getSelectedPosition();
					else
						savedPosition = null;
					ScreenNavigator.getInstance().removeMovieList(getHostActivity());
					TVVideoActivity.currentChannel = channel;
					if (getHostActivity() instanceof TVVideoActivity) {
						((TVVideoActivity)getHostActivity()).startStream();
					} else {
						String streamUrl = TVVideoActivity.getPreferredPlayer(getHostActivity(), channel);
						TVVideoActivity.currentChannel = channel;
						TVVideoActivity.startPlayer(getHostActivity(), channel, channel.getName(), streamUrl);
					}
				}
			}
		}
		
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Reinstalls both interceptors on every resume; nothing is installed while no rows
		// fragment exists.
		if (getRowsFragment() != null) {
			getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
			getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyInterceptor);
		}
	}

	/**
	 * Queries channels with filterText, the sort code and the profile id, wrapping each cursor row
	 * in a ServiceLabelProvider whose service comes from RowCursorMapper.readDownload; the cursor
	 * is closed even if reading fails.
	 */
	public final ArrayList loadChannelItems() {

		int sort = 0;
		
		// Mode 0 gives code 2, mode 1 gives 0, mode 2 gives 6, and any other value falls into case
		// 1 and gives 0; descending adds one, so mode 2 descending queries with 7.
		switch (sortMode) {
		case 0:
			sort = 2;
			break;
		default:
		case 1:
			sort = 0;
			break;
		case 2:
			sort = 6;
			break;
			
		}
		
		if (!sortAscending)
			sort++;

		AppHelper.log("SORT: " + sort, false, false, false);

		ArrayList channelItems = new ArrayList();

		Cursor cursor = AppHelper.getInstanceFor(getHostActivity()).database.queryChannels(filterText, sort, ProfilePreferences.initInstance(getHostActivity()).getProfileIdIfOther(), false, true);
		
		try {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				ServiceLabelProvider labelProvider = new ServiceLabelProvider();
				labelProvider.service = RowCursorMapper.readDownload(cursor);
				channelItems.add(labelProvider);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return channelItems;
	}
			
	/**
	 * Only the back-type keys return true; every other path returns false. Input that is not a
	 * KeyEvent leaves keyCode at 0.
	 */
	public final boolean handleKeyEvent(InputEvent keyEvent) {

		int keyCode = 0;
		
		if (keyEvent instanceof KeyEvent) {
			keyCode = ((KeyEvent)keyEvent).getKeyCode();
		}

		// Select keys only count as user activity and return before the switch.
		if (BasePlayerActivity.isSelectKey(keyCode)) {
			onUserActivity();
			return false;
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BUTTON_B:
				// A pending skip consumes exactly one back press; otherwise the selection is
				// saved, the prefix cleared and the movie list removed.
				if (skipKeyPress)
					skipKeyPress = false;
				else {
					if (getRowsFragment() != null)
						savedPosition = getRowsFragment().getSelectedPosition();
					else
						savedPosition = null;	
					searchPrefix = null;
					ScreenNavigator.getInstance().removeMovieList(getHostActivity());
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				skipKeyPress = false;
				// The counter is incremented only when the earlier conditions hold, since &&
				// short-circuits; from 0 and 0 one key-down at a channel row gives 1 - 0 > 0, so a
				// single left press jumps.
				onUserActivity();
				// Jump back ten rows on a left press
				if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2
						&& keyEvent instanceof KeyEvent && ((KeyEvent) keyEvent).getAction() == KeyEvent.ACTION_DOWN
						&& ++leftPressCount - rightPressCount > 0) {
					leftPressCount = 0;
					rightPressCount = 0;
					// Clamps to the first channel row: from position 5, 5 - 10 = -5 becomes 2.
					savedPosition = getRowsFragment().getSelectedPosition() - 10;
					if (savedPosition < 2)
						savedPosition = 2;
					searchPrefix = null;
					getRowsFragment().setSelectedPosition(savedPosition, false);
					if (getView() != null)
						getView().requestFocus();
					leftPressCount = 0;
					rightPressCount = 0;
				}
				return false;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
				skipKeyPress = false;
				// Only DPAD_RIGHT key-downs at channel rows count: from 0 and 0 the first gives 1
				// - 0 < 2 and the second 2 - 0 >= 2, so the second right press in a row jumps.
				onUserActivity();
				// Jump ahead ten rows after two right presses
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2
						&& keyEvent instanceof KeyEvent && ((KeyEvent) keyEvent).getAction() == KeyEvent.ACTION_DOWN
						&& ++rightPressCount - leftPressCount >= 2) {
					leftPressCount = 0;
					rightPressCount = 0;
					// Clamps to the last adapter row: at position 25 with 30 rows, 35 becomes 29.
					savedPosition = Math.min(getRowsFragment().getSelectedPosition() + 10, rowsAdapter.size() - 1);
					searchPrefix = null;
					getRowsFragment().setSelectedPosition(savedPosition, false);
					if (getView() != null)
						getView().requestFocus();
					leftPressCount = 0;
					rightPressCount = 0;
				}
				return false;
			default:
				return false;
		}
	}
	
	public final void rebuildRows(boolean createList) {
		// Rebuilds the whole adapter: reads the EPG toggle, reloads channels in the current sort
		// and gives each channel either a one-element array with the EPG action or an empty array.
		epgToggleEnabled = ProfilePreferences.initInstance(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);
		this.channelItems = loadChannelItems();

		Resources res = getHostActivity().getResources();

		for (Object e : channelItems) {
			MultiAction[] itemActions;
			if (epgToggleEnabled) {
				MultiAction epgAction = new MultiAction(0);
				epgAction.setDrawables(new Drawable[] {res.getDrawable(2131231698, getHostActivity().getTheme())});
				itemActions = new MultiAction[] { epgAction };
			} else {
				itemActions = new MultiAction[0];
			}
			((ServiceLabelProvider) e).actions = itemActions;
		}
		
		// Channel rows use a ModePresenterSelector holding two MovieItemPresenters, the action row
		// uses MediaDetailsPresenter and the header uses TextHeaderPresenter.
		ClassPresenterSelector mPresenterSelector = new ClassPresenterSelector();
		ModePresenterSelector presenterSelector = new ModePresenterSelector(2);

		presenterSelector.defaultPresenter = new MovieItemPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity()));
		presenterSelector.alternatePresenter = new MovieItemPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity()));
		mPresenterSelector.addClassPresenterSelector(ServiceLabelProvider.class, presenterSelector);
		// Presenter for the actions row
		mPresenterSelector.addClassPresenter(ActionsHolder.class, new MediaDetailsPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity())));
		mPresenterSelector.addClassPresenter(MoviesRowItem.class, new TextHeaderPresenter(getHostActivity().getString(de.zenrotec.dreamepg.tv.player.R.string.movies)));
		rowsAdapter = new ArrayObjectAdapter(mPresenterSelector);

		ActionsHolder item = new ActionsHolder();

		// The action ids are what onItemClicked switches on; each sort icon takes its other
		// drawable when its mode is the current sortMode.
		MultiAction[] actions = new MultiAction[5]; 
		MultiAction action = new MultiAction(1);
		action.setDrawables(
			new Drawable[] { getResources().getDrawable(sortMode == 0 ? 2131231641 : 2131231640, getHostActivity().getTheme()) });

			MultiAction action2 = new MultiAction(2);
			action2.setDrawables(
				new Drawable[] { getResources().getDrawable(sortMode == 1 ? 2131231684 : 2131231683, getHostActivity().getTheme()) });


		MultiAction action4 = new MultiAction(4);
		action4.setDrawables(
				new Drawable[] { getResources().getDrawable(sortMode == 2 ? 2131231692 : 2131231691, getHostActivity().getTheme()) });
		
		MultiAction action3 = new MultiAction(3);
		action3.setDrawables(
				new Drawable[] { getResources().getDrawable(2131231164, getHostActivity().getTheme()) });
		
		MultiAction action5 = new MultiAction(5);
		// The toggle icon is chosen from the stored preference, read again here.
		action5.setDrawables(
				new Drawable[] { getHostActivity().getResources().getDrawable(ProfilePreferences.initInstance(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true) ? 2131230883 : 2131231698, getHostActivity().getTheme()) });
		
		actions[0] = action;
		actions[1] = action2;
		
		actions[2] = action3;

		actions[3] = action4;

		actions[4] = action5;
		item.actions = actions;
		// Fixed order: header at 0, actions at 1, channels from 2, matching the position 2 used
		// throughout for the first channel.
		rowsAdapter.add(new MoviesRowItem());
		rowsAdapter.add(item);
			
		rowsAdapter.addAll(rowsAdapter.size(), this.channelItems);
			
		setAdapter(rowsAdapter);

		// Registers this fragment so onItemClicked receives clicks from every row.
		setOnItemViewClickedListener(this);
	}
}

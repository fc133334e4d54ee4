/*
 * Shows one channel's programme guide as leanback rows: a header row at index 0, an actions row
 * with a settings button at 1, and one row per event from index 2 on. loadRows queries the
 * database for the static currentChannel and currentBouquet, turns each cursor row into a
 * ServiceInfoProvider, and hands the list to setupRows, which builds a new adapter. handleInput
 * treats left and right presses on event rows as jumps of ten rows and keeps the step counters
 * that gate them. Clicks open settings, the channel list or an event's details, and AppHelper
 * property changes reload the rows.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.MultiActionsProvider.MultiAction;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import database.EpgDatabase;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsChannelEPGActivity;
import app.epg.AppHelper;
import filter.ThemeHelper;
import app.model2.ActionsHolder;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceInfoProvider;
import app.model2.ServiceReference;
import app.dialog.callbacks.BasePlayerActivity;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import util.DateUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ChannelEpgRowsFragment extends BaseBrowseFragment implements BaseOnItemViewClickedListener, PropertyChangeListener {

	public static ChannelEpgRowsFragment instance = null;
	/**
	 * Static across instances; while set, the next back key only clears it and is consumed, and
	 * left or right presses clear it.
	 */
	public static boolean exitPending = false;
	/**
	 * Event rows, cleared and rebuilt by every loadRows call.
	 */
	public final ArrayList<ServiceInfoProvider> rows = new ArrayList<ServiceInfoProvider>();
	/**
	 * Built anew by setupRows and dropped in onDestroyView, so it is null between those calls.
	 */
	public ArrayObjectAdapter rowsAdapter;

	public int playerIndex;

	public boolean showDetails;
	/**
	 * Counts key-down presses for the ten-row jumps; reset after each jump, on focusRows, resume,
	 * reload and item click.
	 */
	public int leftSteps = 0;
	public int rightSteps = 0;
	/**
	 * With 1, a right jump needs two presses; loadRows sets it to 0 when at least one event row
	 * exists, so one press is enough.
	 */
	public int stepThreshold = 1;
	public String noDetailsText;
	/**
	 * While true, handleInput consumes every key event and clears this on the first key-up.
	 */
	public boolean waitingKeyUp;

	/**
	 * Static, so the position survives a new instance; onCreateView restores it, and jumps and
	 * event clicks update it.
	 */
	public static Integer savedRowPosition;
	public static Bouquet currentBouquet;
	/**
	 * Static; loadRows fills both when null, the channel from the first bouquet's first service
	 * and the bouquet from that channel.
	 */
	public static ServiceReference currentChannel;

	/* Touch interceptor for GridView */
	public final ServiceUpdateTask touchInterceptor = new ServiceUpdateTask(this);

	/* Key interceptor for GridView */
	public final LogToFileListener keyInterceptor = new LogToFileListener(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with removeListener in onDestroy; propertyChange receives this fragment's events.
		AppHelper.getInstanceFor(getHostActivity()).addUniqueListener(this);

		noDetailsText = getHostActivity().getString(de.zenrotec.dreamepg.tv.player.R.string.no_details);
		// Rows are loaded before the view exists; setupRows installs the adapter directly.
		loadRows(true);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		BaseService nextChannel = TVVideoActivity.currentChannel;

		// Without a saved position the first event row, index 2, is selected, skipping the header
		// and actions rows.
		Integer currentIndex = savedRowPosition != null ? (Integer) savedRowPosition : 2;
		selectRow(currentIndex);

		return view;
	}

	@Override
	public final void onDestroy() {
		AppHelper.getInstanceFor(getHostActivity()).removeListener(this);
		// handleInput reads this flag as the opposite of hidden.
		ScreenNavigator.channelEpgShown = false;
		super.onDestroy();
	}

	@Override
	public final void onDestroyView() {
		if (rowsAdapter != null) {
			rowsAdapter.clear();
			rowsAdapter = null;
		}

		super.onDestroyView();
	}

	/**
	 * A null position or a missing rows fragment leaves the selection unchanged.
	 */
	public final void selectRow(Integer pos) {
		RowsFragment topFragment = getRowsFragment();
		if (pos != null && topFragment != null) {
			topFragment.setSelectedPosition(pos, false);
		}
	}

	/**
	 * Returns true to consume the event; false lets the grid go on handling it.
	 */
	public final boolean handleInput(InputEvent event) {
		boolean ret = true;
		boolean eventHandled = false;

		// Stays 0 for non-key events such as touches.
		int keyCode = 0;
		if (event instanceof KeyEvent) {
			KeyEvent keyEvent = (KeyEvent) event;
			keyCode = keyEvent.getKeyCode();
			// Swallow events until the pending key is released
			if (waitingKeyUp) {
				if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
					waitingKeyUp = false;
					eventHandled = true;
				} else
					return true;
			}
		}

		boolean hidden = !ScreenNavigator.channelEpgShown;

		// When the guide is hidden the select key toggles the player controls and is consumed;
		// when shown it returns false so the grid gets the click.
		if (BasePlayerActivity.isSelectKey(keyCode)) {
			if (hidden) {
				if (getHostActivity() instanceof TVVideoActivity) {
					((TVVideoActivity) getHostActivity()).toggleControls();
				}
			} else
				ret = false;
			onUserActivity();
			return ret;
		}

		// Order matters: a pending exit is cleared first, then a shown guide is closed; only when
		// hidden is the key passed on.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BUTTON_B:
				if (exitPending) {
					exitPending = false;
					return ret;
				}
				if (!hidden) {
					ScreenNavigator.getInstance().removeChannelEpg(getHostActivity());
					return ret;
				}
				return false;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				if (hidden) {
					if (getHostActivity() instanceof TVVideoActivity) {
						((TVVideoActivity) getHostActivity()).toggleControls();
					}
				} else
					ret = false;
				// On the header or actions row a key-down resets the jump counters.
				if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() < 2) {
					if (event instanceof KeyEvent
							&& ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
						leftSteps = 0;
						rightSteps = 0;
					}
				}
				onUserActivity();
				return ret;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				exitPending = false;
				if (!hidden)
					onUserActivity();
				// Only event rows and key-down events count; the method still returns false, so
				// the key is never consumed here.
				if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2) {

					if (event instanceof KeyEvent
							&& ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {

						leftSteps = leftSteps + 1;
						// Each press here jumps once right counts cancel out: after a reset, one
						// left press gives 1 - 0 > 0.
						if (leftSteps - rightSteps > 0) {
							leftSteps = 0;
							rightSteps = 0;

							// Both branches move ten rows up and clamp at 2: row 25 gives 15, row
							// 7 gives 2.
							if (savedRowPosition != null) {
								savedRowPosition = getRowsFragment().getSelectedPosition() - 10;
								if (savedRowPosition < 2)
									savedRowPosition = 2;
							} else {
								savedRowPosition = Math.max(2, getRowsFragment().getSelectedPosition() - 10);
							}
							selectRow(savedRowPosition);
							focusRows();
						}
					}
				}
				return false;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				exitPending = false;
				if (!hidden)
					onUserActivity();
				if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2) {
					if (event instanceof KeyEvent
							&& ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {

						rightSteps = rightSteps + 1;
						// With stepThreshold 1 the first press gives 1 - 1 - 0 = 0, no jump, and
						// the second gives 2 - 1 - 0 = 1, a jump.
						if (rightSteps - stepThreshold - leftSteps >= 1) {
							leftSteps = 0;
							rightSteps = 0;

							// From row 5 this goes to 15, clamped to the last row.
							savedRowPosition = Math.min(getRowsFragment().getSelectedPosition() + 10, rowsAdapter.size() - 1);
							selectRow(savedRowPosition);
							focusRows();
						}
					}
				}
				return false;
			default:
				// Only a key-up that ended a waitingKeyUp wait reports true.
				return eventHandled;
		}
	}

	/**
	 * Null or empty input throws a ParseException at offset 0, which loadRows catches per row.
	 */
	public static Date parseDate(String sDate) throws ParseException {
		if (sDate != null && sDate.length() > 0) {
			return DateUtils.parse(sDate, EpgDatabase.getDateFormat());
		} else
			throw new ParseException("Null value", 0);
	}

	/**
	 * Any exception, such as no bouquets when currentChannel is null, is logged and ends the
	 * reload, leaving rows possibly partly built.
	 */
	public final void loadRows(boolean checkNeedsUpdate) {
		try {
			ProfilePreferences prefs2 = ProfilePreferences.initInstance(getHostActivity());
			showDetails = prefs2.getBoolean2("channelepg_details", false);

			rows.clear();

			if (currentChannel == null) {
				currentChannel = AppHelper.getInstance().getBouquets().get(0).getServices().get(0);
			}

			if (currentBouquet == null) {
				currentBouquet = AppHelper.getInstance().findBouquetForService(currentChannel.getReference(), true);
			}

			// The cursor is closed in the finally block even when reading a row throws.
			Cursor c = AppHelper.getInstanceFor(getHostActivity()).database.queryEvents(currentChannel, currentBouquet, false, false, false, false, false);
			try {
				// For an empty result isAfterLast is true at once, so no rows are added.
				c.moveToFirst();

				// A missing title column throws; the other columns use getColumnIndex, which gives
				// -1 when missing.
				int titleIdx = c.getColumnIndexOrThrow("title");
				int shortdescIdx = c.getColumnIndex("description");
				int descIdx = c.getColumnIndex("description_extended");
				int startIdx = c.getColumnIndex("start");
				int endIdx = c.getColumnIndex("end");
				int eventIdIdx = c.getColumnIndex("eventid");

				while (!c.isAfterLast()) {
					ServiceInfoProvider si = new ServiceInfoProvider();

					si.filterText = c.getString(titleIdx);
					si.name = c.getString(shortdescIdx);
					si.description = c.getString(descIdx);
					// The event id goes with the row, so a timer recorded from its details names it.
					si.key = c.getString(eventIdIdx);
					// If the start parses but the end fails, startDate is kept, endDate stays null
					// and visible is not set, but the row is still added.
					try {
						si.startDate = parseDate(c.getString(startIdx));
						si.endDate = parseDate(c.getString(endIdx));
						si.visible = false;
					} catch (Exception e) {
					}

					rows.add(si);
					c.moveToNext();
				}

			} finally {
				c.close();
			}

			for (ServiceInfoProvider siProvider : rows) {
				MultiAction[] actions = new MultiAction[0];
				stepThreshold = 0;
				siProvider.actions = actions;
			}

			setupRows(rows);

			// With true, the first row that ended before now and is not visible is logged and the
			// scan stops; with false, the guide is removed.
			if (checkNeedsUpdate) {
				long now = new Date().getTime();

				for (ServiceInfoProvider siProvider : rows) {
					if (siProvider.endDate != null && !siProvider.visible
							&& siProvider.endDate.getTime() < now) {
						AppHelper.log("Needs update " + siProvider.filterText, false, false, false);
						break;
					}
				}
			} else
				ScreenNavigator.getInstance().removeChannelEpg(getHostActivity());
			leftSteps = 0;
			rightSteps = 0;

		} catch (Exception e) {
			AppHelper.logException("Exception in prepareRow", e);
		}
	}

	/**
	 * Resets the counters so the next jump needs fresh presses.
	 */
	public final void focusRows() {
		if (getView() != null)
			getView().requestFocus();
		leftSteps = 0;
		rightSteps = 0;
	}

	public final void setupRows(List<ServiceInfoProvider> modelList) {

		ClassPresenterSelector mPresenterSelector = new ClassPresenterSelector();

		// Both presenters are built the same way, with the theme resource from ThemeHelper.
		ModePresenterSelector mSelector = new ModePresenterSelector(0);

		mSelector.defaultPresenter = new EpgRowPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity()));
		mSelector.alternatePresenter = new EpgRowPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity()));
		mPresenterSelector.addClassPresenterSelector(ServiceInfoProvider.class, mSelector);

		mPresenterSelector.addClassPresenter(
				ActionsHolder.class,
				new MediaItemPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity())));

		mPresenterSelector.addClassPresenter(
				DownloadExportClickListener.class,
				new ClockHeaderPresenter2(getHostActivity().getString(de.zenrotec.dreamepg.tv.player.R.string.channelepg)));


		// Adapter order sets the indexes used elsewhere: the header at 0, actions at 1, events
		// from 2.
		rowsAdapter = new ArrayObjectAdapter(mPresenterSelector);

		final ActionsHolder actionsHolder = new ActionsHolder();
		MultiAction[] actions = new MultiAction[1];

		Drawable[] favDr = new Drawable[1];
		favDr[0] = ResourcesCompat.getDrawable(getHostActivity().getResources(), de.zenrotec.dreamepg.tv.player.R.drawable.ic_settings_white_24dp, getHostActivity().getTheme());
		// Id 1 is what onItemClicked checks to open the settings screen.
		MultiAction favAction = new MultiAction(1);
		favAction.setDrawables(favDr);
		actions[0] = favAction;

		actionsHolder.actions = actions;

		rowsAdapter.add(new DownloadExportClickListener());

		rowsAdapter.add(actionsHolder);

		rowsAdapter.addAll(rowsAdapter.size(),
				modelList);
		setAdapter(rowsAdapter);

		setOnItemViewClickedListener(this);

	}

	@Override
	public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
		// The settings action sets isPinVerified before starting the settings activity; other
		// items in the actions row open the channel list for the current channel and bouquet.
		if (row instanceof ActionsHolder) {
			if (item instanceof MultiAction
					&& ((MultiAction) item).getId() == 1) {
				TVVideoActivity.isPinVerified = true;
				Intent i = new Intent(getHostActivity(), SettingsChannelEPGActivity.class);
				getHostActivity().startActivity(i);
			} else {
				BaseService channel = new BaseService();
				channel.setServiceName(currentChannel.serviceName);
				channel.setReference(currentChannel.getReference());
				ScreenNavigator.getInstance().showChannelListInternal(getHostActivity(),
						savedRowPosition == null ? playerIndex : playerIndex, false, currentBouquet.title,
						true, false, true, false, channel);
			}
		} else if (row instanceof ServiceInfoProvider) {

			// If the rows fragment lookup throws, position 0 is saved.
			int index = 0;
			try {
				index = getRowsFragment().getSelectedPosition();
			} catch (Exception e) {
			}

			savedRowPosition = index;
			leftSteps = 0;
			rightSteps = 0;

			ServiceInfoProvider si = (ServiceInfoProvider) row;
			// The event's times, title, channel and display name go into a BaseService, with the
			// row key in tag, for the details overlay.
			BaseService epgEvent = new BaseService();
			epgEvent.setStartTime(si.startDate);
			epgEvent.setEndTime(si.endDate);
			epgEvent.setName(si.filterText);
			epgEvent.setServiceName(currentChannel.serviceName);
			epgEvent.setReference(currentChannel.getReference());
			epgEvent.setPrimaryInfo(si.getDisplayName());
			epgEvent.tag = si.key;

			ScreenNavigator.getInstance().showDetailsOverlayInternal(getHostActivity(), playerIndex, epgEvent, false, false, false, false, false, null, false, false);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Intercept touch and key events of the rows grid
		getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchInterceptor);
		getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyInterceptor);

		leftSteps = 0;
		rightSteps = 0;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if ("START_CHANNEL_SELECTED".equals(evt.getPropertyName())) {

			try {
				// Cleared so loadRows finds the bouquet again from the new channel.
				currentBouquet = null;
				BaseService service = (BaseService) evt.getNewValue();
				currentChannel = AppHelper.getInstance().findServiceInBouquet(currentBouquet, service.getReference());
				ScreenNavigator.getInstance().showChannelEpg(getHostActivity(), playerIndex, true, null, currentChannel, false);

				loadRows(true);
			} catch (Exception e) {
			}

		} else if ("CHANNEL_DATA_AVAILABLE".equals(evt.getPropertyName())) {
			// Reloads with checkNeedsUpdate false, which in loadRows removes the guide after
			// setting up the rows.
			loadRows(false);
		}
	}

}

/*
 * Shows a leanback grid of first letters from which the user picks a prefix for the movie list.
 * onCreate collects each distinct upper-cased first character of the labels in letters, or uses a
 * fixed A–Z and 0–9 list when letters is null. It fills the adapter with a LetterRow header and
 * one String per letter. Clicking a letter stores it in ChannelBrowseFragment.searchPrefix and
 * reopens the movie list at selectedPosition. onResume attaches touchListener and keyListener to
 * the rows grid.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.dialog.callbacks.BasePlayerActivity;
import app.model2.ServiceLabelProvider;

import de.zenrotec.dreamepg.tv.player.R;

import filter.ThemeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ui.ScreenNavigator;

public final class ProgramLetterFragment extends BaseBrowseFragment implements BaseOnItemViewClickedListener {
	/**
	 * Must be set before onCreate. Elements are read as ServiceLabelProvider, so another type
	 * fails with a ClassCastException during iteration.
	 */
	public List letters;
	public static ProgramLetterFragment instance;
	public int selectedPosition;
	public final FragmentTouchForwarder touchListener = new FragmentTouchForwarder(this);
	public final FragmentKeyForwarder keyListener = new FragmentKeyForwarder(this);

	public ProgramLetterFragment() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		List<String> arrayList;
		List list = letters;
		if (list != null) {
			arrayList = new ArrayList<>();
			// Labels "Alien", "avatar" and "Brazil" give [A, B], because "a" upper-cases to the A
			// already present. The list is re-sorted after each service.
			for (ServiceLabelProvider service : (List<ServiceLabelProvider>) list) {
				String label = service.getLabel();
				if (label != null && label.length() >= 1) {

					String firstLetter = String.valueOf(label.charAt(0)).toUpperCase();
					if (!arrayList.contains(firstLetter))
						arrayList.add(firstLetter);

				}
				Collections.sort(arrayList);
			}
		} else {
			final List LETTERS = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
			arrayList = new ArrayList<>(LETTERS);
		}

		final ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

		MultiPresenterSelector spacesPresenters = new MultiPresenterSelector(2);
		getHostActivity();
		getHostActivity();
		spacesPresenters.presenter = new EpgMediaItemPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity()));
		// String rows get the EpgMediaItemPresenter through the MultiPresenterSelector, and the
		// LetterRow header gets BrandedEmptyHeaderPresenter.
		presenterSelector.addClassPresenterSelector(String.class, spacesPresenters);
		getHostActivity().getString(R.string.letter);
		presenterSelector.addClassPresenter(LetterRow.class, new BrandedEmptyHeaderPresenter());
		rowAdapter = new ArrayObjectAdapter(presenterSelector);
		// The header row goes in first at index 0, and the letters follow from index 1.
		rowAdapter.add(new LetterRow());
		rowAdapter.addAll(rowAdapter.size(), arrayList);


		setAdapter(rowAdapter);
		setOnItemViewClickedListener(this);
	}

	@Override
	public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
		if (row instanceof String) {
			ChannelBrowseFragment.searchPrefix = (String) row;
			Activity activity = getHostActivity();
			int selectedPosition = this.selectedPosition;
			ScreenNavigator.getInstance().showMovieList(activity, selectedPosition);
		} else if (item == null) {
			ScreenNavigator.getInstance().removeLetterList(getHostActivity());
		}
	}

	public ArrayObjectAdapter rowAdapter;

	@Override
	public final void onResume() {
		super.onResume();
		getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchListener);
		getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyListener);
	}

	// Back-type keys return to the movie list; all other handled keys only count as user activity.
	public final boolean handleInputEvent2(InputEvent event) {
		// Non-key events keep code 0. They match no case and return false unless isSelectKey
		// accepts code 0.
		int keyCode = 0;
		if (event instanceof KeyEvent) {
			KeyEvent keyEvent = (KeyEvent) event;
			keyCode = keyEvent.getKeyCode();
		}
		if (BasePlayerActivity.isSelectKey(keyCode)) {
			onUserActivity();
		} else {
			switch (keyCode) {
				case 4:
				case 97:
				case 111:
					// Reopens the movie list at the kept position and returns true so the key is
					// consumed. A prefix set by an earlier click is not cleared here.
					ScreenNavigator.getInstance().showMovieList(getHostActivity(), selectedPosition);
					return true;
				case 19:
				case 20:
				case 23:
				case 66:
				case 82:
				case 96:
				case 109:
				case 160:
					onUserActivity();
					return false;
				// Unlike on the channel letter screen, codes 21 and 22 do no paging here. They
				// only count as activity and return false, so the grid still receives them.
				case 21:
				case 22:
					onUserActivity();
					return false;
			}
		}
		return false;
	}
}

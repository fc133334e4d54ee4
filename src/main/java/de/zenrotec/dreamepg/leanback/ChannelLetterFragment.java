/*
 * Shows a leanback grid of first letters from which the user picks a channel-list filter. onCreate
 * builds the letters from the services in letters, or uses a fixed A–Z and 0–9 list when letters
 * is null. It fills a row adapter with a LetterRow header followed by one String per letter.
 * Clicking a letter stores it as ChannelListFragment.letterFilter, turns on name sorting and
 * reopens the channel list at selectedPosition. onResume attaches touchListener and keyListener to
 * the rows grid, and handleInputEvent2 maps remote keys to navigation.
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
import app.model2.ServiceInfoProvider;

import de.zenrotec.dreamepg.tv.player.R;

import filter.ThemeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.ui.ScreenNavigator;

public final class ChannelLetterFragment extends BaseBrowseFragment implements BaseOnItemViewClickedListener {

    public static ChannelLetterFragment instance;
    /**
     * Must be set before onCreate. Elements are cast to ServiceInfoProvider, so any other element
     * type fails there. A null list selects the fixed letter list, while an empty list yields no
     * letters.
     */
    public List letters;
    public ArrayObjectAdapter rowAdapter;
    /**
     * Position handed back to the channel list when this screen closes, either by a letter click
     * or by a back-type key.
     */
    public int selectedPosition;

    public final ChannelTouchListener touchListener = new ChannelTouchListener(this);
    public final ChannelKeyListener keyListener = new ChannelKeyListener(this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each distinct first character of searchText, upper-cased, is added once and the list is
        // kept sorted. Services "arte", "ZDF" and "ard" give [A, Z]. Null or empty labels are
        // skipped.
        List list = letters;
        ArrayList arrayList;
        if (list != null) {
            arrayList = new ArrayList();
            Iterator serviceIt = list.iterator();
            while (serviceIt.hasNext()) {
                ServiceInfoProvider service = (ServiceInfoProvider) serviceIt.next();
                String label = service.searchText;
                if (label != null && label.length() >= 1) {

                    String firstLetter = String.valueOf(label.charAt(0)).toUpperCase();
                    if (!arrayList.contains(firstLetter))
                        arrayList.add(firstLetter);

                }
                Collections.sort(arrayList);
            }
        } else {
            final List LETTERS = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
            arrayList = new ArrayList(LETTERS);
        }

        // Rows are matched to presenters by class: String letters go to the EpgMediaItemPresenter
        // inside the MultiPresenterSelector, and the LetterRow goes to the blank branded header.
        final ClassPresenterSelector presenterSelector = new ClassPresenterSelector();


        MultiPresenterSelector spacesPresenters = new MultiPresenterSelector(1);
        getHostActivity();
        getHostActivity();
        spacesPresenters.presenter = new EpgMediaItemPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity()));
        presenterSelector.addClassPresenterSelector(String.class, spacesPresenters);
        getHostActivity().getString(R.string.letter);
        presenterSelector.addClassPresenter(LetterRow.class, new BrandedBlankHeaderPresenter());
        rowAdapter = new ArrayObjectAdapter(presenterSelector);
        // The LetterRow is added first, so it sits at index 0 and the letters follow from index 1.
        rowAdapter.add(new LetterRow());
        rowAdapter.addAll(rowAdapter.size(), arrayList);


        setAdapter(rowAdapter);
        setOnItemViewClickedListener(this);
    }

    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        if (row instanceof String) {
            Activity activity;
            int selectedPosition;
            ChannelListFragment.letterFilter = (String) row;
            ChannelListFragment.sortByName = true;
            activity = getHostActivity();
            selectedPosition = this.selectedPosition;
            // The channel list opens again on the bouquet it showed.
            ScreenNavigator.getInstance().showChannelListKeeping(activity, selectedPosition, false, ChannelListFragment.bouquetName, false, false, false);
        } else if (item == null) {
            // A click that is not on a letter row and carries no item closes the letter list.
            ScreenNavigator.getInstance().removeChannelLetterList(getHostActivity());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchListener);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyListener);
    }

    // Back-type keys return to the channel list; all other handled keys only count as user activity.
    public final boolean handleInputEvent2(InputEvent event) {
        // Non-key events keep code 0 and action 0. They match no case and return false unless
        // isSelectKey accepts code 0.
        int keyAction = 0;
        int keyCode = 0;
        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            keyCode = keyEvent.getKeyCode();
            keyAction = keyEvent.getAction();
        }
        if (BasePlayerActivity.isSelectKey(keyCode)) {
            onUserActivity();
        } else {
            switch (keyCode) {
                case 4:
                case 97:
                case 111:
                    // Passes null as the bouquet, unlike a letter click, and returns true so the
                    // key is consumed.
                    ScreenNavigator.getInstance().showChannelListKeeping(getHostActivity(), selectedPosition, false, null, false, false, false);
                    return true;
                case 19:
                case 20:
                case 23:
                case 66:
                case KeyEvent.KEYCODE_MENU:
                case 96:
                case 109:
                case 160:
                    onUserActivity();
                    return false;
                case 21:
                    onUserActivity();
                    // Paging acts only on action 0, KeyEvent.ACTION_DOWN, so a press and its
                    // release move the selection only once. From position 3, code 21 goes to 3 - 5
                    // = -2, which is clamped to 0.
                    if (keyAction == 0) {
                        int selectedPosition = getRowsFragment().getSelectedPosition() - 5;
                        if (selectedPosition < 0) selectedPosition = 0;
                        getRowsFragment().setSelectedPosition(selectedPosition, false);
                    }
                    return false;
                case 22:
                    if (keyAction == 0) {
                        onUserActivity();
                        // Code 22 moves forward five positions, for example from 3 to 8, also only
                        // on the down action. Like code 21, it returns false.
                        getRowsFragment().setSelectedPosition(getRowsFragment().getSelectedPosition() + 5, false);
                    }
                    return false;
            }
        }
        return false;
    }
}

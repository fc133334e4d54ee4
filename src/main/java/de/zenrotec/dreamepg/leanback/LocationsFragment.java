/*
 * Lists the movie locations from AppHelper under a LocationRowItem header. Clicking a location
 * stores it in ChannelBrowseFragment.filterText and shows the movie list at selectedIndex. Back
 * returns to the movie list at the same index without changing the filter. Touch and key intercept
 * listeners are attached to the grid in onResume, and the key listener calls handleKeyEvent.
 */
package de.zenrotec.dreamepg.leanback;

import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import de.zenrotec.dreamepg.tv.player.R;
import app.model2.LocationList;
import app.ui.ScreenNavigator;
import filter.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public final class LocationsFragment extends BaseBrowseFragment implements BaseOnItemViewClickedListener
{
    public ArrayObjectAdapter adapter;
    public static LocationsFragment instance;

    public final TouchInterceptorAdapter touchListener = new TouchInterceptorAdapter(this);

    public final KeyInterceptorAdapter keyListener = new KeyInterceptorAdapter(this);
    
    /**
     * Passed to showMovieList on both click and Back; it stays 0 unless set from outside, because
     * nothing here writes it.
     */
    public int selectedIndex = 0;

    public LocationsFragment()
    {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A null result becomes an empty list, so the adapter then holds only the header.
        LocationList locationList = app.epg.AppHelper.getInstanceFor(getHostActivity()).getMovieLocations(null, true, false);

        List<String> locations = null;
        if (locationList != null)
            locations = locationList.locations;
        else
            locations = new ArrayList<>();

        ClassPresenterSelector adapterSelector = new ClassPresenterSelector();
        MultiPresenterSelector locationSelector = new MultiPresenterSelector(3);
        getHostActivity();
        getHostActivity();
        locationSelector.presenter = new StringMediaItemPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity()));

        adapterSelector.addClassPresenterSelector(String.class, locationSelector).addClassPresenter(LocationRowItem.class, new TextHeaderPresenter2(getHostActivity().getString(R.string.locations)));

        adapter = new ArrayObjectAdapter(adapterSelector);
        // The header sits at position 0, and the location strings follow in the order received.
        adapter.add(new LocationRowItem());
        this.adapter.addAll(this.adapter.size(), locations);

        setAdapter(adapter);

        setOnItemViewClickedListener(this);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row)
    {
        // The location string arrives as the row object.
        if ((row instanceof String))
        {
            // The filter goes into the static field before showMovieList is called.
            ChannelBrowseFragment.filterText = (String) row;
            ScreenNavigator.getInstance().showMovieList(getHostActivity(), selectedIndex);
        }
        else
        if (item == null)
            // No item selected: close the location list
            ScreenNavigator.getInstance().removeLocationList(getHostActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set touch and key event handling
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchListener);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyListener);
    }

    public boolean handleKeyEvent(InputEvent event)
    {

        int keyCode = event instanceof KeyEvent ? ((KeyEvent) event).getKeyCode() : 0;

        // Select keys are counted as activity, and the grid still clicks.
        if (app.dialog.callbacks.BasePlayerActivity.isSelectKey(keyCode))
        {
            onUserActivity();
            return false;
        }

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_SELECT:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:

            case KeyEvent.KEYCODE_DPAD_UP:

            case KeyEvent.KEYCODE_DPAD_DOWN:

            case KeyEvent.KEYCODE_DPAD_CENTER:

                onUserActivity();
                return false;

            // Unlike the bouquet list, the arrows are not consumed here; they only count as
            // activity and pass on to the grid.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                
                onUserActivity();
                return false;
            
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_B:

                // Back reopens the movie list with filterText unchanged and consumes the key.
                ScreenNavigator.getInstance().showMovieList(getHostActivity(), selectedIndex);

                return true;
        }

        return false;
    }

}

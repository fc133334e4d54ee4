/*
 * Shows the profile's bouquets as a leanback list under a BouquetsRowItem header, optionally
 * limited to radio or non-radio bouquets by radioFilter. A click on a protected bouquet opens a
 * PIN dialog. A click on any other bouquet either reports it through runAsync("BOUQUET_SELECTED")
 * and closes the list (selectOnly), or opens that bouquet's channel list using the public option
 * fields. The fragment is registered as an AppHelper listener from onCreateView to onDestroyView,
 * so a PIN_SUCCESS event unlocks selectedBouquet and then runs the same selection path.
 * radioFilter is read once in onCreate, so it must be set before the fragment is created. The
 * other option fields are read when a selection happens.
 */
package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;
import app.dialogs.PinDialogFragment;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import filter.ThemeHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class BouquetRowsFragment extends BaseBrowseFragment implements BaseOnItemViewClickedListener, PropertyChangeListener
{
    public static BouquetRowsFragment current;
    public int containerId;
    public boolean keepOpen = false;
    public boolean showHidden = false;
    public boolean sortByName = false;
    public boolean selectOnly = false;
    public boolean closeAfter = false;
    /**
     * null keeps every bouquet, TRUE keeps only radio bouquets and FALSE keeps only non-radio
     * bouquets; onCreate applies it once.
     */
    public Boolean radioFilter = null;
    public ArrayObjectAdapter adapter;
    /**
     * Set when the PIN dialog is opened, so propertyChange knows which bouquet to unlock; null
     * until a protected bouquet is clicked.
     */
    public app.model2.Bouquet selectedBouquet = null;

    public final TouchInterceptListener touchListener = new TouchInterceptListener(this);

    public final KeyInterceptListener keyListener = new KeyInterceptListener(this);

    /**
     * True only when the profile's check_password_protection switch is on, the bouquet reference
     * is in protected_bqs and that reference is not in unlocked_bqs. For example, a reference in
     * both sets gives false, so once propertyChange adds it to unlocked_bqs, later clicks skip the
     * dialog.
     */
    public static boolean isPasswordProtected(Context context, app.model2.Bouquet bouquet)
    {
        return ProfilePreferences.initInstance(context).getBoolean2("check_password_protection", false) && androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(context),"protected_bqs").contains(bouquet.reference) && !androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(context),"unlocked_bqs").contains(bouquet.reference);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        List<app.model2.Bouquet> bouquets = app.epg.AppHelper.getInstanceFor(getHostActivity()).getBouquets();

        List<app.model2.Bouquet> cList = new ArrayList<>();
        for (app.model2.Bouquet bouquet : bouquets)
        {
            // Example: with radioFilter FALSE, a radio bouquet fails both the second and third
            // tests and is dropped.
            if (radioFilter == null)
                cList.add(bouquet);
            else if (radioFilter && bouquet.radio)
                cList.add(bouquet);
            else if (!radioFilter && !bouquet.radio)
                cList.add(bouquet);
        }

        ClassPresenterSelector adapterSelector = new ClassPresenterSelector();
        MultiPresenterSelector bouquetSelector = new MultiPresenterSelector(0);
        getHostActivity();
        getHostActivity();
        bouquetSelector.presenter = new ColoredMediaItemPresenter(ThemeHelper.getInstance().getThemeResource(getHostActivity()));
        // Bouquet objects are drawn by ColoredMediaItemPresenter through bouquetSelector, and the
        // BouquetsRowItem marker gets a header titled with the bouquets string.
        adapterSelector.addClassPresenterSelector(app.model2.Bouquet.class, bouquetSelector).addClassPresenter(BouquetsRowItem.class, new TextHeaderPresenter(getHostActivity().getString(R.string.bouquets)));

        adapter = new ArrayObjectAdapter(adapterSelector);
        // The header goes in at position 0 and the bouquets follow it at positions 1 to n;
        // handleKeyEvent relies on this when it never moves the selection above 1.
        adapter.add(new BouquetsRowItem());
        this.adapter.addAll(this.adapter.size(), cList);

        setAdapter(adapter);

        setOnItemViewClickedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Paired with removeListener in onDestroyView, so PIN_SUCCESS events reach propertyChange
        // only while the view exists.
        app.epg.AppHelper.getInstanceFor(getHostActivity()).addUniqueListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        app.epg.AppHelper.getInstanceFor(getHostActivity()).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row)
    {
        // The clicked bouquet arrives as the row object, not as item.
        if ((row instanceof app.model2.Bouquet))
        {
            app.model2.Bouquet bouquet = (app.model2.Bouquet) row;
            if (BouquetRowsFragment.isPasswordProtected(getHostActivity(), bouquet))
            {
                selectedBouquet = bouquet;

                // The dialog returns no result here; a successful entry is handled in
                // propertyChange when the PIN_SUCCESS event arrives.
                PinDialogFragment changePinDialog = new PinDialogFragment();
                changePinDialog.step = 2;
                changePinDialog.pinLength = 16;
                changePinDialog.activity = getHostActivity();
                try
                {
                    // Any exception from show is swallowed, which leaves the list open with
                    // selectedBouquet already set.
                    changePinDialog.show(this.getFragmentManager(), "fragment_change_pin_dialog");
                }
                catch (Exception e)
                {
                }
            }
            else if (selectOnly)
            {
                AppHelper.getInstanceFor(getHostActivity()).runAsync(bouquet, "BOUQUET_SELECTED");
                ScreenNavigator.getInstance().removeBouquetList(getHostActivity());
            }
            else
                ScreenNavigator.getInstance().showChannelListNoReset(getHostActivity(), containerId, bouquet.title, keepOpen, showHidden, sortByName, closeAfter);
        }
        else
        if (item == null)
            // No item selected: close the bouquet list
            ScreenNavigator.getInstance().removeBouquetList(getHostActivity());

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set touch and key event handling
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(touchListener);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(keyListener);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Other property names are ignored. On success the reference is added to unlocked_bqs, and
        // then the click's selectOnly / channel-list branch runs for the remembered bouquet.
        if ("PIN_SUCCESS".equals(evt.getPropertyName()))
        {
            // The set is read, extended and written back whole with putStringSet.
            Set<String> set = androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(getHostActivity()),"unlocked_bqs");
            // Assumes selectedBouquet was set by onItemClicked before the dialog was shown.
            set.add(selectedBouquet.reference);
            ProfilePreferences.initInstance(getHostActivity()).putStringSet("unlocked_bqs", set);

            if (selectOnly)
            {
                AppHelper.getInstanceFor(getHostActivity()).runAsync(selectedBouquet, "BOUQUET_SELECTED");
                ScreenNavigator.getInstance().removeBouquetList(getHostActivity());
            }
            else
                ScreenNavigator.getInstance().showChannelListNoReset(getHostActivity(), containerId, selectedBouquet.title, keepOpen, showHidden, sortByName, closeAfter);
        }
    }

    /**
     * Returns true when this fragment consumes the key and false to let the grid handle it; input
     * that is not a KeyEvent gets keyCode 0 and ends up returning false.
     */
    public boolean handleKeyEvent(InputEvent event)
    {

        int keyCode = event instanceof KeyEvent ? ((KeyEvent) event).getKeyCode() : 0;

        // Select keys only count as user activity, and the grid still performs the click.
        if (app.dialog.callbacks.BasePlayerActivity.isSelectKey(keyCode))
        {
            onUserActivity();
            return false;
        }

        switch (keyCode)
        {
            // These keys reset the activity tracking but keep their normal grid behaviour, such as
            // moving up and down or clicking.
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

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Jump ten rows at a time
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && getRowsFragment() != null)
                {
                    // Example: from position 3 RIGHT selects position 13, without animation.
                    Integer nextRow = getRowsFragment().getSelectedPosition() + 10;
                    RowsFragment rF = getRowsFragment();
                    if (nextRow != null && rF != null)
                        rF.setSelectedPosition(nextRow, false);
                }
                else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && getRowsFragment() != null)
                {
                    Integer prevRow = getRowsFragment().getSelectedPosition() - 10;
                    // Example: from position 4, 4 - 10 = -6 is raised to 1, so the header at
                    // position 0 is never selected.
                    if (prevRow < 1)
                        prevRow = 1;
                    RowsFragment rF = getRowsFragment();
                    if (prevRow != null && rF != null)
                        rF.setSelectedPosition(prevRow, false);
                    // Focus is put back on the fragment's view after the jump.
                    if (getView() != null)
                        getView().requestFocus();

                    onUserActivity();
                }
                // Both arrow keys are consumed, so the grid never handles them itself.
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
            case KeyEvent.KEYCODE_BUTTON_B:

                // Back first reports a null selection. It then returns to the channel list of the
                // current bouquet, or only closes the list when closeAfter is set.
                AppHelper.getInstanceFor(getHostActivity()).runAsync(null, "BOUQUET_SELECTED");

                if (!closeAfter)
                    ScreenNavigator.getInstance().showChannelListKeeping(getHostActivity(), containerId, false, TVVideoActivity.currentServiceRef, keepOpen, showHidden, false);
                else
                    ScreenNavigator.getInstance().removeBouquetList(getHostActivity());

                // Consumed, so the grid does not also process Back.
                return true;
        }

        return false;
    }

}

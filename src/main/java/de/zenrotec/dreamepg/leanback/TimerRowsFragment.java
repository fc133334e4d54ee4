/*
 * Lists timers from the app database as Leanback rows, choosing active, finished or disabled
 * timers by the static timerFilter. loadTimers rebuilds the whole adapter: a header row titled for
 * the filter, then one ActionsWrapper row per timer with icon actions. onItemClicked dispatches on
 * those actions' ids to details, delete, disable or enable. The fragment registers as a property
 * listener on AppHelper in onCreate, reloads on timer removal or state change, and unregisters in
 * onDestroy. The selected row lives in the static savedPosition, which onCreateView restores and
 * the back and jump keys update, so it survives the fragment being recreated.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.res.Resources;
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
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;
import app.epg.AppHelper;
import app.ui.ScreenNavigator;
import app.dialog.callbacks.BasePlayerActivity;
import app.dialog.callbacks.MessageDialogFragment;
import app.model2.ActionsWrapper;
import app.model2.BaseService;
import filter.ThemeHelper;
import app.model2.Timer2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public final class TimerRowsFragment extends BaseBrowseFragment implements BaseOnItemViewClickedListener, PropertyChangeListener {
    /**
     * 0 loads active, 1 finished and 2 disabled timers. Any other value loads none and keeps the
     * generic timer title.
     */
    public static int timerFilter;
    /**
     * When true, the next back-type key is swallowed and the flag cleared; any navigation key also
     * clears it.
     */
    public static boolean suppressBack;
    /**
     * Selected row index shared across instances; null makes onCreateView select row 0.
     */
    public static Integer savedPosition;
    public static TimerRowsFragment instance;
    public ArrayObjectAdapter rowsAdapter;
    /**
     * ActionsWrapper rows from the latest loadTimers, in the order toTimerList returned.
     */
    public ArrayList timerItems;
    /**
     * Passed to every showDetailsOverlay call here. This class never assigns it, so it stays 0
     * unless set from outside.
     */
    public int requestCode;
    /**
     * Counts of DPAD_LEFT and DPAD_RIGHT key-downs since the last reset; their difference decides
     * when a press jumps ten rows.
     */
    public int leftSteps = 0;
    public int rightSteps = 0;
    /**
     * Action buttons per timer row for the current filter, set by loadTimers: 3 for active or
     * disabled, 1 for finished.
     */
    public int actionCount = 0;
    /**
     * Both interceptors are built once with this fragment and attached to the rows grid on every
     * onResume.
     */
    public final SecondaryTouchInterceptor touchInterceptor;
    public final SecondaryKeyInterceptor keyInterceptor4;

    public TimerRowsFragment() {
        this.touchInterceptor = new SecondaryTouchInterceptor(this);
        this.keyInterceptor4 = new SecondaryKeyInterceptor(this);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registration comes before the first load, so timer changes from then on trigger
        // loadTimers(false).
        AppHelper.getInstanceFor(this.getHostActivity()).addUniqueListener(this);
        this.loadTimers(true);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        // The stored index is applied as it is; it was clamped to the adapter range only when a
        // jump key set it.
        if(TimerRowsFragment.savedPosition != null) {
            this.getRowsFragment().setSelectedPosition(TimerRowsFragment.savedPosition.intValue());
        }
        else {
            this.getRowsFragment().setSelectedPosition(0);
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        // Unregisters so AppHelper stops calling propertyChange on this destroyed fragment.
        AppHelper.getInstanceFor(this.getHostActivity()).removeListener(this);
        super.onDestroy();
    }

    /**
     * Only ActionsWrapper rows react, so clicks on the header row do nothing. A click on one of a
     * row's actions dispatches on the action id. A click on the row itself opens the timer's
     * details overlay with the last flag false.
     */
    @Override
    public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
        if(row instanceof ActionsWrapper) {
            BaseService service = ((ActionsWrapper)row).service;
            if(item instanceof MultiActionsProvider.MultiAction) {
                // Id 0 (details) saves the selected row and resets both step counters, then opens
                // the overlay with the last flag true. With no rows fragment, id 0 matches no
                // branch and nothing happens.
                if(((MultiActionsProvider.MultiAction)item).getId() == 0L && this.getRowsFragment() != null) {
                    if(this.getRowsFragment() != null) {
                        TimerRowsFragment.savedPosition = Integer.valueOf(this.getRowsFragment().getSelectedPosition());
                    }
                    else {
                        TimerRowsFragment.savedPosition = null;
                    }

                    this.leftSteps = 0;
                    this.rightSteps = 0;
                    ScreenNavigator.getInstance().showDetailsOverlay(this.getHostActivity(), this.requestCode, service, false, false, false, true);
                }
                else if(((MultiActionsProvider.MultiAction)item).getId() == 3L) {
                    // Id 3 asks for confirmation and hands the timer to DeleteTimerCallback. Id 1
                    // does the same with ConfirmDialogListener, and id 2 enables the timer without
                    // asking.
                    MessageDialogFragment.showWithStrings(this.getHostActivity(), this.getResources().getString(R.string.delete_timer), service.getName(), this.getResources().getString(R.string.yes), null, this.getResources().getString(R.string.no), new DeleteTimerCallback(this, service));
                }
                else if(((MultiActionsProvider.MultiAction)item).getId() == 1L) {
                    MessageDialogFragment.showWithStrings(this.getHostActivity(), this.getResources().getString(R.string.disable_timer), service.getName(), this.getResources().getString(R.string.yes), null, this.getResources().getString(R.string.no), new ConfirmDialogListener(this, service));
                }
                else if(((MultiActionsProvider.MultiAction)item).getId() == 2L) {
                    TVVideoActivity.enableTimer(this.getHostActivity(), service);
                }
            }
            else {
                ScreenNavigator.getInstance().showDetailsOverlay(this.getHostActivity(), this.requestCode, service, false, false, false, false);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(this.touchInterceptor);
        this.getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(this.keyInterceptor4);
    }

    /**
     * Returns true only for back-type keys, consuming them; every other path returns false so the
     * grid still handles the key. Non-key events get code 0, which matches no case.
     */
    public final boolean handleInputEvent4(InputEvent inputEvent) {
        boolean handled = false;
        boolean isKeyEvent = inputEvent instanceof KeyEvent;
        int keyCode = isKeyEvent ? ((KeyEvent)inputEvent).getKeyCode() : 0;
        // Select keys are tested first, so any code that isSelectKey accepts never reaches the
        // switch below.
        if(BasePlayerActivity.isSelectKey(keyCode)) {
            this.onUserActivity();
            return handled;
        }
        switch(keyCode) {
            // Codes 4, 97 and 111 are KEYCODE_BACK, KEYCODE_BUTTON_B and KEYCODE_ESCAPE.
            case 4: 
            case 97: 
            case 111: {
                // Back-type keys close the timer list, unless a back press is to be swallowed once
                if(TimerRowsFragment.suppressBack) {
                    TimerRowsFragment.suppressBack = false;
                }
                else if(this.getRowsFragment() != null) {
                    // The row is saved before the list is removed, so reopening the list restores
                    // it.
                    TimerRowsFragment.savedPosition = this.getRowsFragment().getSelectedPosition();
                    ScreenNavigator.getInstance().removeTimerList(this.getHostActivity());
                }

                return true;
            }
            // Navigation and confirm codes: DPAD up, down, left and center, ENTER, MENU, BUTTON_A,
            // BUTTON_SELECT and NUMPAD_ENTER.
            case 19: 
            case 20: 
            case 21: 
            case 23: 
            case 66: 
            case 82: 
            case 96: 
            case 109: 
            case 160: {
                TimerRowsFragment.suppressBack = false;
                this.onUserActivity();
                // Leaving the row to the left jumps ten rows up
                if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && this.getRowsFragment() != null && this.getRowsFragment().getSelectedPosition() >= 1 && isKeyEvent && ((KeyEvent)inputEvent).getAction() == KeyEvent.ACTION_DOWN && ++this.leftSteps - this.rightSteps > 0) {
                    // leftSteps is incremented only after the earlier checks pass, on a key-down
                    // at row 1 or below. With no right presses counted, the first such press
                    // already makes the difference positive.
                    this.leftSteps = 0;
                    this.rightSteps = 0;
                    // Example: from row 14 the target is 4; from row 6 it is -4, clamped to 1
                    // because row 0 is the header.
                    TimerRowsFragment.savedPosition = this.getRowsFragment().getSelectedPosition() - 10;
                    if(TimerRowsFragment.savedPosition.intValue() < 1) {
                        TimerRowsFragment.savedPosition = 1;
                    }

                    this.getRowsFragment().setSelectedPosition(TimerRowsFragment.savedPosition.intValue());
                    if(this.getView() != null) {
                        this.getView().requestFocus();
                    }

                    this.leftSteps = 0;
                    this.rightSteps = 0;
                }

                return handled;
            }
            // 22 is KEYCODE_DPAD_RIGHT.
            case 22: {
                TimerRowsFragment.suppressBack = false;
                this.onUserActivity();
                // Moving right past the last action jumps ten rows down
                if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && this.getRowsFragment() != null && this.getRowsFragment().getSelectedPosition() >= 1 && isKeyEvent && ((KeyEvent)inputEvent).getAction() == KeyEvent.ACTION_DOWN && ++this.rightSteps - this.leftSteps >= this.actionCount + 1) {
                    this.leftSteps = 0;
                    this.rightSteps = 0;
                    // The jump needs actionCount + 1 net right presses. Example: with the active
                    // filter actionCount is 3, so the fourth press triggers; from row 25 in a
                    // 30-row adapter the target 35 is clamped to the last row, 29.
                    TimerRowsFragment.savedPosition = this.getRowsFragment().getSelectedPosition() + 10;
                    if(TimerRowsFragment.savedPosition.intValue() > this.rowsAdapter.size() - 1) {
                        TimerRowsFragment.savedPosition = this.rowsAdapter.size() - 1;
                    }
                    this.getRowsFragment().setSelectedPosition(TimerRowsFragment.savedPosition.intValue());
                    if(this.getView() != null) {
                        this.getView().requestFocus();
                    }

                    this.leftSteps = 0;
                    this.rightSteps = 0;
                }

                return handled;
            }
            default: {
                return handled;
            }
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Only these two event names cause a reload; any other property change is ignored.
        if("TIMER_REMOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName())) {
            this.loadTimers(false);
        }
    }

    public final void loadTimers(boolean firstLoad) {
        ArrayList items = new ArrayList();
        List timers = new ArrayList();
        // Each filter value reads its own database cursor and converts it with toTimerList.
        if(TimerRowsFragment.timerFilter == 0) {
            timers = AppHelper.getInstanceFor(this.getHostActivity()).database.toTimerList(AppHelper.getInstanceFor(this.getHostActivity()).database.getActiveTimersCursor(0));
        }
        else if(TimerRowsFragment.timerFilter == 1) {
            timers = AppHelper.getInstanceFor(this.getHostActivity()).database.toTimerList(AppHelper.getInstanceFor(this.getHostActivity()).database.getFinishedTimersCursor());
        }
        else if(TimerRowsFragment.timerFilter == 2) {
            timers = AppHelper.getInstanceFor(this.getHostActivity()).database.toTimerList(AppHelper.getInstanceFor(this.getHostActivity()).database.getDisabledTimersCursor(0));
        }

        // Each list entry is cast to Timer2 and wrapped in an ActionsWrapper row.
        for(Object timer: timers) {
            ActionsWrapper wrapper = new ActionsWrapper();
            wrapper.service = (Timer2) timer;
            items.add(wrapper);
        }

        this.timerItems = items;
        Resources resources = this.getHostActivity().getResources();
        // actionCount is recomputed for every timer with the same result; with no timers it keeps
        // its previous value.
        for(Object timerItem: this.timerItems) {
            this.actionCount = 0;
            if(TimerRowsFragment.timerFilter == 0) {
                this.actionCount = 3;
            }
            else if(TimerRowsFragment.timerFilter == 1) {
                this.actionCount = 1;
            }
            else if(TimerRowsFragment.timerFilter == 2) {
                this.actionCount = 3;
            }

            // Array slots: 0 holds details (id 0) for every filter, and 1 holds delete (id 3) for
            // active and disabled. Slot 2 holds disable (id 1) for active or enable (id 2) for
            // disabled, so finished rows carry only details. These are the ids onItemClicked
            // tests.
            MultiActionsProvider.MultiAction[] actions = new MultiActionsProvider.MultiAction[this.actionCount];
            MultiActionsProvider.MultiAction detailsAction = new MultiActionsProvider.MultiAction(0L);
            detailsAction.setDrawables(new Drawable[]{resources.getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_timer_events2, this.getHostActivity().getTheme())});
            actions[0] = detailsAction;
            if(TimerRowsFragment.timerFilter == 0 || TimerRowsFragment.timerFilter == 2) {
                MultiActionsProvider.MultiAction deleteAction = new MultiActionsProvider.MultiAction(3L);
                deleteAction.setDrawables(new Drawable[]{resources.getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_delete2, this.getHostActivity().getTheme())});
                actions[1] = deleteAction;
            }

            if(TimerRowsFragment.timerFilter == 0) {
                MultiActionsProvider.MultiAction disableAction = new MultiActionsProvider.MultiAction(1L);
                disableAction.setDrawables(new Drawable[]{resources.getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_disable2, this.getHostActivity().getTheme())});
                actions[2] = disableAction;
            }
            else if(TimerRowsFragment.timerFilter == 2) {
                MultiActionsProvider.MultiAction enableAction = new MultiActionsProvider.MultiAction(2L);
                enableAction.setDrawables(new Drawable[]{resources.getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_enable2, this.getHostActivity().getTheme())});
                actions[2] = enableAction;
            }

            ((ActionsWrapper)timerItem).actions = actions;
        }

        ArrayList timerList = this.timerItems;
        String title = this.getHostActivity().getString(R.string.timer);
        if(TimerRowsFragment.timerFilter == 0) {
            title = this.getHostActivity().getString(R.string.timer_active2);
        }
        else if(TimerRowsFragment.timerFilter == 1) {
            title = this.getHostActivity().getString(R.string.timer_finished2);
        }
        else if(TimerRowsFragment.timerFilter == 2) {
            title = this.getHostActivity().getString(R.string.timer_disabled2);
        }

        // ActionsWrapper rows go to a ModePresenterSelector whose default and alternate presenters
        // are both TimerActionPresenters built from the current theme resource. The AddTimerRow
        // header gets a TextHeaderPresenter showing the title.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();
        ModePresenterSelector modePresenterSelector = new ModePresenterSelector(3);
        this.getHostActivity();
        this.getHostActivity();
        ThemeHelper themeHelper = ThemeHelper.getInstance();
        Activity activity = this.getHostActivity();
        modePresenterSelector.defaultPresenter = new TimerActionPresenter(themeHelper.getThemeResource(activity));
        this.getHostActivity();
        this.getHostActivity();
        ThemeHelper otherThemeHelper = ThemeHelper.getInstance();
        Activity otherActivity = this.getHostActivity();
        modePresenterSelector.alternatePresenter = new TimerActionPresenter(otherThemeHelper.getThemeResource(otherActivity));
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenterSelector.addClassPresenterSelector(ActionsWrapper.class, modePresenterSelector).addClassPresenter(AddTimerRow.class, new TextHeaderPresenter(title)));
        // Each load builds a new adapter, so the header is row 0 and timer i is row i + 1.
        // Example: three timers give size 4, with timers at rows 1 to 3.
        this.rowsAdapter = adapter;
        adapter.add(new AddTimerRow());
        ArrayObjectAdapter rows = this.rowsAdapter;
        rows.addAll(rows.size(), timerList);
        // Each reload hands the rebuilt adapter to the fragment and registers this fragment as the
        // click listener again.
        this.setAdapter(this.rowsAdapter);
        this.setOnItemViewClickedListener(this);
    }
}

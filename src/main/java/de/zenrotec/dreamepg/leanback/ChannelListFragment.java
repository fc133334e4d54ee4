/*
 * Shows a bouquet's channels as leanback rows: a header row, an action row, then one row per
 * channel, so channel i sits at adapter position 2 + i and every position constant below relies on
 * that offset. prepareRows reads profile preferences, loads and optionally sorts the channels from
 * ScreenNavigator's cached holder, attaches the per-channel EPG action and calls buildRows. It
 * runs on create, on a CHANNEL_DATA_AVAILABLE event and after action clicks. onCreateView then
 * picks the first selected row from the letter filter, the saved position or the current channel.
 * Static fields carry state across instances, and handleInput adds page-wise left/right jumps.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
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

import app.core.BouquetHolder;
import app.channels.MovieRowAdapter;
import app.dialog.callbacks.BasePlayerActivity;
import app.epg.AppHelper;
import app.model2.ActionsHolder;
import app.model2.Bouquet;
import app.model2.BaseService;
import app.model2.ServiceInfoProvider;
import app.model2.ServiceReference;
import app.ui.ProfilePreferences;
import app.ui.FadeAction;
import app.ui.ScreenNavigator;
import filter.ThemeHelper;
import sorting.ModeComparator;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.settings.SettingsChannellistActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Leanback rows fragment showing the channels of a bouquet.
 */
public final class ChannelListFragment extends BaseBrowseFragment
        implements BaseOnItemViewClickedListener, PropertyChangeListener {
    /**
     * Makes prepareRows(true) refresh the cached holder even when no channel looks outdated;
     * prepareRows clears it once it acts on it.
     */
    public static boolean needsUpdate = false;
    /**
     * When set, prepareRows sorts channels with ModeComparator mode 2 and the sort action shows
     * its alternate icon; onDestroyView resets it and drops the cached holder.
     */
    public static boolean sortByName = false;
    /**
     * prepareRows reads most preferences through this instance's host activity; if it is null, the
     * resulting exception is caught and logged and no rows are built.
     */
    public static ChannelListFragment instance;
    /**
     * When set, the next back, escape or B key is swallowed and the flag is cleared; any left or
     * right key also clears it.
     */
    public static boolean suppressNextKey = false;
    /**
     * Adapter position that onCreateView restores. It counts the two leading rows and is written
     * by the EPG action click, the page jumps and the current-channel lookup.
     */
    public static Integer savedPosition;
    /**
     * Bouquet title used to look up the bouquet and its cached holder; every channel-row click
     * also stores it in TVVideoActivity.currentServiceRef.
     */
    public static String bouquetName;
    /**
     * When non-null, onCreateView selects the first channel whose upper-cased search text starts
     * with it, so it must be upper case to match; onDestroyView and the sort action clear it.
     */
    public static String letterFilter;
    /**
     * When set, onCreateView ignores both savedPosition and the current channel and selects row 2.
     */
    public static boolean skipSavedPosition;
    /**
     * Both interceptor objects are built around this fragment and attached to the rows grid in
     * onResume.
     */
    public final DataUpdateContentClickListener touchInterceptor2 = new DataUpdateContentClickListener(this);
    public final AppEventBus keyInterceptor2 = new AppEventBus(this);
    /**
     * View id of the container in which the bouquet list, the details overlay and the letter list
     * are added.
     */
    public int containerId;
    /**
     * Channel entries, cast to ServiceInfoProvider when iterated; they are kept between calls so
     * onCreateView and the letter list can reuse them.
     */
    public CopyOnWriteArrayList channels;
    /**
     * True only when both check_usepicons and channellist_renvalia are on, each defaulting to
     * true.
     */
    public boolean useRenvalia;
    /**
     * These display flags mirror channellist_* preferences and are read again on every prepareRows
     * call.
     */
    public boolean showProgress;
    public boolean showNumbers;
    public boolean showChannelName;
    public boolean showDetails;
    public boolean showNext;
    /**
     * Mirrors tv_menu_toggle_epg; when it is false, or when hideActions is set, channel rows get
     * no EPG action.
     */
    public boolean epgEnabled;
    /**
     * Empties the action row and suppresses the per-channel EPG action.
     */
    public boolean hideActions;
    /**
     * Together with sortByName, forms the three-step state that the sort action cycles through.
     */
    public boolean letterListShown;
    public int scrollAccumulator = 0; // counts left key presses for page-wise scrolling
    public int scrollBaseline = 0;    // counts right key presses for page-wise scrolling
    /**
     * Replaced by buildRows on each rebuild and cleared in onDestroyView; the right-key jump
     * clamps to its size.
     */
    public ArrayObjectAdapter rowsAdapter;
    /**
     * When set, choosing a channel or pressing back fires START_CHANNEL_SELECTED instead of
     * opening a player.
     */
    public boolean directPlay;
    /**
     * Inside TVVideoActivity, chooses between starting a player and zapping in place.
     */
    public boolean openPlayerOnSelect;
    public String afterText;
    public String noDetailsText;
    /**
     * Used as the current channel in preference to TVVideoActivity.currentChannel whenever it is
     * non-null.
     */
    public BaseService currentService;
    public int epgActionCount = 1; // 1 when the channel rows carry an EPG action, else 0

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registers for the events handled in propertyChange; onDestroy removes the registration.
        AppHelper.getInstanceFor(getHostActivity()).addUniqueListener(this);

        this.afterText = getHostActivity().getString(R.string.after2);
        this.noDetailsText = getHostActivity().getString(R.string.no_details);

        // The first build runs with the update check, so outdated programme data triggers a holder
        // refresh.
        this.prepareRows(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View result = super.onCreateView(inflater, container, savedInstanceState);

        // Letter-filter path: selects the first matching channel and skips the saved-position
        // logic entirely.
        if (letterFilter != null) {

            // channels is null after onDestroyView dropped a sorted list, so it is loaded again
            // from the cached holder, unsorted.
            if (this.channels == null) {

                final BouquetHolder cc = ScreenNavigator.getInstance().getCachedHolder(this.getHostActivity(), bouquetName);

                final Bouquet selectedBouquet = AppHelper.getInstanceFor(getHostActivity()).findBouquetByTitle(bouquetName);

                final BaseService currentChannel;
                if (this.currentService != null) {
                    currentChannel = this.currentService;
                } else {
                    currentChannel = TVVideoActivity.currentChannel;
                }
                this.channels = cc.getChannels(selectedBouquet, currentChannel);
            }

            int selectedIndex = 2; // default: first channel row after actions

            // Example: filter "B" over channels Alpha, Bravo, Charlie matches Bravo at i = 1, so
            // row 3 is selected; with no match, row 2 stays selected.
            for (int i = 0; i < this.channels.size(); i++) {
                if (((ServiceInfoProvider) this.channels.get(i)).searchText != null && ((ServiceInfoProvider) this.channels.get(i)).searchText.toUpperCase().startsWith(letterFilter)) {
                    selectedIndex = 2 + i;
                    break;
                }
            }

            // If the rows fragment does not exist yet, no row is selected here.
            final RowsFragment rowFragment = this.getRowsFragment();
            if (rowFragment != null) {
                rowFragment.setSelectedPosition(selectedIndex, false);
            }

            return result;
        }


        BaseService currChannel = this.currentService;
        if (currChannel == null) {
            currChannel = TVVideoActivity.currentChannel;
        }

        // Row 2 is the first channel and the fallback whenever the lookup below fails.
        int selectedRow = 2;

        if (!skipSavedPosition) {

            // A position saved by an earlier EPG click or page jump wins over searching for the
            // current channel.
            if (savedPosition != null) {
                selectedRow = savedPosition;
            } else {
                try {
                    // Only a channel without content is looked up: its index among the bouquet's
                    // service references plus 2 becomes both the selection and savedPosition. A
                    // null current channel throws here, and the catch leaves row 2 selected.
                    if (!currChannel.hasContent()) {
                        final ArrayList<ServiceReference> services = AppHelper.getInstanceFor(getHostActivity()).getServicesByRef(bouquetName);
                        final Iterator<ServiceReference> iterator = services.iterator();
                        int index = 0;
                        while (iterator.hasNext()) {

                            final ServiceReference serviceNext = iterator.next();
                            if (serviceNext.getReference().equals(currChannel.getReference())) {
                                savedPosition = index + 2;
                                selectedRow = savedPosition;
                                break;
                            }
                            index++;
                        }
                    }
                } catch (final Exception e) {
                }
            }
        }

        this.selectRow(selectedRow);

        return result;
    }

    @Override
    public void onDestroy() {

        AppHelper.getInstanceFor(getHostActivity()).removeListener(this);

        // handleInput reads this flag to decide whether the list is showing.
        ScreenNavigator.channelListShown = false;

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Empties and drops the adapter; the next buildRows creates a new one.
        if (this.rowsAdapter != null) {
            this.rowsAdapter.clear();
            this.rowsAdapter = null;
        }

        // A sorted list is not kept: the cached holder and channels are dropped and sorting is
        // switched off before the next list opens.
        if (sortByName) {
            final ScreenNavigator sn = ScreenNavigator.getInstance();
            sn.cachedHolder = null;

            this.channels = null;

            sortByName = false;
        }

        // The letter filter applies only to the view it was set for.
        letterFilter = null;

        super.onDestroyView();
    }

    @Override
    public void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Object row) {

        // Action row: the MultiAction ids here match those assigned in buildRows.
        if (row instanceof ActionsHolder) {

            if (item instanceof MultiAction) {
                final MultiAction action = (MultiAction) item;

                if (action.getId() == 1) {

                    // Inverts the stored tv_menu_toggle_epg value, saves it, rebuilds the rows
                    // without the update check and selects the first channel row.
                    this.epgEnabled = !ProfilePreferences.initInstance(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);
                    ProfilePreferences.initInstance(this.getHostActivity()).putBoolean("tv_menu_toggle_epg", this.epgEnabled);
                    this.prepareRows(false);
                    this.selectRow(2);
                } else if (action.getId() == 2) {

                    TVVideoActivity.isPinVerified = true;
                    final Intent intent1 = new Intent(getHostActivity(), SettingsChannellistActivity.class);
                    getHostActivity().startActivity(intent1);

                } else if (action.getId() == 3) {

                    // Cycles three states: unsorted, then sorted with letterListShown, then sorted
                    // without it, then unsorted again. The cached holder is cleared before
                    // prepareRows(true) rebuilds.
                    letterFilter = null;

                    if (sortByName) {
                        if (letterListShown) {
                            letterListShown = false;
                        } else {
                            sortByName = false;
                        }
                    } else {
                        sortByName = true;
                        letterListShown = true;
                    }

                    ScreenNavigator.getInstance().cachedHolder = null;

                    this.prepareRows(true);

                } else if (action.getId() == 4) {

                    // Forces sorted mode and opens the letter list in the same container. An open
                    // channel list is removed first, the single ChannelLetterFragment instance is
                    // reused, and it receives the current channels as its letters.
                    letterListShown = true;
                    sortByName = true;

                    // show the letter list for jumping to channels by their first letter
                    final ScreenNavigator navigator = ScreenNavigator.getInstance();
                    final Activity activity = this.getHostActivity();
                    final int container = this.containerId;
                    final CopyOnWriteArrayList channelList = this.channels;
                    if (navigator.channelList != null) {
                        navigator.removeChannelList(activity);
                    }
                    ScreenNavigator.channelLetterListShown = true;
                    if (ChannelLetterFragment.instance == null) {
                        ChannelLetterFragment.instance = new ChannelLetterFragment();
                    }
                    ChannelLetterFragment.instance.setHostActivity(activity);
                    final ChannelLetterFragment letterList = ChannelLetterFragment.instance;
                    navigator.channelLetterList = letterList;
                    letterList.letters = channelList;
                    letterList.callback = new FadeAction(0);
                    letterList.selectedPosition = container;
                    final FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                    transaction.add(container, navigator.channelLetterList, "ChannelLetterList").commit();
                    transaction.show(navigator.channelLetterList);
                }

            } else {

                // Any other item in the action row switches to the bouquet list in the same
                // container and passes on this list's mode flags.
                ScreenNavigator.getInstance().showBouquetList(this.getHostActivity(), this.containerId, this.directPlay, this.openPlayerOnSelect, this.hideActions, false, skipSavedPosition, null);
            }
        } else if (row instanceof ServiceInfoProvider) {
            TVVideoActivity.currentServiceRef = bouquetName;
            final ServiceInfoProvider channelItem = (ServiceInfoProvider) row;

            // In direct-play mode, any click on a channel row, whether on the card or an action,
            // closes the list and asks the helper to start that channel asynchronously.
            if (this.directPlay) {
                ScreenNavigator.getInstance().removeChannelList(getHostActivity());
                AppHelper.getInstanceFor(getHostActivity()).runAsync(channelItem.getServiceForNumber(), "START_CHANNEL_SELECTED");
            } else if (item instanceof MultiAction) {
                // MultiAction on info card was clicked
                final MultiAction action = (MultiAction) item;

                if (action.getId() == 0) {
                    // EPG button
                    int currentPosition = 0;
                    // The selection is stored so that reopening the list returns to this row; if
                    // reading it throws, 0 is stored.
                    try {
                        currentPosition = getRowsFragment().getSelectedPosition();
                    } catch (final Exception e) {
                    }
                    savedPosition = currentPosition;
                    scrollAccumulator = 0;
                    scrollBaseline = 0;

                    ScreenNavigator.getInstance().showDetailsOverlay(getHostActivity(), this.containerId, channelItem.getServiceForNumber(), true, false, false, false);
                }
            } else if (item == null) {
                // Regular card clicked - zap to channel
                ScreenNavigator.getInstance().removeChannelList(getHostActivity());

                // Both host branches use the same check. e_2.A() is tried first; failing that, a
                // channel with content needs its summary in MovieRowAdapter.movieData and any
                // other channel needs its checked flag. A failed check opens MainActivityTV with
                // action BUY instead of playing.
                if (getHostActivity() instanceof TVVideoActivity) {

                    boolean checked = android.support.v4.media.e_2.A();
                    if (!checked) {
                        if (channelItem.getServiceForNumber().hasContent()) {
                            checked = MovieRowAdapter.movieData.contains(channelItem.getServiceForNumber().summary);
                        } else {
                            checked = channelItem.checked;
                        }
                    }

                    if (!checked) {
                        Intent intent = new Intent(getHostActivity(), MainActivityTV.class);
                        intent.setAction("BUY");
                        startActivity(intent);
                    } else {
                        // Inside the video activity, either a player chosen by getPreferredPlayer
                        // is started or the activity zaps in place.
                        if (this.openPlayerOnSelect) {
                            TVVideoActivity.startPlayer(getHostActivity(), channelItem.getServiceForNumber(), bouquetName, TVVideoActivity.getPreferredPlayer(getHostActivity(), channelItem.getServiceForNumber()));
                        } else {
                            ((TVVideoActivity) getHostActivity()).zapToService(channelItem.getServiceForNumber());
                        }
                    }
                } else {

                    boolean checked = android.support.v4.media.e_2.A();
                    if (!checked) {
                        if (channelItem.getServiceForNumber().hasContent()) {
                            checked = MovieRowAdapter.movieData.contains(channelItem.getServiceForNumber().summary);
                        } else {
                            checked = channelItem.checked;
                        }
                    }

                    if (!checked) {
                        Intent intent = new Intent(getHostActivity(), MainActivityTV.class);
                        intent.setAction("BUY");
                        startActivity(intent);
                    } else {

                        // Outside the video activity, the player is started unless directPlay is
                        // set.
                        if (this.directPlay) {
                            AppHelper.getInstanceFor(getHostActivity()).runAsync(channelItem.getServiceForNumber(), "START_CHANNEL_SELECTED");
                        } else {
                            TVVideoActivity.startPlayer(this.getHostActivity(), channelItem.getServiceForNumber(), bouquetName, TVVideoActivity.getPreferredPlayer(getHostActivity(), channelItem.getServiceForNumber()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The interceptors are attached again on each resume so they see key and touch events
        // before the grid, and the page-jump counters restart.
        getRowsFragment().getVerticalGridView().setOnTouchInterceptListener(this.touchInterceptor2);
        getRowsFragment().getVerticalGridView().setOnKeyInterceptListener(this.keyInterceptor2);
        this.scrollAccumulator = 0;
        this.scrollBaseline = 0;
    }

    /**
     * Builds a new adapter whose rows are the header, the action row and the given channels, in
     * that order; this order is where the offset of 2 comes from. Each row type gets its presenter
     * by class.
     */
    public void buildRows(final List channelRowData) {
        final ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

        // channel rows
        final ModePresenterSelector modeSelector = new ModePresenterSelector(1);

        // Both presenters of the mode selector are MovieTag instances with the same theme
        // resource.
        modeSelector.defaultPresenter = new MovieTag(ThemeHelper.getInstance().getThemeResource(getHostActivity()));
        modeSelector.alternatePresenter = new MovieTag(ThemeHelper.getInstance().getThemeResource(getHostActivity()));

        presenterSelector.addClassPresenterSelector(ServiceInfoProvider.class, modeSelector);
        presenterSelector.addClassPresenter(
                ActionsHolder.class,
                new PrefixedMediaItemPresenter(this.getHostActivity(), ThemeHelper.getInstance().getThemeResource(getHostActivity())));
        // The header row is a DownloadExportClickListener instance, drawn with the channels title.
        presenterSelector.addClassPresenter(
                DownloadExportClickListener.class,
                new ClockHeaderPresenter(getHostActivity().getString(R.string.channels)));

        this.rowsAdapter = new ArrayObjectAdapter(presenterSelector);

        // actions
        final ActionsHolder h = new ActionsHolder();

        // hideActions keeps the action row but leaves it empty, so channel rows still start at
        // position 2.
        if (this.hideActions) {
            h.actions = new MultiAction[0];
        } else {

            // Slot order sets the display order: sort (id 3), letter list (id 4), settings (id 2),
            // EPG toggle (id 1). onItemClicked goes by the ids, not the slots.
            final MultiAction[] actions = new MultiAction[4];

            MultiAction action = new MultiAction(1);
            // This icon follows the current tv_menu_toggle_epg value.
            action.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(this.getHostActivity().getResources(), ProfilePreferences.initInstance(getHostActivity()).getBoolean2("tv_menu_toggle_epg", true) ? 2131230883 : 2131231698, this.getHostActivity().getTheme())});
            actions[3] = action;

            action = new MultiAction(2);
            action.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(this.getHostActivity().getResources(), 2131230861, this.getHostActivity().getTheme())});
            actions[2] = action;

            action = new MultiAction(3);

            // The sort icon differs while sortByName is set.
            action.setDrawables(new Drawable[]{sortByName ? ResourcesCompat.getDrawable(this.getHostActivity().getResources(), 2131231684, this.getHostActivity().getTheme()) : ResourcesCompat.getDrawable(this.getHostActivity().getResources(), 2131231683, this.getHostActivity().getTheme())});
            actions[0] = action;

            action = new MultiAction(4);
            action.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(this.getHostActivity().getResources(), 2131231164, this.getHostActivity().getTheme())});

            actions[1] = action;
            h.actions = actions;
        }

        // add rows
        this.rowsAdapter.add(new DownloadExportClickListener());
        this.rowsAdapter.add(h);
        // Channel rows are appended after the two fixed rows.
        this.rowsAdapter.addAll(this.rowsAdapter.size(), channelRowData);
        setAdapter(this.rowsAdapter);

        this.setOnItemViewClickedListener(this);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent arg0) {
        // Rebuilds without the update check, so handling fresh data never requests another refresh
        // from here.
        if ("CHANNEL_DATA_AVAILABLE".equals(arg0.getPropertyName()) == true) {
            this.prepareRows(false);
        }
    }

    /**
     * Requests focus on the fragment's view when it exists and restarts the left/right counters;
     * the page jumps call it after moving.
     */
    public void resetFocus() {

        if (this.getView() != null) this.getView().requestFocus();
        this.scrollAccumulator = 0;
        this.scrollBaseline = 0;
    }

    /**
     * Returns true when the event should be consumed. A non-key event gets KEYCODE_UNKNOWN and
     * reaches the default branch unless isSelectKey accepts that code. channelListHidden comes
     * from ScreenNavigator.channelListShown.
     */
    public boolean handleInput(final InputEvent event) {
        final boolean channelListHidden = !ScreenNavigator.channelListShown;
        boolean handled = true;
        final boolean isKeyboardEvent = event instanceof KeyEvent;
        final int keyCode = isKeyboardEvent ? ((KeyEvent) event).getKeyCode() : KeyEvent.KEYCODE_UNKNOWN;
        // Select keys close the TVVideoActivity overlay and are consumed when the list is hidden;
        // while the list shows, they pass on to the grid. User activity is reported either way.
        if (BasePlayerActivity.isSelectKey(keyCode)) {
            if (channelListHidden) {
                if (this.getHostActivity() instanceof TVVideoActivity)
                    ((TVVideoActivity) this.getHostActivity()).hideOverlay();
            } else {
                handled = false;
            }
            this.onUserActivity();
            return handled;
        }

        switch (keyCode) {

            case KeyEvent.KEYCODE_ENTER: // fall through
            case KeyEvent.KEYCODE_MENU: // fall through
            case KeyEvent.KEYCODE_BUTTON_SELECT: // fall through
            case KeyEvent.KEYCODE_NUMPAD_ENTER: // fall through
            case KeyEvent.KEYCODE_BUTTON_A: // fall through
            case KeyEvent.KEYCODE_DPAD_UP: // fall through
            case KeyEvent.KEYCODE_DPAD_DOWN: // fall through
            case KeyEvent.KEYCODE_DPAD_CENTER: {

                if (channelListHidden) {
                    if (this.getHostActivity() instanceof TVVideoActivity)
                        ((TVVideoActivity) this.getHostActivity()).hideOverlay();
                } else {
                    handled = false;
                }

                // A key down from this group while the header or action row (position 0 or 1) is
                // selected restarts the page-jump counters.
                if ((getRowsFragment() != null &&
                        getRowsFragment().getSelectedPosition() < 2) &&
                        isKeyboardEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {
                    this.scrollAccumulator = 0;
                    this.scrollBaseline = 0;
                }

                this.onUserActivity();
                return handled;
            }

            case KeyEvent.KEYCODE_BACK: // fall through
            case KeyEvent.KEYCODE_ESCAPE: // fall through
            case KeyEvent.KEYCODE_BUTTON_B: {

                // One back press is swallowed after suppressNextKey was set.
                if (suppressNextKey) {
                    suppressNextKey = false;
                    return true;
                }

                // Direct play restarts the current channel on back, whether or not the list is
                // showing.
                if (this.directPlay) {
                    AppHelper.getInstanceFor(getHostActivity()).runAsync(this.currentService == null ? TVVideoActivity.currentChannel : this.currentService, "START_CHANNEL_SELECTED");
                }

                // A showing list is closed and the key consumed; otherwise back passes on.
                if (!channelListHidden) {
                    ScreenNavigator.getInstance().removeChannelList(getHostActivity());
                    return true;
                }
                return false;
            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                suppressNextKey = false;

                if (!channelListHidden) {
                    this.onUserActivity();
                }

                // Right-key page jump, only on key down from a channel row: right presses minus
                // epgActionCount minus left presses must reach 1. With an EPG action, the first
                // press gives 1 - 1 - 0 = 0, so there is no jump and the grid handles the key; the
                // second press gives 2 - 1 - 0 = 1 and jumps. Without the EPG action, the first
                // press already jumps.
                if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2
                        && isKeyboardEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {

                    this.scrollBaseline++;
                    final int downsToRight = this.scrollBaseline - this.epgActionCount - this.scrollAccumulator;
                    if (downsToRight >= 1) {
                        this.scrollAccumulator = 0;
                        this.scrollBaseline = 0;
                        // Jumps 10 rows down from the current selection, clamped to the last row.
                        savedPosition = Math.min(getRowsFragment().getSelectedPosition() + 10, rowsAdapter.size() - 1);

                        // Example: position 5 in 12 rows gives min(15, 11) = 11; the target is
                        // also kept in savedPosition for the next list.
                        this.selectRow(savedPosition);
                        this.resetFocus();
                    }
                }
                // Returns false even after a jump, so the grid still receives the key.
                return false;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                suppressNextKey = false;

                if (!channelListHidden) {
                    this.onUserActivity();
                }

                // Left-key jump, the counterpart of the right one. After a single right press, a
                // left press gives 1 - 1 = 0 and does not jump; a further left press gives 2 - 1 =
                // 1 and jumps up 10 rows. From a fresh state, the first left press jumps.
                if (getRowsFragment() != null && getRowsFragment().getSelectedPosition() >= 2
                        && isKeyboardEvent && ((KeyEvent) event).getAction() == KeyEvent.ACTION_DOWN) {

                    this.scrollAccumulator++;
                    final int upsToLeft = this.scrollAccumulator - this.scrollBaseline;
                    if (upsToLeft > 0) {
                        this.scrollAccumulator = 0;
                        this.scrollBaseline = 0;
                        // Both branches floor the target at row 2, the first channel; example:
                        // position 7 gives 7 - 10 = -3, so row 2.
                        if (savedPosition != null) {
                            savedPosition = getRowsFragment().getSelectedPosition() - 10;
                            if (savedPosition < 2) {
                                savedPosition = 2;
                            }
                        } else {
                            savedPosition = Math.max(2, getRowsFragment().getSelectedPosition() - 10);
                        }

                        this.selectRow(savedPosition);
                        this.resetFocus();
                    }
                }
                return false;
            }

            default:
                return false;
        }
    }

    /**
     * Any exception, including one from a null instance, is caught and only logged.
     */
    public void prepareRows(final boolean checkupdates) {

        try {
            this.useRenvalia = ProfilePreferences.initInstance(instance.getHostActivity()).getBoolean2("check_usepicons", true) && ProfilePreferences.initInstance(instance.getHostActivity()).getBoolean2("channellist_renvalia", true);
            this.showProgress = ProfilePreferences.initInstance(instance.getHostActivity()).getBoolean2("channellist_progress", true);
            this.showNumbers = ProfilePreferences.initInstance(instance.getHostActivity()).getBoolean2("channellist_numbers", true);
            this.showChannelName = ProfilePreferences.initInstance(instance.getHostActivity()).getBoolean2("channellist_channelname", true);
            this.showDetails = ProfilePreferences.initInstance(instance.getHostActivity()).getBoolean2("channellist_details", false);
            this.showNext = ProfilePreferences.initInstance(instance.getHostActivity()).getBoolean2("channellist_next", false);
            this.epgEnabled = ProfilePreferences.initInstance(this.getHostActivity()).getBoolean2("tv_menu_toggle_epg", true);

            // If no bouquet matches the title, the channel list is closed instead of building
            // rows.
            final Bouquet selectedBqt = AppHelper.getInstanceFor(getHostActivity()).findBouquetByTitle(bouquetName);
            if (selectedBqt != null) {
                final BouquetHolder cc = ScreenNavigator.getInstance().getCachedHolder(this.getHostActivity(), bouquetName);
                final BaseService currentChannel;
                if (this.currentService != null) {
                    currentChannel = this.currentService;
                } else {
                    currentChannel = TVVideoActivity.currentChannel;
                }

                this.channels = cc.getChannels(selectedBqt, currentChannel);

                // Sorting happens before actions are attached and rows are built, so the rows show
                // the sorted order.
                if (sortByName) {
                    Collections.sort(
                            this.channels,
                            new ModeComparator(this, 2));
                }

                // Each channel gets a new actions array: either one EPG MultiAction with id 0,
                // which onItemClicked matches, or none. epgActionCount is set only inside this
                // loop, so with no channels it keeps its previous value.
                for (final ServiceInfoProvider channel : (CopyOnWriteArrayList<ServiceInfoProvider>) this.channels) {

                    final MultiAction[] actions;

                    if (this.epgEnabled && !this.hideActions) {
                        this.epgActionCount = 1;
                        actions = new MultiAction[1];

                        final MultiAction action = new MultiAction(0);
                        action.setDrawables(new Drawable[]{ResourcesCompat.getDrawable(this.getHostActivity().getResources(), 2131231698, this.getHostActivity().getTheme())});

                        actions[0] = action;
                    } else {
                        this.epgActionCount = 0;
                        actions = new MultiAction[0];
                    }
                    channel.actions = actions;
                }

                this.buildRows(this.channels);

                // Refresh check: the first channel whose endDate has passed while visible is false
                // marks the list as outdated. That, or the static needsUpdate flag, which is
                // cleared first, makes the cached holder refresh this bouquet's channels.
                if (checkupdates) {
                    boolean needsUpdate = false;
                    final long ts = (new Date()).getTime();
                    for (final ServiceInfoProvider channel : (CopyOnWriteArrayList<ServiceInfoProvider>) this.channels) {

                        if (channel.endDate != null && !channel.visible && channel.endDate.getTime() < ts) {
                            AppHelper.log("Needs update " + channel.filterText, false, false, false);
                            needsUpdate = true;
                            break;
                        }
                    }

                    if (needsUpdate || ChannelListFragment.needsUpdate) {
                        ChannelListFragment.needsUpdate = false;

                        final BouquetHolder holder = ScreenNavigator.getInstance().getCachedHolder(this.getHostActivity(), bouquetName);

                        AppHelper.log("Needs update for channellist", false, false, false);
                        holder.refreshChannels(this.getHostActivity(), selectedBqt, true);
                    }
                }
            } else {
                ScreenNavigator.getInstance().removeChannelList(getHostActivity());
            }

            // The page-jump counters restart after every rebuild.
            this.scrollAccumulator = 0;
            this.scrollBaseline = 0;
        } catch (final Exception e) {
            AppHelper.logException("Exception in prepareRow", e);
        }
    }

    /**
     * Does nothing for a null position or before the rows fragment exists; otherwise the selection
     * moves at once, without smooth scrolling.
     */
    public void selectRow(final Integer pos) {
        final RowsFragment f = this.getRowsFragment();

        if (pos != null && f != null) {
            f.setSelectedPosition(pos, false);
        }
    }
}

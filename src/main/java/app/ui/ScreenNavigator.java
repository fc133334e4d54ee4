/*
 * Opens and closes the leanback list fragments of the EPG screens inside a container view id given
 * by the caller, through one shared navigator. The show methods first remove the lists they
 * replace, set a static ...Shown flag, and reuse or create a static shared fragment of the
 * matching class. They then overwrite that fragment's fields and add it to the container under a
 * fixed tag. The remove methods look the fragment up by that same tag and remove its rows fragment
 * and then the fragment itself in one transaction. They then null the field and clear the flag, so
 * hasOpenList and the show methods' checks depend on fields and flags staying in step.
 */
package app.ui;

import android.app.Activity;
import android.app.FragmentTransaction;

import app.core.BouquetHolder;
import android.support.v4.media.e_2;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.model2.StorageInfo;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.BouquetRowsFragment;
import de.zenrotec.dreamepg.leanback.ChannelBrowseFragment;
import de.zenrotec.dreamepg.leanback.ChannelEpgRowsFragment;
import de.zenrotec.dreamepg.leanback.ChannelLetterFragment;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.leanback.EventDetailsFragment;
import de.zenrotec.dreamepg.leanback.LocationsFragment;
import de.zenrotec.dreamepg.leanback.ProgramLetterFragment;
import de.zenrotec.dreamepg.leanback.TimerRowsFragment;
import de.zenrotec.dreamepg.tv.player.R;

import java.lang.ref.WeakReference;

public final class ScreenNavigator {
    /**
     * Set on the first getInstance call and never reset in this class.
     */
    public static ScreenNavigator instance;

    /**
     * Each fragment field points at its class's static shared instance while that list is open,
     * and its remove method sets it back to null. The show methods test for non-null before
     * removing an older copy.
     */
    public ChannelBrowseFragment movieList;
    public BouquetRowsFragment bouquetList;
    public ChannelEpgRowsFragment channelEpg;
    public ChannelListFragment channelList;
    public ChannelLetterFragment channelLetterList;
    public EventDetailsFragment detailsOverlay;
    public ProgramLetterFragment letterList;
    public LocationsFragment locationList;
    public TimerRowsFragment timerList;
    /**
     * Title that cachedHolder was built for; getCachedHolder compares incoming titles against it.
     */
    public String cachedKey;
    public BouquetHolder cachedHolder;


    /**
     * One static flag per list. The show methods set a flag true and the remove methods set it
     * false, and hasOpenList ORs all of them; this class only reads mainListShown.
     */
    public static boolean movieListShown;
    public static boolean bouquetListShown;
    public static boolean timerListShown;
    public static boolean detailsOverlayShown;
    public static boolean channelListShown;
    public static boolean channelLetterListShown;
    public static boolean channelEpgShown;
    public static boolean mainListShown;
    public static boolean locationListShown;
    public static boolean letterListShown;


    public static ScreenNavigator getInstance() {
        if (instance == null) {
            instance = new ScreenNavigator();
        }
        return instance;
    }

    /**
     * True while any list or overlay flag is set. For example, after showDetailsOverlay alone it
     * is true, and after removeDetailsOverlay it is false unless another list is still flagged.
     */
    public static boolean hasOpenList() {
        return mainListShown || detailsOverlayShown || channelListShown || movieListShown || locationListShown || bouquetListShown || timerListShown || letterListShown || channelLetterListShown || channelEpgShown;
    }

    /**
     * Rebuilds only for a non-null title when nothing is cached or the title differs from
     * cachedKey. 'News' then 'News' reuses the holder, while 'News' then 'Sport' looks up Sport
     * via findBouquetByTitle and replaces it. A null title never rebuilds and returns whatever is
     * cached, possibly null.
     */
    public BouquetHolder getCachedHolder(Activity activity, String bouquetName) {
        if ((cachedHolder == null && bouquetName != null) || (bouquetName != null && !bouquetName.equals(cachedKey))) {
            cachedHolder = new BouquetHolder(activity, AppHelper.getInstanceFor(activity).findBouquetByTitle(bouquetName));
            cachedKey = bouquetName;
        }
        return cachedHolder;
    }

    /**
     * When keepSelection is set and a list exists, the current row selection goes into
     * ChannelBrowseFragment.savedPosition, or null if there is no rows fragment. An existing list
     * is rebuilt in place; otherwise a new list is shown in rowId and savedPosition is left
     * untouched.
     */
    public void refreshMovieList(Activity activity, int rowId, boolean keepSelection) {
        if (keepSelection && movieList != null) {
            Integer lastPosition = null;
            if (movieList.getRowsFragment() != null) {
                lastPosition = movieList.getRowsFragment().getSelectedPosition();
            }
            ChannelBrowseFragment.savedPosition = lastPosition;
        }
        if (movieList != null) {
            movieList.rebuildRows(true);
        } else {
            showMovieList(activity, rowId);
        }
    }

    /**
     * Removal happens only if the manager still holds a fragment tagged BouquetList, and
     * exceptions are swallowed. The field and flag below sit outside the try, so they are cleared
     * even when the transaction throws.
     */
    public void removeBouquetList(Activity activity) {
        try {
            if (bouquetList != null && activity.getFragmentManager().findFragmentByTag("BouquetList") != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(bouquetList.getRowsFragment());
                transaction.remove(bouquetList);
                transaction.commit();
            }
        } catch (Exception e) {
        }
        this.bouquetList = null;
        bouquetListShown = false;
    }

    /**
     * Same pattern under the ChannelEPG tag, except that failures are logged rather than ignored.
     */
    public void removeChannelEpg(Activity activity) {
        try {
            if (channelEpg != null && activity.getFragmentManager().findFragmentByTag("ChannelEPG") != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(channelEpg.getRowsFragment());
                transaction.remove(channelEpg);
                transaction.commit();
            }
        } catch (Exception e) {
            AppHelper.logException("Exception in removeChannelEPG", e);
        }
        this.channelEpg = null;
        ScreenNavigator.channelEpgShown = false;
    }

    /**
     * Same pattern under the ChannelLetterList tag; failures are ignored and the state is still
     * cleared.
     */
    public void removeChannelLetterList(Activity activity) {
        try {
            if (channelLetterList != null && activity.getFragmentManager().findFragmentByTag("ChannelLetterList") != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(channelLetterList.getRowsFragment());
                transaction.remove(channelLetterList);
                transaction.commit();
            }
        } catch (Exception e) {
        }
        this.channelLetterList = null;
        ScreenNavigator.channelLetterListShown = false;
    }

    /**
     * Same pattern under the ChannelList tag; failures are logged, and the field and flag are
     * cleared afterwards.
     */
    public void removeChannelList(Activity activity) {
        try {
            if (channelList != null && activity.getFragmentManager().findFragmentByTag("ChannelList") != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(channelList.getRowsFragment());
                transaction.remove(channelList);
                transaction.commit();
            }
        } catch (Exception e) {
            AppHelper.logException("Exception in removeChannelList", e);
        }
        this.channelList = null;
        ScreenNavigator.channelListShown = false;
    }

    /**
     * After taking the overlay down, reopens the list underneath by checking channel list, then
     * channel EPG, then timer list, so at most one branch runs. Here the field and flag are reset
     * inside the try, after the commit.
     */
    public void removeDetailsOverlay(Activity activity, int rowId) {
        try {
            if (detailsOverlay != null && activity.getFragmentManager().findFragmentByTag("detailsOverlayTV") != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(detailsOverlay.getRowsFragment());
                transaction.remove(detailsOverlay);
                transaction.commit();
                // commit only schedules the removal, so onStop is called directly on the fragment
                // before the manager has actually removed it.
                detailsOverlay.onStop();
            }
            this.detailsOverlay = null;
            ScreenNavigator.detailsOverlayShown = false;
            // channelListShown is still true at this point, so showChannelListKeeping takes its
            // else branch and only resets focus on the existing list instead of adding a new one.
            if (ScreenNavigator.channelListShown) {
                showChannelListKeeping(activity, rowId, true, TVVideoActivity.currentServiceRef, false, false, false);
            } else if (ScreenNavigator.channelEpgShown) {
                showChannelEpg(activity, rowId, true, null, ChannelEpgRowsFragment.currentChannel, false);
            } else if (ScreenNavigator.timerListShown) {
                // Reopens the timer list with the filter kept from the last showTimerList call.
                ScreenNavigator.timerListShown = false;
                showTimerList(rowId, activity, TimerRowsFragment.timerFilter);
            }

            // Resets the main browse view to the theme's main_background colour, but only if this
            // activity contains that view.
            if (activity.findViewById(R.id.main_browse_fragment) != null) {
                activity.findViewById(R.id.main_browse_fragment).setBackgroundColor(AppHelper.getInstanceFor(activity).getColor2(R.attr.main_background));
            }

        } catch (Exception e) {
            // Any failure, including one in the reopen calls above, is logged here and not
            // rethrown.
            AppHelper.logException("DetailsFragment: Error in remove", e);
        }
    }

    /**
     * Same pattern under the LetterList tag; failures are ignored and the state is still cleared.
     */
    public void removeLetterList(Activity activity) {
        try {
            if (letterList != null && activity.getFragmentManager().findFragmentByTag("LetterList") != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(letterList.getRowsFragment());
                transaction.remove(letterList);
                transaction.commit();
            }
        } catch (Exception e) {
        }
        this.letterList = null;
        ScreenNavigator.letterListShown = false;
    }

    /**
     * Same pattern under the LocationList tag; failures are ignored and the state is still
     * cleared.
     */
    public void removeLocationList(Activity activity) {
        try {
            if (locationList != null && activity.getFragmentManager().findFragmentByTag("LocationList") != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(locationList.getRowsFragment());
                transaction.remove(locationList);
                transaction.commit();
            }
        } catch (Exception e) {
        }
        this.locationList = null;
        ScreenNavigator.locationListShown = false;
    }

    /**
     * Same pattern under the MovieList tag; showMovieList calls this first, so each showing adds
     * the fragment fresh.
     */
    public void removeMovieList(Activity activity) {
        try {
            if (movieList != null && activity.getFragmentManager().findFragmentByTag("MovieList") != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(movieList.getRowsFragment());
                transaction.remove(movieList);
                transaction.commit();
            }
        } catch (Exception e) {
        }
        this.movieList = null;
        ScreenNavigator.movieListShown = false;
    }

    /**
     * Same pattern under the TimerList tag; showTimerList flushes this removal before adding
     * again.
     */
    public void removeTimerList(Activity activity) {
        try {
            if (timerList != null && activity.getFragmentManager().findFragmentByTag("TimerList") != null) {
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.remove(timerList.getRowsFragment());
                transaction.remove(timerList);
                transaction.commit();
            }
        } catch (Exception e) {
        }
        this.timerList = null;
        ScreenNavigator.timerListShown = false;
    }

    /**
     * Closes any channel list, then reuses the shared BouquetRowsFragment.current. Arguments set
     * fields by position, not by name: buildRows sets keepOpen, showList sets showHidden,
     * selectView sets sortByName, closeOnKeyUp sets selectOnly, expandView sets closeAfter. The
     * bouquet list hands keepOpen, showHidden, sortByName and closeAfter back to the channel list.
     */
    public void showBouquetList(Activity activity, int rowId, boolean buildRows, boolean showList, boolean selectView, boolean closeOnKeyUp, boolean expandView, Boolean isMovie) {
        if (channelList != null) {
            removeChannelList(activity);
        }

        ScreenNavigator.bouquetListShown = true;
        if (BouquetRowsFragment.current == null) {
            BouquetRowsFragment.current = new BouquetRowsFragment();
        }
        BouquetRowsFragment.current.setHostActivity(activity);
        // The callback uses FadeAction mode 0, as the movie and timer lists do; the channel EPG
        // and channel list use mode 1.
        this.bouquetList = BouquetRowsFragment.current;
        ((BouquetRowsFragment) this.bouquetList).callback = new FadeAction(0);
        ((BouquetRowsFragment) this.bouquetList).containerId = rowId;
        ((BouquetRowsFragment) this.bouquetList).keepOpen = buildRows;
        ((BouquetRowsFragment) this.bouquetList).showHidden = showList;
        ((BouquetRowsFragment) this.bouquetList).closeAfter = expandView;
        ((BouquetRowsFragment) this.bouquetList).sortByName = selectView;
        ((BouquetRowsFragment) this.bouquetList).selectOnly = closeOnKeyUp;
        ((BouquetRowsFragment) this.bouquetList).radioFilter = isMovie;
        // The fragment is added to container rowId under the tag BouquetList, which is the tag
        // removeBouquetList looks up.
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(rowId, this.bouquetList, "BouquetList").commit();
        transaction.show(this.bouquetList);
    }

    /**
     * If the EPG is already flagged as shown, nothing is rebuilt and focus just returns to its
     * rows. Otherwise any old copy is removed, and the shared instance is refilled for
     * serviceReference and bouquet and then added.
     */
    public void showChannelEpg(Activity activity, int rowId, boolean buildRows, Bouquet bouquet, ServiceReference serviceReference, boolean isMovie) {

        if (!ScreenNavigator.channelEpgShown) {
            try {
                if (channelEpg != null) {
                    removeChannelEpg(activity);
                }

                ScreenNavigator.channelEpgShown = true;
                // With buildRows false the saved row position is dropped, so the EPG opens at its
                // default row; with true the previous position is kept.
                if (!buildRows) {
                    ChannelEpgRowsFragment.savedRowPosition = null;
                }
                // The channel and bouquet go into static fields on the fragment class, and
                // removeDetailsOverlay reads currentChannel back from there.
                ChannelEpgRowsFragment.currentChannel = serviceReference;
                ChannelEpgRowsFragment.currentBouquet = bouquet;
                // A reused instance is told to reload its rows via loadRows(true) for the new
                // channel; a freshly created one gets no such call here.
                if (ChannelEpgRowsFragment.instance == null) {
                    ChannelEpgRowsFragment.instance = new ChannelEpgRowsFragment();
                } else {
                    ChannelEpgRowsFragment.instance.loadRows(true);
                }

                ChannelEpgRowsFragment.instance.setHostActivity(activity);
                // rowId is stored as playerIndex and isMovie as waitingKeyUp, and the callback
                // uses FadeAction mode 1.
                this.channelEpg = ChannelEpgRowsFragment.instance;
                ((ChannelEpgRowsFragment) this.channelEpg).playerIndex = rowId;
                ((ChannelEpgRowsFragment) this.channelEpg).waitingKeyUp = isMovie;
                ((ChannelEpgRowsFragment) this.channelEpg).callback = new FadeAction(1);
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.add(rowId, this.channelEpg, "ChannelEPG").commit();
                transaction.show(this.channelEpg);
            } catch (Exception e) {
                // Failures are reported through e_2.w with this message prefix and are not
                // rethrown.
                e_2.w(e, new StringBuilder("Exception in showChannelEPG "), false, false, false);
            }
        } else {
            // Assumes channelEpg is non-null whenever channelEpgShown is true.
            channelEpg.focusRows();
        }
    }

    /**
     * Passes false as the internal buildRows, so the saved list position is always cleared. The
     * caller's buildRows becomes directPlay, and TVVideoActivity.currentChannel becomes the
     * current service.
     */
    public void showChannelListNoReset(Activity activity, int rowId, String bouquetName, boolean buildRows, boolean closeOnKeyUp, boolean isMovie, boolean isAlphaEnabled) {
        showChannelListInternal(activity, rowId, false, bouquetName, buildRows, closeOnKeyUp, isMovie, isAlphaEnabled, TVVideoActivity.currentChannel);
    }

    /**
     * Passes the caller's buildRows through, so the saved position can be kept, and fixes
     * isAlphaEnabled to false, which clears skipSavedPosition. Like the other wrapper, it uses
     * TVVideoActivity.currentChannel as the current service.
     */
    public void showChannelListKeeping(Activity activity, int rowId, boolean buildRows, String bouquetName, boolean buildRows2, boolean closeOnKeyUp, boolean isMovie) {
        showChannelListInternal(activity, rowId, buildRows, bouquetName, buildRows2, closeOnKeyUp, isMovie, false, TVVideoActivity.currentChannel);
    }

    /**
     * If the list is already flagged as shown, only its focus is reset. Otherwise the bouquet
     * list, channel letter list and any old channel list are closed, and the shared
     * ChannelListFragment is filled and added under ChannelList.
     */
    public void showChannelListInternal(Activity activity, int rowId, boolean buildRows, String bouquetName, boolean buildRows2, boolean closeOnKeyUp, boolean isMovie, boolean isAlphaEnabled, BaseService currentService) {
        if (!ScreenNavigator.channelListShown) {
            try {
                // Leaving the bouquet list marks the channel list for an update and clears its
                // saved position, whatever buildRows says.
                if (bouquetList != null) {
                    removeBouquetList(activity);
                    ChannelListFragment.needsUpdate = true;
                    ChannelListFragment.savedPosition = null;
                }
                if (channelLetterList != null) {
                    removeChannelLetterList(activity);
                }

                if (channelList != null) {
                    removeChannelList(activity);
                }

                ScreenNavigator.channelListShown = true;
                // buildRows false also drops the saved position; true keeps it unless the bouquet
                // branch above already cleared it.
                if (!buildRows) {
                    ChannelListFragment.savedPosition = null;
                }
                ChannelListFragment.bouquetName = bouquetName;

                // A reused instance prepares its rows again via prepareRows(true) for the new
                // bouquetName; a newly created one gets no such call here.
                if (ChannelListFragment.instance == null) {
                    ChannelListFragment.instance = new ChannelListFragment();
                } else {
                    ChannelListFragment.instance.prepareRows(true);
                }
                ChannelListFragment.instance.setHostActivity(activity);
                this.channelList = ChannelListFragment.instance;
                ((ChannelListFragment) this.channelList).containerId = rowId;
                ((ChannelListFragment) this.channelList).directPlay = buildRows2;
                ((ChannelListFragment) this.channelList).openPlayerOnSelect = closeOnKeyUp;
                // skipSavedPosition is static, unlike the instance fields set around it, so its
                // value persists on the class until the next call changes it.
                ChannelListFragment.skipSavedPosition = isAlphaEnabled;
                ((ChannelListFragment) this.channelList).hideActions = isMovie;
                ((ChannelListFragment) this.channelList).currentService = currentService;
                ((ChannelListFragment) this.channelList).callback = new FadeAction(1);
                // The tag ChannelList matches removeChannelList's lookup, and the callback set
                // just above uses FadeAction mode 1.
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                transaction.add(rowId, this.channelList, "ChannelList").commit();
                transaction.show(this.channelList);
            } catch (Exception e) {
                // Failures are reported through e_2.w and not rethrown.
                e_2.w(e, new StringBuilder("Exception in showChannelList "), false, false, false);
            }
        } else {
            ((ChannelListFragment) this.channelList).resetFocus();
        }
    }

    /**
     * Arguments shift by position: useCodec becomes showInternal, closeOnKeyUp becomes
     * useInternalPlayer, and availabilityAlert becomes useExternalPlayer. Settings and preview are
     * off, storage info is null, and showSingle is true.
     */
    public void showDetailsOverlay(Activity activity, int rowId, BaseService vodItem, boolean isVod, boolean useCodec, boolean closeOnKeyUp, boolean availabilityAlert) {
        showDetailsOverlayInternal(activity, rowId, vodItem, isVod, false, useCodec, closeOnKeyUp, availabilityAlert, null, false, true);
    }

    /**
     * Closes the movie and timer lists before showing the overlay, then fills the shared
     * EventDetailsFragment and adds it under detailsOverlayTV. Of the parameters, only isVod,
     * isMulti, isMovie, closeOnKeyUp, storageInfo and isPreview land on the instance.
     */
    public void showDetailsOverlayInternal(Activity activity, int rowId, BaseService vodItem, boolean isVod, boolean isMulti, boolean closeOnKeyUp, boolean availabilityAlert, boolean shouldCancelRecording, StorageInfo storageInfo, boolean isPreview, boolean isMovie) {
        getInstance().removeMovieList(activity);
        getInstance().removeTimerList(activity);

        ScreenNavigator.detailsOverlayShown = true;
        // The item and both player choices go into static fields on the fragment class rather than
        // on the instance.
        EventDetailsFragment.currentItem = vodItem;
        EventDetailsFragment.useInternalPlayer = availabilityAlert;
        EventDetailsFragment.useExternalPlayer = shouldCancelRecording;
        if (EventDetailsFragment.current == null) {
            EventDetailsFragment.current = new EventDetailsFragment();
        }
        EventDetailsFragment tagIfActivityVisible = EventDetailsFragment.current;
        // activityOverride and activityRef both hold weak references to the caller, so the shared
        // fragment does not keep the activity reachable.
        tagIfActivityVisible.activityOverride = new WeakReference<Activity>(activity);

        this.detailsOverlay = EventDetailsFragment.current;

        ((EventDetailsFragment) this.detailsOverlay).requestCode = rowId;
        tagIfActivityVisible.activityRef = new WeakReference<Activity>(activity);
        ((EventDetailsFragment) this.detailsOverlay).streamable = isVod;
        ((EventDetailsFragment) this.detailsOverlay).showSettings = isMulti;
        ((EventDetailsFragment) this.detailsOverlay).showSingle = isMovie;
        ((EventDetailsFragment) this.detailsOverlay).showInternal = closeOnKeyUp;
        ((EventDetailsFragment) this.detailsOverlay).downloadInfo = storageInfo;
        ((EventDetailsFragment) this.detailsOverlay).awaitingKeyUp = isPreview;
        // The tag detailsOverlayTV is the one removeDetailsOverlay checks before removing.
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(rowId, this.detailsOverlay, "detailsOverlayTV").commit();
        transaction.show(this.detailsOverlay);
    }

    /**
     * Always rebuilds: any existing movie list is removed along with the location and letter
     * lists, then the shared ChannelBrowseFragment is added again under MovieList.
     */
    public void showMovieList(Activity activity, int rowId) {
        if (movieList != null) {
            removeMovieList(activity);
        }

        if (locationList != null) {
            removeLocationList(activity);
        }
        if (letterList != null) {
            removeLetterList(activity);
        }
        ScreenNavigator.movieListShown = true;
        if (ChannelBrowseFragment.instance == null) {
            ChannelBrowseFragment.instance = new ChannelBrowseFragment();
        }
        ChannelBrowseFragment.instance.setHostActivity(activity);

        // rowId is stored as containerId, and the callback uses FadeAction mode 0.
        this.movieList = ChannelBrowseFragment.instance;
        ((ChannelBrowseFragment) this.movieList).containerId = rowId;
        ((ChannelBrowseFragment) this.movieList).callback = new FadeAction(0);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(rowId, this.movieList, "MovieList").commit();
        transaction.show(this.movieList);
    }

    /**
     * Closes any existing timer list, then reuses the shared TimerRowsFragment.instance. The filter
     * is stored statically, and removeDetailsOverlay reads it back.
     */
    public void showTimerList(int rowId, Activity activity, int timerFilter) {
        if (timerList != null) {
            removeTimerList(activity);
            // The removal runs before the add, so the shared instance is created anew and loads
            // the timers of the new filter.
            activity.getFragmentManager().executePendingTransactions();
        }

        // The flag is set without checking it first, so repeated calls each remove and re-add the
        // list.
        ScreenNavigator.timerListShown = true;
        TimerRowsFragment.timerFilter = timerFilter;
        if (TimerRowsFragment.instance == null) {
            TimerRowsFragment.instance = new TimerRowsFragment();
        }
        TimerRowsFragment.instance.setHostActivity(activity);
        // rowId is stored as requestCode, and the callback uses FadeAction mode 0.
        this.timerList = TimerRowsFragment.instance;
        ((TimerRowsFragment) this.timerList).requestCode = rowId;
        ((TimerRowsFragment) this.timerList).callback = new FadeAction(0);
        // The tag TimerList matches removeTimerList's lookup.
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(rowId, this.timerList, "TimerList").commit();
        transaction.show(this.timerList);
    }
}

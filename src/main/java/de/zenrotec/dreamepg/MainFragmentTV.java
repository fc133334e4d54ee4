/*
 * Builds and maintains a leanback browse screen whose rows, all held in rowsAdapter, are bouquet
 * channel rows, movie directory rows and fixed HbbTV, download, timer, profile, power, settings
 * and logout rows. onActivityCreated reads profile preferences to decide which rows appear, how
 * many bouquet and directory rows get their own header before the rest fold into one overflow row,
 * and which rows stay locked behind a PIN. The fragment registers itself with AppHelper as a
 * PropertyChangeListener, and propertyChange reacts to named events by refreshing EPG data,
 * replacing or unlocking rows, updating tuner icons or restarting the activity. shownBouquets and
 * shownMovieDirs record which bouquets and directories currently have their own row, and onResume,
 * the unlock methods and the bouquet-selection handler use them to decide what to refresh or
 * replace. The static helpers open settings activities and dialogs for click handlers that hold a
 * reference to the fragment.
 */
package de.zenrotec.dreamepg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.e_2;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.mediarouter.media.PreferenceHelpers;


import app.store.PurchaseManager;
import app.dialog.callbacks.BasePlayerActivity;
import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import de.zenrotec.dreamepg.leanback.CardPresenter;
import de.zenrotec.dreamepg.leanback.ChannelBrowseFragment;
import de.zenrotec.dreamepg.leanback.EventDetailsFragment;
import de.zenrotec.dreamepg.leanback.CardPresenter;
import de.zenrotec.dreamepg.leanback.MultiPresenterSelector;
import de.zenrotec.dreamepg.leanback.CardPresenter2;
import de.zenrotec.dreamepg.leanback.TimerRowsFragment;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.settings.SettingsPasswordActivity;
import de.zenrotec.dreamepg.settings.SettingsSleeptimerActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tv.player.R;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;
import download.DownloadQueue;
import format.DateFormatter;
import handlers.ButtonClickListener;
import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.NoticesHtmlBuilder;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.LocationList;
import app.model2.MenuEntry;
import app.model2.ServiceReference;
import app.model2.TimerStatus;
import app.channels.BouquetRowAdapter;
import app.channels.DownloadRowAdapter;
import app.channels.HbbtvRowAdapter;
import app.channels.MovieRowAdapter;
import app.task.DeviceInfoTask;
import app.task.EpgUpdateTask;
import app.task.NamedTask;
import app.task.PowerChangeTask;
import app.task.RecordingUpdateTask;
import app.task.TaskManager;
import app.task.TimerUpdateTask;
import app.task.TunerInfoTask;
import app.ui.DelayedActionTask;
import app.ui.IndexedBase;
import app.ui.MainScreenUpdater;
import app.ui.MenuCursors;
import app.ui.ProfileDialogListener;
import app.ui.ProfilePreferences;
import app.ui.RowItemSelectedListener;
import app.ui.ScreenNavigator;
import app.ui.TunerStatusUpdater;
import app.ui.TvItemClickHandler;
import web.WebServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * As a BrowseFragment, the header list maps one-to-one onto rowsAdapter entries, so the row
 * positions returned by getSelectedPosition index straight into rowsAdapter throughout this class.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainFragmentTV extends BrowseFragment implements PropertyChangeListener {

	/**
	 * Every row on screen in display order. Inserting or removing a row shifts every later
	 * position, which matters because the PiP row is inserted at index 0 and the unlock methods
	 * address rows by the selected position.
	 */
	public ArrayObjectAdapter rowsAdapter;

	/**
	 * Attached to the activity window in onActivityCreated and then used there to paint the main
	 * background colour.
	 */
	public BackgroundManager backgroundManager;

	/**
	 * Filled from the default display inside a try block in onActivityCreated; if that lookup
	 * throws, it keeps its freshly constructed values.
	 */
	public DisplayMetrics metrics;

	/**
	 * Cancelled and set back to null in onDestroy when it is set.
	 */
	public DelayedActionTask loadTask;

	/**
	 * Menu entry that PIN_SUCCESS codes 2, 3 and 4 unlock; assigned through the static
	 * setSelectedItem helper.
	 */
	public MenuEntry selectedItem;

	/**
	 * Directory path that PIN_SUCCESS code 5 adds to the unlocked_dirs set and reopens as a movie
	 * row.
	 */
	public String selectedDirectory;

	/**
	 * True only when onActivityCreated built the downloads row; DOWNLOAD_ADDED restarts the
	 * activity while it is false so the row can appear.
	 */
	public boolean hasDownloads;

	/**
	 * The PiP row while one is shown at index 0, otherwise null; BOUQUET_SELECTED adds one to its
	 * target index while this is set.
	 */
	public ListRow pipRow;

	/**
	 * onActivityCreated walks this list from the end and unregisters every BouquetRowAdapter and
	 * MovieRowAdapter in it from AppHelper before rows are rebuilt.
	 */
	public final ArrayList<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	/**
	 * Number of TV rows, and separately radio rows, that get their own header before further
	 * bouquets fold into one overflow row. Read from load_bq with default 3; compact mode
	 * overrides it with 1, and 0 gives every bouquet its own row.
	 */
	public int maxRows = 3;
	/**
	 * Same limit for movie directory rows, read from load_locations with default 3; 0 gives every
	 * directory its own row.
	 */
	public int maxDirRows = 3;

	/**
	 * Kept per fragment instance, so the database cleanup task is queued on the first onResume
	 * after setup and not on later resumes of the same instance.
	 */
	public boolean cleanupDone = false;

	/**
	 * Bouquets that currently have their own row, locked or not. contains() relies on Bouquet
	 * equality, and onResume and propertyChange use this list to limit EPG refreshes to visible
	 * bouquets.
	 */
	public final ArrayList<Bouquet> shownBouquets = new ArrayList<Bouquet>();
	/**
	 * Raw location strings of directories that currently have their own row; onResume queues movie
	 * updates only for these.
	 */
	public final ArrayList<String> shownMovieDirs = new ArrayList<String>();

	/**
	 * Static, so it is shared by every instance in the process and survives activity restarts;
	 * null until the first onResume records a refresh time.
	 */
	public static String lastRefreshTime = null;

	/**
	 * Minute precision only: a refresh at 20:04:59 is stored as 20:04, so a resume at 20:09:01
	 * already counts as 5 minutes later.
	 */
	public static final DateFormatter dateFormat = DateFormatter
			.create("dd.MM.yyyy HH:mm", new Locale("de"));

	/**
	 * Filled from the profile_active string resource each time onActivityCreated runs.
	 */
	public static String activeProfileLabel = null;

	public MainFragmentTV() {
		new Handler();
	}

	/**
	 * Builds the entire row list in one pass: bouquets first, then movie directories, then
	 * optional HbbTV, download, timer, profile and power rows, and finally settings and logout.
	 * Header ids come from the running counter i, so the order of these steps decides the ids.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registration pairs with removeListener in onDestroy; the "unique" call is meant to keep
		// a recreated fragment from being registered twice.
		AppHelper.getInstanceFor(getActivity()).addUniqueListener(this);

		activeProfileLabel = getString(R.string.profile_active);

		// ProfilePreferences.initInstance is called again for each read throughout the class
		// instead of being held in a local variable.
		maxRows = ProfilePreferences.initInstance(getActivity()).getInt2(3, "load_bq");
		maxDirRows = ProfilePreferences.initInstance(getActivity()).getInt2(3, "load_locations");

		// Click and selection handlers are set inside a try block, and any exception is ignored so
		// building the rows still goes ahead.
		try {
			setOnItemViewClickedListener(new TvItemClickHandler(this));
			setOnItemViewSelectedListener(new RowItemSelectedListener());
		} catch (Exception e) {

		}

		// If BackgroundManager or the display lookup throws, the exception is swallowed and the
		// fields keep whatever they already held.
		try {
			backgroundManager = BackgroundManager.getInstance(getActivity());
			backgroundManager.attach(getActivity().getWindow());

			metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		} catch (Exception e) {

		}

		// The title gets the " Premium" suffix only when e_2.A() returns true.
		if (e_2.A())
			setTitle(getString(R.string.app_name) + " Premium");
		else
			setTitle(getString(R.string.app_name));

		// Until setup_complete is true the header list stays hidden, and the large block below is
		// skipped too, so rowsAdapter is set as an empty adapter.
		if (PreferenceHelpers.getBoolean(this, "setup_complete", false)) {

			setHeadersState(HEADERS_ENABLED);
		} else {
			setHeadersState(HEADERS_DISABLED);
		}
		setHeadersTransitionOnBackEnabled(true);

		backgroundManager.setColor(AppHelper.getInstanceFor(getActivity()).getColor2(R.attr.main_background));
		setBrandColor(AppHelper.getInstanceFor(getActivity()).getColor2(androidx.leanback.preference.R.attr.defaultBrandColor));
		setSearchAffordanceColor(AppHelper.getInstanceFor(getActivity()).getColor2(R.attr.searchIconColor));

		// Search clicks go through ButtonClickListener with action code 4.
		setOnSearchClickedListener(new ButtonClickListener(this, 4));

		AppHelper.log("loadRows()", false, false, false);

		// Both lists are cleared because the rows are rebuilt from scratch and the lists must
		// describe only the new rows.
		shownMovieDirs.clear();
		shownBouquets.clear();

		rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

		// One presenter is shared by every BouquetRowAdapter and MovieRowAdapter row built here;
		// the HbbTV and download rows replace it with one built with the extra argument 320.
		CardPresenter2 presenter = new CardPresenter2(getActivity());

		ProfilePreferences.initInstance(getActivity()).getBoolean2("show_current_last", true);
		// When show_subdirs is false, directories given a bullet prefix as children of an earlier
		// listed directory are skipped below.
		boolean groupByDirArrangeTree = ProfilePreferences.initInstance(getActivity()).getBoolean2("show_subdirs", false);

		if (PreferenceHelpers.getBoolean(this, "setup_complete", false)) {

			// Iterating backwards lets listeners.remove(k) run inside the loop without skipping
			// the entry that would shift into slot k.
			for (int k = listeners.size() - 1; k >= 0; k--) {
				PropertyChangeListener pcl = listeners.get(k);
				if (pcl instanceof BouquetRowAdapter || pcl instanceof MovieRowAdapter) {
					AppHelper.log("Removing row adapter", false, false, false);
					AppHelper.getInstanceFor(getActivity()).removeListener(pcl);
					listeners.remove(k);

				}
			}

			List<Bouquet> bouquets = AppHelper.getInstanceFor(getActivity()).getBouquets();
			// Compact mode, on by default, forces the row limit to 1 so only one TV row and one
			// radio row are built, chosen from the saved selection when save_last_bq is on.
			boolean compactMode = PreferenceHelpers.getBoolean(this, "compact_mode", true);

			int maxRows2 = maxRows;

			if (compactMode)
				maxRows2 = 1;

			// Running header id shared by bouquet, directory and fixed rows. Rows with their own
			// header take i and increment it; overflow rows reuse the current i without
			// incrementing.
			int i = 0;

			if (bouquets.size() > 0) {

				// Cleared before the new BouquetRowAdapter instances are created below.
				BouquetRowAdapter.openAdapters.clear();

				Bouquet tmpBqTv;
				Bouquet tmpBqRadio;

				// Protection applies only when check_password_protection is on; otherwise the
				// empty set means no bouquet is locked, whatever unlocked_bqs holds.
				Set<String> protectedSet;
				if (ProfilePreferences.initInstance(getActivity()).getBoolean2("check_password_protection", false))
					protectedSet = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "protected_bqs");
				else
					protectedSet = new HashSet<String>();

				Set<String> unlockedSet = PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(getActivity()), "unlocked_bqs");

				// Finds the last selected TV and radio bouquet by title. When several bouquets
				// share the title, the last one in the list wins; when none matches, the variable
				// stays null and the first bouquet of that kind is shown instead.
				if (compactMode && PreferenceHelpers.getBoolean(this, "save_last_bq", true)) {
					tmpBqRadio = null;
					tmpBqTv = null;

					for (Bouquet b : bouquets) {
						if (!b.radio && b.title.equals(ProfilePreferences.initInstance(getActivity()).getString3("selected_group", ""))) {
							tmpBqTv = b;
						} else if (b.radio && b.title.equals(ProfilePreferences.initInstance(getActivity()).getString3("selected_radio", "")))
							tmpBqRadio = b;
					}
				} else {
					tmpBqTv = null;
					tmpBqRadio = null;
				}

				// Collects the bouquets beyond the row limit
				ArrayObjectAdapter mAdapter = null;
				// Counters of TV and radio bouquets placed so far; they decide which of the three
				// branches below a bouquet takes.
				int bouquetCount = 0;
				int radioCount = 0;

				for (Bouquet bouquet : bouquets) {

					boolean show_bq = true;

					String oref = bouquet.reference;
					// Exclusion is matched on the bouquet reference, not its title; a missing or
					// empty set shows every bouquet.
					Set<String> excluded = ProfilePreferences.initInstance(getActivity()).getStringSet2("excluded_bouquets", null);

					if (excluded != null && excluded.size() > 0)
						show_bq = !excluded.contains(oref);

					if (show_bq) {
						// Radio bouquets are skipped entirely when show_radio is off; TV bouquets
						// always pass this check.
						if (!bouquet.radio || PreferenceHelpers.getBoolean(this, "show_radio", true)) {
							HeaderItem header = null;
							ObjectAdapter listRowAdapter = null;

							// First bouquet past the limit, outside compact mode: it opens the
							// overflow row. With maxRows 3 and five TV bouquets, bouquets 1 to 3
							// get their own rows, bouquet 4 hits count == 3 here and creates the
							// overflow row, and bouquet 5 is appended to it by the next branch.
							if (!compactMode && maxRows2 > 0
									&& (!bouquet.radio && bouquetCount == maxRows2 || bouquet.radio && radioCount == maxRows2)) {

								// The overflow header takes the current i without incrementing it,
								// and its name comes from the drawer_support_settings string
								// rather than a bouquet title.
								header = new HeaderItem(i, getString(R.string.drawer_support_settings));

								if (bouquet.radio)
									header.setContentDescription("Radio");

								CardPresenter mStringPresenter = new CardPresenter(getActivity());

								mAdapter = new ArrayObjectAdapter(mStringPresenter);
								int mDrawable = R.drawable.stars_large_48dp;

								if (bouquet.radio)
									mDrawable = R.drawable.ic_radio_white_48dp;

								String mTitle = bouquet.getDisplayTitle();
								String prefix = "";

								// A protected bouquet not yet unlocked shows the verified-user
								// icon, and its card action gets the UNLOCK_ prefix so the click
								// handler asks for the PIN first.
								if (protectedSet.contains(bouquet.reference) && !unlockedSet.contains(bouquet.reference)) {
									mDrawable = R.drawable.ic_verified_user_large;
									prefix = "UNLOCK_";
								}

								if (bouquet.radio) {
									// Card action is the optional UNLOCK_ prefix, then BQR_ for
									// radio or BQT_ for TV, then the display title, with the
									// bouquet reference as the value; the unlock methods later
									// strip these prefixes back off.
									mAdapter.add(new MenuEntry(mTitle, getActivity().getDrawable(mDrawable), prefix + "BQR_" + bouquet.getDisplayTitle(), bouquet.reference));
									radioCount++;
								} else {
									mAdapter.add(new MenuEntry(mTitle, getActivity().getDrawable(mDrawable), prefix + "BQT_" + bouquet.getDisplayTitle(), bouquet.reference));
									bouquetCount++;
								}

								// header and listRowAdapter are both set only in this branch and
								// the last one, so only those two add a new row.
								listRowAdapter = mAdapter;

							} else if (maxRows2 != 0
									&& (!bouquet.radio && bouquetCount >= maxRows2 || bouquet.radio && radioCount >= maxRows2)) {

								String prefix = "";

								int mDrawable = R.drawable.stars_large_48dp;

								if (bouquet.radio)
									mDrawable = R.drawable.ic_radio_white_48dp;

								String mTitle = bouquet.getDisplayTitle();

								if (protectedSet.contains(bouquet.reference) && !unlockedSet.contains(bouquet.reference)) {
									mDrawable = R.drawable.ic_verified_user_large;
									prefix = "UNLOCK_";
								}

								if (mAdapter != null) {
									if (bouquet.radio) {
										mAdapter.add(new MenuEntry(mTitle, getActivity().getDrawable(mDrawable), prefix + "BQR_" + bouquet.getDisplayTitle(), bouquet.reference));
										radioCount++;
									} else {
										mAdapter.add(new MenuEntry(mTitle, getActivity().getDrawable(mDrawable), prefix + "BQT_" + bouquet.getDisplayTitle(), bouquet.reference));
										bouquetCount++;
									}
								}
							} else if ((bouquet.radio && tmpBqRadio == null) || bouquet.equals(tmpBqRadio)
									|| (!bouquet.radio && tmpBqTv == null) || bouquet.equals(tmpBqTv)) {

								header = new HeaderItem(i++, bouquet.getDisplayTitle());

								if (bouquet.radio) {
									header.setContentDescription("Radio");

									radioCount++;
								} else
									bouquetCount++;

								shownBouquets.add(bouquet);

								// A locked bouquet row holds only an unlock card and a GROUP# card
								// instead of channels; the LOCKED and Radio_LOCKED descriptions
								// mark it for the BOUQUET_SELECTED handler.
								if ((protectedSet.contains(bouquet.reference) && !(unlockedSet.contains(bouquet.reference)))) {
									CardPresenter mStringPresenter = new CardPresenter(getActivity());

									ArrayObjectAdapter adapterBq = new ArrayObjectAdapter(
											mStringPresenter);

									if (bouquet.radio)
										header.setContentDescription("Radio_LOCKED");
									else
										header.setContentDescription("LOCKED");

									adapterBq.add(new MenuEntry(getString(R.string.menu_unlock), getActivity().getDrawable(R.drawable.ic_verified_user_large), "UNLOCK_"
											+ (bouquet.radio ? "BQR_" : "BQT_")
											+ bouquet.getDisplayTitle(), bouquet.reference));

									adapterBq.add(new MenuEntry(getString(R.string.open_bqs_1), getActivity().getDrawable(R.drawable.ic_view_day_white_48dp), "GROUP#", bouquet.reference));

									listRowAdapter = adapterBq;
								} else
									listRowAdapter = new BouquetRowAdapter(presenter, bouquet,
											getActivity(), PreferenceHelpers.getBoolean(this, "timeline_button", true), PreferenceHelpers.getBoolean(this, "channel_list_button", true));
							}

							// The overflow append branch leaves header null, so no row is added
							// for those bouquets; their cards already sit in the existing overflow
							// row.
							if (header != null && listRowAdapter != null)
								rowsAdapter.add(new ListRow(header, listRowAdapter));
						}
					}
				}
			}

			AppHelper.log("loadRows() movies", false, false, false);

			// The null check below handles the case where no movie locations are returned, which
			// skips all directory rows.
			LocationList locationList = AppHelper.getInstanceFor(getActivity()).loadMovieLocations(null, true, false, false);

			AppHelper.log("loadRows() getLocations finished", false, false, false);

			if (locationList != null) {

				// Cleared before the new MovieRowAdapter rows are built.
				MovieRowAdapter.movieData.clear();

				// Normalized forms of the locations seen so far; a later location whose parent
				// path is in here is drawn as an indented child. A child listed before its parent
				// is therefore shown as a plain top-level row.
				ArrayList<String> tmpDirs = new ArrayList<String>();

				// As with bouquets, directories are locked only when check_password_protection is
				// on.
				Set<String> protectedDirSet;
				if (PreferenceHelpers.getBoolean(this, "check_password_protection", false))
					protectedDirSet = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "protected_dirs");
				else
					protectedDirSet = new HashSet<String>();
				Set<String> unlockedDirSet = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "unlocked_dirs");

				// Collects the directories beyond the row limit
				ArrayObjectAdapter adapterLoc = null;
				int dirCount = 0;

				for (String location : locationList.locations) {

					String mDirNice;

					// Locations that are neither empty nor the default movie directory get their
					// display name here; the else branch names the default directory.
					if (location.length() != 0 && !LocationList.isSameLocation(AppHelper.getInstanceFor(getActivity()).getMovieDir(false), location)) {

						tmpDirs.add(LocationList.normalize(location, true));

						String mDir = LocationList.normalize(location, false);
						String parentDir = null;

						// parentDir is the normalized path up to and including its last slash, so
						// it can match an entry already stored in tmpDirs.
						if (mDir != null && mDir.contains("/"))
							parentDir = mDir.substring(0, mDir.lastIndexOf("/") + 1);

						if (parentDir != null && tmpDirs.contains(parentDir)) {
							String fullDir = LocationList.normalize(location, false);
							mDir = LocationList.normalize(fullDir, true);
							String movieDir = LocationList.normalize(AppHelper.getInstanceFor(getActivity()).getMovieDir(true), true);

							// Strips the movie root, or else the parent path, so only the relative
							// part is left for counting depth.
							if (mDir.startsWith(movieDir))
								mDir = mDir.replace(movieDir, "");
							else if (mDir.startsWith(parentDir))
								mDir = mDir.replace(parentDir, "");

							String prevText = "";

							final String arrow = "\u2022";
							// One bullet per path segment left: a remainder of "a/b" splits into
							// two parts and gives two bullets, then a space, then the last segment
							// of fullDir.
							int slashCount = mDir.split("/").length;

							for (int m = 0; m < slashCount; m++) {
								prevText = prevText + arrow;
							}

							mDirNice = prevText + " " + fullDir.substring(fullDir.lastIndexOf("/") + 1);
						} else {
							mDirNice = LocationList.normalize(location, false);

						}

					} else {
						// The empty location and the default movie directory are both titled with
						// the movies string, and the normalized default directory goes into
						// tmpDirs so its subdirectories become indented children.
						mDirNice = getString(R.string.movies);
						tmpDirs.add(LocationList.normalize(AppHelper.getInstanceFor(getActivity()).getMovieDir(true), true));
					}

					// The card label drops two fixed path prefixes; if nothing is left, the full
					// name is kept so the label is never empty.
					String nice = mDirNice.replace("/media/hdd/movie/", "").replace("/hdd/movie/", "").trim();
					if (nice.length() == 0) {
						nice = mDirNice;
					}

					// Key matched against protected_dirs and unlocked_dirs: the raw location when
					// it ends with a slash, otherwise the display name with a slash appended.
					String dirKey = location;
					if (!location.endsWith("/"))
						dirKey = mDirNice.concat("/");

					// The bullet character doubles as the marker for a nested directory, which is
					// what this check relies on.
					if (!groupByDirArrangeTree && mDirNice.contains("\u2022"))
						continue;

					HeaderItem header = null;
					ObjectAdapter listRowAdapter = null;

					// Directory overflow works like the bouquet overflow, except that only this
					// branch and the own-row branch increment dirCount; with maxDirRows 3, the
					// fourth directory opens the overflow row and every later one is appended to
					// adapterLoc.
					if (maxDirRows > 0 && dirCount == maxDirRows) {

						dirCount++;

						header = new HeaderItem(i, getString(R.string.drawer_support_settings));

						header.setContentDescription("Movie");
						CardPresenter mStringPresenter = new CardPresenter(getActivity());

						adapterLoc = new ArrayObjectAdapter(mStringPresenter);
						int mDrawable = R.drawable.movie_large2;
						String prefix = "";
						if (protectedDirSet.contains(dirKey) && !unlockedDirSet.contains(dirKey)) {
							mDrawable = R.drawable.ic_verified_user_large;
							prefix = "UNLOCK_";
						}

						adapterLoc.add(new MenuEntry(nice, getActivity().getDrawable(mDrawable), prefix + "LOCATION_" + mDirNice, location));

						listRowAdapter = adapterLoc;
					} else if (maxDirRows != 0 && dirCount >= maxDirRows) {
						int mDrawable = R.drawable.movie_large2;
						String prefix = "";
						if (protectedDirSet.contains(dirKey) && !unlockedDirSet.contains(dirKey)) {
							mDrawable = R.drawable.ic_verified_user_large;
							prefix = "UNLOCK_";
						}

						adapterLoc.add(new MenuEntry(nice, getActivity().getDrawable(mDrawable), prefix + "LOCATION_" + mDirNice, location));
					} else {

						// The .Trash folder gets a translated header name; the raw location is
						// still what shownMovieDirs records.
						if (nice.equals(".Trash"))
							nice = getString(R.string.trash);

						header = new HeaderItem(i++, nice);

						header.setContentDescription("Movie");

						shownMovieDirs.add(location);

						// A locked directory row holds a single unlock card whose action is
						// UNLOCK_LOCATION_ followed by the raw location.
						if ((protectedDirSet.contains(dirKey) && !(unlockedDirSet.contains(dirKey)))) {
							CardPresenter mStringPresenter = new CardPresenter(getActivity());

							ArrayObjectAdapter adapterBq = new ArrayObjectAdapter(
									mStringPresenter);

							adapterBq.add(new MenuEntry(getString(R.string.menu_unlock), getActivity().getDrawable(R.drawable.ic_verified_user_large), "UNLOCK_LOCATION_".concat(location),
									location));

							listRowAdapter = adapterBq;
						} else
							listRowAdapter = new MovieRowAdapter(presenter, location,
									getActivity(), true, false);

						dirCount++;
					}

					if (header != null && listRowAdapter != null)
						rowsAdapter.add(new ListRow(header, listRowAdapter));

				}

			}

			AppHelper.log("loadRows() create rows", false, false, false);

			// The optional rows below are built only when protection is off, settings protection
			// is off, or the PIN was already entered; otherwise the settings row further down
			// shows only its unlock card.
			if (!ProfilePreferences.initInstance(getActivity()).getBoolean2("check_password_protection", false) || !PreferenceHelpers.getBoolean(this, "check_password_protect_settings", false)
					|| PreferenceHelpers.getBoolean(this, "pin_success", false)) {

				// hbbtv_row defaults to true only when language_id is "de", and language_id itself
				// defaults to "de".
				boolean virtualTuner = ProfilePreferences.initInstance(getActivity()).getString3("language_id", "de").equals("de");

				virtualTuner = ProfilePreferences.initInstance(getActivity()).getBoolean2("hbbtv_row", virtualTuner);

				if (virtualTuner && PreferenceHelpers.getBoolean(this, "hbbtv", true)) {
					HeaderItem header = new HeaderItem(i++, "HbbTV");
					header.setContentDescription("HbbTV");
					presenter = new CardPresenter2(getActivity(), 320);
					HbbtvRowAdapter startadapter = new HbbtvRowAdapter(presenter, getActivity());
					rowsAdapter.add(new ListRow(header, startadapter));
				}

				if (PreferenceHelpers.getBoolean(this, "show_downloads", true)) {
					// The downloads row appears only when the database holds at least one
					// download, and hasDownloads records that result for the DOWNLOAD_ADDED
					// handler.
					if (AppHelper.getInstanceFor(getActivity()).database.getDownloads(new ArrayList<>()).size() > 0) {
						hasDownloads = true;
						HeaderItem header = new HeaderItem(i++, getString(R.string.downloads));
						header.setContentDescription("Download");

						presenter = new CardPresenter2(getActivity(), 320);
						DownloadRowAdapter startadapter = new DownloadRowAdapter(presenter, getActivity());
						rowsAdapter.add(new ListRow(header, startadapter));
					} else {
						hasDownloads = false;
					}
				} else {
					hasDownloads = false;
				}

				// Each add method returns the next header id, incremented only when its row was
				// actually added.
				i = addTimerRow(i);
				i = addProfileRow(i);
				i = addPowerRow(i);

			}

			AppHelper.log("loadRows() setting rows", false, false, false);

			// Settings
			addSettingsRow(i);

			// Settings and logout rows are added whenever setup is complete, even while locked;
			// the PIN_SUCCESS code 1 handler depends on them being the last two rows.
			addLogoutRow(i);
		}

		// Goes through the overridden setAdapter, which resets an out-of-range selection before
		// the adapter is handed on.
		setAdapter(rowsAdapter);

		// Header rendering is chosen per row by MultiPresenterSelector, which receives the
		// fragment.
		setHeaderPresenterSelector(new MultiPresenterSelector(this));

		AppHelper.log("loadRows() finished", false, false, false);

		// The purchase manager is set up only while the purchase is not unlocked.
		if (!MenuCursors.getInstance().isPurchaseUnlocked()) {
			PurchaseManager.getInstanceWithOptions(getActivity(), false, false);
		}

		// Starts WebService only when it is not running and webservice_enabled is on; from Android
		// O onward it must be started as a foreground service.
		if (!StartReceiver.isServiceRunning(getActivity(), WebService.class.toString())) {

			if (PreferenceHelpers.getBoolean(this, "webservice_enabled", true)) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					AppHelper.log("Starting foreground service", false, false, false);
					getActivity().startForegroundService(new Intent(getActivity(), WebService.class));
				} else
					getActivity().startService(new Intent(getActivity(), WebService.class));
			}
		}

		adaptUiChangesIfNeeded();
	}

	/**
	 * Sets the title text size to one twentieth of the screen height in pixels when AppHelper
	 * reports scaled fonts, so a 1080-pixel-high display gets 54 px. Any exception is logged
	 * rather than thrown.
	 */
	private void adaptUiChangesIfNeeded() {
		try {
			Activity activity = getActivity();
			int height = 0;
			try {
				WindowManager wm = activity.getWindowManager();
				Point size = new Point();
				wm.getDefaultDisplay().getSize(size);
				height = size.y;
			} catch (Exception e) {

			}

			// Scale the title text with the screen height
			if (AppHelper.isFontScaled(getActivity())) {
				TextView title = (TextView) getActivity().findViewById(androidx.leanback.preference.R.id.title_text);

				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) height / 20);
			}
		} catch (Exception e) {
			AppHelper.logException("Error in adaptUiChangesIfNeeded", e);
		}

	}

	/**
	 * Clamps a selected position that points past the adapter back to 0 before the view is
	 * created; if creation throws, null is returned instead of crashing.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			if (getAdapter() != null && getSelectedPosition() >= getAdapter().size()) {
				AppHelper.log("PREVENT CRASH onCreateView", false, false, false);
				setSelectedPosition(0);
			}

			return super.onCreateView(inflater, container, savedInstanceState);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unregisters from AppHelper before super.onDestroy so no further events reach a destroyed
	 * fragment.
	 */
	@Override
	public final void onDestroy() {
		AppHelper.getInstanceFor(getActivity()).removeListener(this);

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		super.onDestroy();
	}

	/**
	 * On every resume it requests now/next data for the shown bouquets; a full refresh of EPG,
	 * movies and timers runs only when no refresh is recorded or at least 5 minutes have passed.
	 */
	@Override
	public final void onResume() {
		super.onResume();

		AppHelper.log("onResume()", false, false, false);

		// Both indices are reset to -1 on every resume of the main screen.
		WebServer.lastBouquetIndex = -1;
		WebServer.lastServiceIndex = -1;

		// diffInMinutes stays 0 when there is no earlier refresh or the stored time fails to
		// parse, and 0 also triggers a full refresh. A refresh at 20:00 followed by a resume at
		// 20:03 gives 3 and skips it, while a resume at 20:05 gives 5 and runs it.
		long diffInMinutes = 0;
		if (lastRefreshTime != null) {
			Date lastDate;

			try {
				lastDate = dateFormat.parse(lastRefreshTime);
				Date now = new Date();
				long diff = now.getTime() - lastDate.getTime();
				diffInMinutes = diff / 1000 / 60;
			} catch (ParseException e) {
				// Do not crash on that.

			}
		}

		// Runs on every resume, regardless of the 5-minute rule, but only for bouquets that have
		// their own row.
		for (Bouquet bouquet : AppHelper.getInstanceFor(getActivity()).getBouquets()) {
			if (shownBouquets.contains(bouquet))
				AppHelper.getInstanceFor(getActivity()).runAsync(bouquet, "EVENTLIST_NOW_NEXT");
		}

		AppHelper.log("diffMinutes: " + diffInMinutes, false, false, false);

		if (diffInMinutes == 0 || diffInMinutes >= 5) {
			lastRefreshTime = dateFormat.format(new Date());
			AppHelper.log("refreshView()", false, false, false);

			boolean first2 = true;
			List<Bouquet> bouquets = AppHelper.getInstanceFor(getActivity()).getBouquets();

			// The first shown bouquet's EPG task is queued at once, and every later one is queued
			// with a delay argument of 1000 so they don't all start together.
			if (PreferenceHelpers.getBoolean(this, "refresh_epg", true)) {
				AppHelper.getInstanceFor(getActivity()).runAsync(null, "REFRESH_EPG_ROWS");

				for (Bouquet bouquet : bouquets) {
					if (shownBouquets.contains(bouquet)) {

						if (first2) {

							TaskManager.getInstanceForActivity(getActivity()).addTask(
									new EpgUpdateTask("Event update bq " + bouquet.title, bouquet));
						} else
							TaskManager.getInstanceForActivity(getActivity()).addTaskDelayed(
									new EpgUpdateTask("Event update bq " + bouquet.title, bouquet),
									1000);

						first2 = false;
					}
				}
			}

			// Off by default; each shown directory gets a movie update task with a delay argument
			// of 2000.
			if (PreferenceHelpers.getBoolean(this, "refresh_movies", false)) {

				LocationList locationList = AppHelper.getInstanceFor(getActivity()).loadMovieLocations(null, true,
						false, false);

				for (String location : locationList.locations) {

					if (shownMovieDirs.contains(location)) {
						TaskManager.getInstanceForActivity(getActivity()).addTaskDelayed(
								new RecordingUpdateTask(4, "Movie Update", location, false, true),
								2000);
					}
				}
			}
			// Timer refresh is queued with a delay argument of 3000, after the EPG and movie
			// tasks.
			if (PreferenceHelpers.getBoolean(this, "refresh_timer", true)) {
				TaskManager.getInstanceForActivity(getActivity()).addTaskDelayed(
						new TimerUpdateTask(5, false, true),
						3000);
			}
		}

		// Tuner info is queued on every resume after setup; the cleanup task only once per
		// instance, guarded by cleanupDone.
		if (PreferenceHelpers.getBoolean(this, "setup_complete", false)) {
			TaskManager.getInstanceForActivity(getActivity()).addTask(new TunerInfoTask(3));

			// Run only once
			if (!cleanupDone) {
				TaskManager.getInstanceForActivity(getActivity()).addTask(new NamedTask("Database cleanup"));
				cleanupDone = true;
			}
		}

		// The PiP row is rebuilt before the screen updater runs, so any position change it causes
		// is already in place.
		addPipRow();
		getActivity().runOnUiThread(new MainScreenUpdater(this, 0));
	}

	/**
	 * Adds a single LOGOUT card, only when password protection is on; the header is built without
	 * an id, and the parameter is not used.
	 */
	public final void addLogoutRow(int i) {
		if (PreferenceHelpers.getBoolean(this, "check_password_protection", false)) {

			HeaderItem header = new HeaderItem(getString(R.string.logout));
			header.setContentDescription("Logout");
			CardPresenter menuPresenter = new CardPresenter(getActivity());

			ArrayObjectAdapter adapterSet = new ArrayObjectAdapter(menuPresenter);

			adapterSet.add(new MenuEntry(getString(R.string.logout), "", "", null, "LOGOUT"));

			rowsAdapter.add(new ListRow(header, adapterSet));
		}
	}

	/**
	 * Dispatches on the event name. Several branches read getNewValue as a specific type, so each
	 * event name must always carry the type its branch casts to.
	 */
	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		// Now/next reloads are skipped while TVVideoActivity.alive is true.
		if ("REFRESH_EPG_ROWS".equals(evt.getPropertyName()) && !TVVideoActivity.alive) {
			for (Bouquet bouquet : AppHelper.getInstanceFor(getActivity()).getBouquets()) {
				if (shownBouquets.contains(bouquet)) {
					String title = bouquet.title;
					AppHelper.getInstanceFor(getActivity()).runAsync(bouquet, "EVENTLIST_NOW_NEXT");
				}
			}
		} else if ("DATA_UPDATE_FINISH_OTHER".equals(evt.getPropertyName()) && "EPG".equals(evt.getNewValue()) && !TVVideoActivity.alive) {
			// An EPG update ended: the shown bouquets' rows reload. Their rows keep the bouquets they
			// were built with, which a bouquet reload replaces in getBouquets().
			for (Bouquet bouquet : new ArrayList<Bouquet>(shownBouquets)) {
				AppHelper.getInstanceFor(getActivity()).runAsync(bouquet, "EVENTLIST_NOW_NEXT");
			}
		} else if ("PLAY_SERVICE".equals(evt.getPropertyName())) {

			// The channel is handed to the player through a static field before the activity
			// starts.
			TVVideoActivity.currentChannel = (BaseService) evt.getNewValue();
			Intent i = new Intent(getActivity(), TVVideoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			getActivity().startActivity(i);
		} else if ("UPDATE_CLOCK".equals(evt.getPropertyName())) {
			getActivity().runOnUiThread(new MainScreenUpdater(this, 0));
		} else if ("CARD_VIEW_LONG_CLICK".equals(evt.getPropertyName())) {
			// A CHANNELLIST# pseudo-service stores a bouquet title in shortName, with #quote#
			// standing for an apostrophe; it opens the channel EPG at the bouquet's first service,
			// and only when the bouquet exists and has services.
			BaseService mService = (BaseService) evt.getNewValue();

			if ("CHANNELLIST#".equals(mService.getName())) {
				Bouquet b = AppHelper.getInstanceFor(getActivity()).findBouquetByTitle(mService.shortName.replace("#quote#", "'"));
				DreamTimelineTVView.selectedBouquet = b;

				if (b != null && b.getServices().size() > 0)
					ScreenNavigator.getInstance().showChannelEpg(getActivity(), R.id.main_frame, false, DreamTimelineTVView.selectedBouquet,
							(ServiceReference) DreamTimelineTVView.selectedBouquet.getServices().get(0), false);
			} else {
				if (mService.hasContent())
					ScreenNavigator.getInstance().showDetailsOverlay(getActivity(), R.id.main_frame, mService, true, false, false, false);
				else
					ScreenNavigator.getInstance().showDetailsOverlay(getActivity(), R.id.main_frame, mService, true, false, false, false);

			}
		} else if ("RESTART_ACTIVITY".equals(evt.getPropertyName())) {
			restartActivity();
		} else if ("PIN_SUCCESS".equals(evt.getPropertyName())) {

			// pin_success is stored before the action runs, so rows rebuilt later also count as
			// unlocked; a value of 0 only records the success.
			ProfilePreferences.initInstance(getActivity()).putBoolean("pin_success", true);

			if ((Integer) evt.getNewValue() != 0) {
				if ((Integer) evt.getNewValue() == 1) {
					// Load settings after PIN

					{
						// Code 1 unlocks settings. A locked settings row requires password
						// protection, which also adds the logout row, so the last two rows are
						// settings at size - 2 and logout at size - 1. After removing index i, the
						// settings row is at i - 1; the full rows are then appended with i as the
						// starting header id.
						int i = rowsAdapter.size() - 1;

						rowsAdapter.remove(rowsAdapter
								.get(i));
						rowsAdapter.remove(rowsAdapter
								.get(i - 1));

						i = addTimerRow(i);
						i = addProfileRow(i);
						i = addPowerRow(i);

						addSettingsRow(i);

						addLogoutRow(i);

					}
				} else if ((Integer) evt.getNewValue() == 2)
					unlockBouquetRowSafe(selectedItem, true);
				else if ((Integer) evt.getNewValue() == 3)
					unlockBouquetRow(selectedItem, true);
				else if ((Integer) evt.getNewValue() == 4)
					unlockMovieDirRow(selectedItem, true);
				else if ((Integer) evt.getNewValue() == 5) {
					// Code 5 unlocks selectedDirectory: it stores the unlock, then rebuilds the
					// selected row at the same position as a MovieRowAdapter that reuses the old
					// adapter's presenter, with the header description set to the folder path.
					Set<String> unlockedSet = PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(getActivity()), "unlocked_dirs");
					unlockedSet.add(selectedDirectory);
					ProfilePreferences.initInstance(getActivity()).putStringSet("unlocked_dirs", unlockedSet);

					ChannelBrowseFragment.filterText = selectedDirectory;
					shownMovieDirs.add(ChannelBrowseFragment.filterText);

					int adapterIndex = getSelectedPosition();
					ListRow row = (ListRow) rowsAdapter.get(adapterIndex);

					MovieRowAdapter existingAdapter = ((MovieRowAdapter) row.getAdapter());

					MovieRowAdapter adapter = new MovieRowAdapter(existingAdapter.presenter, selectedDirectory, getActivity(), true, true);

					rowsAdapter.remove(row);

					HeaderItem header = row
							.getHeaderItem();

					header.setDescription(MenuCursors.getInstance().getFolderPath(getActivity(), selectedDirectory));

					rowsAdapter.add(adapterIndex, new ListRow(row
							.getHeaderItem(), adapter));
				} else if ((Integer) evt.getNewValue() == 9) {
					// Codes 9 to 15 run the action that was waiting for the PIN; codes 10 to 15
					// act on EventDetailsFragment.currentItem.
					TVVideoActivity.isPinVerified = true;
					startActivity(new Intent(getActivity(), SettingsTimelineActivity.class));
				} else if ((Integer) evt.getNewValue() == 10) {
					TVVideoActivity.addTimer(getActivity(), EventDetailsFragment.currentItem);
				} else if ((Integer) evt.getNewValue() == 11) {
					TVVideoActivity.deleteTimer(getActivity(), EventDetailsFragment.currentItem);
				} else if ((Integer) evt.getNewValue() == 12) {
					TVVideoActivity.disableTimer(getActivity(), EventDetailsFragment.currentItem);
				} else if ((Integer) evt.getNewValue() == 13) {
					TVVideoActivity.enableTimer(getActivity(), EventDetailsFragment.currentItem);
				} else if ((Integer) evt.getNewValue() == 14) {
					TVVideoActivity.deleteMovie(getActivity(), EventDetailsFragment.currentItem);
				} else if ((Integer) evt.getNewValue() == 15) {

					DownloadQueue.getInstance(getActivity()).deleteDownload(EventDetailsFragment.currentItem.note);

				}
			}
		} else if ("RESTART_APP".equals(evt.getPropertyName())) {
			AppHelper.restartActivity(getActivity(), MainActivityTV.class);
		} else if ("BUY_COMPLETE".equals(evt.getPropertyName())) {
			getActivity().runOnUiThread(new MainScreenUpdater(this, 1));
		} else if ("SETUP_COMPLETE".equals(evt.getPropertyName())) {
			AppHelper.restartActivity(getActivity(), MainActivityTV.class);
		} else if ("POWER_TASK_FINISHED".equals(evt.getPropertyName())) {
			// After a power change, tuner info is queued again with code 4 so the status icons
			// follow the new state.
			TaskManager.getInstanceForActivity(getActivity()).addTask(new TunerInfoTask(4));
		} else if ("LOCATIONS_DATA_CHANGED".equals(evt.getPropertyName())) {
			// Complete reload of locations
			restartActivity();
		} else if ("LOCATIONS_ADDED".equals(evt.getPropertyName())) {
			// New movie paths added
			MenuCursors.getInstance().folderStore = null;
		} else if ("BOUQUET_DATA_CHANGED".equals(evt.getPropertyName())) {
			// Resets the recommendations setup flag after bouquet data changes.
			ProfilePreferences.initInstance(getActivity()).putBoolean("recommendations_setup_new3", false);
		} else if ("TIMER_REMOVED".equals(evt.getPropertyName())
				|| "TIMER_STATE_CHANGED".equals(evt.getPropertyName())) {
			// Only while the timer list is shown: the selected row position, or null when no rows
			// fragment exists, is saved to TimerRowsFragment.savedPosition before the list is
			// removed and shown again with the same filter.
			if (ScreenNavigator.timerListShown) {
				ScreenNavigator navigator = ScreenNavigator.getInstance();
				Activity activity = getActivity();
				int id = getActivity().findViewById(R.id.main_frame).getId();
				DetailsFragment details = navigator.timerList;
				if (details != null) {
					TimerRowsFragment.savedPosition = details.getRowsFragment() != null
							? Integer.valueOf(details.getRowsFragment().getSelectedPosition()) : null;
				}
				navigator.removeTimerList(activity);
				navigator.showTimerList(id, activity, TimerRowsFragment.timerFilter);
			}
		} else if ("MOVIE_DELETED".equals(evt.getPropertyName())) {
			if (ScreenNavigator.movieListShown) {
				// The visible movie list is refreshed, and a movie update with an empty location
				// is queued in every case.
				ScreenNavigator.getInstance().refreshMovieList(getActivity(), getActivity().findViewById(R.id.main_frame).getId(), true);
			}
			TaskManager.getInstanceForActivity(getActivity()).addTask(new RecordingUpdateTask(4, "Movie Update", "", true, true));
		} else if ("DOWNLOAD_DELETED".equals(evt.getPropertyName())) {

			// Restarts only when the last download is gone, which rebuilds the screen without the
			// downloads row.
			if (AppHelper.getInstanceFor(getActivity()).database.getDownloads(new ArrayList<>()).size() == 0)
				restartActivity();
		} else if ("DOWNLOAD_ADDED".equals(evt.getPropertyName())) {
			// Restarts when the downloads row is missing but would now be shown, using the same
			// unlock condition as the optional rows in onActivityCreated; nothing restarts while
			// the player is alive.
			getActivity().runOnUiThread(new MainScreenUpdater(this, 2));

			if (!TVVideoActivity.alive) {
				if (!hasDownloads && PreferenceHelpers.getBoolean(this, "show_downloads", true)
						&& (!ProfilePreferences.initInstance(getActivity()).getBoolean2("check_password_protection", false)
								|| !PreferenceHelpers.getBoolean(this, "check_password_protect_settings", false) || PreferenceHelpers.getBoolean(this, "pin_success", false)))
					restartActivity();
			}
		} else if ("BOUQUET_SELECTED".equals(evt.getPropertyName())) {

			// The value is either a Bouquet or a bouquet title that is looked up; a null value or
			// a failed lookup does nothing besides clearing DreamTimelineTVView.selectedBouquet.
			if (evt.getNewValue() != null) {

				Bouquet bouquet;

				if (evt.getNewValue() instanceof Bouquet)
					bouquet = (Bouquet) evt.getNewValue();
				else
					bouquet = AppHelper.getInstanceFor(getActivity()).findBouquetByTitle((String) evt.getNewValue());

				DreamTimelineTVView.selectedBouquet = bouquet;

				if (bouquet != null) {
					int startIndex = 0;
					// Radio is decided here by the "Radio: " title prefix, not by the bouquet's
					// radio flag.
					boolean radio = bouquet.title.startsWith("Radio: ");

					// Looks for an existing row with this display title and the same radio status.
					// A plain match is selected and the method returns; a match marked LOCKED or
					// Radio_LOCKED only has its marker cleared and the search continues, so the
					// code below still replaces a row.
					for (int i = 0; i < rowsAdapter.size(); i++) {
						if (rowsAdapter.get(i) instanceof ListRow
								&& ((ListRow) rowsAdapter.get(i)).getHeaderItem().getName().equals(bouquet.getDisplayTitle())
								&& (!radio && !"Radio".equals(((ListRow) rowsAdapter.get(i)).getHeaderItem().getContentDescription())
										|| radio && "Radio".equals(((ListRow) rowsAdapter.get(i)).getHeaderItem().getContentDescription()))) {
							if ("Radio_LOCKED".equals(((ListRow) rowsAdapter.get(i)).getHeaderItem().getContentDescription())) {
								((ListRow) rowsAdapter.get(i)).getHeaderItem().setContentDescription("Radio");
							} else if ("LOCKED".equals(((ListRow) rowsAdapter.get(i)).getHeaderItem().getContentDescription())) {
								((ListRow) rowsAdapter.get(i)).getHeaderItem().setContentDescription("");
							} else {
								setSelectedPosition(i);

								return;
							}
						}
					}

					// Radio bouquets go behind the TV row if there is any TV bouquet
					if (radio) {
						// startIndex becomes 1 for a radio bouquet as soon as any TV bouquet
						// exists.
						for (Bouquet b : AppHelper.getInstanceFor(getActivity()).getBouquets()) {
							if (!b.radio) {
								startIndex = 1;
								break;
							}
						}
					}

					// Otherwise the row at startIndex is replaced. That is index 0 for TV, and
					// index 1 for radio when any TV bouquet exists, matching the compact layout of
					// one TV row followed by one radio row.
					// The PiP row, when present, sits at index 0 and shifts the others by one.
					if (pipRow != null)
						startIndex++;

					HeaderItem header = new HeaderItem(startIndex, bouquet.getDisplayTitle());
					header.setContentDescription(radio ? "Radio" : null);

					ProfilePreferences.initInstance(getActivity()).putString(radio ? "selected_radio" : "selected_group", bouquet.title);

					CardPresenter2 presenter = new CardPresenter2(getActivity());
					BouquetRowAdapter adapter = new BouquetRowAdapter(presenter, bouquet, getActivity(),
							PreferenceHelpers.getBoolean(this, "timeline_button", true), PreferenceHelpers.getBoolean(this, "channel_list_button", true));

					// The bouquet of the row being replaced leaves shownBouquets only when that
					// row holds a BouquetRowAdapter.
					if (rowsAdapter.get(startIndex) instanceof ListRow && ((ListRow) rowsAdapter.get(startIndex)).getAdapter() instanceof BouquetRowAdapter)
						shownBouquets.remove(((BouquetRowAdapter) ((ListRow) rowsAdapter.get(startIndex)).getAdapter()).bouquet);

					// Removing and then inserting at startIndex keeps every other row position
					// unchanged.
					rowsAdapter.removeItems(startIndex, 1);
					rowsAdapter.add(startIndex, new ListRow(header, adapter));

					setSelectedPosition(startIndex);
					shownBouquets.add(bouquet);

					// A new row is filled either by a full EPG update task or, with refresh_epg
					// off, by a now/next request only.
					if (ProfilePreferences.initInstance(getActivity()).getBoolean2("refresh_epg", true))
						TaskManager.getInstanceForActivity(getActivity()).addTask(
								new EpgUpdateTask("Event update bq " + bouquet.title, bouquet));
					else
						AppHelper.getInstanceFor(getActivity()).runAsync(bouquet, "EVENTLIST_NOW_NEXT");
				}
			}
		} else if ("TUNER_INFO".equals(evt.getPropertyName())) {
			// Looks up the four tuner icons and the network icon and passes them with the status
			// to TunerStatusUpdater, which runs on the UI thread.
			TimerStatus ts = (TimerStatus) evt.getNewValue();

			ImageView tuner1 = (ImageView) getActivity().findViewById(R.id.imageViewTuner1);
			ImageView tuner2 = (ImageView) getActivity().findViewById(R.id.imageViewTuner2);
			ImageView tuner3 = (ImageView) getActivity().findViewById(R.id.imageViewTuner3);
			ImageView tuner4 = (ImageView) getActivity().findViewById(R.id.imageViewTuner4);

			ImageView network = (ImageView) getActivity().findViewById(R.id.imageViewNetwork);
			getActivity().runOnUiThread(new TunerStatusUpdater(this, ts, network, tuner1, tuner2, tuner3, tuner4));
		}

	}

	/**
	 * Adds six control cards, each identified by its action string; returns i + 1 when the row is
	 * added and i unchanged when show_power_row is off.
	 */
	public final int addPowerRow(int i) {
		if (PreferenceHelpers.getBoolean(this, "show_power_row", true)) {
			HeaderItem header = new HeaderItem(i, getString(R.string.menus_control));
			header.setContentDescription("Power");
			CardPresenter cardPresenter = new CardPresenter(getActivity());
			ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);

			adapter.add(new MenuEntry(getString(R.string.menu_power_on), "", "", getActivity().getDrawable(R.drawable.ic_power_settings_new_large), "POWERON"));
			adapter.add(new MenuEntry(getString(R.string.menu_power_stdby), "", "", getActivity().getDrawable(R.drawable.ic_power_settings_new_large), "STANDBY"));
			adapter.add(new MenuEntry(getString(R.string.menu_power_wol), "", "", getActivity().getDrawable(R.drawable.ic_wifi_tethering_large), "WOL"));
			adapter.add(new MenuEntry(getString(R.string.powerstate_standby_values_4), "", "", getActivity().getDrawable(R.drawable.ic_power_settings_new_large), "POWEROFF"));

			adapter.add(new MenuEntry(getString(R.string.restart_ui), "", "", getActivity().getDrawable(R.drawable.refresh_progress_large), "RESTART_UI"));
			adapter.add(new MenuEntry(getString(R.string.restart_device), "", "", getActivity().getDrawable(R.drawable.refresh_large), "RESTART"));

			rowsAdapter.add(new ListRow(header, adapter));
			i++;
		}

		return i;
	}

	/**
	 * Adds one card per profile, the active one with the check-circle icon and the profile_active
	 * label, followed by new, edit and delete cards. The header uses i before i++, so the result
	 * is i + 1 when shown.
	 */
	public final int addProfileRow(int i) {
		if (PreferenceHelpers.getBoolean(this, "show_profile_row", true)) {
			HeaderItem header = new HeaderItem(i++, getString(R.string.menu_profiles));
			header.setContentDescription("Profile");
			CardPresenter cardPresenter = new CardPresenter(getActivity());
			ArrayObjectAdapter adapterProfile = new ArrayObjectAdapter(cardPresenter);

			String active = ProfilePreferences.initInstance(getActivity()).getActiveProfileName();

			for (String profileName : (List<String>) ProfilePreferences.initInstance(getActivity()).getProfileNames()) {
				if (profileName.equals(active))
					adapterProfile.add(new MenuEntry(profileName, getString(R.string.profile_tv), getString(R.string.profile_active), getActivity().getDrawable(
							R.drawable.ic_check_circle_large), "PROFILE"));
				else
					adapterProfile.add(new MenuEntry(profileName, getString(R.string.profile_tv), "", getActivity().getDrawable(R.drawable.ic_check_large), "PROFILE"));
			}

			adapterProfile.add(new MenuEntry(getString(R.string.new_profile), getString(R.string.profile_tv), "", getActivity().getDrawable(R.drawable.ic_playlist_add_large),
					"NEWPROFILE"));
			adapterProfile.add(new MenuEntry(getString(R.string.edit_profile), getString(R.string.profile_tv), "", getActivity().getDrawable(R.drawable.ic_edit_large), "EDITPROFILE"));
			adapterProfile.add(new MenuEntry(getString(R.string.delete_profile_title), getString(R.string.profile_tv), "", getActivity().getDrawable(R.drawable.ic_delete_profile_large),
					"DELETEPROFILE"));

			rowsAdapter.add(new ListRow(header, adapterProfile));
		}

		return i;
	}

	/**
	 * Builds the settings row with the full card list when unlocked, or a single UNLOCK_SETTINGS
	 * card otherwise; it is always added and returns nothing, so it does not advance the header
	 * counter.
	 */
	public final void addSettingsRow(int i) {
		HeaderItem header;
		CardPresenter cardPresenter;
		ArrayObjectAdapter adapterSet;
		header = new HeaderItem(i, getString(R.string.menu_settings));
		header.setContentDescription("Settings");
		cardPresenter = new CardPresenter(getActivity());
		adapterSet = new ArrayObjectAdapter(cardPresenter);

		if (!PreferenceHelpers.getBoolean(this, "check_password_protection", false) || !PreferenceHelpers.getBoolean(this, "check_password_protect_settings", false)
				|| PreferenceHelpers.getBoolean(this, "pin_success", false)) {

			adapterSet.add(new MenuEntry(getString(R.string.menu_about), "", "", getActivity().getDrawable(R.drawable.ic_info_large), "ABOUT"));

			// Buy and restore cards appear only while the purchase is not unlocked.
			if (!MenuCursors.getInstance().isPurchaseUnlocked()) {
				adapterSet.add(new MenuEntry(getString(R.string.menu_buy_1), "", getString(R.string.menu_buy_2), getActivity().getDrawable(R.drawable.buy_large), "BUY_PREMIUM"));
				adapterSet.add(new MenuEntry(getString(R.string.menu_restore_purchases1), "", getString(R.string.menu_restore_purchases2), getActivity().getDrawable(R.drawable.buy_large), "RESTORE_PURCHASES"));
			}

			adapterSet.add(new MenuEntry(getString(R.string.menu_decoder_tv_1), "", getString(R.string.menu_decoder_tv_2), getActivity().getDrawable(R.drawable.ic_decoder_large),
					"SETTINGS_DECODER"));
			adapterSet.add(new MenuEntry(getString(R.string.menu_audio_1), "", getString(R.string.menu_audio_2), getActivity().getDrawable(R.drawable.ic_audio_large), "SETTINGS_AUDIO"));
			adapterSet.add(new MenuEntry(getString(R.string.menu_record_1), "", getString(R.string.menu_record_2),
					getActivity().getDrawable(R.drawable.baseline_fiber_dvr_white_48), "SETTINGS_RECORD"));
			adapterSet.add(new MenuEntry(getString(R.string.menu_view_1), "", getString(R.string.menu_view_2), getActivity().getDrawable(R.drawable.view_large), "SETTINGS_VIEW"));
			adapterSet.add(new MenuEntry(getString(R.string.menu_bq_1), "", getString(R.string.menu_bq_2), getActivity().getDrawable(R.drawable.stars_large_48dp), "SETTINGS_BQ"));
			adapterSet.add(new MenuEntry(getString(R.string.menu_timeline_1), "", getString(R.string.menu_timeline_2), getActivity().getDrawable(R.drawable.ic_view_list_white_48dp),
					"TIMELINE_SETTINGS"));

			// On legacy versions google_tv_type caches a one-time check: -1 means not checked yet,
			// 1 means the package manager reports the feature, 0 means it does not or the check
			// threw. Both labels lead to the same SETTINGS_BQ_LIVE action.
			if (AppHelper.getInstanceFor(getActivity()).isLegacyVersion()) {
				if (ProfilePreferences.initInstance(getActivity()).getInt2(-1, "google_tv_type") == -1) {
					ProfilePreferences prefs = ProfilePreferences.initInstance(getActivity());
					Context context = getActivity();
					int googleTvType = 0;
					try {
						if (context.getPackageManager().hasSystemFeature("com.google.android.feature.AMATI_EXPERIENCE")) {
							googleTvType = 1;
						}
					} catch (Exception e) {

					}
					prefs.putInt(googleTvType, "google_tv_type");
				}
				if (ProfilePreferences.initInstance(getActivity()).getInt2(-1, "google_tv_type") == 0) {
					adapterSet.add(new MenuEntry(getString(R.string.menu_android_tv), "", getString(R.string.menu_bq_live_2), getActivity().getDrawable(R.drawable.live_channels_large),
							"SETTINGS_BQ_LIVE"));
				} else {
					adapterSet.add(new MenuEntry(getString(R.string.menu_google_tv), "", getString(R.string.menu_bq_live_2), getActivity().getDrawable(R.drawable.live_channels_large),
							"SETTINGS_BQ_LIVE"));
				}
			}

			adapterSet.add(new MenuEntry(getString(R.string.menu_sleep_timer_1), "", getString(R.string.menu_sleep_timer_2), getActivity().getDrawable(R.drawable.alarm_large),
					"SETTINGS_SLEEPTIMER"));
			adapterSet.add(new MenuEntry(getString(R.string.menu_pin_1), "", getString(R.string.menu_pin_2), getActivity().getDrawable(R.drawable.ic_verified_user_large),
					"SETTINGS_LOGIN"));
			adapterSet.add(new MenuEntry(getString(R.string.menu_more_1), "", getString(R.string.menu_more_2), getActivity().getDrawable(R.drawable.ic_more_horiz_large), "SETTINGS_MORE"));

			adapterSet.add(new MenuEntry(getString(R.string.menu_renvalia_1), "", getString(R.string.menu_renvalia_2), getActivity().getDrawable(R.drawable.ic_picon_large), "SETTINGS_PICON"));

			adapterSet.add(new MenuEntry(getString(R.string.menu_setup_1), "", getString(R.string.menu_setup_2), getActivity().getDrawable(R.drawable.ic_wizard_large), "SETTINGS_WIZARD"));

			adapterSet.add(new MenuEntry(getString(R.string.menu_refresh_data_1), "", getString(R.string.menu_refresh_data_2), getActivity().getDrawable(R.drawable.refresh_large),
					"REFRESH_DATA"));

			adapterSet.add(new MenuEntry(this.getActivity().getString(R.string.datapolicy_menu_title1), "",
					this.getActivity().getString(R.string.datapolicy_menu_title2),
					getActivity().getDrawable(R.drawable.ic_license_larg), "DATAPOLICY"));

			adapterSet.add(new MenuEntry(getString(R.string.menu_licenses_1), "",
					getString(R.string.menu_licenses_2), getActivity().getDrawable(R.drawable.ic_license_larg), "SETTINGS_LICENSE"));

			adapterSet.add(new MenuEntry(getString(R.string.menu_changelog_1), "",
					getString(R.string.menu_changelog_2), getActivity().getDrawable(R.drawable.ic_license_larg), "SETTINGS_CHANGELOG"));


		} else {
			adapterSet.add(new MenuEntry(getString(R.string.menu_unlock), "", "", getActivity().getDrawable(R.drawable.ic_verified_user_large), "UNLOCK_SETTINGS"));

		}

		rowsAdapter.add(new ListRow(header, adapterSet));
	}

	/**
	 * Resets the selection to 0 when it points past the new adapter, so a shorter row list can't
	 * leave it out of range; exceptions from the base call are swallowed.
	 */
	@Override
	public final void setAdapter(ObjectAdapter adapter) {
		try {
			if (adapter != null && getSelectedPosition() >= adapter.size()) {
				AppHelper.log("PREVENT CRASH setAdapter", false, false, false);
				setSelectedPosition(0);
			}
			super.setAdapter(adapter);
		} catch (Exception e1) {

		}
	}

	/**
	 * Exceptions from the base call are swallowed, so callers here can pass positions without
	 * checking them against rowsAdapter first.
	 */
	@Override
	public final void setSelectedPosition(int itemPosition) {
		try {
			super.setSelectedPosition(itemPosition);
		} catch (Exception e1) {

		}
	}

	/**
	 * Adds the active, finished and disabled timer-list cards when timer_list is on, and returns i
	 * + 1 in that case, else i unchanged.
	 */
	public final int addTimerRow(int i) {
		if (PreferenceHelpers.getBoolean(this, "timer_list", true)) {
			HeaderItem header = new HeaderItem(i, getString(R.string.timer));
			header.setContentDescription("Timer");
			CardPresenter cardPresenter = new CardPresenter(getActivity());
			ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);

			adapter.add(new MenuEntry(getString(R.string.timer_active1), "", getString(R.string.timer_active2), getActivity().getDrawable(R.drawable.timer_active_large),
					"TIMERLIST_ACTIVE"));
			adapter.add(new MenuEntry(getString(R.string.timer_finished1), "", getString(R.string.timer_finished2),
					getActivity().getDrawable(R.drawable.timer_finished_large), "TIMERLIST_FINISHED"));
			adapter.add(new MenuEntry(getString(R.string.timer_disabled1), "", getString(R.string.timer_disabled2),
					getActivity().getDrawable(R.drawable.timer_disabled_large), "TIMERLIST_DISABLED"));

			rowsAdapter.add(new ListRow(header, adapter));
			i++;
		}

		return i;
	}

	/**
	 * The profile's IP overrides edittext_host_internal when it is non-empty. An empty MAC or
	 * empty IP queues a DeviceInfoTask and shows the no-MAC message, so the PowerChangeTask path
	 * always runs with the IP value.
	 */
	public final void sendWakeOnLan(Integer activeProfile) {
		String mac = ProfilePreferences.initInstance(getActivity()).getStringForProfile(activeProfile, "MAC");
		String ip = ProfilePreferences.initInstance(getActivity()).getStringForProfile(activeProfile, "edittext_host_internal");

		if (ProfilePreferences.initInstance(getActivity()).getStringForProfile(activeProfile, "IP").length() > 0)
			ip = ProfilePreferences.initInstance(getActivity()).getStringForProfile(activeProfile, "IP");

		if (mac == null || mac.length() == 0 || ProfilePreferences.initInstance(getActivity()).getStringForProfile(activeProfile, "IP").length() == 0) {
			TaskManager.getInstanceForActivity(getActivity()).addTask(new DeviceInfoTask());
			MessageDialogFragment.showThreeButtons(getActivity(), R.string.wol_no_mac, R.string.wol_no_mac,
					R.string.ok, null);
		} else {

			TaskManager.getInstanceForActivity(getActivity()).addTask(new PowerChangeTask(mac, ip));
		}
	}

	/**
	 * Finishes the current activity and starts MainActivityTV again, which rebuilds every row;
	 * failures are only logged.
	 */
	public final void restartActivity() {
		try {
			Intent intent = new Intent(getActivity(), MainActivityTV.class);
			getActivity().finish();
			startActivity(intent);
		} catch (Exception e) {
			AppHelper.log("Exception restartActivity", false, false, false);

		}
	}

	/**
	 * The selected row must hold an ArrayObjectAdapter, either the overflow row or a locked row.
	 * The card for this location is removed and a new movie row is inserted at the same position,
	 * which pushes the old row to position + 1. With removeNext set and the location already
	 * shown, that old row is removed; otherwise the location is recorded as shown.
	 */
	public final void unlockMovieDirRow(MenuEntry item, boolean removeNext) {
		int position = getSelectedPosition();
		ListRow titleItem = (ListRow) rowsAdapter.get(position);
		CardPresenter2 presenter = new CardPresenter2(getActivity());

		String mLocation = item.value;

		// Strips the optional UNLOCK_ prefix and then LOCATION_: for
		// "UNLOCK_LOCATION_/hdd/movie/x" the offset is 7 + 9 = 16, which leaves "/hdd/movie/x".
		String mDirNice = item.action.substring((item.action
				.startsWith("UNLOCK_") ? "UNLOCK_".length() : 0)
				+ "LOCATION_".length());

		ArrayObjectAdapter adapterBq = (ArrayObjectAdapter) titleItem
				.getAdapter();

		for (int j = 0; j < adapterBq.size(); j++) {
			MenuEntry e = (MenuEntry) adapterBq.get(j);

			if (mLocation.equals(e.value)) {
				adapterBq.removeItems(j, 1);
				break;
			}
		}

		HeaderItem header = new HeaderItem(position, mDirNice);
		header.setContentDescription("Movie");

		ObjectAdapter listRowAdapter = new MovieRowAdapter(presenter, mLocation, getActivity(), true, false);
		rowsAdapter.add(position, new ListRow(header, listRowAdapter));

		setSelectedPosition(position);

		if (item.action.startsWith("UNLOCK_")) {
			Set<String> unlockedSet = ProfilePreferences.initInstance(getActivity()).getStringSet2("unlocked_dirs", new HashSet<String>());
			unlockedSet.add(mLocation);
			ProfilePreferences.initInstance(getActivity()).putStringSet("unlocked_dirs", unlockedSet);
		}

		if (removeNext && shownMovieDirs.contains(mLocation)) {
			rowsAdapter.remove(rowsAdapter.get(position + 1));

		} else {
			shownMovieDirs.add(mLocation);
		}
		if (PreferenceHelpers.getBoolean(this, "refresh_movies", false)) {
			TaskManager.getInstanceForActivity(getActivity()).addTask(
					new RecordingUpdateTask(4, "Movie Update", mLocation, false, true));
		}
	}

	/**
	 * Follows the same insert-and-shift scheme as unlockMovieDirRow for bouquets. The bouquet is
	 * looked up by the card's reference value; unlocking stores its reference in unlocked_bqs, and
	 * the new row is filled by an EPG task or a now/next request.
	 */
	public final void unlockBouquetRow(MenuEntry item, boolean removeNext) {
		int position = getSelectedPosition();
		ListRow titleItem = (ListRow) rowsAdapter.get(position);

		ArrayObjectAdapter adapterBq = (ArrayObjectAdapter) titleItem
				.getAdapter();
		// Offsets of 11 for "UNLOCK_BQT_" and 4 for "BQT_" also strip the BQR_ form, which has the
		// same length: "UNLOCK_BQR_News" becomes "News".
		String mDirNice = item.action.substring(item.action.startsWith("UNLOCK_") ? "UNLOCK_BQT_".length() : "BQT_".length());

		for (int j = 0; j < adapterBq.size(); j++) {
			MenuEntry e = (MenuEntry) adapterBq.get(j);

			if (item.value.equals(e.value)) {
				adapterBq.removeItems(j, 1);
				break;
			}
		}

		CardPresenter2 presenter = new CardPresenter2(getActivity());

		HeaderItem header = new HeaderItem(position, mDirNice);
		header.setContentDescription("Radio");

		Bouquet bouquet = AppHelper.getInstanceFor(getActivity()).findBouquetByRef(item.value);
		BouquetRowAdapter adapterBq2 = new BouquetRowAdapter(presenter, bouquet, getActivity(),
				PreferenceHelpers.getBoolean(this, "timeline_button", true), PreferenceHelpers.getBoolean(this, "channel_list_button", true));

		rowsAdapter.add(position, new ListRow(header, adapterBq2));

		if (item.action.startsWith("UNLOCK_")) {
			Set<String> unlockedSet = PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(getActivity()), "unlocked_bqs");
			unlockedSet.add(bouquet.reference);
			ProfilePreferences.initInstance(getActivity()).putStringSet("unlocked_bqs", unlockedSet);
		}

		setSelectedPosition(position);

		if (removeNext && shownBouquets.contains(bouquet)) {
			rowsAdapter.remove(rowsAdapter.get(position + 1));
		} else
			shownBouquets.add(bouquet);

		if (PreferenceHelpers.getBoolean(this, "refresh_epg", true)) {
			TaskManager.getInstanceForActivity(getActivity()).addTask(
					new EpgUpdateTask("Event update bq " + bouquet.title, bouquet));
		} else
			AppHelper.getInstanceFor(getActivity()).runAsync(bouquet, "EVENTLIST_NOW_NEXT");

	}

	/**
	 * Same steps as unlockBouquetRow, except that the new header gets no content description and
	 * the method returns once the card is removed if no bouquet matches the reference, leaving
	 * rows and preferences unchanged.
	 */
	public final void unlockBouquetRowSafe(MenuEntry item, boolean removeNext) {
		int position = getSelectedPosition();
		ListRow titleItem = (ListRow) rowsAdapter.get(position);

		ArrayObjectAdapter adapterBq = (ArrayObjectAdapter) titleItem.getAdapter();

		String mDirNice = item.action
				.substring(item.action.startsWith("UNLOCK_") ? "UNLOCK_BQT_"
						.length() : "BQT_".length());

		for (int j = 0; j < adapterBq.size(); j++) {
			MenuEntry e = (MenuEntry) adapterBq.get(j);

			if (item.value.equals(e.value)) {
				adapterBq.removeItems(j, 1);
				break;
			}
		}

		CardPresenter2 presenter = new CardPresenter2(getActivity());

		HeaderItem header = new HeaderItem(position, mDirNice);

		Bouquet bq = AppHelper.getInstanceFor(getActivity()).findBouquetByRef(item.value);
		if (bq == null)
			return;

		BouquetRowAdapter adapterBq2 = new BouquetRowAdapter(presenter, bq, getActivity(), PreferenceHelpers.getBoolean(this, "timeline_button", true), PreferenceHelpers.getBoolean(this, "channel_list_button", true));

		rowsAdapter.add(position, new ListRow(header, adapterBq2));

		if (item.action.startsWith("UNLOCK_")) {
			Set<String> unlockedSet = PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(getActivity()), "unlocked_bqs");
			unlockedSet.add(bq.reference);
			ProfilePreferences.initInstance(getActivity()).putStringSet("unlocked_bqs", unlockedSet);
		}

		setSelectedPosition(position);

		if (removeNext && shownBouquets.contains(bq))
			rowsAdapter.remove(rowsAdapter.get(position + 1));
		else
			shownBouquets.add(bq);

		if (PreferenceHelpers.getBoolean(this, "refresh_epg", true)) {

			TaskManager.getInstanceForActivity(getActivity()).addTask(
					new EpgUpdateTask("Event update bq " + bq.title, bq));
		} else
			AppHelper.getInstanceFor(getActivity()).runAsync(bq, "EVENTLIST_NOW_NEXT");

	}

	/**
	 * Only runs from Android N on. Any previous PiP row is removed first, so calling it repeatedly
	 * never stacks rows; a new one is inserted at index 0 only while BasePlayerActivity.pipActive
	 * is true, which shifts every other row by one.
	 */
	public final void addPipRow() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (pipRow != null)
				rowsAdapter.remove(pipRow);
			pipRow = null;

			if (BasePlayerActivity.pipActive) {
				HeaderItem item;
				item = new HeaderItem(getString(R.string.pip_menu));
				item.setContentDescription("PiP");
				CardPresenter cardPresenter = new CardPresenter(getActivity());

				ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenter);

				adapter.add(new MenuEntry(getString(R.string.pip_off), "", "", null, "PIP_OFF"));
				adapter.add(new MenuEntry(getString(R.string.pip_fullscreen), "", "", null, "PIP_FULL"));

				pipRow = new ListRow(item, adapter);
				rowsAdapter.add(0, pipRow);
			}
		}
	}

	/**
	 * Live channel setup opens only in the first profile (activeProfile 0); other profiles get an
	 * explanatory message instead.
	 */
	public static void openLiveChannels(MainFragmentTV fragment) {
		Activity a = fragment.getActivity();
		if (ProfilePreferences.initInstance(a).activeProfile != 0)
			MessageDialogFragment.showThreeButtons(a, R.string.livechannels_firstprofile_title, R.string.livechannels_firstprofile_msg,
					R.string.ok, null);
		else {
			TVVideoActivity.isPinVerified = true;
			Intent intent = new Intent(a, SettingsMultiActivity.class);
			intent.putExtra("multi", "livechannels");
			a.startActivity(intent);
		}
	}

	public static void showLicenses(Activity mAct) {
		Notices notices = new Notices();
		notices.addNotice(new Notice("Apache Commons Lang https://commons.apache.org/", "", "Copyright 2001-2021 The Apache Software Foundation", new IndexedBase(1)));
		notices.addNotice(new Notice("Apache Commons Net https://commons.apache.org/", "", "Copyright 2001-2021 The Apache Software Foundation", new IndexedBase(1)));
		notices.addNotice(new Notice("NanoHttpd https://github.com/NanoHttpd/nanohttpd", "", "", new IndexedBase(0)));
		notices.addNotice(new Notice("libVLC https://wiki.videolan.org/LibVLC/", "", "Copyright \u00a9 2021 VLC authors, VideoLAN and VideoLabs", new IndexedBase(3)));
		notices.addNotice(new Notice("SimpleStorage", "", "Copyright \u00a9 2020-2022 Jordan Sample", new IndexedBase(1)));
		notices.addNotice(new Notice("ExoPlayer", "", "Copyright 2001-2021 The Apache Software Foundation", new IndexedBase(1)));
		notices.addNotice(new Notice("FFmpeg https://www.ffmpeg.org/", "", "", new IndexedBase(3)));
		notices.addNotice(new Notice("opus https://www.opus-codec.org/", "", "", new IndexedBase(2)));
		notices.addNotice(new Notice("mpeg123 http://www.mpg123.de/", "", "", new IndexedBase(3)));
		notices.addNotice(new Notice("HybridTvViewer https://code.example/hybridtvviewer", "", "", new IndexedBase(4)));

		// The dialog library's own notice is added last, after the application notices.
		notices.addNotice(LicensesDialog.LICENSES_DIALOG_NOTICE);

		// One HTML page with the notice style in the head and each notice with its full licence
		// text. The page goes to the wizard activity as the licensetext extra.
		String noticeHtml = NoticesHtmlBuilder.create(mAct).setNotices(notices).setShowFullLicenseText(true)
				.setStyle(mAct.getString(R.string.notices_default_style)).build();

		// Sets the same guidedstep_workaround flag as openGuidedSetup before the wizard activity
		// is started.
		ProfilePreferences.initInstance(mAct).putBoolean("guidedstep_workaround", true);
		Intent i = new Intent(mAct, GuidedStepWizardActivity.class);
		i.putExtra("licenses", true);
		i.putExtra("licensetext", noticeHtml);
		mAct.startActivity(i);
	}

	/**
	 * Brings main_frame, where ScreenNavigator adds its overlays, in front of the clock and status
	 * views before an overlay opens.
	 */
	public static void prepareMainFrame(MainFragmentTV fragment) {
		View frame = fragment.getActivity().findViewById(R.id.main_frame);
		frame.setVisibility(View.VISIBLE);
		frame.bringToFront();
	}

	/**
	 * Marks database cleanup as done and starts the wizard activity with the changelog extra.
	 */
	public static void openGuidedSetup(MainFragmentTV fragment) {
		ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("db_cleanup_complete", true);
		ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
		Intent i = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
		i.putExtra("changelog", true);
		fragment.startActivity(i);
	}

	/**
	 * Sets isPinVerified before opening the bouquet settings screen, like the other settings
	 * launches that come after a PIN check.
	 */
	public static void openMultiBouquet(MainFragmentTV fragment) {
		TVVideoActivity.isPinVerified = true;
		Intent intent2 = new Intent(fragment.getActivity(), SettingsMultiActivity.class);
		intent2.putExtra("multi", "bouquet");
		fragment.getActivity().startActivity(intent2);
	}

	public static void openSleepTimer(MainFragmentTV mainFragmentTV) {
		Intent intent7 = new Intent(mainFragmentTV.getActivity(), SettingsSleeptimerActivity.class);

		mainFragmentTV.getActivity().startActivity(intent7);
	}

	public static void openPasswordSettings(MainFragmentTV mainFragmentTV) {
		Intent intent8 = new Intent(mainFragmentTV.getActivity(), SettingsPasswordActivity.class);
		mainFragmentTV.getActivity().startActivity(intent8);
	}

	public static void setSelectedItem(MainFragmentTV mainFragmentTV, MenuEntry item2) {
		mainFragmentTV.selectedItem = item2;
	}

	public static void ping(MainFragmentTV mainFragmentTV) {
	}

	public static void setSelectedDirectory(MainFragmentTV mainFragmentTV, String mKey) {
		mainFragmentTV.selectedDirectory = mKey;
	}

	/**
	 * Returns the fragment's own list, not a copy, so a caller's changes show up in onResume's
	 * refresh decisions.
	 */
	public static ArrayList<String> getShownMovieDirs(MainFragmentTV mainFragmentTV) {
		return mainFragmentTV.shownMovieDirs;
	}

	public static void invokeAddPipRow(MainFragmentTV mainFragmentTV) {
		mainFragmentTV.addPipRow();
	}

	public static ArrayObjectAdapter getRowsAdapter(MainFragmentTV mainFragmentTV) {
		return mainFragmentTV.rowsAdapter;
	}

	/**
	 * Lists every profile for editing with ProfileDialogListener mode 0; an exception while
	 * building the dialog means nothing is shown.
	 */
	public static void showProfileEditDialog(MainFragmentTV mainFragmentTV) {
		List<String> profileList = ProfilePreferences.initInstance(mainFragmentTV.getActivity()).getProfileNames();
		AlertDialog.Builder profileListDialog = new AlertDialog.Builder(mainFragmentTV.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
		profileListDialog.setTitle(R.string.choose_profile_edit);

		try {
			CharSequence profileCharList[] = new CharSequence[profileList.size()];
			profileCharList = profileList.toArray(profileCharList);

			profileListDialog.setItems(profileCharList, new ProfileDialogListener(mainFragmentTV, 0));
			profileListDialog.setPositiveButton(R.string.cancel, null);

			profileListDialog.create().show();
		} catch (Exception e) {

		}
	}

	/**
	 * With a single profile, deletion is refused with a message. Otherwise the first profile is
	 * left out of the list, so positions in this mode 1 dialog are one less than in
	 * getProfileNames.
	 */
	public static void showProfileDeleteDialog(MainFragmentTV mainFragmentTV) {
		List<String> profileList = ProfilePreferences.initInstance(mainFragmentTV.getActivity()).getProfileNames();

		if (profileList.size() == 1)
			MessageDialogFragment.showThreeButtons(mainFragmentTV.getActivity(), R.string.cannot_delete_profile, R.string.cannot_delete_profile_msg,
					R.string.close, null);
		else {
			AlertDialog.Builder profileListDialog = new AlertDialog.Builder(mainFragmentTV.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
			profileListDialog.setTitle(R.string.choose_delete_profile);

			profileList.remove(0);

			CharSequence profileCharList[] = new CharSequence[profileList.size()];
			profileCharList = profileList.toArray(profileCharList);

			profileListDialog.setItems(profileCharList, new ProfileDialogListener(mainFragmentTV, 1));
			profileListDialog.setPositiveButton(R.string.cancel, null);

			profileListDialog.create().show();
		}
	}

}

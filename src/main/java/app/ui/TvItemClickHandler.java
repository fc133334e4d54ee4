/*
 * Routes each Leanback row click by item type. ProgramData opens the HbbTV activity and
 * StorageInfo opens a details overlay. BaseService items are matched on marker names such as
 * TIMELINE# or FOLDER_BACK#, which open views or rebuild a movie row in place; other services
 * start playback. MenuEntry items are matched on their action string and start settings
 * activities, PIN and premium dialogs, profile switches, power commands and refresh task chains.
 * Opened screens get their input through static fields of other classes, such as
 * DreamTimelineTVView.selectedBouquet, ChannelBrowseFragment.filterText and
 * TVVideoActivity.currentChannel, so each branch writes them before prepareMainFrame and
 * ScreenNavigator run.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.channels.BouquetRowAdapter;
import app.channels.MovieRowAdapter;
import app.dialog.callbacks.MessageDialogFragment;
import app.dialog.callbacks.BasePlayerActivity;
import app.dialogs.PinDialogFragment;
import app.dialogs.PremiumDialogFragment;
import app.dialogs.WaitDialog;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.MenuEntry;
import app.model2.ProgramData;
import app.model2.StorageInfo;
import app.store.PurchaseManager;
import app.task.BouquetsChangedTask;
import app.task.CoverUpdateTask;
import app.task.EmptyTask;
import app.task.EpgUpdateTask;
import app.task.LicenseTask;
import app.task.LocationsUpdateTask;
import app.task.NamedValueTask;
import app.task.NotificationTask;
import app.task.PowerChangeTask;
import app.task.RecordingUpdateTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.AboutActivity;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.leanback.ChannelBrowseFragment;
import de.zenrotec.dreamepg.leanback.ChannelListFragment;
import de.zenrotec.dreamepg.settings.SettingsAudioActivity;
import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dreamepg.settings.SettingsMoreActivity;
import de.zenrotec.dreamepg.settings.SettingsRenvaliaActivity;
import de.zenrotec.dreamepg.settings.SettingsRecordActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsViewActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles clicks on Leanback row items.
 * <p>
 * Opens HbbTV, timeline, channel list and movie views, handles the premium check,
 * profile and settings menu actions, PIN prompts and wake-on-LAN.
 */
public final class TvItemClickHandler implements OnItemViewClickedListener {

	/** Enclosing Leanback fragment providing the row adapters and navigation handlers. */
	public final MainFragmentTV fragment;

	/** Creates a click handler bound to the enclosing fragment. */
	public TvItemClickHandler(MainFragmentTV f) {
		this.fragment = f;
	}

	/** Dispatches a D-pad click on the given row item to the appropriate navigation action. */
	@Override
	public final void onItemClicked(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Row row) {
		// One try block covers every branch, so an exception anywhere, such as a failed cast or a
		// null bouquet, ends the click with a log entry instead of propagating to Leanback.
		try {
			// Each type branch ends in return, so the checks are exclusive, and an item of any
			// other type falls through with no effect.
			if (item instanceof ProgramData) {

				final ProgramData pd = (ProgramData) item;

				// Without premium only the ARD portal and EPG entries may be opened
				MenuCursors menuCursors = MenuCursors.getInstance();
				// A locked click starts MainActivityTV with action BUY and returns before the
				// HbbTV intent is built, the same purchase route used for locked services further
				// down.
				if (!MenuCursors.isPurchaseUnlocked() && !"ARD Portal".equals(pd.getTitle()) && !pd.getTitle().contains("EPG")) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, MainActivityTV.class);
					intent.setAction("BUY");
					fragment.startActivity(intent);

					return;
				}

				Activity activity = fragment.getActivity();
				Intent intent = new Intent(activity, HbbTVActivity.class);
				// The description is passed as the URL, and the new-event and HD flags are passed
				// as the strings "TRUE" or "FALSE" rather than booleans, so the receiver has to
				// compare text.
				intent.putExtra("hbbtv_url", pd.getDescription());
				intent.putExtra("hbbtv_html", pd.isNewEvent() ? "TRUE" : "FALSE");
				intent.putExtra("hbbtv_exp", pd.isHd() ? "TRUE" : "FALSE");
				fragment.startActivity(intent);

				return;
			}

			if (item instanceof StorageInfo) {

				StorageInfo storageInfo = (StorageInfo) item;
				// A temporary BaseService carries the storage entry into the overlay: summary
				// becomes the folder, name stays the name, and subtitle becomes the primary info
				// only when it is non-null, otherwise the default is kept.
				BaseService bqTmp = new BaseService();
				bqTmp.setFolder(((StorageInfo) item).getSummary());
				bqTmp.setName(((StorageInfo) item).getName());
				if (storageInfo.subtitle != null) {
					bqTmp.setPrimaryInfo(((StorageInfo) item).subtitle);
				}
				MainFragmentTV.prepareMainFrame(fragment);
				// Both the copied service and the original StorageInfo are handed to the overlay
				// inside R.id.main_frame, after prepareMainFrame has readied that container.
				ScreenNavigator.getInstance().showDetailsOverlayInternal((fragment.getActivity()), R.id.main_frame, bqTmp, true, false, false, false, false, storageInfo, false, true);

				return;
			}

			if (item instanceof BaseService) {

				// Marker names are tested first; only when getName() matches none of them is the
				// item treated as a playable movie or service further down.
				BaseService data = (BaseService) item;

				// For the marker items getReference() carries a bouquet title with single quotes
				// written as #quote#, and replace restores them before the lookup, e.g.
				// "Kids#quote# TV" finds the bouquet titled "Kids' TV".
				if ("TIMELINE#".equals(data.getName())) {

					// Open selected bouquet in timeline view
					DreamTimelineTVView.selectedBouquet = AppHelper.getInstanceFor(fragment.getActivity()).findBouquetByTitle(data.getReference().replace("#quote#", "'"));
					AppHelper.log("Selected bouqet " + DreamTimelineTVView.selectedBouquet, false, false, false);

					DreamTimelineTVView.startedFromMenu = true;

					// The static flag and the activity reference are written before startActivity,
					// so the timeline screen created afterwards sees them; the WeakReference lets
					// the helper reach this activity without keeping it from being collected.
					AppHelper.getInstanceFor(fragment.getActivity()).activityRef = new WeakReference<>(fragment.getActivity());

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, TimelineActivity.class);
					fragment.getActivity().startActivity(intent);

					return;
				}

				if ("GROUP#".equals(data.getName())) {

					// Open selected group
					DreamTimelineTVView.selectedBouquet = AppHelper.getInstanceFor(fragment.getActivity()).findBouquetByTitle(data.getReference().replace("#quote#", "'"));
					// Setting needsUpdate and clearing savedPosition before the list is shown
					// drops any state kept from a previously shown bouquet.
					ChannelListFragment.needsUpdate = true;
					ChannelListFragment.savedPosition = null;
					MainFragmentTV.prepareMainFrame(fragment);
					// If no bouquet matched, selectedBouquet is null, and isRadio throws into the
					// outer catch.
					ScreenNavigator.getInstance().showBouquetList(fragment.getActivity(), fragment.getActivity().findViewById(R.id.main_frame).getId(), false, false, false, true, true, DreamTimelineTVView.selectedBouquet.isRadio());

					return;
				}

				if ("CHANNELLIST#".equals(data.getName())) {

					// Open selected bouquet in channel list view
					DreamTimelineTVView.selectedBouquet = AppHelper.getInstanceFor(fragment.getActivity()).findBouquetByTitle(data.getReference().replace("#quote#", "'"));
					// Same preparation as GROUP#, but a missing bouquet is tolerated below: a null
					// name is passed instead of dereferencing selectedBouquet.
					ChannelListFragment.needsUpdate = true;
					ChannelListFragment.savedPosition = null;
					MainFragmentTV.prepareMainFrame(fragment);
					ScreenNavigator.getInstance().showChannelListNoReset((fragment.getActivity()),
							fragment.getActivity().findViewById(R.id.main_frame).getId(),
							DreamTimelineTVView.selectedBouquet != null ? DreamTimelineTVView.selectedBouquet.getName() : null, false, false, false, true);

					return;
				}

				if ("REFRESH#".equals(data.getName())) {

					// Refresh the recordings of this directory
					TaskManager.getInstance(fragment.getActivity()).addTask(new NamedValueTask("Start Notification " + new Date().getTime(), 4, fragment.getActivity().getString(R.string.update_recordings)));

					// The clicked row must be a ListRow over a MovieRowAdapter; adding the
					// directory to pendingData and notifying items 0 and 1 makes the adapter
					// rebind the first two cards while the update is queued.
					ObjectAdapter cursor3 = ((MovieRowAdapter) ((ListRow) row).getAdapter());
					MovieRowAdapter.pendingData.add(data.summary);
					cursor3.notifyItemRangeChanged(0, 2);

					// The queue order is start notification, recording update for this one
					// directory, optional location update (check_autoupdatedirs, default false),
					// then stop notification; all four use 4 as the number argument.
					TaskManager.getInstance(fragment.getActivity()).addTask(new RecordingUpdateTask(4, "Movie Update", data.summary, false, true));

					if (ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("check_autoupdatedirs", false)) {
						TaskManager.getInstance(fragment.getActivity()).addTask(new LocationsUpdateTask());
					}

					// The millisecond timestamp in the task name keeps each start and stop
					// notification name different from those of earlier clicks.
					TaskManager.getInstance(fragment.getActivity()).addTask(new EmptyTask("Stop Notification " + new Date().getTime(), 4));

					return;
				}

				if ("LIST#".equals(data.getName())) {

					// The saved selection is kept only when the same directory is reopened. A
					// different directory drops it.
					if (!data.summary.equals(ChannelBrowseFragment.filterText)) {
						ChannelBrowseFragment.savedPosition = null;
					}

					// filterText is set before showMovieList so the movie list screen created next
					// reads the directory to show.
					ChannelBrowseFragment.filterText = data.summary;
					MainFragmentTV.prepareMainFrame(fragment);
					ScreenNavigator.getInstance().showMovieList(fragment.getActivity(), fragment.getActivity().findViewById(R.id.main_frame).getId());

					return;
				}

				if ("FOLDER_SUBDIR#".equals(data.getName())) {

					// A folder asks for a PIN only when it is in protected_dirs and not in
					// unlocked_dirs; when no protected_dirs are stored, the empty default means no
					// folder asks.
					Set<String> protectedDirs = ProfilePreferences.getInstance().getStringSet2("protected_dirs", new HashSet<String>());
					Set<String> unlockedDirs = ProfilePreferences.getInstance().getStringSet2("unlocked_dirs", new HashSet<String>());
					boolean hasPin;
					hasPin = protectedDirs.contains(data.folder) && !unlockedDirs.contains(data.folder) && !ProfilePreferences.getInstance().getStringSet2("unlocked_dirs", new HashSet<String>()).contains(data.folder);

					if (hasPin) {
						// Mark for unlock
						MainFragmentTV.setSelectedDirectory(fragment, data.folder);
						// The folder is stored on the fragment before the dialog opens, because
						// the dialog itself receives only a mode and the activity.
						PinDialogFragment chgPinDialogFragment = new PinDialogFragment();
						chgPinDialogFragment.reset();
						chgPinDialogFragment.setMode(5);
						chgPinDialogFragment.setActivity(fragment.getActivity());

						try {
							// A failure in show is swallowed here, so the click simply ends
							// without a dialog and the outer catch logs nothing.
							chgPinDialogFragment.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
						} catch (Exception e) {
						}
					} else {
						ChannelBrowseFragment.filterText = data.folder;
						// The opened folder is recorded in the fragment's shown-directories
						// collection before its row is rebuilt.
						MainFragmentTV.getShownMovieDirs(fragment).add(data.folder);

						// getSelectedPosition gives the index of the clicked row; that row must be
						// a ListRow over a MovieRowAdapter, or the casts throw into the outer
						// catch.
						int indexOfCategories2 = fragment.getSelectedPosition();
						ListRow listRow4 = (ListRow) MainFragmentTV.getRowsAdapter(fragment).get(indexOfCategories2);
						MovieRowAdapter movieRowAdapter = (MovieRowAdapter) listRow4.getAdapter();
						MovieRowAdapter cursor4 = new MovieRowAdapter(movieRowAdapter.getPresenter(null), data.folder, fragment.getActivity(),
								true, true);

						// Removing and re-adding at the same index replaces the row in place with
						// a new adapter for the folder, reusing the old presenter and header; the
						// header description is set to the folder path before the new row is
						// added.
						MainFragmentTV.getRowsAdapter(fragment).remove(listRow4);
						listRow4.getHeaderItem().setDescription(MenuCursors.getInstance().getFolderPath(fragment.getActivity(), data.folder));
						MainFragmentTV.getRowsAdapter(fragment).add(indexOfCategories2, new ListRow(listRow4.getHeaderItem(), cursor4));
					}

					return;
				}

				if ("FOLDER_MENU#".equals(data.getName())) {

					// Same in-place row swap as FOLDER_SUBDIR, but keyed by summary, with no PIN
					// check, and the header description left as it was.
					ChannelBrowseFragment.filterText = data.summary;
					int indexOfCategories2 = fragment.getSelectedPosition();
					ListRow listRow4 = (ListRow) MainFragmentTV.getRowsAdapter(fragment).get(indexOfCategories2);
					MovieRowAdapter movieRowAdapter = (MovieRowAdapter) listRow4.getAdapter();
					MovieRowAdapter cursor4 = new MovieRowAdapter(movieRowAdapter.getPresenter(null), data.summary, fragment.getActivity(),
							true, true);

					MainFragmentTV.getRowsAdapter(fragment).remove(listRow4);
					MainFragmentTV.getRowsAdapter(fragment).add(indexOfCategories2, new ListRow(listRow4.getHeaderItem(), cursor4));

					return;
				}

				if ("FOLDER_BACK#".equals(data.getName())) {

					// Rebuilds the row on data.folder and rewrites the header path, the same steps
					// as opening a subfolder but without the PIN check or the shown-directories
					// entry.
					ChannelBrowseFragment.filterText = data.folder;
					int indexOfCategories2 = fragment.getSelectedPosition();
					ListRow listRow4 = (ListRow) MainFragmentTV.getRowsAdapter(fragment).get(indexOfCategories2);
					MovieRowAdapter movieRowAdapter = (MovieRowAdapter) listRow4.getAdapter();
					MovieRowAdapter cursor4 = new MovieRowAdapter(movieRowAdapter.getPresenter(null), data.folder, fragment.getActivity(),
							true, true);

					MainFragmentTV.getRowsAdapter(fragment).remove(listRow4);
					listRow4.getHeaderItem().setDescription(MenuCursors.getInstance().getFolderPath(fragment.getActivity(), data.folder));
					MainFragmentTV.getRowsAdapter(fragment).add(indexOfCategories2, new ListRow(listRow4.getHeaderItem(), cursor4));

					return;
				}

				if ("FOLDER_CLOSE#".equals(data.getName())) {

					ChannelBrowseFragment.filterText = data.summary;
					int indexOfCategories2 = fragment.getSelectedPosition();
					ListRow listRow4 = (ListRow) MainFragmentTV.getRowsAdapter(fragment).get(indexOfCategories2);
					MovieRowAdapter movieRowAdapter = (MovieRowAdapter) listRow4.getAdapter();
					// Differs from FOLDER_MENU only in the last constructor flag, false instead of
					// true.
					MovieRowAdapter cursor4 = new MovieRowAdapter(movieRowAdapter.getPresenter(null), data.summary, fragment.getActivity(),
							true, false);

					MainFragmentTV.getRowsAdapter(fragment).remove(listRow4);
					MainFragmentTV.getRowsAdapter(fragment).add(indexOfCategories2, new ListRow(listRow4.getHeaderItem(), cursor4));

					return;
				}

				// Without premium only the unlocked movies and bouquets may be opened
				MenuCursors menuCursors = MenuCursors.getInstance();
				boolean buy;
				// Here "buy" means "may open". With premium everything opens. Without premium, a
				// movie opens only if its file path is in movieData, and any other service only if
				// its reference is in openAdapters (as in TVVideoActivity.checkLicense).
				if (!MenuCursors.isPurchaseUnlocked()) {

					if (data.isMovie()) {
						buy = MovieRowAdapter.movieData.contains(data.summary);
					} else {
						buy = BouquetRowAdapter.openAdapters.contains(data.getReference());
					}

				} else {
					buy = true;
				}

				if (!buy) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, MainActivityTV.class);
					intent.setAction("BUY");
					fragment.startActivity(intent);

					return;
				}

				// filterText gets the parent directory with its trailing slash, e.g.
				// "/media/hdd/movie/a.ts" gives "/media/hdd/movie/"; a summary without a slash, or
				// a null summary, is stored unchanged.
				String loc = data.summary;
				if (loc != null && loc.contains("/")) {
					ChannelBrowseFragment.filterText = loc.substring(0, loc.lastIndexOf("/") + 1);
				} else {
					ChannelBrowseFragment.filterText = loc;
				}

				// Movie
				if (data.isMovie() && ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("movie_direct", true)) {
					// With movie_direct on (default true) a movie opens its details overlay; with
					// it off, movies take the same player selection as live services.
					MainFragmentTV.prepareMainFrame(fragment);
					ScreenNavigator.getInstance().showDetailsOverlay(fragment.getActivity(), R.id.main_frame, data, true, false, false, false);
				} else {

					// p is the player preferred for this service and globalPlayerRef the
					// profile-wide setting; a missing or empty global value is treated like
					// Internal.
					String p = TVVideoActivity.getPreferredPlayer(fragment.getActivity(), data);

					String globalPlayerRef = ProfilePreferences.initInstance(fragment.getActivity()).getString3("global_player", null);

					// Internal or EXO player selected globally: play in the embedded view
					if (p != null && !p.equals("SOFTWARE") && !p.equals("EXO") &&
							(globalPlayerRef == null || globalPlayerRef.length() == 0 || "Internal".equals(globalPlayerRef)
									|| "EXO".equals(globalPlayerRef))) {

						// The embedded path needs p non-null and neither SOFTWARE nor EXO, plus a
						// global setting that is empty, Internal or EXO; e.g. p "X" with global
						// "EXO" plays embedded, while p "EXO" always reaches startPlayer below.
						TVVideoActivity.currentChannel = data;
						// Here the bouquet is found by the service reference, whereas the external
						// player path below uses findBouquetForService with true.
						DreamTimelineTVView.selectedBouquet = AppHelper.getInstanceFor(fragment.getActivity()).findBouquetByRef(data.getReference());

						// A reference without a bouquet leaves selectedBouquet null, and reading its title
						// then throws into the outer catch.
						TVVideoActivity.currentServiceRef = DreamTimelineTVView.selectedBouquet.title;
						MainFragmentTV.prepareMainFrame(fragment);
						ScreenNavigator.getInstance().showDetailsOverlay(fragment.getActivity(), R.id.main_frame, data, true, true, false, false);

						return;
					}

					// Every other combination of p and global setting launches the chosen player
					// directly, passing the title of the service's bouquet along with p.
					TVVideoActivity.startPlayer(fragment.getActivity(), data, AppHelper.getInstanceFor(fragment.getActivity()).findBouquetForService(data.getReference(), true).title, p);

				}
				return;
			}

			if (item instanceof MenuEntry) {

				// Fixed action names must match exactly, including case, and are tested in order;
				// the prefix actions at the end are upper-cased first, so their case does not
				// matter.
				final MenuEntry menuEntry = (MenuEntry) item;

				// About screen
				if ("ABOUT".equals(menuEntry.getAction())) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, AboutActivity.class);
					fragment.startActivity(intent);

					return;
				}

				if ("NEWPROFILE".equals(menuEntry.getAction())) {

					// New profiles need premium
					MenuCursors menuCursors = MenuCursors.getInstance();
					// Creating a profile without premium opens the premium dialog, not the BUY
					// intent used for locked items.
					if (!MenuCursors.isPurchaseUnlocked()) {

						final PremiumDialogFragment chgLocDialogFragment = new PremiumDialogFragment();
						chgLocDialogFragment.setHostActivity(fragment.getActivity());
						try {
							chgLocDialogFragment.show(fragment.getFragmentManager(), "fragment_buy_dialog");
						} catch (Exception e) {
						}
						return;
					}

					// guidedstep_workaround is set to true before each of the three launches of
					// GuidedStepWizardActivity in this handler.
					ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("guidedstep_workaround", true);

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
					intent.putExtra("profilemode", true);
					intent.putExtra("new", true);
					// createProfile runs here, so the new profile already exists when the wizard
					// opens; its result is passed as profileid together with new=true.
					intent.putExtra("profileid", ProfilePreferences.initInstance(fragment.getActivity()).createProfile());
					fragment.startActivity(intent);

					return;
				}

				// Select profile
				if ("PROFILE".equals(menuEntry.getAction())) {

					// Stop current processing
					TaskManager.getInstance(fragment.getActivity()).stopAll();

					// oldProfile holds the clicked entry's title, and that title is what becomes
					// the active profile.
					String oldProfile = menuEntry.title;
					ProfilePreferences.initInstance(fragment.getActivity()).setActiveProfileByName(oldProfile);
					AppHelper.getInstanceFor(fragment.getActivity()).showStyledToast(fragment.getActivity(), 1, R.color.tv_brand_blue_darker, fragment.getString(R.string.profile_selected) + " " + oldProfile);
					// The bouquet cache is cleared, a recording update with an empty directory is
					// queued, the other caches and lastRefreshTime are cleared, and only then is
					// MainActivityTV restarted, so the restarted screen loads under the new
					// profile.
					AppHelper.getInstanceFor(fragment.getActivity()).clearBouquetCache();

					TaskManager.getInstance(fragment.getActivity()).addTask(new RecordingUpdateTask(4, "Movie Update", "", true, true));

					AppHelper.getInstanceFor(fragment.getActivity()).clearCaches();
					MainFragmentTV.lastRefreshTime = null;
					AppHelper.restartActivity(fragment.getActivity(), MainActivityTV.class);

					return;
				}

				// Edit current profile
				if ("EDITPROFILE".equals(menuEntry.getAction())) {

					// Editing and deleting the current profile are both handed to dialogs that the
					// fragment shows.
					MainFragmentTV.showProfileEditDialog(fragment);

					return;
				}

				// Delete current profile
				if ("DELETEPROFILE".equals(menuEntry.getAction())) {

					MainFragmentTV.showProfileDeleteDialog(fragment);

					return;
				}

				if ("LOGOUT".equals(menuEntry.getAction())) {

					// Logging out forgets a successful PIN and empties both unlocked sets, so
					// protected folders (see FOLDER_SUBDIR) ask for the PIN again after the
					// restart.
					ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("pin_success", false);
					ProfilePreferences.initInstance(fragment.getActivity()).putStringSet("unlocked_bqs", new HashSet<String>());
					ProfilePreferences.initInstance(fragment.getActivity()).putStringSet("unlocked_dirs", new HashSet<String>());

					fragment.restartActivity();
					return;
				}

				// PIP off
				if ("PIP_OFF".equals(menuEntry.getAction())) {

					// pipActive is cleared before the PIP row is re-added, then STOP_PIP runs
					// asynchronously with a null argument; PIP_FULL sends the same command with
					// "FULL".
					BasePlayerActivity.pipActive = false;
					MainFragmentTV.invokeAddPipRow(fragment);
					AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "STOP_PIP");

					return;
				}

				// PIP full
				if ("PIP_FULL".equals(menuEntry.getAction())) {

					AppHelper.getInstanceFor(fragment.getActivity()).runAsync("FULL", "STOP_PIP");

					try {
						// The thread sleeps one second between queuing STOP_PIP and starting
						// TVVideoActivity; the calling thread is blocked for that time, and an
						// interrupt just ends the wait early.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, TVVideoActivity.class);
					fragment.getActivity().startActivity(intent);
					return;
				}

				// Power on host
				if ("POWERON".equals(menuEntry.getAction())) {

					// PowerChangeTask gets 0 for power on and 1 for standby, both without
					// confirmation; power off, reboot and UI restart ask first.
					TaskManager.getInstance(fragment.getActivity()).addTask(new PowerChangeTask(0));

					return;
				}

				// Power off host
				if ("POWEROFF".equals(menuEntry.getAction())) {

					String msg = fragment.getResources().getString(R.string.power_really_msg);
					msg += " " + fragment.getString(R.string.powerstate_standby_values_4);

					// The message is power_really_msg followed by the action's name, and each of
					// the three power actions passes its own callback built with this handler, so
					// each confirmation runs its own follow-up.
					MessageDialogFragment.showWithStrings(fragment.getActivity(),
							fragment.getResources().getString(R.string.power_really_title), msg,
							fragment.getResources().getString(R.string.yes), null,
							fragment.getResources().getString(R.string.no), new OverviewPrimeListener(this)
					);

					return;
				}

				// Reboot host
				if ("RESTART".equals(menuEntry.getAction())) {

					String msg = fragment.getResources().getString(R.string.power_really_msg);
					msg += " " + fragment.getString(R.string.restart_device);

					MessageDialogFragment.showWithStrings(fragment.getActivity(),
							fragment.getResources().getString(R.string.power_really_title), msg,
							fragment.getResources().getString(R.string.yes), null,
							fragment.getResources().getString(R.string.no), new RetryDialogCallback(this)
					);

					return;
				}

				// Restart UI
				if ("RESTART_UI".equals(menuEntry.getAction())) {

					String msg = fragment.getResources().getString(R.string.power_really_msg);
					msg += " " + fragment.getString(R.string.restart_ui);

					MessageDialogFragment.showWithStrings(fragment.getActivity(),
							fragment.getResources().getString(R.string.power_really_title), msg,
							fragment.getResources().getString(R.string.yes), null,
							fragment.getResources().getString(R.string.no), new ReloadDialogCallback(this)
					);

					return;
				}

				if ("TIMERLIST_ACTIVE".equals(menuEntry.getAction())) {

					MainFragmentTV.prepareMainFrame(fragment);
					// The last argument picks the list: 0 for active, 1 for finished and 2 for
					// disabled timers.
					ScreenNavigator.getInstance().showTimerList(R.id.main_frame, fragment.getActivity(), 0);

					return;
				}
				if ("TIMERLIST_FINISHED".equals(menuEntry.getAction())) {

					MainFragmentTV.prepareMainFrame(fragment);
					ScreenNavigator.getInstance().showTimerList(R.id.main_frame, fragment.getActivity(), 1);

					return;
				}
				if ("TIMERLIST_DISABLED".equals(menuEntry.getAction())) {

					MainFragmentTV.prepareMainFrame(fragment);
					ScreenNavigator.getInstance().showTimerList(R.id.main_frame, fragment.getActivity(), 2);

					return;
				}

				// Standby host
				if ("STANDBY".equals(menuEntry.getAction())) {

					TaskManager.getInstance(fragment.getActivity()).addTask(new PowerChangeTask(1));

					return;
				}

				// WOL
				if ("WOL".equals(menuEntry.getAction())) {

					// Names and ids are parallel lists matched by position; ChoiceClickListener
					// receives the id list so a chosen name can be mapped back to its id.
					ArrayList<String> names = ProfilePreferences.initInstance(fragment.getActivity()).getProfileNames();
					ArrayList<String> addresses = ProfilePreferences.initInstance(fragment.getActivity()).getProfileIds();

					if (names.size() > 1) {

						AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
						builder.setTitle(fragment.getResources().getString(R.string.wol_title))
								.setItems(names.toArray(new CharSequence[names.size()]), new ChoiceClickListener(this, addresses));
						try {
							builder.create().show();
						} catch (Exception e) {
						}
					} else {
						// With a single profile no chooser appears: the first id, stored as a
						// string, is parsed to an int and sent to sendWakeOnLan.
						int id = Integer.parseInt(addresses.get(0));
						fragment.sendWakeOnLan(id);
					}

					return;
				}

				// Settings Views
				if ("SETTINGS_MORE".equals(menuEntry.getAction())) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, SettingsMoreActivity.class);
					fragment.getActivity().startActivity(intent);

					return;
				}
				if ("SETTINGS_VIEW".equals(menuEntry.getAction())) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, SettingsViewActivity.class);
					fragment.getActivity().startActivity(intent);

					return;
				}

				if ("TIMELINE_SETTINGS".equals(menuEntry.getAction())) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, SettingsTimelineActivity.class);
					fragment.getActivity().startActivity(intent);

					return;
				}

				// License info
				if ("SETTINGS_LICENSE".equals(menuEntry.getAction())) {

					MainFragmentTV.showLicenses(fragment.getActivity());
					return;
				}

				// Show changelog
				if ("SETTINGS_CHANGELOG".equals(menuEntry.getAction())) {

					MainFragmentTV.openGuidedSetup(fragment);
					return;
				}

				// Datapolicy
				if ("DATAPOLICY".equals(menuEntry.getAction())) {

					ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("guidedstep_workaround", true);

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
					intent.putExtra("datapolicy", true);
					AppHelper appHelper = AppHelper.getInstanceFor(fragment.getActivity());
					// Back stays blocked until the stored acceptance is true. The key checked
					// depends on isLegacyPlayer.
					intent.putExtra("avoidback", !ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2(AppHelper.isLegacyPlayer ? "data_policy_consent" : "data_policy_checked", false));
					fragment.startActivity(intent);

					return;
				}

				// Refresh all information
				if ("REFRESH_DATA".equals(menuEntry.getAction())) {

					// The queue holds, in order: a notice and the bouquet update, a notice and a
					// recording update, an optional cover update, a notice and then two tasks per
					// bouquet, an optional location update, and one stop notice; all notices use
					// 5.
					MainFragmentTV.lastRefreshTime = null;

					TaskManager.getInstance(fragment.getActivity()).addTask(new NamedValueTask("Start Notification " + new Date().getTime(), 5, fragment.getActivity().getString(R.string.update_bq)));

					// Bouquets update
					TaskManager.getInstance(fragment.getActivity()).addTask(new BouquetsChangedTask("Bouquets Update", 4, false));

					TaskManager.getInstance(fragment.getActivity()).addTask(new NamedValueTask("Start Notification " + new Date().getTime(), 5, fragment.getActivity().getString(R.string.update_recordings)));

					TaskManager.getInstance(fragment.getActivity()).addTask(new RecordingUpdateTask(4, "Movie Update", "", true, true));

					// Covers are refreshed only when show_cover_tv is on; its default is false.
					if (ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("show_cover_tv", false)) {
						TaskManager.getInstance(fragment.getActivity()).addTask(new CoverUpdateTask(0));
					}

					// The bouquet list is taken at click time, so a bouquet gets EPG tasks only if
					// getBouquets already returns it.
					List<Bouquet> bqs = AppHelper.getInstanceFor(fragment.getActivity()).getBouquets();

					TaskManager.getInstance(fragment.getActivity()).addTask(new NamedValueTask("Start Notification " + new Date().getTime(), 5, fragment.getActivity().getString(R.string.update_channels)));

					for (Bouquet bouquet : bqs) {

						// Update events and EPG of each bouquet
						TaskManager.getInstance(fragment.getActivity()).addTask(new EpgUpdateTask("Event update bq " + bouquet.getName(), bouquet));

						// Each bouquet gets an EPG task and a notification task, both named after
						// the bouquet so their names stay apart.
						TaskManager.getInstance(fragment.getActivity()).addTask(new NotificationTask("EPG Update " + bouquet.getName(), bouquet, false, false, false, null, 200));
					}

					// Load autoupdatedirs
					if (ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("check_autoupdatedirs", false)) {
						TaskManager.getInstance(fragment.getActivity()).addTask(new LocationsUpdateTask());
					}

					TaskManager.getInstance(fragment.getActivity()).addTask(new EmptyTask("Stop Notification " + new Date().getTime(), 5));

					// The toast only reports that the chain was queued; the tasks themselves run
					// through TaskManager.
					AppHelper.getInstanceFor(fragment.getActivity()).showStyledToast(fragment.getActivity(), 1, R.color.tv_brand_blue_darker, fragment.getString(R.string.autoupdate_start_msg));
					return;
				}
				if ("SETTINGS_WIZARD".equals(menuEntry.getAction())) {

					ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("guidedstep_workaround", true);

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, GuidedStepWizardActivity.class);
					fragment.startActivity(intent);

					return;
				}

				if ("SETTINGS_DECODER".equals(menuEntry.getAction())) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, SettingsDecoderActivity.class);
					fragment.getActivity().startActivity(intent);

					return;
				}

				if ("SETTINGS_RECORD".equals(menuEntry.getAction())) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, SettingsRecordActivity.class);
					fragment.getActivity().startActivity(intent);

					return;
				}

				if ("UNLOCK_SETTINGS".equals(menuEntry.getAction())) {

					// Show protection PIN
					PinDialogFragment chgPinDialogFragment = new PinDialogFragment();
					chgPinDialogFragment.reset();
					// PIN dialog modes used in this handler are 1 for settings unlock, 2 for
					// UNLOCK_BQT_, 3 for UNLOCK_BQR_, 4 for UNLOCK_LOCATION_ and 5 for a protected
					// folder; the mode is the only hint the dialog gets about its purpose.
					chgPinDialogFragment.setMode(1);
					chgPinDialogFragment.setActivity(fragment.getActivity());

					try {
						chgPinDialogFragment.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
					} catch (Exception e) {
					}
					return;
				}

				if ("SETTINGS_AUDIO".equals(menuEntry.getAction())) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, SettingsAudioActivity.class);
					fragment.getActivity().startActivity(intent);

					return;
				}

				if ("SETTINGS_BQ".equals(menuEntry.getAction())) {
					MainFragmentTV.openMultiBouquet(fragment);
					return;
				}

				if ("SETTINGS_BQ_LIVE".equals(menuEntry.getAction())) {
					MainFragmentTV.openLiveChannels(fragment);
					return;
				}

				if ("SETTINGS_SLEEPTIMER".equals(menuEntry.getAction())) {
					MainFragmentTV.openSleepTimer(fragment);
					return;
				}

				if ("SETTINGS_LOGIN".equals(menuEntry.getAction())) {
					MainFragmentTV.openPasswordSettings(fragment);
					return;
				}

				// Restore purchases
				if ("RESTORE_PURCHASES".equals(menuEntry.getAction())) {

					// progress stays null if building or showing the wait dialog fails, and the
					// restore steps below still run with that null.
					WaitDialog progress = null;
					try {
						progress = new WaitDialog(
								fragment.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog);
						progress.setTitle(fragment.getActivity().getString(R.string.please_wait));
						progress.setMessage(fragment.getActivity().getString(R.string.menu_restore_purchases));
						progress.setIndeterminate(true);
						progress.setProgressStyle(1);
						progress.setCancelable(false);
						progress.show();
					} catch (Exception e) {
					}
					try {

						PurchaseManager.getInstance(fragment.getActivity()).connect();
						// The "mm" pattern formats the current minute, and the restore runs unless
						// the stored value equals it; e.g. a click at 10:07 stores "07", and a
						// second click while the minute is still 07 skips the restore.
						SimpleDateFormat format2 = new SimpleDateFormat("mm");
						if (!ProfilePreferences.initInstance(fragment.getActivity()).getString3("last_restore_purchase", "").equals(format2.format(new Date()))) {
							// ONLINE_CHECK is emptied and the new minute stored before the license
							// task is queued and the purchase restore starts.
							ProfilePreferences.initInstance(fragment.getActivity()).putString("ONLINE_CHECK", "");
							ProfilePreferences.initInstance(fragment.getActivity()).putString("last_restore_purchase", format2.format(new Date()));

							// The license task receives licVersion prefixed with R_, the MAC id
							// from MenuCursors, the current unlock state and the same stored
							// boolean twice.
							TaskManager.getInstance(fragment.getActivity()).addTask(new LicenseTask("LC", 3, "R_" + MainActivityTV.licVersion,
											MenuCursors.getUsedMacId(fragment.getActivity()),
											MenuCursors.isPurchaseUnlocked(), ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false),
											ProfilePreferences.getInstance().getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false)
							));

							PurchaseManager.getInstance(fragment.getActivity()).restore();
						}

						final WaitDialog progress2 = progress;

						// The runnable gets the wait dialog, possibly null, and runs 10 seconds
						// later on the looper of the thread that created this Handler.
						new Handler().postDelayed(new ActivityRunnable(this, progress2), 10000);

					} catch (Exception e) {
					}

					return;
				}

				// Buy premium
				if ("BUY_PREMIUM".equals(menuEntry.getAction())) {

					// connect is called before the premium dialog is shown, as in the restore
					// branch.
					PurchaseManager.getInstance(fragment.getActivity()).connect();

					final PremiumDialogFragment chgLocDialogFragment = new PremiumDialogFragment();
					chgLocDialogFragment.setHostActivity(fragment.getActivity());
					try {
						chgLocDialogFragment.show(fragment.getFragmentManager(), "fragment_buy_dialog");
					} catch (Exception e) {
					}
					return;
				}

				// Picon settings
				if ("SETTINGS_PICON".equals(menuEntry.getAction())) {

					Activity activity = fragment.getActivity();
					Intent intent = new Intent(activity, SettingsRenvaliaActivity.class);
					fragment.getActivity().startActivity(intent);

					return;
				}

				// The bouquet title comes from getValue here, not from a #quote#-encoded reference
				// as for the GROUP# service item; a title with no matching bouquet throws into the
				// outer catch.
				if (menuEntry.getAction() != null && menuEntry.getAction().toUpperCase().startsWith("GROUP#")) {

					DreamTimelineTVView.selectedBouquet = AppHelper.getInstanceFor(fragment.getActivity()).findBouquetByTitle(menuEntry.getValue());
					ChannelListFragment.needsUpdate = true;
					ChannelListFragment.savedPosition = null;
					MainFragmentTV.prepareMainFrame(fragment);
					ScreenNavigator.getInstance().showBouquetList(fragment.getActivity(), fragment.getActivity().findViewById(R.id.main_frame).getId(), false, false, false, true, true, DreamTimelineTVView.selectedBouquet.isRadio());
				} else {

					// Category unlock
					if (menuEntry.getAction() != null && menuEntry.getAction().toUpperCase().startsWith("UNLOCK_BQT_")) {

						// The clicked entry is stored on the fragment before each PIN dialog,
						// since the dialog itself gets only a mode and the activity.
						MainFragmentTV.setSelectedItem(fragment, menuEntry);

						PinDialogFragment chgPinDialogFragment = new PinDialogFragment();
						chgPinDialogFragment.reset();
						chgPinDialogFragment.setMode(2);
						chgPinDialogFragment.setActivity(fragment.getActivity());

						try {
							chgPinDialogFragment.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
						} catch (Exception e) {
						}
						return;
					}

					if (menuEntry.getAction() != null && menuEntry.getAction().toUpperCase().startsWith("UNLOCK_BQR_")) {

						MainFragmentTV.setSelectedItem(fragment, menuEntry);

						// Ask for the PIN
						PinDialogFragment chgPinDialogFragment = new PinDialogFragment();
						chgPinDialogFragment.reset();
						chgPinDialogFragment.setMode(3);
						chgPinDialogFragment.setActivity(fragment.getActivity());

						try {
							chgPinDialogFragment.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
						} catch (Exception e) {
						}
						return;
					}

					// Directory unlock
					if (menuEntry.getAction() != null && menuEntry.getAction().toUpperCase().startsWith("UNLOCK_LOCATION_")) {

						MainFragmentTV.setSelectedItem(fragment, menuEntry);

						// Ask for the PIN
						PinDialogFragment chgPinDialogFragment = new PinDialogFragment();
						chgPinDialogFragment.reset();
						chgPinDialogFragment.setMode(4);
						chgPinDialogFragment.setActivity(fragment.getActivity());

						try {
							chgPinDialogFragment.show(fragment.getFragmentManager(), "fragment_change_pin_dialog");
						} catch (Exception e) {
						}
						return;
					}

					// Actions

					if (menuEntry.getAction() != null && menuEntry.getAction().toUpperCase().startsWith("BQT_")) {
						// BQT_, BQR_ and LOCATION_ go straight to the fragment's row unlock
						// methods with false and no PIN; an UNLOCK_ action never starts with these
						// prefixes, so testing them last does not change which branch matches.
						fragment.unlockBouquetRowSafe(menuEntry, false);
						return;
					}
					if (menuEntry.getAction() != null && menuEntry.getAction().toUpperCase().startsWith("BQR_")) {
						fragment.unlockBouquetRow(menuEntry, false);
						return;
					}
					if (menuEntry.getAction() != null && menuEntry.getAction().toUpperCase().startsWith("LOCATION_")) {
						// An action that matches none of the names or prefixes, or a null action,
						// does nothing and reaches the final return.
						fragment.unlockMovieDirRow(menuEntry, false);
					}
				}

				return;
			}

		} catch (Exception e) {

			// Only a log entry is written: static fields and preferences already set before the
			// failure keep their new values.
			AppHelper.logException("Error in onItemClicked", e);
		}
	}
}

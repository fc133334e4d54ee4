/*
 * Shows one programme or recording in detail and lets the user launch outside search apps for it.
 * The shown item is the instance field event, with the static selectedEvent as fallback; setEvent
 * writes both. onCreateView registers the fragment as a property-change listener and onDestroyView
 * removes it. onResume and the DETAIL_CLICKED notification rebuild the screen through updateView,
 * which fills text, picon and cover from the item and preferences, wires the navigation views and,
 * outside advanced mode, starts an EventDetailTask. searchExternal picks its target app from a
 * profile preference.
 */
package eventdetail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import database.EpgDatabase;

import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import app.epg.AppHelper;

import util.AppUtils;
import fragment.DialogClickListener;

import gesture.GestureListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.util.Date;

import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServicePair;

import pager.ViewPagerHelper;

import player.PlayerState;

import app.ui.ProfilePreferences;

import app.task.TaskManager;
import app.task.WaitTask;

import vpbs.ViewPagerBottomSheetBehavior;

/**
 * Listens for app-wide property changes so that timer, rename, tag and progress notifications can
 * update the shown item while the view exists.
 */
public class EventDetailFragment extends AppUtils implements PropertyChangeListener {
	/**
	 * Static, so every instance shares it and it outlives the fragment; getEvent and updateView
	 * fall back to it whenever the instance field is null.
	 */
	public static BaseService			selectedEvent;

	public ImageView					coverView;

	/**
	 * Null until setEvent runs; updateView reads the movie location only from this field, never
	 * from the static fallback.
	 */
	public BaseService					event			= null;
	/**
	 * Gates both the cover loading in updateView and the scroll listener in onViewCreated;
	 * updateView resets it to false whenever no cover can be shown, so it stays off until set
	 * again from outside.
	 */
	public boolean						coverShown		= false;
	/**
	 * Root view inflated in onCreateView; every lookup in updateView and propertyChange goes
	 * through it, so those must not run before onCreateView.
	 */
	public View							v;

	/**
	 * Built when the instance is constructed, before any view exists, around a GestureListener
	 * bound to this fragment.
	 */
	public final GestureDetector		gestureDetector	= new GestureDetector(new GestureListener(this));

	public int getLayoutId() {
		return R.layout.fragment_event_detail;
	}

	public final void findLayoutViews() {
		v.findViewById(R.id.layoutTitle);
		v.findViewById(R.id.layoutDetails);
		v.findViewById(R.id.layoutNav);
		AppHelper.getInstanceFor(null);
		getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());
	}

	/**
	 * Reads the search target from the profile preferences with a default of -2, which returns at
	 * once without calling onSearchFinished. Codes 0 to 3 each build a query from the cleaned
	 * event name, falling back to the cleaned service name when the name is null or blank. When an
	 * installed app is launched for codes 0, 2 or 3 the method returns early and skips
	 * onSearchFinished; every other path through those branches ends with it.
	 */
	public final void searchExternal(String preferenceKey) {
		int action = ProfilePreferences.getInstance().getInt2(-2, preferenceKey);
		if (action == -2) {
			return;
		}

		if (action == 0) {
			// YouTube trailer search
			if (getEvent() != null) {
				// "0" means the installed app, "1" the desktop web search and any other value the
				// mobile web search; useBrowserOnly forces "1".
				String youtubeApp = ProfilePreferences.getInstance().getString3("youtube_app", "0");
				if (AppHelper.getInstanceFor(null).useBrowserOnly()) {
					youtubeApp = "1";
				}
				String title = AppHelper.cleanTitle(getEvent().getName());
				if (title == null || title.trim().length() == 0) {
					title = AppHelper.cleanTitle(getEvent().getServiceName());
				}
				// cleanTitle may still return null here, in which case nothing is launched but
				// onSearchFinished still runs.
				if (title != null) {
					String searchText = AppUtils.prepareSearchText(title) + " Trailer";
					if ("0".equals(youtubeApp)) {
						Dialog dialog = null;
						try {
							if (AppHelper.getInstanceFor(null).isPackageInstalled("com.google.android.youtube")
									|| AppHelper.getInstanceFor(null).isPackageInstalled("com.amazon.youtube_apk")) {
								// A SEARCH intent carrying the query extra; FLAG_ACTIVITY_NEW_TASK
								// starts it in its own task.
								Intent intent = new Intent("android.intent.action.SEARCH");
								intent.setPackage("com.google.android.youtube");
								intent.putExtra("query", searchText);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								return;
							}
							// Reached only when neither package is installed; the dialog is built
							// here but shown after the try block, so an exception while building
							// leaves it null and falls through to the web search in the catch.
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppHelper.getInstanceFor(null).getAlertDialogTheme());
							builder.setTitle(R.string.app_not_installed_title);
							builder.setMessage(R.string.app_not_installed_youtube);
							builder.setPositiveButton(R.string.close, null);
							dialog = builder.create();
						} catch (Exception e) {
							// Fall back to the mobile web search
							try {
								// Any exception in the try, such as no activity resolving the
								// search intent, lands here and opens the mobile web results with
								// the query encoded by Uri.encode; a second failure is ignored.
								startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://m.youtube.com/results?q=" + Uri.encode(searchText))));
							} catch (Exception e2) {

							}
						}
						if (dialog != null) {
							try {
								// A failure while showing is swallowed so the method still reaches
								// onSearchFinished.
								dialog.show();
							} catch (Exception e) {

							}
						}
					} else {
						// Example: with youtube_app "1" the desktop results page is used; with "2"
						// or any other value the mobile one.
						String searchUrl = "1".equals(youtubeApp) ? "http://www.youtube.com/results?q=" : "http://m.youtube.com/results?q=";
						try {
							startActivity(new Intent("android.intent.action.VIEW", Uri.parse(searchUrl + Uri.encode(searchText))));
						} catch (Exception e) {

						}
					}
				}
			}
			onSearchFinished();
		} else if (action == 1) {
			// IMDb search
			if (getEvent() != null) {
				// Same encoding as above: "0" tries the app, while any other value goes to
				// openImdbWeb, with its second argument true only for "1".
				String imdbApp = ProfilePreferences.getInstance().getString3("imdb_app", "0");
				if (AppHelper.getInstanceFor(null).useBrowserOnly()) {
					imdbApp = "1";
				}
				String title = AppHelper.cleanTitle(getEvent().getName());
				if (title == null || title.trim().length() == 0) {
					title = AppHelper.cleanTitle(getEvent().getServiceName());
				}
				if ("0".equals(imdbApp)) {
					// Checks the two package names in turn; the not-installed dialog appears only
					// when neither is present.
					if (!AppHelper.getInstanceFor(null).isPackageInstalled("com.imdb.mobile")) {
						if (!AppHelper.getInstanceFor(null).isPackageInstalled("com.imdb.mobile.kindle")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppHelper.getInstanceFor(null).getAlertDialogTheme());
							builder.setTitle(R.string.app_not_installed_title);
							builder.setMessage(R.string.app_not_installed_imdb);
							builder.setPositiveButton(R.string.close, null);
							Dialog dialog = builder.create();
							try {
								dialog.show();
							} catch (Exception e) {

							}
						} else {
							try {
								// The deep link uses the prepared raw event name, while the web
								// fallback in the catch uses the cleaned title.
								Uri uri = Uri.parse("imdb:///find?s=tt&q=" + AppUtils.prepareSearchText(getEvent().getName()));
								startActivity(new Intent("android.intent.action.VIEW", uri));
							} catch (Exception e) {
								AppUtils.openImdbWeb(title, false);
							}
						}
					} else {
						try {
							Uri uri = Uri.parse("imdb:///find?s=tt&q=" + AppUtils.prepareSearchText(getEvent().getName()));
							startActivity(new Intent("android.intent.action.VIEW", uri));
						} catch (Exception e) {
							AppHelper.logException("IMDb", e);
							AppUtils.openImdbWeb(title, false);
						}
					}
				} else {
					AppUtils.openImdbWeb(title, "1".equals(imdbApp));
				}
			}
			onSearchFinished();
		} else if (action == 2) {
			// MovieMate search
			if (getEvent() != null) {
				String title = AppHelper.cleanTitle(getEvent().getName());
				if (title == null || title.trim().length() == 0) {
					title = AppHelper.cleanTitle(getEvent().getServiceName());
				}
				// Either package name counts as installed; on launch the method returns before
				// onSearchFinished.
				if (AppHelper.getInstanceFor(null).isPackageInstalled("com.moviematepro") || AppHelper.getInstanceFor(null).isPackageInstalled("com.moviematelite")) {
					Intent intent = new Intent("com.moviemate.action.SEARCH");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra("query", AppUtils.prepareSearchText(title));
					startActivity(intent);
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppHelper.getInstanceFor(null).getAlertDialogTheme());
				builder.setTitle(R.string.app_not_installed_title);
				builder.setMessage(R.string.app_not_installed_moviemate);
				builder.setPositiveButton(R.string.close, null);
				// The neutral button passes code 1 to DialogClickListener; the branch below passes
				// 0 for the same button.
				builder.setNeutralButton("Google Play", new DialogClickListener(this, 1));
				Dialog dialog = builder.create();
				try {
					dialog.show();
				} catch (Exception e) {

				}
			}
			onSearchFinished();
		} else if (action == 3) {
			// SeriesMate search
			if (getEvent() != null) {
				String title = AppHelper.cleanTitle(getEvent().getName());
				if (title == null || title.trim().length() == 0) {
					title = AppHelper.cleanTitle(getEvent().getServiceName());
				}
				if (AppHelper.getInstanceFor(null).isPackageInstalled("com.tgomews.seriesmate")) {
					Intent intent = new Intent("com.seriesmate.action.SEARCH");
					intent.addCategory("android.intent.category.DEFAULT");
					intent.putExtra("query", AppUtils.prepareSearchText(title));
					startActivity(intent);
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AppHelper.getInstanceFor(null).getAlertDialogTheme());
				builder.setTitle(R.string.app_not_installed_title);
				builder.setMessage(R.string.app_not_installed_seriesmate);
				builder.setPositiveButton(R.string.close, null);
				builder.setNeutralButton("Google Play", new DialogClickListener(this, 0));
				Dialog dialog = builder.create();
				try {
					dialog.show();
				} catch (Exception e) {

				}
			}
			onSearchFinished();
		}
	}

	/**
	 * Hook run at the end of each search branch that did not launch an app; empty here.
	 */
	@Override
	public void onSearchFinished() {

	}

	@Override
	public View getRootView() {
		return v;
	}

	/**
	 * Prefers the instance field and falls back to the static selectedEvent, so it returns null
	 * only when both are null.
	 */
	@Override
	public BaseService getEvent() {
		BaseService event = this.event;
		if (event == null) {
			event = selectedEvent;
		}
		return event;
	}

	/**
	 * Registration here is paired with removeListener in onDestroyView, so it spans the view's
	 * lifetime.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppHelper.getInstanceFor(null).addUniqueListener(this);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		v = inflater.inflate(getLayoutId(), container, false);

		ScrollView scrollView = v.findViewById(R.id.scrollViewDetailsContent);
		scrollView.setOnTouchListener(new TouchListener(this));

		return v;
	}

	@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (coverShown) {
			ScrollView scrollView = view.findViewById(R.id.scrollViewDetailsContent);
			if (Build.VERSION.SDK_INT >= 23) {
				if (scrollView != null) {
					scrollView.setOnScrollChangeListener(new ScrollChangeListener(this));
				}
			}
		}
	}

	@Override
	public final void onRefresh() {

	}

	/**
	 * Unregisters from AppHelper before the view is destroyed, matching the registration in
	 * onCreateView.
	 */
	@Override
	public final void onDestroyView() {
		AppHelper.getInstanceFor(null).removeListener(this);

		super.onDestroyView();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	/**
	 * The Up button is handled as a back press; any other item goes to the superclass.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			getActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Rebuilding on every resume picks up changes made while the fragment was paused.
		updateView();

	}

	/**
	 * Rebuilds the whole screen from the current item; most view lookups are not null-checked, so
	 * v must exist and the layout must hold every id used. With no item set, only the bottom sheet
	 * and navigation are set up and the task receives the underscore placeholder title.
	 */
	public void updateView() {
		AppHelper.log("Refresh view", false, false, false);

		String location;

		String eventTitle = "___________";
		BaseService event = this.event;
		if (event == null) {
			event = selectedEvent;
		}

		if (event != null) {
			TextView textViewEventTitle = v.findViewById(R.id.textViewEventTitle);
			TextView textViewDescription = v.findViewById(R.id.textViewDescription);
			TextView textViewEventTime = v.findViewById(R.id.textViewEventTime);
			TextView textViewEventService = v.findViewById(R.id.textViewEventService);

			ImageView imgPicon = v.findViewById(R.id.imageViewPicon);
			Bitmap bitmapPicon = AppHelper.getInstanceFor(null).loadPicon(event.getReference(), true, false);
			// The picon is shown only when one loads and check_usepicons, on by default, is set;
			// otherwise its view is removed from layout with GONE.
			if (bitmapPicon != null && ProfilePreferences.getInstance().getBoolean2("check_usepicons", true)) {
				imgPicon.setVisibility(View.VISIBLE);
				AppHelper appHelper = AppHelper.getInstanceFor(null);
				// Recolouring runs only for a profile with use_receiver set and when neither fix
				// switch is off.
				if (!AppHelper.skipPiconColorFix() && !AppHelper.piconColorFixDisabled && ProfilePreferences.getInstance().getBooleanForProfile(ProfilePreferences.getInstance().getActiveProfile(), "use_receiver")) {
					appHelper.preparePiconColors();
					// Replace black and dark background colors with white
					int pixelCount = bitmapPicon.getWidth() * bitmapPicon.getHeight();
					int[] pixels = new int[pixelCount];
					bitmapPicon.getPixels(pixels, 0, bitmapPicon.getWidth(), 0, 0, bitmapPicon.getWidth(), bitmapPicon.getHeight());
					for (int i = 0; i < pixelCount; i++) {
						int red = Color.red(pixels[i]);
						int green = Color.green(pixels[i]);
						int blue = Color.blue(pixels[i]);
						// Only fully opaque black equals Color.BLACK, while the two RGB checks
						// below ignore alpha, so a half-transparent pixel of those colours also
						// becomes opaque white.
						if (pixels[i] == Color.BLACK) {
							pixels[i] = Color.WHITE;
						}
						if (red == 0 && green == 26 && blue == 75) {
							pixels[i] = Color.WHITE;
						}
						if (red == 63 && green == 22 && blue == 99) {
							pixels[i] = Color.WHITE;
						}
					}
					// setPixels needs a mutable bitmap, so the pixels go into a mutable ARGB_8888
					// copy rather than the loaded bitmap.
					Bitmap recoloredPicon = bitmapPicon.copy(Bitmap.Config.ARGB_8888, true);
					recoloredPicon.setPixels(pixels, 0, bitmapPicon.getWidth(), 0, 0, bitmapPicon.getWidth(), bitmapPicon.getHeight());
					bitmapPicon = recoloredPicon;
				}
				imgPicon.setImageBitmap(bitmapPicon);
			} else {
				imgPicon.setVisibility(View.GONE);
			}

			String serviceName = event.getServiceName();

			String tags = "";

			// This name marks an entry without guide data: the title becomes the no_epg_data_dummy
			// string and the description and service lines are cleared.
			if ("*****".equals(event.getName())) {
				textViewEventTitle.setText(R.string.no_epg_data_dummy);
				textViewDescription.setText("");
				textViewEventService.setText("");
				// markStale receives both the start and the end time; the formatted start time
				// stays only until the check below replaces it.
				if (event.endTime != null) {
					String eventEnd = AppHelper.getInstanceFor(null).formatDateTime(event.startTime, false, false, false, !event.hasContent(), false);
					EpgDatabase.getInstance().markStale(event.startTime);
					EpgDatabase.getInstance().markStale(event.endTime);
					textViewEventTime.setText(eventEnd);
				} else {
					textViewEventTime.setText("");
				}

				// Repeats the outer test, so for such entries the time line ends up showing the
				// service name, or nothing when it is null.
				if ("*****".equals(event.getName())) {
					if (event.getServiceName() != null) {
						textViewEventTime.setText(event.getServiceName());
					} else {
						textViewEventTime.setText("");
					}
				}
			} else {

				// A null or blank name makes the service name the title, and the description then
				// shows only the service name.
				String title = event.getName();
				boolean useDescriptionAsTitle = false;
				if (event.getName() == null || event.getName().trim().length() == 0) {
					title = event.getServiceName();
					useDescriptionAsTitle = true;
				}
				textViewEventTitle.setText(title);

				// getExtraText is dereferenced without a null check, so it must return non-null
				// for items reaching this branch.
				if (ProfilePreferences.getInstance().getBoolean2("check_showtags", true) && event.getExtraText().length() > 0) {
					tags = "\n" + getString(R.string.tags) + " " + event.getExtraText();
				}

				// A genre that is found is assigned to tags, so it takes the place of the tags
				// line built just above.
				if (event.episodeNumber != null && ProfilePreferences.getInstance().getBoolean2("check_show_genre", true)) {
					String genre = AppHelper.getInstance().getGenreName(null, event.episodeNumber, false);

					if (genre != null) {
						tags = "\n" + getString(R.string.content_type) + ": " + genre;
					}
				}

				location = "";
				if (this.event != null) {
					if (this.event.folder != null && this.event.folder.length() > 0) {
						location = getString(R.string.movielocation) + " ";
						// Example: with a movie directory of /movies/ and a folder of
						// /movies/Kids/, the prefix is removed to give Kids/, the trailing slash
						// is stripped and the line reads the movielocation label followed by Kids.
						String movieDir = this.event.folder;

						if (movieDir.startsWith(AppHelper.getInstanceFor(null).getMovieDir(true))) {
							// String.replace removes every occurrence of the directory text, not
							// only the leading one.
							movieDir = movieDir.replace(AppHelper.getInstanceFor(null).getMovieDir(true), "");
						}

						// An empty remainder means the folder is the movie directory itself, shown
						// as location_default; ".Trash" shows the trash label.
						if (movieDir.length() == 0) {
							location += getString(R.string.location_default);
						} else if (movieDir.equals(".Trash")) {
							location += getString(R.string.trash);
						} else {
							location += movieDir;
						}

						// Strip last /
						if (location.endsWith("/")) {
							location = location.substring(0, location.length() - 1);
						}
					}
				}

				// location is at least the empty string here, so outside vMode a newline is always
				// appended, with the label only when a folder was set.
				if (location != null && !AppHelper.getInstanceFor(null).isVModeEnabled) {
					tags += "\n" + location;
				}

				// One more leading newline sets the tag block apart from the info text by a blank
				// line.
				if (tags.length() > 0) {
					tags = "\n" + tags;
				}

				if (useDescriptionAsTitle) {
					textViewDescription.setText(event.getServiceName());
				} else {
					// Description layout: name, blank line, info text, the tag block, then two
					// trailing newlines.
					textViewDescription.setText(event.getName() + "\n\n" + event.getInfo(false) + tags + "\n\n");
				}

				// duration is in seconds and integer division truncates: 5400 gives 90 minutes,
				// 5399 gives 89.
				int durationMinutes = event.duration / 60;
				// Date text, then the clock time when startTime is set, then the duration in
				// brackets; formatDateTime is called even when startTime is null.
				textViewEventTime.setText(AppHelper.getInstanceFor(null).formatDateTime(event.startTime, false, false, false, false, false) + " "
						+ (event.startTime != null ? EpgDatabase.getTimeFormatter().format(event.startTime) : "") + " (" + durationMinutes + " " + getString(R.string.minutes_short) + ")");
				textViewEventService.setText(serviceName);
			}

			// Show cover
			boolean useHQCovers = ProfilePreferences.getInstance().getBoolean2("check_use_cover_hq", false);
			// check_use_cover_hq, off by default, only decides the scaling below;
			// check_show_cover_detail, on by default, decides whether a cover is loaded at all.
			boolean showDetailCover = ProfilePreferences.getInstance().getBoolean2("check_show_cover_detail", true);
			coverView = v.findViewById(R.id.imageViewCover);

			// Needs the cover view in the layout, coverShown set beforehand and the preference on;
			// otherwise the view is hidden and coverShown cleared.
			if (coverView != null && coverShown && showDetailCover) {
				// Load the cover, preferring the HQ version
				EpgDatabase database = AppHelper.getInstanceFor(null).database;
				String note = event.note;
				Bitmap cover = null;
				// The note with its quotes removed is the key into both the movies and the cover
				// tables.
				if (note != null) {
					String reference = note.replace("\"", "");
					Cursor movieCursor = database.db.query("movies", new String[] { "cover" }, "servicereffile = \"" + EpgDatabase.escape(reference) + "\"", null, null, null, null);
					Cursor coverCursor = database.db.query("cover", new String[] { "coverhq" }, "serviceref = \"" + EpgDatabase.escape(reference) + "\"", null, null, null, null);
					try {
						// A cover is taken only when exactly one movie row matches; the HQ blob
						// wins when exactly one cover row matches and its blob is non-null,
						// otherwise the movie row's blob is used.
						if (movieCursor.getCount() == 1) {
							movieCursor.moveToFirst();
							byte[] blob = null;
							if (coverCursor.getCount() == 1) {
								coverCursor.moveToFirst();
								blob = coverCursor.getBlob(coverCursor.getColumnIndex("coverhq"));
							}
							if (blob == null) {
								blob = movieCursor.getBlob(movieCursor.getColumnIndex("cover"));
							}
							if (blob != null) {
								cover = BitmapFactory.decodeStream(new ByteArrayInputStream(blob));
							}
						}
					} finally {
						// Both cursors are closed in finally, even when reading a blob or decoding
						// throws.
						if (movieCursor != null) {
							movieCursor.close();
						}
						if (coverCursor != null) {
							coverCursor.close();
						}
					}
				}

				// Check if resize should be performed
				if (coverView != null) {
					if (cover != null) {
						coverView.setVisibility(View.VISIBLE);

						// The height cap is half the screen height, truncated: a 1080 pixel screen
						// gives 540.
						int screenHeight = AppHelper.getInstanceFor(null).getScreenHeight();
						int coverMaxHeight = (int) (screenHeight / 2.0);
						int coverMaxWidth = 0;

						// HQ covers or HD icons keep the decoded size unscaled.
						if (useHQCovers || AppHelper.getInstanceFor(null).useHdIcons()) {
							// Keep original size
						} else {
							coverMaxWidth = cover.getWidth() * 3;
							if (coverMaxWidth > 0) {
								try {
									Bitmap original = cover;
									int width = original.getWidth();
									int height = original.getHeight();

									// The factor is min(3w/w, 3w/h), so it depends on the aspect:
									// a 100 by 150 cover gives min(3, 2) = 2 and becomes 200 by
									// 300, while a 300 by 100 cover gives min(3, 9) = 3. A scaling
									// failure is swallowed and leaves the unscaled cover.
									float scaleWidth = ((float) coverMaxWidth) / width;
									float scaleHeight = ((float) coverMaxWidth) / height;
									float scaleXY = Math.min(scaleWidth, scaleHeight);

									// create a matrix for the manipulation
									Matrix matrix = new Matrix();
									// resize the bit map
									matrix.postScale(scaleXY, scaleXY);

									// recreate the new Bitmap
									if (width > 0 && height > 0) {
										Bitmap resizedBitmap = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);

										@SuppressWarnings("deprecation")
										BitmapDrawable bmd = new BitmapDrawable(resizedBitmap);
										int widthNew = resizedBitmap.getWidth();
										int heightNew = resizedBitmap.getHeight();

										cover = bmd.getBitmap();
									}
								} catch (Exception e) {

								}
							} else {
								// Keep original size
							}
						}

						coverView.setImageBitmap(cover);
						// The view height is 1.2 times the bitmap height, truncated and capped: a
						// 300 pixel cover gives 360, under a 540 cap, while a 500 pixel cover
						// gives 600 and is cut to 540.
						int height = (int) (cover.getHeight() * 1.2);
						if (height > coverMaxHeight) {
							height = coverMaxHeight;
						}
						coverView.getLayoutParams().height = height;
					} else {
						// With no cover the view is cleared and hidden and coverShown drops to
						// false, so later refreshes skip the database lookups until it is set
						// again.
						coverView.setImageBitmap(null);
						coverView.setVisibility(View.GONE);
						coverShown = false;
					}
				}

			} else if (coverView != null) {
				coverView.setVisibility(View.GONE);
				coverShown = false;
			}

		}

		AppHelper.log("Updating viewpager", false, false, false);
		// Bottom sheet setup runs whether or not an item is set.
		final LinearLayout bottomSheet = v.findViewById(R.id.bottom_sheet);
		final ViewPagerBottomSheetBehavior<LinearLayout> behavior = ViewPagerBottomSheetBehavior.a(bottomSheet);

		// Setup viewpager and indicator
		CustomTitlePageIndicator titleIndicator = v.findViewById(R.id.titlepager_details_sheet);
		ViewPager pager = v.findViewById(R.id.viewpager_details_sheet);

		styleIndicator(titleIndicator);
		titleIndicator.setAdditionalHeight(30);
		titleIndicator.setDetailMode(true);

		titleIndicator.setOnCenterItemClickListener(new androidx.constraintlayout.core.state.a_2(this, 23));

		// The handle gets ClickListener code 0; the icon below uses code 1 and propertyChange
		// posts code 2.
		v.findViewById(R.id.handle).setOnClickListener(new ClickListener(this, 0));

		// Advanced mode hides the bottom sheet entirely; otherwise it starts collapsed.
		if (AppHelper.getInstanceFor(null).isAdvancedMode()) {
			bottomSheet.setVisibility(View.GONE);
		} else {
			// collapsed
			behavior.setState(4);
		}

		// The advanced branch wires the four navigation views with codes 2 to 5, hides them,
		// queues a WaitTask and returns, so PlayerState.currentIndex is not reset and no
		// EventDetailTask starts.
		if (AppHelper.getInstanceFor(null).isAdvancedMode()) {
			if (event == null) {
				event = selectedEvent;
			}
			ImageView iconView = v.findViewById(R.id.imageViewEventIcon);
			iconView.setVisibility(View.GONE);

			ImageView imageViewPrev = v.findViewById(R.id.imageViewPrev);
			imageViewPrev.setOnClickListener(new EventNavListener(this, event, 2));

			TextView textViewPrev = v.findViewById(R.id.textViewPrevEvent);
			textViewPrev.setText("");
			textViewPrev.setOnClickListener(new EventNavListener(this, event, 3));

			ImageView imageViewNext = v.findViewById(R.id.imageViewNext);
			imageViewNext.setOnClickListener(new EventNavListener(this, event, 4));

			TextView textViewNext = v.findViewById(R.id.textViewNextEvent);
			textViewNext.setText("");
			textViewNext.setOnClickListener(new EventNavListener(this, event, 5));

			imageViewPrev.setVisibility(View.GONE);
			textViewPrev.setVisibility(View.GONE);
			imageViewNext.setVisibility(View.GONE);
			textViewNext.setVisibility(View.GONE);

			TaskManager.getInstance(null).addTask(new WaitTask());
			return;
		} else {
			// The normal branch uses codes 6, 7, 0 and 1 for the same four views and starts them
			// hidden; the icon also starts hidden and is shown below only for hidden items, items
			// with a timer, or items with content.
			titleIndicator.setCustomSelectedColor(AppHelper.getInstanceFor(null).getColor2(R.attr.color_titlepageindicator_selected_details));
			ViewPagerHelper.setup(pager);

			if (event == null) {
				event = selectedEvent;
			}

			ImageView iconView = v.findViewById(R.id.imageViewEventIcon);
			iconView.setVisibility(View.GONE);
			iconView.setOnClickListener(new ClickListener(this, 1));
			iconView.setOnLongClickListener(new LongClickListener(this));

			ImageView imageViewPrev = v.findViewById(R.id.imageViewPrev);
			imageViewPrev.setOnClickListener(new EventNavListener(this, event, 6));

			TextView textViewPrev = v.findViewById(R.id.textViewPrevEvent);
			textViewPrev.setText("");
			textViewPrev.setOnClickListener(new EventNavListener(this, event, 7));

			ImageView imageViewNext = v.findViewById(R.id.imageViewNext);
			imageViewNext.setOnClickListener(new EventNavListener(this, event, 0));

			TextView textViewNext = v.findViewById(R.id.textViewNextEvent);
			textViewNext.setText("");
			textViewNext.setOnClickListener(new EventNavListener(this, event, 1));

			imageViewPrev.setVisibility(View.GONE);
			textViewPrev.setVisibility(View.GONE);
			imageViewNext.setVisibility(View.GONE);
			textViewNext.setVisibility(View.GONE);

			if (event != null) {
				eventTitle = AppHelper.cleanTitle(event.getName());
			}

			// The timer icon is tinted active only when now lies strictly between non-null start
			// and end times: with a start of 20:00 and an end of 21:00, 20:30 is active but
			// exactly 21:00 is not.
			if (event != null && (event.hidden || AppHelper.getInstanceFor(null).hasTimer(event))) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageDrawable(AppHelper.getInstanceFor(null).getDrawableForAttr(R.attr.icon_details_timer));
				Date now = new Date();
				boolean active = false;
				if (event.startTime != null && event.startTime.getTime() < now.getTime() && event.endTime != null && event.endTime.getTime() > now.getTime()) {
					active = true;
				}
				if (active) {
					iconView.setColorFilter(AppHelper.getInstanceFor(null).getColor2(R.attr.colorListIconTimerActive));
				} else {
					iconView.setColorFilter(AppHelper.getInstanceFor(null).getColor2(R.attr.colorProgressBarInverse));
				}
			} else if (event != null && event.hasContent()) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageDrawable(AppHelper.getInstanceFor(null).getDrawableForAttr(R.attr.icon_details_movie));
			}
		}

		// Cleared to -1 before the detail task starts on thread pool 0 with the resolved title and
		// item.
		PlayerState.currentIndex = -1;
		EventDetailTask eventDetailTask = new EventDetailTask(this, eventTitle, event);
		eventDetailTask.executeOnExecutor(AppHelper.getInstanceFor(null).getThreadPool(0));
	}

	/**
	 * Dispatches on the property name; any exception is logged and dropped, so a bad notification
	 * does not reach the caller. Several branches post a ClickListener with code 2 onto v's queue,
	 * so it runs later on the UI thread.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		try {
			if ("DETAIL_CLICKED".equals(event.getPropertyName())) {
				// DETAIL_CLICKED collapses the sheet, adopts the new value as the item and
				// rebuilds at once on the calling thread.
				LinearLayout bottomSheet = v.findViewById(R.id.bottom_sheet);
				ViewPagerBottomSheetBehavior<LinearLayout> behavior = ViewPagerBottomSheetBehavior.a(bottomSheet);
				behavior.setState(4);
				setEvent((BaseService) event.getNewValue());
				updateView();
			} else if ("SEARCH_COMPLETED".equals(event.getPropertyName())) {
				v.post(new ClickListener(this, 2));
			} else if ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) || "TIMER_REMOVED".equals(event.getPropertyName()) || "MOVIE_FILE_MOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName())) {
				// With a ServicePair, the second element replaces the shown item when it matches
				// as below; a BaseService that is not a Bouquet replaces it directly. Any other
				// value only triggers the post.
				if (event.getNewValue() != null) {

					if (event.getNewValue() != null && event.getNewValue() instanceof ServicePair) {
						// && binds tighter than ||, so this reads as (first non-null and matching)
						// or (first null and second matching).
						if (((ServicePair) event.getNewValue()).first != null && ((ServicePair) event.getNewValue()).first.matches(getEvent()) || ((ServicePair) event.getNewValue()).first == null && ((ServicePair) event.getNewValue()).second.matches(getEvent())) {
							setEvent(((ServicePair) event.getNewValue()).second);
						}
					} else if (event.getNewValue() != null && event.getNewValue() instanceof BaseService && !(event.getNewValue() instanceof Bouquet)) {
						setEvent((BaseService) event.getNewValue());
					}
				}

				v.post(new ClickListener(this, 2));

			} else if ("MOVIE_RENAMED".equals(event.getPropertyName())) {
				// A non-String value skips the rename but still triggers the post.
				if (event.getNewValue() != null && event.getNewValue() instanceof String) {
					// Renames, progress and tag changes touch the shown event, which falls back to
					// the static selectedEvent.
					getEvent().setName((String) event.getNewValue());
				}

				v.post(new ClickListener(this, 2));

			} else if ("MOVIE_PROGESS_SECONDS_UPDATED".equals(event.getPropertyName())) {
				// No post follows this update. A null, zero or negative value stores 0, so 120
				// stores 120 and -5 stores 0; the Integer cast throws for other types, which the
				// outer catch logs.
				BaseService eventT = getEvent();
				Integer progressSeconds = (Integer) event.getNewValue();
				if (progressSeconds != null && progressSeconds > 0) {
					eventT.progressValue = progressSeconds;
				} else {
					eventT.progressValue = 0;
				}

			} else if ("MOVIE_TAGS_CHANGED".equals(event.getPropertyName())) {
				// Only a String value replaces extraText, which updateView shows as the tags line.
				if (event.getNewValue() != null && event.getNewValue() instanceof String) {
					getEvent().extraText = ((String) event.getNewValue());
				}

				v.post(new ClickListener(this, 2));

			}
		} catch (Exception e) {
			AppHelper.logException("Error in propertyChange", e);
		}
	}

	/**
	 * Writes the static and instance fields together and sets EventDetailTask.mode to 1; it does
	 * not refresh the view, so callers follow with updateView or a posted listener.
	 */
	public final void setEvent(BaseService myEvent) {
		// Logs the name, or the text null when myEvent is null.
		androidx.mediarouter.media.PreferenceHelpers.appendAndLog(new StringBuilder("setEvent detailview "), myEvent != null ? myEvent.getName() : "null", false, false, false);

		selectedEvent = myEvent;
		EventDetailTask.mode = 1;
		this.event = myEvent;
	}

}

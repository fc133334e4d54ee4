/*
 * Supplies the movie list rows. The constructor reads display preferences, builds a tinted
 * placeholder cover and starts the first load. loadCursor picks a database query from viewMode,
 * locationFilter and groupFilter. createColumnMap and createItem turn each cursor row into a
 * BaseService, and onBindViewHolder fills an EventViewHolder row from that item. A grouped item
 * (spanCount above 1 while virtual folders are on) is shown as a folder entry. Choosing it sets
 * groupFilter and calls refresh, so the next query is narrowed to that group. The static movieSort
 * is shared by every instance.
 */
package app.epg.ui2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.IndexHolder;
import app.model2.LocationList;
import app.ui.ProfilePreferences;
import app.list.BasePlayerActivity;
import app.list.ColumnMapBase;
import app.list.EpgListController;
import database.EpgDatabase;
import de.zenrotec.dreamepg.tv.player.R;
import app.model2.Timer2;
import util.AppUtils;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

public final class PlayerActivity extends BasePlayerActivity {
	/**
	 * Sort order shared by all instances. The value -1 means the preference has not been read yet,
	 * so only the first constructor call reads "movie_sort". If that value does not parse, the
	 * order falls back to 3.
	 */
	public static int movieSort = -1;

	public final Context activityContext;
	public final String virtualFolderLabel;
	public final boolean showProgress;
	public final boolean virtualFolderEnabled;
	public final int progressWidth;
	public final boolean hideLocation;
	/**
	 * Selects the query in loadCursor. 0 is trash, 1 is all movies and 2 is the default directory
	 * or a search. A value above 2 picks entry viewMode - 2 of the movie locations, so viewMode 4
	 * reads entry 2.
	 */
	public int viewMode;
	public final BaseService parentItem;
	/**
	 * When this is non-null and viewMode is 2, the list becomes a search result, and the row
	 * layout changes for search rows.
	 */
	public String locationFilter;
	/**
	 * Cleaned title of an opened virtual folder; it is passed to every getMovies query.
	 */
	public String groupFilter;
	public final boolean readOnly;
	public final String noDescription;
	public final String updatedLabel;
	public final Integer piconSize;
	public final boolean showChannelName;
	public final Bitmap placeholderCover;
	public final boolean showCoverList;
	public final int itemLayoutId;
	public final boolean showStreamButton;
	public final boolean searchRecursive;

	public PlayerActivity(Activity context, int itemLayoutId, Activity controller, AppUtils appUtils, View recyclerView, String searchTerm, BaseService parentItem, String timerTitle,
			EventDiffCallback diffCallback, boolean readOnly, EpgListController appActivity, int preloadCount) {
		super(controller, appUtils, (RecyclerView) recyclerView, diffCallback, appActivity, preloadCount);
		this.title = timerTitle;

		this.locationFilter = searchTerm;
		this.itemLayoutId = itemLayoutId;
		this.searchRecursive = true;

		this.parentItem = parentItem;
		this.hideLocation = false;
		this.activityContext = context;
		// The recycler view id becomes the view mode; going through String and parseInt yields the
		// same int.
		this.viewMode = Integer.parseInt(String.valueOf(recyclerView.getId()));
		this.readOnly = readOnly;
		this.progressWidth = AppHelper.dpToPixels(30);
		this.noDescription = context.getString(R.string.no_desc);
		this.updatedLabel = context.getString(R.string.upd_movies);

		virtualFolderLabel = context.getString(R.string.virtual_folder);
		showProgress = ProfilePreferences.initInstance(context).getBoolean2("check_show_progress", true);
		virtualFolderEnabled = ProfilePreferences.initInstance(context).getBoolean2("virtual_folder", true);

		this.piconSize = ProfilePreferences.initInstance(context).getStringAsInteger(0, "picon_size");

		showChannelName = ProfilePreferences.initInstance(context).getBoolean2("show_channel_name", false);

		// Picks the large or small filmstrip attribute to match the picon width setting.
		int resId = AppHelper.getInstanceFor(context).isPiconWidthLarge() ? R.attr.filmstrip_large : R.attr.filmstrip;

		AppHelper.getInstanceFor(null);
		// Resolves the theme attribute to a drawable resource, then decodes it as the raw
		// placeholder image.
		Bitmap original = BitmapFactory.decodeResource(activity.getResources(), AppHelper.getInstanceFor(activity).getAttrResourceId(resId));

		// Tint the filmstrip placeholder with the theme color
		int colorText = AppHelper.getInstanceFor(activity).resolveColor(null, R.attr.colorFilmstrip);
		Paint paint = new Paint();

		// SRC_IN keeps each pixel's alpha but replaces its color with the theme color, so the
		// shape stays and only the hue changes.
		PorterDuffColorFilter filter = new PorterDuffColorFilter(
				colorText,
				PorterDuff.Mode.SRC_IN
		);

		paint.setColorFilter(filter);

		// The placeholder is redrawn into a new ARGB_8888 bitmap through the tinting paint. The
		// original decoded bitmap is not kept.
		Bitmap grayscaleBitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(grayscaleBitmap);
		canvas.drawBitmap(original, 0, 0, paint);

		this.placeholderCover = grayscaleBitmap;

		this.showCoverList = ProfilePreferences.getInstance().getBoolean2("check_show_cover_list", false);
		this.showStreamButton = ProfilePreferences.initInstance(null).getBoolean2("show_stream_button", true);

		// Runs only while the shared value is still unset, so later instances reuse the sort order
		// already read.
		if (movieSort == -1) {
			try {
				movieSort = Integer.parseInt(ProfilePreferences.initInstance(context).getString3("movie_sort", 3 + ""));
			} catch (Exception e) {
				movieSort = 3;
			}
		}

		viewMode = Integer.parseInt(String.valueOf(recyclerView.getId()));
		// The first load runs last, after every preference field and viewMode have been assigned.
		reload(null, null, false);

	}

	/**
	 * Turns a stored folder into display text. The movie directory is removed, an empty remainder
	 * becomes the default-location label and ".Trash" becomes the trash label. The label, or an
	 * empty string, is then prefixed with a space, and one trailing slash is dropped. For example,
	 * "<movieDir>Kids/" gives "<label> Kids". Without the label it gives " Kids", keeping the
	 * leading space.
	 */
	public static String buildLocationPath(Context context, String location, boolean prependTranslationString) {
		String pathTrans = context.getString(R.string.movielocation);
		if (!prependTranslationString)
			pathTrans = "";
		if (location != null) {
			// replace removes every occurrence of the movie directory, not only the prefix.
			if (location.startsWith(AppHelper.getInstanceFor(context).getMovieDir(true)))
				location = location.replace(AppHelper.getInstanceFor(context).getMovieDir(true), "");
			if (location.length() == 0)
				location = context.getString(R.string.location_default);
			else if (location.equals(".Trash"))
				location = context.getString(R.string.trash);
			pathTrans = pathTrans + " " + location;

			if (pathTrans.endsWith("/"))
				pathTrans = pathTrans.substring(0, pathTrans.length() - 1);
		}
		return pathTrans;

	}

	@Override
	public final Cursor loadCursor() {
		Cursor cursor = null;

		boolean mft = virtualFolderEnabled;
		Activity context = activity;
		int viewMode = this.viewMode;
		try {
			if (viewMode == 0) {
				// Trash view: the query is limited to the trash directory.
				cursor = AppHelper.getInstanceFor(context).database.getMovies(movieSort, AppHelper.getInstanceFor(context).getTrashDir(), groupFilter, mft);

				IndexHolder counter = new IndexHolder();
				counter.index = cursor.getCount();
				AppHelper.getInstanceFor(context).runAsync(counter, "MOVIES_COUNT_TRASH");
			} else if (viewMode == 1) {
				// A null directory queries movies from every location.
				cursor = AppHelper.getInstanceFor(context).database.getMovies(movieSort, null, groupFilter, mft);

				IndexHolder counter = new IndexHolder();
				counter.index = cursor.getCount();
				AppHelper.getInstanceFor(context).runAsync(counter, "MOVIES_COUNT_ALL");
			} else if (viewMode == 2 && locationFilter == null) {
				cursor = AppHelper.getInstanceFor(context).database.getMovies(movieSort, AppHelper.getInstanceFor(context).getMovieDir(true), groupFilter, mft);

				IndexHolder counter = new IndexHolder();
				counter.index = cursor.getCount();
				AppHelper.getInstanceFor(context).runAsync(counter, "MOVIES_COUNT_DEFAULT");
			} else if (viewMode == 2 && locationFilter != null) {
				// Search ignores groupFilter and virtual folders; it uses the text, parentItem and
				// recursive search instead.
				cursor = AppHelper.getInstanceFor(context).database.searchMovies(locationFilter, this.parentItem, this.searchRecursive, movieSort);

				IndexHolder counter = new IndexHolder();
				counter.index = cursor.getCount();
				AppHelper.getInstanceFor(context).runAsync(counter, "MOVIE_SEARCH_COUNT");
			} else {
				LocationList locations = AppHelper.getInstanceFor(context).getMovieLocations(null, true, false);

				// Guards the index. With 3 locations, viewModes 3 and 4 load entries 1 and 2, and
				// viewMode 5 leaves the cursor null.
				if (locations.locations.size() > viewMode - 2) {
					String location = (String) locations.locations.get(viewMode - 2);
					cursor = AppHelper.getInstanceFor(context).database.getMovies(movieSort, location, groupFilter, mft);

					IndexHolder counter = new IndexHolder();
					counter.index = cursor.getCount();
					AppHelper.getInstanceFor(context).runAsync(counter, "MOVIES_COUNT_OTHER");
				}
			}
		} catch (Exception ex) {
			AppHelper.logException("Error in MovieRecyclerViewAdapter", ex);
		}
		return cursor;
	}

	@Override
	public final int getPreloadCount() {
		if (showCoverList) {
			if (largeMode)
				return 20;
			else
				return 10;
		}
		return super.getPreloadCount();
	}

	@Override
	public final void applyGroupFilter(BaseService item) {
		if (item.spanCount > 1 && virtualFolderEnabled) {
			this.groupFilter = AppHelper.cleanTitle(item.name);
			this.refresh(this.viewMode);
			AppHelper.getInstanceFor(null);
		} else {
			super.applyGroupFilter(item);
		}
	}

	@Override
	public final boolean isMovieList() {
		return true;
	}

	@Override
	public final boolean areContentsTheSame(BaseService item1, BaseService item2) {
		if (super.areContentsTheSame(item1, item2))
			return true;

		if (item1.summary != null && item1.summary.equals(item2.summary)) {
			if (item1.getName() != null && item1.getName().equals(item2.getName())) {
				if (item1.duration / 60 == item2.duration / 60 && item1.updatedAt.equals(item2.updatedAt)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void refresh(int viewMode) {
		prepareReload(viewMode);
		reload(null, null, false);
	}

	@Override
	public final void setLocationFilter(String filter) {
		locationFilter = filter;
	}

	@Override
	public final boolean isSelectable() {
		return !readOnly;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Context context = activityContext;
		EventViewHolder eventViewHolder = (EventViewHolder) holder;
		BaseService item = getItem(position, true);

		// A pending item clears all text and hides every optional view before returning, so a
		// recycled row shows no leftover data.
		if (item.pending) {
			eventViewHolder.eventName.setText("");
			eventViewHolder.eventTime.setText("");
			eventViewHolder.eventAfter.setText("");
			if (eventViewHolder.progressBarMovie != null) {
				eventViewHolder.progressBarMovie.setVisibility(View.GONE);
			}
			eventViewHolder.logoImageButton.setVisibility(View.GONE);
			if (eventViewHolder.streamButton != null) {
				eventViewHolder.streamButton.setVisibility(View.GONE);
			}
			eventViewHolder.logoButton.setVisibility(View.GONE);
			eventViewHolder.channelName.setVisibility(View.GONE);
			if (eventViewHolder.movieLocation != null) {
				eventViewHolder.movieLocation.setVisibility(View.GONE);
			}
			return;
		}

		// A title size of -1 means no override, and the layout's own text sizes stay.
		if (getTitleSize() != -1) {
			eventViewHolder.eventName.setTextSize(getTitleSize());
			eventViewHolder.eventAfter.setTextSize(getDetailTextSize());
			eventViewHolder.eventTime.setTextSize(getDetailTextSize());
		}

		// A sort index of 1 read from the pid column marks a movie being moved. Such a row skips
		// bindItemState and is later greyed with a wait message.
		boolean dragging = (item.sortIndex == 1) ? true : false;

		if (!dragging)
			bindItemState(holder.itemView, item, false);

		View itemView = holder.itemView;
		View streamButton = eventViewHolder.streamButton;
		ImageButton timerButton = eventViewHolder.timerButton;

		final View placeHolder = eventViewHolder.placeHolderView;
		TextView timeText = eventViewHolder.eventTime;

		bindExtras(itemView, item);

		if (item.spanCount > 1 && this.virtualFolderEnabled) {

			String shortText = AppHelper.cleanTitle(item.name);
			if (shortText == null)
				shortText = "";

			eventViewHolder.eventName.setText(shortText);
			// The trailing newline leaves room for the total size appended below, for example "3
			// <label>\n4.2 GB".
			eventViewHolder.eventAfter.setText(item.spanCount + " " + updatedLabel + "\n");

		} else {

			String shortText = item.getName();
			if (shortText == null)
				shortText = "";

			eventViewHolder.eventName.setText(shortText);
		}

		// These values are declared outside the try because the search-mode time line near the end
		// reuses both.
		String timeDate = "";
		String strDate = "";
		Date startTime = null;
		try {
			startTime = item.startTime;
			timeDate = AppHelper.getInstanceFor(context).formatDateTime(startTime, false, false, false, true, false) + " ";
			timeDate += EpgDatabase.getTimeFormatter().format(startTime);
			long length = item.updatedAt;
			// Size in bytes divided by 1024³. For example, 2147483648 bytes gives 2.0, formatted
			// to one decimal by "#0.0".
			double sizeinGB = length / (double) (1024 * 1024 * 1024);

			NumberFormat df = new DecimalFormat("#0.0");
			// duration is in seconds, so 5400 gives 90 minutes.
			int len = item.duration / 60;

			if (item.spanCount > 1 && virtualFolderEnabled) {
				strDate = df.format(sizeinGB) + " GB";
				eventViewHolder.eventAfter.setText(eventViewHolder.eventAfter.getText().toString() + strDate);

				// Show text label
				timeText.setText(virtualFolderLabel);
			} else {
				if (len > 0 && !(virtualFolderEnabled && item.spanCount > 1)) {
					// With a positive length the text reads "90 <minutes label> / 2.0 GB";
					// otherwise it reads only "2.0 GB".
					strDate = len + " " + context.getString(R.string.minutes_short) + " / " + df.format(sizeinGB) + " GB";
				} else {
					strDate = df.format(sizeinGB) + " GB";
				}
				timeText.setText(timeDate + " (" + strDate + ")");
			}

			try {
				int progressValue = item.progress;

				ProgressBar progressBar = eventViewHolder.progressBarMovie;

				if (progressBar != null) {
					// The bar appears only for a single movie with a non-zero seen value. Its
					// maximum is the length in minutes. The placeholder then widens to 30 dp; when
					// the bar is hidden it shrinks to zero.
					if (showProgress && progressValue != 0 && (!virtualFolderEnabled || item.spanCount == 1)) {
						progressBar.setMax(len);
						progressBar.setProgress(progressValue);
						progressBar.setVisibility(View.VISIBLE);
						placeHolder.getLayoutParams().width = progressWidth;
					} else {
						progressBar.setVisibility(View.GONE);
						placeHolder.getLayoutParams().width = 0;
					}
				}
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
			// Any exception while formatting the date, size or progress replaces the time text
			// with the unknown label.
			timeText.setText(R.string.unknown);
		}

		boolean buttonsShown = false;

		if (timerButton != null) {
			if (item.spanCount > 1 && this.virtualFolderEnabled) {
				int res;

				// Picks a count badge for the group: 2 to 9 have their own icon, and 10 or more
				// share the 9-plus icon.
				switch (item.spanCount) {
				case 2:
					res = R.attr.icon_multiple_2;
					break;
				case 3:
					res = R.attr.icon_multiple_3;
					break;
				case 4:
					res = R.attr.icon_multiple_4;
					break;
				case 5:
					res = R.attr.icon_multiple_5;
					break;
				case 6:
					res = R.attr.icon_multiple_6;
					break;
				case 7:
					res = R.attr.icon_multiple_7;
					break;
				case 8:
					res = R.attr.icon_multiple_8;
					break;
				case 9:
					res = R.attr.icon_multiple_9;
					break;
				default:
					res = R.attr.icon_multiple_9_plus;
					break;
				}
				timerButton.setImageDrawable(AppHelper.getInstanceFor(activity).getDrawableForAttr(res));
				timerButton.setVisibility(View.VISIBLE);

				if (streamButton != null) {
					streamButton.setVisibility(View.GONE);
				}
				timerButton.setOnClickListener(new com.google.android.material.snackbar.a_2(this, item, 2));
				buttonsShown = true;

			} else {

				Timer2 timer = AppHelper.getInstanceFor(activity).findMatchingTimer(item, false);
				Date now = AppHelper.getServerDate();

				// A matching timer counts as running when the server time lies strictly between
				// its start and end.
				boolean isNow = timer != null && timer.startTime.getTime() < now.getTime() && timer.endTime.getTime() > now.getTime();

				boolean timerButtonVisible;
				// The record button is bound when a timer is running, has state 1 or is active,
				// and in any search with text. In every other case it is hidden.
				if (isNow || (timer != null && timer.state == 1) || (timer != null && timer.isActive())) {
					timerButtonVisible = bindRecordButton(timerButton, item, isNow);
				} else if (locationFilter != null && locationFilter.length() > 0) {
					timerButtonVisible = bindRecordButton(timerButton, item, isNow);
				} else {
					// Hide timer button if no timer is set
					timerButton.setVisibility(View.GONE);
					timerButtonVisible = false;
				}

				if (streamButton != null) {
					streamButton.setVisibility(showStreamButton ? View.VISIBLE : View.GONE);
				}

				// Buttons count as shown when either the record button is visible or the
				// stream-button preference is on.
				buttonsShown = timerButtonVisible || showStreamButton;
			}
		}

		// The placeholder takes the button area only when no button is shown.
		if (placeHolder != null) {
			if (!buttonsShown)
				placeHolder.setVisibility(View.VISIBLE);
			else
				placeHolder.setVisibility(View.GONE);
		}

		View imageButton = eventViewHolder.logoButton;
		View channelText = eventViewHolder.channelName;
		// A decoded cover replaces the picon and channel name. Its width is the picon width plus
		// extraWidth. Search rows get a fixed height of 135 or 60 pixels in place of MATCH_PARENT.
		if (showCoverList && item.poster != null) {
			channelText.setVisibility(View.GONE);
			eventViewHolder.logoImageButton.setImageBitmap(item.poster);
			imageButton.setVisibility(View.GONE);
			eventViewHolder.logoImageButton.setVisibility(View.VISIBLE);
			eventViewHolder.logoImageButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

			if (AppHelper.getInstanceFor(context).isPiconWidthLarge()) {
				eventViewHolder.logoImageButton.getLayoutParams().width = extraWidth + BasePlayerActivity.getPiconWidth(piconSize, true, largeMode);
				if (viewMode == 2 && locationFilter != null) {
					eventViewHolder.logoImageButton.getLayoutParams().height = 135;
				}
			} else {
				eventViewHolder.logoImageButton.getLayoutParams().width = extraWidth + BasePlayerActivity.getPiconWidth(piconSize, false, largeMode);
				if (viewMode == 2 && locationFilter != null) {
					eventViewHolder.logoImageButton.getLayoutParams().height = 60;
				}
			}
			eventViewHolder.logoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

		} else {
			// With no stored reference, a reference is looked up by service name. A missing or
			// empty one, or one without a picon, falls back to the tinted placeholder.
			String serviceRef = item.getReference();

			if (serviceRef == null) {
				serviceRef = AppHelper.getInstanceFor(context).getServiceRefByName(item.getServiceName());
			}

			boolean hasLogo = serviceRef != null && serviceRef.length() != 0 && AppHelper.getInstanceFor(context).hasPicon(serviceRef);

			if (!hasLogo) {
				eventViewHolder.logoImageButton.setImageBitmap(placeholderCover);

				if (AppHelper.getInstanceFor(context).isPiconWidthLarge()) {
					eventViewHolder.logoImageButton.getLayoutParams().width = extraWidth + BasePlayerActivity.getPiconWidth(piconSize, true, largeMode);
					eventViewHolder.logoImageButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					eventViewHolder.logoImageButton.getLayoutParams().width = extraWidth + BasePlayerActivity.getPiconWidth(piconSize, false, largeMode);
					eventViewHolder.logoImageButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				eventViewHolder.logoImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

				imageButton.setVisibility(View.GONE);
				eventViewHolder.logoImageButton.setVisibility(View.VISIBLE);
				channelText.setVisibility(View.GONE);

			} else {

				if (AppHelper.getInstanceFor(context).isPiconWidthLarge()) {
					eventViewHolder.logoImageButton.getLayoutParams().width = extraWidth + BasePlayerActivity.getPiconWidth(piconSize, true, largeMode);
				} else {
					eventViewHolder.logoImageButton.getLayoutParams().width = extraWidth + BasePlayerActivity.getPiconWidth(piconSize, false, largeMode);
				}
				eventViewHolder.logoImageButton.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

				// The picon, logo button and channel name are passed to bindActions, which handles
				// the row's picon and channel display.
				bindActions(item.getReference(), item.getServiceName(), eventViewHolder.logoImageButton, eventViewHolder.logoButton, position, !hideLocation, item, eventViewHolder.channelName, false,
						showChannelName, piconSize, titleSize);
			}
		}

		// Short and extended descriptions are joined, limited to 200 characters. An empty result
		// shows the no-description text.
		String desc = AppHelper.concatLimited(item.primaryInfo, item.secondaryInfo, 200);
		if (desc.length() == 0)
			desc = noDescription;

		// Grouped rows keep the count and size text set above instead of a description.
		if (item.spanCount < 2 || !virtualFolderEnabled) {
			eventViewHolder.eventAfter.setText(desc);
		}

		eventViewHolder.tableRowInfoText.setVisibility(View.VISIBLE);
		layoutRow(eventViewHolder.layoutLeft);

		// A movie being moved gets disabled colors and a wait message in place of its time text.
		// Other rows get the normal theme colors.
		if (dragging) {
			eventViewHolder.eventName.setTextColor(AppHelper.getInstanceFor(null).getColor2(R.attr.color_text_title_disabled));
			eventViewHolder.eventTime.setText(R.string.wait_movie_move);
			eventViewHolder.eventAfter.setTextColor(AppHelper.getInstanceFor(null).getColor2(R.attr.color_text_title_disabled));
		} else {
			eventViewHolder.eventName.setTextColor(AppHelper.getInstanceFor(null).getColor2(R.attr.colorTextMain));
			eventViewHolder.eventAfter.setTextColor(AppHelper.getInstanceFor(null).getColor2(R.attr.colorTextDescription));
		}

		// Layouts with a location view show the full labelled path. In search mode without one,
		// the time line is rebuilt as "date /path / size".
		if (eventViewHolder.movieLocation != null) {
			eventViewHolder.movieLocation.setText(buildLocationPath(context, item.folder, true));
		} else if (viewMode == 2 && locationFilter != null) {
			eventViewHolder.eventTime.setText(AppHelper.getInstanceFor(context).formatDate(startTime, true) + " /" + buildLocationPath(context, item.folder, false) + " / " + strDate);
		}

		if (showStreamButton) {
			// The stream listener is attached only when the button exists and was made visible
			// above.
			if (streamButton != null && streamButton.getVisibility() == View.VISIBLE) {
				streamButton.setOnClickListener(new StreamClickListener(PlayerActivity.this, item));
			}
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Inflated against the parent without attaching; the RecyclerView adds the view itself.
		View view = LayoutInflater.from(activity).inflate(itemLayoutId, viewGroup, false);

		return new EventViewHolder(view);
	}

	@Override
	public final ColumnMapBase createColumnMap(Cursor cursor) {
		MovieColumnMap columnMap = new MovieColumnMap();
		// The index is not stored; the call only ensures the cursor has an _id column.
		cursor.getColumnIndexOrThrow("_id");
		columnMap.title = cursor.getColumnIndexOrThrow("title");
		columnMap.file = cursor.getColumnIndexOrThrow("file");
		columnMap.size = cursor.getColumnIndexOrThrow("size");
		columnMap.serviceref = cursor.getColumnIndexOrThrow("serviceref");
		columnMap.note = cursor.getColumnIndexOrThrow("servicereffile");
		columnMap.length = cursor.getColumnIndexOrThrow("length");
		columnMap.servicename = cursor.getColumnIndexOrThrow("servicename");
		columnMap.description = cursor.getColumnIndexOrThrow("description");
		columnMap.descriptionExt = cursor.getColumnIndexOrThrow("descriptionext");
		columnMap.folder = cursor.getColumnIndexOrThrow("location");
		columnMap.time = cursor.getColumnIndexOrThrow("time");
		columnMap.cover = cursor.getColumnIndexOrThrow("cover");
		columnMap.pid = cursor.getColumnIndexOrThrow("pid");
		columnMap.seen = cursor.getColumnIndexOrThrow("seen");
		columnMap.seentime = cursor.getColumnIndexOrThrow("seenseconds");
		columnMap.groupCount = cursor.getColumnIndex("groupCount");
		columnMap.extratext = cursor.getColumnIndexOrThrow("tags");
		return columnMap;
	}

	@Override
	public final int getMenuRes() {
		return R.menu.menu_actionbar_movie;
	}

	@Override
	public final int getEmptyTextRes() {
		return R.string.no_movies_found;
	}

	@Override
	public final BaseService createItem(Cursor cursor, ColumnMapBase columnMapBase) {
		BaseService event = new BaseService();
		MovieColumnMap columnMap = (MovieColumnMap) columnMapBase;

		Date time = null;
		try {
			time = parseDate(cursor.getString(columnMap.time));
			event.setStartTime(time);
		} catch (ParseException exx) {
		}
		event.setName(cursor.getString(columnMap.title));
		event.setPrimaryInfo(cursor.getString(columnMap.description));
		event.setSecondaryInfo(cursor.getString(columnMap.descriptionExt));
		event.parent = null;

		event.setServiceName(cursor.getString(columnMap.servicename));

		event.setReference(cursor.getString(columnMap.serviceref));
		try {
			event.setStartTime(parseDate(cursor.getString(columnMap.time)));
		} catch (ParseException exx) {
		}
		event.duration = cursor.getInt(columnMap.length);
		// Called after both start time and duration are assigned.
		event.updateEndTime();
		event.setFolder(cursor.getString(columnMap.folder));
		event.summary = cursor.getString(columnMap.file);
		event.note = cursor.getString(columnMap.note);
		event.updatedAt = cursor.getLong(columnMap.size);
		event.extraText = cursor.getString(columnMap.extratext);
		event.setProgress(cursor.getInt(columnMap.seen));
		// Seconds watched are stored only when positive; zero or a negative value gives 0.
		Integer movieProgress = cursor.getInt(columnMap.seentime);
		if (movieProgress != null && movieProgress > 0) {
			event.progressValue = movieProgress;
		} else {
			event.progressValue = 0;
		}
		event.sortIndex = cursor.getInt(columnMap.pid);
		// Without a groupCount column the span count is not set from the cursor.
		if (columnMap.groupCount >= 0)
			event.spanCount = cursor.getInt(columnMap.groupCount);

		// Covers are decoded only when cover display is on. A null or empty blob leaves poster
		// null, so the bind step falls back to the picon path.
		if (showCoverList) {
			byte[] blb = cursor.getBlob(columnMap.cover);
			if (blb != null && blb.length > 0) {
				event.poster = BitmapFactory.decodeStream(new ByteArrayInputStream(blb));
			}
		}

		event.setParentalRating(event.computeKey());
		return event;
	}
}

/*
 * Shows the programme guide for one service as a RecyclerView list. loadCursor queries
 * EpgDatabase, createColumnMap resolves the column positions, createItem turns each row into a
 * BaseService, and onBindViewHolder fills an EpgViewHolder from it. startTime is the reference
 * moment for the on-air check and progress; it comes from the server date in the constructor and
 * again in refresh. showDaySeparator carries state from one bind to the next.
 */
package app.epg.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import database.EpgDatabase;
import app.epg.AppHelper;
import app.list.BasePlayerActivity;
import app.list.ColumnMapBase;
import app.list.EpgListController;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.task.DataUpdateDialogTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;
import app.util.AppUtils;

import de.zenrotec.dreamepg.tv.player.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public final class SingleEpgAdapter extends BasePlayerActivity {

  /**
   * May be null; rows then show the service name instead of a description, and createItem sets no
   * service fields.
   */
  public final ServiceReference service;
  public final Bouquet query;
  public final Context context;
  public final int layoutRes;
  public final String noDescText;
  /**
   * Progress bar width for the full layout: screen width minus 150 dp, leaving room for the left
   * column. wideProgressWidth, the whole screen width, is used by the slim layout.
   */
  public final int narrowProgressWidth;
  public final int wideProgressWidth;

  /**
   * Prime time in minutes since midnight; the default 1215 is 20 * 60 + 15, that is 20:15.
   */
  public int primeTimeMinutes = 1215;
  /**
   * Reference time for the on-air check and progress; set only in the constructor and in refresh,
   * so progress stays fixed between reloads.
   */
  public Date startTime;
  public boolean showDaySeparator = false;

  public final boolean showProgress;
  public final boolean showStreamButton;

  public SingleEpgAdapter(Activity hostActivity, int layoutRes, Activity parent,
      ServiceReference service, Bouquet query, Event owner, RecyclerView listView, 
      EpgDiffCallback callback, boolean smartUpdate, EpgListController listener, int pageIndex) {
    super(parent, owner, listView, callback, listener, pageIndex);
    listView.getId();
    tag = "EPGSingle";
    this.service = service;
    this.query = query;
    context = hostActivity;
    this.layoutRes = layoutRes;
    noDescText = hostActivity.getString(R.string.no_desc);

    ProfilePreferences prefs = ProfilePreferences.initInstance(hostActivity);
    showProgress = prefs.getBoolean2("check_show_progress", true);
    showStreamButton = ProfilePreferences.initInstance(hostActivity).getBoolean2("show_stream_button", true);
    startTime = AppHelper.getServerDate();

    Calendar cal = Calendar.getInstance();
    cal.setTime(startTime);

    
    cal.add(6, 1);
    cal.set(10, 0);
    cal.set(12, 0);
    cal.set(13, 0);

    ProfilePreferences prefs1 = ProfilePreferences.initInstance(hostActivity);
    // Stored as epoch milliseconds, of which only the hour and minute are kept; 0 or a negative
    // value leaves the default. Example: a stored 21:30 gives 21 * 60 + 30 = 1290.
    long primeTime = prefs1.getLong2("prime_time", 0);
    if (primeTime > 0) {
      Calendar calPrime = new GregorianCalendar();
      calPrime.setTimeInMillis(primeTime);
      primeTimeMinutes = (calPrime.get(11) * 60) + calPrime.get(12);
    }

    
    narrowProgressWidth = AppHelper.getInstance().getScreenWidth() - AppHelper.dpToPixels(150);
    wideProgressWidth = AppHelper.getInstance().getScreenWidth();

    reload(null, null, smartUpdate);
  }

  @Override
  public boolean areContentsTheSame(BaseService a, BaseService b) {
    // Adds colorIndex, filled from the timer column, so setting or removing a timer rebinds the
    // row. A null name on the first item always counts as changed.
    return super.areContentsTheSame(a, b) && (a.getStartSeconds() == b.getStartSeconds() && a.getName() != null && a.getName().equals(b.getName()) && a.isOnAir() == b.isOnAir() && a.colorIndex == b.colorIndex);
  }

  @Override
  public BaseService createItem(Cursor cursor, ColumnMapBase map) {
    BaseService item = new BaseService();
    EpgColumnMap epgMap = (EpgColumnMap) map;

    // Columns go onto BaseService fields: currenttime to group, eventid to tag, movie to
    // sortIndex, timer to colorIndex, genre to episodeNumber.
    String date = cursor.getString(epgMap.currentTimeIndex);
    item.group = date;

    String title = cursor.getString(epgMap.titleIndex);
    item.setName(title);

    String shortDesc = cursor.getString(epgMap.descriptionIndex);
    item.setPrimaryInfo(shortDesc);

    String extendedDesc = cursor.getString(epgMap.extendedDescriptionIndex);
    item.setSecondaryInfo(extendedDesc);

    String eventId = cursor.getString(epgMap.eventIdIndex);
    item.tag = eventId;
    item.parent = null;

    item.sortIndex = cursor.getInt(epgMap.movieIndex);

    item.colorIndex = cursor.getInt(epgMap.timerIndex);

    item.episodeNumber = cursor.getInt(epgMap.genreIndex);

    if (service != null) {
      item.setServiceName(service.serviceName);
      item.setReference(service.getReference());
    }

    // A start or end that fails to parse leaves that time unset; the row is still returned.
    try {
      String startStr = cursor.getString(epgMap.startIndex);
      item.setStartTime(parseDate(startStr));
    } catch (ParseException e) {
    }

    String durationStr = cursor.getString(epgMap.durationIndex);
    item.setDuration(durationStr);

    try {
      String endStr = cursor.getString(epgMap.endIndex);
      item.setEndTime(parseDate(endStr));
    } catch (ParseException e) {
    }

    item.setParentalRating(item.computeKey());
    return item;
  }


  @Override
  public ColumnMapBase createColumnMap(Cursor cursor) {
    EpgColumnMap map = new EpgColumnMap();
    // only checked for presence
    cursor.getColumnIndexOrThrow("_id");
    map.titleIndex = cursor.getColumnIndexOrThrow("title");
    map.startIndex = cursor.getColumnIndexOrThrow("start");
    map.endIndex = cursor.getColumnIndexOrThrow("end");
    // serviceref and servicename must also exist but are never read. Any missing column makes
    // getColumnIndexOrThrow throw IllegalArgumentException.
    cursor.getColumnIndexOrThrow("serviceref");
    map.durationIndex = cursor.getColumnIndexOrThrow("duration");
    cursor.getColumnIndexOrThrow("servicename");
    map.descriptionIndex = cursor.getColumnIndexOrThrow("description");
    map.extendedDescriptionIndex = cursor.getColumnIndexOrThrow("description_extended");
    map.currentTimeIndex = cursor.getColumnIndexOrThrow("currenttime");
    map.eventIdIndex = cursor.getColumnIndexOrThrow("eventid");
    map.movieIndex = cursor.getColumnIndexOrThrow("movie");
    map.timerIndex = cursor.getColumnIndexOrThrow("timer");
    map.genreIndex = cursor.getColumnIndexOrThrow("genre");
    return map;
  }

  @Override
  public int getEmptyTextRes() {
    return R.string.no_data_epgsingle;
  }

  @Override
  public Drawable getItemBackground(BaseService item) {
    if (item != null && item.startTime != null && item.endTime != null) {
      boolean isPrimeTime = false;
      Date startTime = item.startTime;
      Date endTime = item.endTime;

      int startMinutes = (startTime.getHours() * 60) + startTime.getMinutes();
      int endMinutes = (endTime.getHours() * 60) + endTime.getMinutes();

      // Prime time holds when the event starts at or before the prime minute and either ends after
      // it or ends at an earlier hour, meaning it ran past midnight. With 20:15: 20:00 to 21:45
      // passes (1200 <= 1215, 1305 > 1215); 19:00 to 00:30 passes because hour 0 is below 19;
      // 22:00 to 23:00 fails.
      if (startMinutes <= primeTimeMinutes && (endMinutes > primeTimeMinutes || endTime.getHours() < startTime.getHours())) {
        isPrimeTime = true;
      }

      if (isPrimeTime) {

        return AppHelper.getInstanceFor(null).getDrawableForAttr(R.attr.list_prime);
      }
    }
    return null;
  }

  @Override
  public int getItemHeight() {
    return compact ? 80 : 50;
  }

  @Override
  public int getMenuRes() {
    return R.menu.menu_actionbar_baseepg;
  }

  @Override
  public ServiceReference getService() {
    return service;
  }

  @Override
  public Bouquet getBouquet() {
    return query;
  }

  @Override
  public boolean isSingleService() {
    return true;
  }

  @Override
  public void requestUpdates(int position, List exclude) {
    // Only the first page queues an update, and only while smart_update is on (the default); with
    // no service the task title ends after the prefix.
    if (position == 0) {
      if (ProfilePreferences.initInstance(context).getBoolean2("smart_update", true)) {
        TaskManager taskManager = TaskManager.getInstanceForContext(context);

        ServiceReference ref = service;
        taskManager.addTask(new DataUpdateDialogTask("EPG Update " + (ref != null ? ref.serviceName : ""), 
            5, service, false, false, false, true, false));
      }
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    EpgViewHolder viewHolder = (EpgViewHolder) holder;

    BaseService currentItem = getItem(position, true);

    // Placeholder rows blank every text and hide the progress and mini movie views, because a
    // recycled holder may still show an earlier event; the return also skips bindExtras and the
    // stream listener.
    if (currentItem.pending) {
      if (viewHolder.nameLabel != null) {
        viewHolder.nameLabel.setText("");
      }
      if (viewHolder.timeLabel != null) {
        viewHolder.timeLabel.setText("");
      }
      if (viewHolder.dateLabel != null) {
        viewHolder.dateLabel.setText("");
      }
      if (viewHolder.dayLabel != null) {
        viewHolder.dayLabel.setText("");
      }
      if (viewHolder.detailsLabel != null) {
        viewHolder.detailsLabel.setText("");
      }
      if (viewHolder.progressBar != null) {
        viewHolder.progressBar.setVisibility(View.GONE);
      }
      if (viewHolder.movieMiniButton != null) {
        viewHolder.movieMiniButton.setVisibility(View.GONE);
      }

      return;
    }

    // 0xffffffff is -1, which means no custom size; unit 2 is TypedValue.COMPLEX_UNIT_SP.
    if (getTitleSize() != 0xffffffff) {
      viewHolder.nameLabel.setTextSize(2, getTitleSize());
      float detailSize = getDetailTextSize();
      viewHolder.detailsLabel.setTextSize(2, detailSize);
    }

    String itemName = currentItem.getName();
    if (itemName == null) {
      itemName = "";
    }

    // "*****" marks a service with no guide data: the row shows a waiting message, and the timer
    // button gets the service's picon.
    boolean showNoEpgMessage = "*****".equals(itemName);
    TextView nameLabel = viewHolder.nameLabel;
    TextView timeLabel = viewHolder.timeLabel;
    TextView dateLabel = viewHolder.dateLabel;
    TextView detailsLabel = viewHolder.detailsLabel;
    View streamButton = viewHolder.streamButton;
    ImageButton timerButton = viewHolder.timerButton;
    ImageButton movieMiniButton = viewHolder.movieMiniButton;

    // Layouts without tableLayoutLeft are slim: dateLabel shows date and time together, the
    // description limit is larger, and the progress bar is wide.
    boolean isSlimLayout = viewHolder.leftTable == null;
    boolean shouldShowStreamBtn = showStreamButton;

    if (showNoEpgMessage) {
      dateLabel.setText("");
      if (timeLabel != null) {
        timeLabel.setText("");
      }
      detailsLabel.setText(R.string.waiting_on_update);
      movieMiniButton.setVisibility(View.GONE);
      nameLabel.setText(R.string.no_epg_data_dummy);
      ServiceReference result = AppHelper.getInstanceFor(activity).findServiceInBouquet(null, currentItem.getReference());
      setPicon(timerButton, result);
    } else {
      if (viewHolder.leftTable != null) {
        viewHolder.leftTable.setVisibility(View.VISIBLE);
      } else {
        viewHolder.dateLabel.setVisibility(View.VISIBLE);
      }

      nameLabel.setText(itemName);

      // The two descriptions are joined with a limit of 1500 in the slim layout and 300 in the
      // full one; an empty result falls back to no_desc.
      int maxLength = isSlimLayout ? 1500 : 300;
      String desc = AppHelper.concatLimited(currentItem.primaryInfo, currentItem.secondaryInfo, maxLength);

      if (desc.length() == 0) {
        desc = noDescText;
      }

      if (service == null) {
        detailsLabel.setText(currentItem.getServiceName());
      } else {
        detailsLabel.setText(desc);
      }

      // Any exception while formatting or sizing lands in the catch at the end, which blanks the
      // date labels and leaves the rest of the row bound.
      try {
        Date itemStart = currentItem.startTime;
        Date itemEnd = currentItem.endTime;
        String dateStr = EpgDatabase.getDateFormat().format(itemStart);

        if (isSlimLayout) {
          dateLabel.setText(dateStr + " " + AppHelper.getInstanceFor(context).formatDateTime(itemStart, false, false, false, true, false));
        } else {
          if (timeLabel != null) {
            timeLabel.setText(dateStr);
          }
          String formattedDate = AppHelper.getInstanceFor(context).formatDateFull(itemStart, true, false, true, false, false, true);
          dateLabel.setText(formattedDate);
        }

        // Hidden first; only the on-air branch below shows it again, so a recycled holder never
        // keeps a stale visible button.
        if (streamButton != null) {
          streamButton.setVisibility(View.GONE);
        }

        ProgressBar progressBar = viewHolder.progressBar;
        if (showProgress) {
          boolean inProgress = isOnAirAt(startTime, itemStart, itemEnd);
          if (inProgress) {
            // duration holds seconds and the bar's maximum is whole minutes: 5400 gives 90.
            int durationMinutes = currentItem.duration / 60;
            if (itemStart != null) {
              if (itemEnd != null) {
                try {
                  progressBar.setMax(durationMinutes);
                  progressBar.setProgress(computeProgress(itemStart, startTime));

                  if (isSlimLayout) {
                    progressBar.getLayoutParams().width = wideProgressWidth;
                  } else {
                    progressBar.getLayoutParams().width = narrowProgressWidth;
                  }
                } catch (Exception e) {
                  // progress display is optional
                }
              }
            }
            // Full layouts toggle the whole progress row and slim ones only the bar; every branch
            // sets visibility because holders are reused.
            if (viewHolder.leftTable != null) {
              viewHolder.progressRow.setVisibility(View.VISIBLE);
              if (shouldShowStreamBtn && streamButton != null) {
                streamButton.setVisibility(View.VISIBLE);
              }
            } else {
              viewHolder.progressBar.setVisibility(View.VISIBLE);
            }
          } else {
            if (viewHolder.leftTable != null) {
              viewHolder.progressRow.setVisibility(View.GONE);
            } else {
              viewHolder.progressBar.setVisibility(View.GONE);
            }
          }
        } else {
          if (viewHolder.leftTable != null) {
            viewHolder.progressRow.setVisibility(View.GONE);
          } else {
            viewHolder.progressBar.setVisibility(View.GONE);
          }
        }

        TextView dayLabel = viewHolder.dayLabel;
        // The header goes on the row bound right after one whose separator was shown, and showing
        // it clears the flag, so each crossing yields a single header.
        if (dayLabel != null && !isSlimLayout) {
          // date header
          if (!showDaySeparator) {
            dayLabel.setVisibility(View.GONE);
          } else {
            dayLabel.setText(AppHelper.getInstanceFor(context).formatDateTime(itemStart, false, false, false, false, true));
            dayLabel.setVisibility(View.VISIBLE);
            showDaySeparator = false;
          }

          View daySeparator = viewHolder.daySeparator;
          // A separator marks an event that ends on a different weekday than it starts, or exactly
          // at 00:00: 23:15 to 00:45 and 22:00 to 00:00 qualify, 21:00 to 23:59 does not.
          if (itemStart != null && itemEnd != null
              && ((itemStart.getDay() != itemEnd.getDay()) || (itemEnd.getHours() == 0 && itemEnd.getMinutes() == 0))) {
            daySeparator.setVisibility(View.VISIBLE);
            showDaySeparator = true;
          } else {
            daySeparator.setVisibility(View.GONE);
          }
        }

      } catch (Exception e) {
        if (!isSlimLayout && timeLabel != null) {
          timeLabel.setText("");
        }
        dateLabel.setText("");
      }

      boolean isNowShowing = false;
      int indicatorType = currentItem.sortIndex;
      if (showIndicators) {
        // Only a movie value of exactly 1 counts, and only while showIndicators is on; the flag
        // drives both the record and the movie button.
        isNowShowing = indicatorType == 1;
      }

      int viewColor = currentItem.colorIndex;
      bindRecordButton(timerButton, currentItem, isNowShowing);

      if (isSlimLayout) {
        ImageButton movieBtn = viewHolder.movieButton;
        updateMovieButton(movieBtn, isNowShowing, currentItem);
      } else {
        updateMovieButton(movieMiniButton, isNowShowing, currentItem);
      }

      bindItemState(holder.itemView, currentItem, false);
    }

    bindExtras(holder.itemView, currentItem);

    // Attached only when the button ended up visible, which is the on-air row of a full layout
    // with show_stream_button on.
    if (shouldShowStreamBtn && streamButton != null && streamButton.getVisibility() == View.VISIBLE) {
      streamButton.setOnClickListener(new EpgItemClickListener(this, currentItem));
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(activity).inflate(layoutRes, parent, false);
    return new EpgViewHolder(itemView);
  }

  @Override
  public Cursor loadCursor() {
    Cursor cursor = null;
    // Multi-day mode asks for a 24-hour window around the device clock, filtered by the bouquet
    // title and this one service; at 14:00 that is 02:00 today to 02:00 tomorrow.
    if (AppHelper.getInstanceFor(context).multiDay) {
      EpgDatabase db = AppHelper.getInstanceFor(activity).database;
      List refList = Collections.singletonList(service.getReference());
      String title;
      title = query.title;
      Calendar cal = Calendar.getInstance();
      cal.add(11, -12);
      Date start = cal.getTime();
      cal.add(11, 24);
      Date end = cal.getTime();
      cursor = db.queryEventsBetween(start, end, title, refList, "start");
    } else {
      AppHelper helper = AppHelper.getInstanceFor(activity);
      EpgDatabase database = helper.database;
      cursor = database.queryEventsForService(service, query, false, false, false, false, false);
    }

    return cursor;
  }

  @Override
  public void refresh(int position) {
    // propagateRefresh runs first; then the scroll position is saved under tag when paged, and
    // startTime is renewed so the reload uses the current time.
    propagateRefresh(position);
    if (pager != null) {
      AppUtils.storeValue(scrollPosition, tag);
    }
    startTime = AppHelper.getServerDate();
    reload(null, null, false);
  }
}

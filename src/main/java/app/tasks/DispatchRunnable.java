/*
 * Runs one of about two dozen small UI and background jobs, chosen by the integer kind given at
 * construction and applied to the untyped target. run() casts target to the type that kind
 * expects, so a mismatched pair fails with a ClassCastException only when the job runs. Several
 * kinds re-post this same instance on a view every 10 ms to drive a fling until its scroller
 * stops. Two long-running kinds read teletext lines from a logcat process. Each of them stops only
 * when its start-time id appears in a shared static stop list (TeletextCache.stoppedThreads or
 * PendingStreams.completed). Static fields of TeletextCache, PendingStreams, TVVideoActivity,
 * DreamTimelineTVView and DreamMagazineView are read and written here, so the views and threads
 * that own them see these changes directly.
 */
package app.tasks;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import app.epg.AppHelper;
import app.epg.PendingStreams;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.FolderNode;
import app.model2.LabelHolder;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.leanback.EventDetailsFragment;
import de.zenrotec.dreamepg.treeview.IconTreeItemHolderDialog;
import de.zenrotec.dreamepg.tv.player.R;

import app.dialog.callbacks.BackgroundHolder;
import app.dialog.callbacks.BaseActivity;
import app.dialog.callbacks.PlayerCallback;
import app.dialog.callbacks.SessionHolder;
import app.dialog.callbacks.SubtitleHolder;
import app.dialog.callbacks.SubtitleHost;
import app.dialog.callbacks.ViewHolderState;

import app.dialogs.RecordingDirDialog;
import app.dialogs.TagEditorDialog;

import app.channels.BouquetTreeLoader;

import app.settings.SleepTimerClickListener;
import app.settings.SleepTimerFragment;

import app.task.EpgUpdateTask;
import app.task.TaskManager;

import app.ui.ConnectionCheckTask;
import app.ui.ProfileChangeListener;
import app.ui.ProfilePreferences;
import app.ui.TimedUiTask;
import app.ui.TimeshiftTask;
import app.ui.UiTimerTask;

import database.EpgDatabase;
import app.teletext.TeletextCache;
import app.teletext.TeletextPage;
import app.util.FileUtils;
import app.queue.QueuedTask;
import app.queue.TaskQueueWorker;
import util.DateUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runnable that performs one of several small tasks on its target, selected by {@code kind}.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the switch branch in run(). Any value with no case of its own goes to the default
     * branch and runs extractTeletext, so target must then be a PlayerCallback. This covers 19,
     * 20, 23, anything above 27 and negative values.
     */
    public final int kind;
    /**
     * The required runtime type depends on kind, for example a TaskQueueWorker for 2 or a
     * DreamTimelineTVView for 4 and 18.
     */
    public final Object target;

    /**
     * The target comes first and the kind second, the reverse of the field order.
     */
    public DispatchRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Hides the subtitle layout once at least timeoutMs lies between subtitleLayout.lastUpdate and
     * the value from System.currentTimeMillis(). A newer update keeps it visible.
     */
    private void hideStaleSubtitles() {
        // Example: lastUpdateTime 1000, timeoutMs 3000 and now 4000 give 3000 >= 3000, so the
        // layout is hidden; at now 3999 it stays visible.
        long j = System.currentTimeMillis();

        SubtitleHolder holder = (SubtitleHolder) this.target;
        SubtitleHost host = (SubtitleHost) holder.host;
        if (j - host.subtitleLayout.lastUpdateTime >= holder.timeoutMs) {
            // 8 is View.GONE, so the layout also gives up its space; nothing in this method makes
            // it visible again.
            host.subtitleLayout.findViewById(R.id.layoutSubtitles).setVisibility(8);
        }
    }

    private void resetBackgrounds() {
        BackgroundHolder holder = (BackgroundHolder) this.target;
        // Both ids must resolve inside root, or findViewById returns null and the call throws a
        // NullPointerException.
        holder.root.findViewById(holder.firstViewId).setBackground(holder.background);
        holder.root.findViewById(holder.secondViewId).setBackground(holder.background);
    }

    private void hideAndCancel() {
        ViewHolderState holder = (ViewHolderState) this.target;
        // Both views are hidden before the animator is cancelled, so any cancel or end listener on
        // the animator runs with the views already gone.
        holder.primaryView.setVisibility(8);
        holder.secondaryView.setVisibility(8);
        holder.animator.cancel();
    }

    private void releaseSession() {
        SessionHolder holder = (SessionHolder) this.target;
        // When get() yields null, or the activity has no player, nothing is stopped.
        BaseActivity activity = (BaseActivity) holder.activityRef.get();
        if (activity != null && activity.player != null) {
            activity.player.stopMedia(true, false, true);
            // Clearing the field means a later run finds null and skips stopMedia, so one player
            // is stopped once.
            activity.player = null;
        }
    }

    /**
     * Reads teletext row lines from logcat into TeletextCache until stopped. The value from
     * System.currentTimeMillis() is both logged and used as this run's id.
     */
    private void extractTeletext() {
        long nowMillis = System.currentTimeMillis();
        PlayerCallback callback = (PlayerCallback) this.target;
        callback.debug("Teletext: Thread Started thread id " + nowMillis);
        // Another thread stops this loop by adding this same Long to TeletextCache.stoppedThreads.
        TeletextCache.activeThreads.add(Long.valueOf(nowMillis));
        CopyOnWriteArrayList copyOnWriteArrayList = TeletextCache.stoppedThreads;

        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            try {
                try {
                    // Clearing the log buffer keeps rows logged before this run from being read
                    // again. If clearing fails, the error is ignored and the timestamp check below
                    // is the only filter against old rows.
                    new ProcessBuilder().command("logcat", "-c").redirectErrorStream(true).start();
                } catch (Exception unused) {
                }

                // The row lines are read from the standard output of this logcat process; it is
                // destroyed in the cleanup below.
                process = Runtime.getRuntime().exec("logcat d TLX:V *:S");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // last teletext row line seen; its timestamp lets a later thread skip older rows
                String str = "";
                String readLine = bufferedReader.readLine();
                // The stop list is checked once per pass. When no line is ready, readLine is null
                // and the loop goes round again without blocking, so a stop request is noticed
                // promptly.
                while (!copyOnWriteArrayList.contains(Long.valueOf(nowMillis))) {
                    // Only lines carrying the row marker are parsed; other lines are skipped but
                    // still advance the reader.
                    if (readLine != null && readLine.contains("telx-row: [")) {
                        String timestamp = TeletextCache.lastTimestamp;
                        // The first 14 characters are compared as text against the prefix saved by
                        // an earlier run, and only lines sorting strictly after it are taken. A
                        // matched line shorter than 14 characters throws, the catch below logs it,
                        // and the run ends.
                        if (timestamp == null || readLine.substring(0, 14).compareTo(timestamp) > 0) {
                            // The text now starts at the marker, so its first bracket pair is the
                            // header and the row content follows the closing bracket.
                            String substring = readLine.substring(readLine.indexOf("telx-row: ["));
                            Integer pageNumber = null;
                            Integer rowNumber = null;
                            if (substring.contains("]")) {
                                if (substring.contains("[")) {
                                    // The header holds '|'-separated fields. Example: "x|y|5"
                                    // gives substring3 "x" and substring4 "y|5". Then rowNumber is
                                    // 5, substring4 becomes "y" and the key is "y|x". A
                                    // non-numeric third field throws a NumberFormatException,
                                    // which ends the run.
                                    String substring2 = substring.substring(substring.indexOf("[") + 1, substring.indexOf("]"));
                                    if (substring2.contains("|")) {
                                        String substring3 = substring2.substring(0, substring2.indexOf("|"));
                                        String substring4 = substring2.substring(substring2.indexOf("|") + 1);
                                        if (substring4.contains("|")) {
                                            rowNumber = Integer.valueOf(substring4.substring(substring4.indexOf("|") + 1));
                                            substring4 = substring4.substring(0, substring4.indexOf("|"));
                                        }
                                        // The key passes the second header field first and the
                                        // first field second; a null result leaves pageNumber null
                                        // and drops the row.
                                        pageNumber = TeletextCache.pageNumberFor(substring4 + "|" + substring3);
                                    }
                                }
                                // What follows the first ']' is the row text stored in the page.
                                substring = substring.substring(substring.indexOf("]") + 1);
                            }
                            // A header with only two fields leaves rowNumber null, so the row is
                            // dropped.
                            if (pageNumber != null && rowNumber != null) {
                                ConcurrentHashMap concurrentHashMap = TeletextCache.pending;
                                if (!concurrentHashMap.containsKey(pageNumber + "")) {
                                    // Pages are keyed by the decimal string of their number and
                                    // created on the first row seen.
                                    concurrentHashMap.put(pageNumber + "", new TeletextPage(pageNumber.intValue()));
                                }
                                ((TeletextPage) concurrentHashMap.get(pageNumber + "")).lines[rowNumber.intValue()] = substring;
                                // Receiving row 23 triggers the completeness check. Rows that
                                // arrive for the same page after it is published start a new
                                // pending page.
                                if (rowNumber.intValue() == 23) {
                                    TeletextPage page = (TeletextPage) concurrentHashMap.get(pageNumber + "");
                                    int i = 0;
                                    for (String str2 : page.lines) {
                                        if (str2 != null && str2.trim().length() > 0) {
                                            i++;
                                        }
                                    }
                                    // More than three non-blank rows are needed. With four the
                                    // page is published; with three it stays pending and keeps
                                    // collecting rows until a later row 23 passes the check.
                                    if (i > 3) {
                                        // The page replaces any earlier ready page under the same
                                        // key and leaves the pending map before the callback is
                                        // told its number.
                                        TeletextCache.readyPages.put(pageNumber + "", page);
                                        concurrentHashMap.remove(pageNumber + "");
                                        callback.onTeletextPage(pageNumber.intValue());
                                    } else {
                                        callback.debug("Teletext: Ignoring page with < 4 valid lines " + pageNumber);
                                    }
                                }
                            }
                        } else {
                            callback.debug("Teletext: Ignoring line because older: " + readLine);
                        }
                        // Every row line is remembered here, whether it was used or skipped as
                        // older, so its prefix can be saved at the end.
                        str = readLine;
                    }
                    // ready() keeps readLine from blocking, so the loop can still see a stop
                    // request when logcat is silent.
                    if (bufferedReader.ready()) {
                        readLine = bufferedReader.readLine();
                    } else {
                        readLine = null;
                    }
                }
                // The saved prefix lets the next run skip rows up to this one. A run that saw no
                // row lines leaves str empty and does not change lastTimestamp.
                if (str.length() > 14) {
                    TeletextCache.lastTimestamp = str.substring(0, 14);
                }
            } catch (Exception e2) {
                callback.error("Teletext: Exception in extractTeletext 1 " + e2.getMessage());
            }
        } catch (Throwable th) {
            // The inner catch takes every Exception, so only Errors reach this point; the reader
            // and process are closed and the Error is rethrown.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                callback.error("Teletext: Exception in extractTeletext 2 " + e.getMessage());
            }
            throw th;
        }
        // This is the normal cleanup: destroying the process ends the logcat child.
        try {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (process != null) {
                process.destroy();
            }
        } catch (Exception e) {
            callback.error("Teletext: Exception in extractTeletext 2 " + e.getMessage());
        }
        callback.debug("Teletext: Thread Finished thread id " + nowMillis);
        // The stop request is removed so the list does not keep ids of runs that have finished.
        copyOnWriteArrayList.remove(Long.valueOf(nowMillis));
    }

    @Override // java.lang.Runnable
    public final void run() {
        Bouquet findBouquetByTitle;
        boolean z;
        // Each case casts target to its own type; cases 24 and above use the private helpers.
        switch (this.kind) {
            case 0:
                DataUpdateContentClickListener dataUpdateContentClickListener = (DataUpdateContentClickListener) this.target;
                // The controller is reset to state 0 with nothing pending before
                // the timeout result is applied.
                dataUpdateContentClickListener.controller.state = 0;
                dataUpdateContentClickListener.controller.pendingSpec = null;
                android.support.v4.media.n_2 logger = dataUpdateContentClickListener.controller.f;
                logger.B(new com.google.android.gms.internal.play_billing.zzhy(24, 6, billing.BillingResponses.SERVICE_TIMEOUT));
                // The listener gets SERVICE_TIMEOUT only after the controller has been reset.
                dataUpdateContentClickListener.onSpecSelected(billing.BillingResponses.SERVICE_TIMEOUT);
                return;
            case 1:
                com.bumptech.glide.k_2.addToLifecycle((com.bumptech.glide.RequestManager) this.target);
                return;
            case 2:
                TaskQueueWorker taskQueueWorker = (TaskQueueWorker) this.target;
                taskQueueWorker.getClass();
                // The worker thread never leaves this loop; each QueuedTask is removed from the
                // queue and processed in order. An interrupt sets the thread's interrupt flag
                // again and the loop goes on.
                while (true) {
                    try {
                        taskQueueWorker.process((QueuedTask) taskQueueWorker.queue.remove());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            case 3:
                Runnable runnable = (Runnable) this.target;
                // Exceptions from the wrapped task are logged, not thrown to the executor thread;
                // Errors still pass through.
                try {
                    runnable.run();
                    return;
                } catch (Exception e2) {
                    DateUtils.logError("Executor", "Background execution failure.", e2);
                    return;
                }
            case 4:
                DreamTimelineTVView dreamTimelineTVView = (DreamTimelineTVView) this.target;
                // computeScrollOffset moves the scroller to its current position and returns false
                // once the fling is over, which ends the re-posting.
                if (dreamTimelineTVView.scroller.computeScrollOffset()) {
                    if (dreamTimelineTVView.lastGestureAxis == 0) {
                        // Scroller positions are negated to give the view's offsets. Axis 0 sets
                        // this view's scrollX, while axis 1 sets the static shiftY shared by every
                        // DreamTimelineTVView.
                        dreamTimelineTVView.scrollX = dreamTimelineTVView.scroller.getCurrX() * -1;
                    } else if (dreamTimelineTVView.lastGestureAxis == 1) {
                        DreamTimelineTVView.shiftY = dreamTimelineTVView.scroller.getCurrY() * -1;
                    }
                    ViewCompat.postInvalidateOnAnimation(dreamTimelineTVView);
                    // The same instance re-posts itself every 10 ms while the scroller runs.
                    dreamTimelineTVView.postDelayed(this, 10L);
                    return;
                }
                return;
            case 5:
                try {
                    ((GuidedStepWizardActivity) this.target).startDataUpdate();
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 6:
                UiTimerTask uiTimerTask = (UiTimerTask) this.target;
                // The two flags are checked separately, so both requests are sent when both are
                // set.
                if (uiTimerTask.fromCache) {
                    AppHelper.getInstanceFor(uiTimerTask.activity).runAsync(null, "UPDATE_CLOCK");
                }
                if (uiTimerTask.fromUser) {
                    AppHelper.getInstanceFor(uiTimerTask.activity).runAsync(null, "REFRESH_EPG_ROWS");
                    return;
                }
                return;
            case 7:
                ProfileChangeListener profileChangeListener = (ProfileChangeListener) this.target;
                profileChangeListener.getClass();
                try {
                    boolean z2 = BackgroundService.dataUpdateRunning;
                    Context context = profileChangeListener.context;
                    // Auto switching is on only when no background data update is running and the
                    // preference, which defaults to true, is set.
                    if (z2 || !ProfilePreferences.initInstance(context).getBoolean2("check_autoprofileswitch", true)) {
                        z = false;
                    } else {
                        z = true;
                    }
                    // The check starts only when none of these flags is set. searching is set
                    // before the task starts, so a second run cannot start another check while it
                    // stays true.
                    if (!AppHelper.dataLoaded && !ProfileChangeListener.searching) {
                        AppHelper.getInstanceFor(context).getClass();
                        if (!AppHelper.busy) {
                            AppHelper.getInstanceFor(context).getClass();
                            if (!AppHelper.dvbAlternate) {
                                AppHelper.getInstanceFor(context).getClass();
                                if (!AppHelper.isAdvancedMode()) {
                                    AppHelper.getInstanceFor(context).getClass();
                                    if (!AppHelper.iptvAlternate) {
                                        AppHelper.log("checkAndAutoSwitchProfile AutoSwitch: " + z, false, false, false);
                                        ProfileChangeListener.searching = true;
                                        ConnectionCheckTask connectionCheckTask = new ConnectionCheckTask(profileChangeListener, profileChangeListener.context, profileChangeListener, false, z, null);
                                        profileChangeListener.checkTask = connectionCheckTask;
                                        // Each run builds its own single-thread executor with a
                                        // one-slot queue; the core thread may time out after one
                                        // idle minute.
                                        ThreadPoolExecutor checkExecutor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new ArrayBlockingQueue(1, true));
                                        checkExecutor.allowCoreThreadTimeOut(true);
                                        connectionCheckTask.executeOnExecutor(checkExecutor, null);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Only a block caused by dataLoaded is logged; the other flags return without
                    // a message.
                    if (AppHelper.dataLoaded) {
                        AppHelper.log("Skipping check because dialogOpen", false, false, false);
                        return;
                    }
                    return;
                } catch (Exception e3) {
                    android.support.v4.media.e_2.w(e3, new StringBuilder("ERROR: Exception in checkAndAutoSwitchProfile "), false, false, false);
                    return;
                } catch (OutOfMemoryError unused2) {
                    AppHelper.log("ERROR: OutOfMemory checkAndAutoSwitchProfile", false, false, false);
                    return;
                }
            case 8:
                TimeshiftTask timeshiftTask = (TimeshiftTask) this.target;
                AppHelper.getInstanceFor(timeshiftTask.activity).showStyledToast(timeshiftTask.activity, 1, R.color.tv_brand_blue_darker, timeshiftTask.activity.getString(R.string.timeshift_active));
                return;
            case 9:
                TimedUiTask timedUiTask = (TimedUiTask) this.target;
                TVVideoActivity tVVideoActivity = (TVVideoActivity) timedUiTask.target;
                tVVideoActivity.getClass();
                BaseService baseService = TVVideoActivity.currentChannel;
                // The event check runs only for a current channel whose hasContent() is false.
                if (baseService != null && !baseService.hasContent()) {
                    BaseService baseService2 = TVVideoActivity.currentChannel;
                    Date date;
                    // Example: an endTime one minute ago is before now, so an update is needed
                    // without querying the database.
                    if (baseService2 != null && (date = baseService2.endTime) != null && date.before(new Date())) {
                        AppHelper.log("Update needed because event is too old.", false, false, false);
                        z = true;
                    } else {
                        z = false;
                        // look for a stored event of the current service that has already ended
                        try {
                            String serviceRef = TVVideoActivity.currentServiceRef;
                            // timerRunning keeps two checks from overlapping. The finally
                            // below clears it and closes the cursor even when a step throws.
                            if (!tVVideoActivity.timerRunning && serviceRef != null && serviceRef.length() > 0) {
                                tVVideoActivity.timerRunning = true;
                                Cursor cursor = null;
                                try {
                                    // The events of the current service are queried;
                                    // getColumnIndexOrThrow throws when there is no "end" column,
                                    // and the outer catch turns that into no update.
                                    cursor = AppHelper.getInstanceFor(tVVideoActivity).database.getEvents(TVVideoActivity.currentServiceRef, false);
                                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("end");
                                    Date now = new Date();
                                    // On an empty cursor moveToFirst leaves isAfterLast true, so
                                    // the loop does not run and z stays false.
                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()) {
                                        String end = cursor.getString(columnIndexOrThrow);
                                        if (end != null) {
                                            try {
                                                // An end value that does not parse is skipped, and
                                                // the scan goes on with the next row.
                                                if (EpgDatabase.getDateParser().parse(end).before(now)) {
                                                    AppHelper.log("Event out of date found: " + end, false, false, false);
                                                    z = true;
                                                    // The scan stops at the first ended event, since one
                                                    // is enough to request the update.
                                                    break;
                                                }
                                            } catch (ParseException unused3) {
                                            }
                                        }
                                        cursor.moveToNext();
                                    }
                                } finally {
                                    tVVideoActivity.timerRunning = false;
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                        } catch (Exception e4) {
                            AppHelper.logException("Error in existsEventOutOfDate", e4);
                            // A failed check counts as no update needed.
                            z = false;
                        }
                        if (z) {
                            AppHelper.log("Update needed event needs update", false, false, false);
                        }
                    }
                    // The bouquet is looked up with currentServiceRef; when none matches, no
                    // update task is queued.
                    if (z && (findBouquetByTitle = AppHelper.getInstanceFor(tVVideoActivity).findBouquetByTitle(TVVideoActivity.currentServiceRef)) != null) {
                        TaskManager.getInstanceForActivity(tVVideoActivity).addTask(new EpgUpdateTask("Event update bq " + findBouquetByTitle.title, findBouquetByTitle));
                    }
                }
                // The sleep-timer part runs on every call, whether or not the channel check above
                // ran.
                TVVideoActivity tVVideoActivity2 = (TVVideoActivity) timedUiTask.target;
                if (tVVideoActivity2.isFullscreen) {
                    String string3 = ProfilePreferences.initInstance(tVVideoActivity2).getString3("sleeptimer", "");
                    String string32 = ProfilePreferences.initInstance(tVVideoActivity2).getString3("sleeptimer_manual", "");
                    // An empty manual time means no manual sleep timer is set.
                    if (string32.length() > 0) {
                        try {
                            // A manual time in the past posts a TimeshiftTask with 11 to the UI
                            // thread. This check does not return, so the inactivity check below
                            // may post a second one.
                            if (EpgDatabase.getDateParser().parse(string32).before(new Date())) {
                                tVVideoActivity2.runOnUiThread(new TimeshiftTask(tVVideoActivity2, 11));
                            }
                        } catch (ParseException unused4) {
                        }
                    }
                    // Whole minutes since the last interaction are compared with the setting,
                    // which is taken as minutes. Example: 125,000 ms gives 125 s and then 2 min,
                    // so a setting of "2" fires and "3" does not. "0" or an empty value turns this
                    // off. A non-numeric value throws a NumberFormatException out of run.
                    if (string3.length() > 0 && !"0".equals(string3) && tVVideoActivity2.lastInteraction != null && ((System.currentTimeMillis() - tVVideoActivity2.lastInteraction.getTime()) / 1000) / 60 >= Integer.valueOf(string3).intValue()) {
                        tVVideoActivity2.runOnUiThread(new TimeshiftTask(tVVideoActivity2, 11));
                        return;
                    }
                    return;
                }
                return;
            case 10:
                TimedUiTask timedUiTask2 = (TimedUiTask) this.target;
                try {
                    // The manual timer is cleared first so it does not fire again after the next
                    // start.
                    ProfilePreferences.initInstance(((TimeshiftTask) timedUiTask2.target).activity).putString("sleeptimer_manual", "");
                    TVVideoActivity.mainActivity.finish();
                    ((TimeshiftTask) timedUiTask2.target).activity.finish();
                    // System.exit ends the process, so the return below is reached only if exit
                    // fails to end it; any Exception in the earlier steps skips the exit.
                    System.exit(2);
                    return;
                } catch (Exception unused5) {
                    return;
                }
            case 11:
                TVVideoActivity tVVideoActivity3 = ((TimeshiftTask) this.target).activity;
                // Fragments are released only while auto start is not disabled.
                if (!tVVideoActivity3.autoStartDisabled) {
                    tVVideoActivity3.releaseFragments();
                    return;
                }
                return;
            case 12:
                // A set skipAutoRefresh uses up one refresh: it is cleared below and this refresh
                // does nothing, so the next one runs normally.
                if (!DreamTimelineTVView.skipAutoRefresh) {
                    AppHelper.log("Timeline Autorefresh triggered", false, false, false);
                    DreamTimelineTVView dreamTimelineTVView2 = ((TimelineActivity) ((TimedUiTask) this.target).target).timelineView;
                    if (dreamTimelineTVView2 != null) {
                        // A fresh Calendar starts at the current time before the offset is
                        // applied.
                        dreamTimelineTVView2.calendar = Calendar.getInstance();
                        // Moves the start back by half the timeline width at 12 px per minute, so now
                        // sits in the middle. Width 1920 and channelColumnWidth 320 give (1600 / 2)
                        // / 12 = 66 minutes, and field 12 is Calendar.MINUTE.
                        int offsetMinutes = (AppHelper.getInstanceFor(dreamTimelineTVView2.context).getScreenWidth() - DreamTimelineTVView.channelColumnWidth) / 2 / 12;
                        dreamTimelineTVView2.calendar.add(12, -offsetMinutes);
                        // Nothing happens when the activity has no timeline view yet.
                        dreamTimelineTVView2.setCurrentDate(dreamTimelineTVView2.calendar);
                        return;
                    }
                    return;
                }
                DreamTimelineTVView.skipAutoRefresh = false;
                return;
            case 13:
                long nowMillis = System.currentTimeMillis();
                // Another thread stops this loop by adding this same Long to
                // PendingStreams.completed.
                PendingStreams.pending.add(Long.valueOf(nowMillis));
                Context context2 = (Context) this.target;
                CopyOnWriteArrayList copyOnWriteArrayList = PendingStreams.completed;
                // Holds the distinct page numbers seen in this run only, in first-seen order; it
                // starts empty for every run.
                CopyOnWriteArrayList pages = new CopyOnWriteArrayList<>();
                Process process = null;
                BufferedReader bufferedReader = null;
                try {
                    try {
                        AppHelper.log("Start LogCat [Teletext Subtitles]", false, false, false);
                        try {
                            new ProcessBuilder().command("logcat", "-c").redirectErrorStream(true).start();
                        } catch (Exception unused6) {
                        }
                        process = Runtime.getRuntime().exec("logcat d TLX:V *:S");
                        bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String readLine = bufferedReader.readLine();
                        while (!copyOnWriteArrayList.contains(Long.valueOf(nowMillis))) {
                            // Only lines with this subtitle marker are used, which is a different
                            // marker from the one used for teletext pages.
                            if (readLine != null && readLine.contains("telx: [")) {
                                String subtitle = readLine.substring(readLine.indexOf("telx: ["));
                                if (subtitle.endsWith("#")) {
                                    // A single trailing '#' is removed so the split below does not
                                    // see an empty last part.
                                    subtitle = subtitle.substring(0, subtitle.length() - 1);
                                }
                                // rows are separated by "#": the first row stays, the others are joined into a second line
                                if (subtitle.contains("#")) {
                                    String secondLine = "";
                                    String firstLine = "";
                                    // The header is still at the front, so it stays inside
                                    // firstLine. Example: "telx: [A]Hello#World#again" gives
                                    // firstLine "telx: [A]Hello" and secondLine "World again",
                                    // which are joined with a newline.
                                    for (String part : subtitle.split("#")) {
                                        if (part.trim().length() > 0) {
                                            if (firstLine.length() == 0) {
                                                firstLine = part;
                                            } else if (secondLine.length() == 0) {
                                                secondLine = part;
                                            } else {
                                                secondLine = secondLine + " " + part;
                                            }
                                        }
                                    }
                                    // A firstLine of one character or less is replaced by an empty
                                    // string, but a secondLine of two or more characters then
                                    // rebuilds the text from both lines.
                                    if (firstLine.length() > 1) {
                                        subtitle = firstLine;
                                    } else {
                                        subtitle = "";
                                    }
                                    if (secondLine.length() > 1) {
                                        subtitle = firstLine + "\n" + secondLine;
                                    }
                                }
                                int pageNumber;
                                if (subtitle.contains("]")) {
                                    if (subtitle.contains("[")) {
                                        // The page number is the header text before the first '|',
                                        // or the whole header. A non-numeric value throws, the
                                        // catch below logs it and the loop ends.
                                        String header = subtitle.substring(subtitle.indexOf("[") + 1, subtitle.indexOf("]"));
                                        if (header.contains("|")) {
                                            pageNumber = Integer.parseInt(header.substring(0, header.indexOf("|")));
                                        } else {
                                            pageNumber = Integer.parseInt(header);
                                        }
                                    } else {
                                        // Without a '[' the page is unknown, but the text before
                                        // the first ']' is still cut off.
                                        pageNumber = -1;
                                    }
                                    subtitle = subtitle.substring(subtitle.indexOf("]") + 1);
                                } else {
                                    pageNumber = -1;
                                }
                                if (pageNumber != -1 && !pages.contains(Integer.valueOf(pageNumber))) {
                                    pages.add(Integer.valueOf(pageNumber));
                                }
                                // A line is forwarded when its page is unknown or only one page
                                // has been seen so far. Once several pages have been seen, a line
                                // is forwarded only if page 153 is among them, the line comes from
                                // another page and no stop is requested. Example: after lines from
                                // 150 and then 153, lines from 153 are dropped and lines from 150
                                // still go out.
                                if (pageNumber != -1 && pages.size() != 1) {
                                    if (pages.contains(Integer.valueOf(153)) && pageNumber != 153 && !copyOnWriteArrayList.contains(Long.valueOf(nowMillis))) {
                                        AppHelper.getInstanceFor(context2).runAsync(subtitle, "SUBTITLE_AVAILABLE");
                                    }
                                } else {
                                    AppHelper.getInstanceFor(context2).runAsync(subtitle, "SUBTITLE_AVAILABLE");
                                }
                            }
                            // The read does not block, so the loop keeps checking the stop list
                            // while logcat is silent.
                            if (bufferedReader.ready()) {
                                readLine = bufferedReader.readLine();
                            } else {
                                readLine = null;
                            }
                        }
                    } catch (Exception e5) {
                        AppHelper.logException("Subtitle: Exception in extractTeletextSubtitlesFromLogCat", e5);
                    }
                } catch (Throwable th) {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (process != null) {
                            process.destroy();
                        }
                    } catch (Exception e6) {
                        AppHelper.logException("Subtitle: Exception in extractTeletextSubtitlesFromLogCat close", e6);
                    }
                    throw th;
                }
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (process != null) {
                        process.destroy();
                    }
                } catch (Exception e7) {
                    AppHelper.logException("Subtitle: Exception in extractTeletextSubtitlesFromLogCat close", e7);
                }
                // Only the stop request is removed; the id added to PendingStreams.pending stays
                // there.
                copyOnWriteArrayList.remove(Long.valueOf(nowMillis));
                return;
            case 14:
                ((CheckBox) ((Map.Entry) this.target).getValue()).requestFocus();
                return;
            case 15:
                RecordingDirDialog recordingDirDialog = (RecordingDirDialog) this.target;
                recordingDirDialog.getClass();
                try {
                    // Without a container the tree is not built at all.
                    if (recordingDirDialog.treeContainer != null) {
                        View findViewById = recordingDirDialog.treeContainer.findViewById(R.id.treecontainer);
                        TreeNode root = TreeNode.root();
                        String movieDir = AppHelper.getInstanceFor(recordingDirDialog.getContext()).getMovieDir(true);
                        String string4 = recordingDirDialog.getContext().getString(R.string.location_default);
                        // The id of the folder matching selectedPath, or 0 when none matches, is
                        // passed to addNode for every top-level folder.
                        FolderNode selectedFolder = BouquetTreeLoader.findNode(recordingDirDialog.selectedPath, recordingDirDialog.treeView.treeItems);
                        int i2 = 0;
                        if (selectedFolder != null) {
                            i2 = selectedFolder.id;
                        }
                        Iterator<FolderNode> it2 = recordingDirDialog.treeView.treeItems.iterator();
                        while (it2.hasNext()) {
                            recordingDirDialog.addNode(it2.next(), root, findViewById, movieDir, string4, true, i2);
                        }
                        // The tree view is created only after all nodes are attached to root, so
                        // it shows the full tree.
                        AndroidTreeView androidTreeView = new AndroidTreeView(recordingDirDialog.getContext(), root);
                        androidTreeView.setDefaultAnimation(false);
                        androidTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
                        androidTreeView.setDefaultViewHolder(IconTreeItemHolderDialog.class);
                        androidTreeView.setDefaultNodeClickListener(recordingDirDialog.clickListener);
                        androidTreeView.setUseAutoToggle(true);
                        ((RelativeLayout) recordingDirDialog.treeContainer.findViewById(R.id.treecontainer)).addView(androidTreeView.getView());
                        // When a node is selected, its parents are expanded so it is visible when
                        // the dialog opens.
                        if (recordingDirDialog.selectedNode != null) {
                            BouquetTreeLoader.expandParents(androidTreeView, recordingDirDialog.selectedNode);
                        }
                    }
                    return;
                } catch (Exception unused7) {
                    return;
                }
            case 16:
                TagEditorDialog tagEditorDialog = (TagEditorDialog) this.target;
                // getTags() must return an ArrayList, or the cast throws; each tag's label becomes
                // one row in the order listed.
                Iterator it5 = ((ArrayList) AppHelper.getInstanceFor(tagEditorDialog.getContext()).getTags()).iterator();
                while (it5.hasNext()) {
                    tagEditorDialog.rows.add(TagEditorDialog.addTagRow(tagEditorDialog, ((LabelHolder) it5.next()).label));
                }
                return;
            case 17:
                DreamMagazineView dreamMagazineView = (DreamMagazineView) this.target;
                // This is the magazine view's fling loop, re-posted every 10 ms until the scroller
                // finishes.
                if (dreamMagazineView.scroller.computeScrollOffset()) {
                    if (dreamMagazineView.lastDragDirection == 0) {
                        DreamMagazineView.shiftX = dreamMagazineView.scroller.getCurrX() * -1;
                        // shiftX is kept at 0 or below. Example: getCurrX of -30 gives 30, which
                        // is clamped to 0, so the view cannot scroll before its start.
                        if (DreamMagazineView.shiftX > 0.0F) {
                            DreamMagazineView.shiftX = 0.0F;
                        }
                    } else if (dreamMagazineView.lastDragDirection == 1) {
                        // Both shiftX and shiftY are static, so every DreamMagazineView shares
                        // them.
                        DreamMagazineView.shiftY = dreamMagazineView.scroller.getCurrY() * -1;
                    }
                    ViewCompat.postInvalidateOnAnimation(dreamMagazineView);
                    dreamMagazineView.postDelayed(this, 10L);
                    return;
                }
                return;
            case 18:
                DreamTimelineTVView dreamTimelineView = (DreamTimelineTVView) this.target;
                // Same fling loop as case 4, posted by fling().
                if (dreamTimelineView.scroller.computeScrollOffset()) {
                    if (dreamTimelineView.lastGestureAxis == 0) {
                        dreamTimelineView.scrollX = dreamTimelineView.scroller.getCurrX() * -1;
                    } else if (dreamTimelineView.lastGestureAxis == 1) {
                        DreamTimelineTVView.shiftY = dreamTimelineView.scroller.getCurrY() * -1;
                    }
                    ViewCompat.postInvalidateOnAnimation(dreamTimelineView);
                    dreamTimelineView.postDelayed(this, 10L);
                    return;
                }
                return;
            case 21:
                ((EventDetailsFragment) this.target).startEntranceTransition();
                return;
            case 22:
                SleepTimerFragment sleepTimerFragment = ((SleepTimerClickListener) this.target).fragment;
                // The fragment is refreshed through its own method; the click listener only
                // provides the fragment.
                sleepTimerFragment.updateSleepTimerState();
                return;
            case 24:
                // Cases 24 to 27 hand off to the private helpers, each of which casts target to
                // its own holder type.
                hideStaleSubtitles();
                return;
            case 25:
                resetBackgrounds();
                return;
            case 26:
                hideAndCancel();
                return;
            case 27:
                releaseSession();
                return;
            // Every kind without its own case ends here, so target must be a PlayerCallback.
            default:
                extractTeletext();
                return;
        }
    }
}

/*
 * Runs the app's background work against the receiver, its FTP, the local database and
 * notifications. Callers take the shared manager from getInstance, or the one without an activity
 * from getBackgroundInstance, and give tasks to addTask. addTask files each task into one of five
 * copy-on-write queues and starts that queue's worker. Each start method holds a running flag per
 * queue, so at most one worker per queue is launched from here. Workers run executeTask, which
 * logs the task, calls processTask and, for snackbar tasks or when no screen listens, sends the
 * finish broadcast itself. processTask chooses the work by the task's class and relies on the
 * static helpers below for files, database, network and time checks.
 */
package app.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.enigma2.parse.DefaultCodecSelector;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.model2.AddressEntry;
import app.model2.BaseService;
import app.model2.DiskEntry;
import app.model2.LabelHolder;
import app.model2.MovieInfo;
import app.model2.NameHolder;
import app.model2.NetworkConfig;
import app.model2.ProgramData;
import app.model2.ServiceReference;
import app.model2.StorageInfo;
import app.model2.Timer2;
import app.ui.DownloadUtil;
import app.ui.ProfilePreferences;
import app.widget.WidgetProvider;

import database.EpgDatabase;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.tv.player.R;

import ftp.FtpClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The background task queue. addTask sorts a task by its kind: 2 runs at once beside the queues
 * (high priority), 3 goes to moveTasks, 6 (downloads) to customTasks, 7 to snackbarTasks, 1 to
 * parallelTasks and every other kind to tasks. Each queue has one worker that runs its tasks in
 * order; processTask does the work of each task class and sets finished and message for the
 * task's execute and broadcastFinish, which run afterwards.
 */
public final class TaskManager {
    /**
     * Created lazily by getInstance under the class lock; its activity and context are those of
     * the latest caller that passed them.
     */
    public static TaskManager instance;
    /**
     * A separate manager with its own queues and running flags. getBackgroundInstance never gives
     * it an activity.
     */
    public static TaskManager backgroundInstance;
    /** Set while a snackbar task runs; the snackbar workers of every manager wait for it. */
    public static boolean started;
    /** Services whose EPG the running data update has loaded, shown as its progress. */
    public static int taskCounter;

    /**
     * Set only through getInstance or getBackgroundInstance. The start methods and kind 2 reach
     * the thread pool through context.
     */
    public Activity activity;
    public Context context;
    /**
     * Copy-on-write lists. removeTask and cancelAll can change them while another thread iterates,
     * and each iterator walks the snapshot taken when it began.
     */
    public final CopyOnWriteArrayList<BackgroundTask> tasks = new CopyOnWriteArrayList<BackgroundTask>();
    public final CopyOnWriteArrayList<BackgroundTask> customTasks = new CopyOnWriteArrayList<BackgroundTask>();
    public final CopyOnWriteArrayList<BackgroundTask> moveTasks = new CopyOnWriteArrayList<BackgroundTask>();
    public final CopyOnWriteArrayList<BackgroundTask> snackbarTasks = new CopyOnWriteArrayList<BackgroundTask>();
    public final CopyOnWriteArrayList<BackgroundTask> parallelTasks = new CopyOnWriteArrayList<BackgroundTask>();
    /**
     * One flag per queue, set by that queue's start method. While a flag is set, the start method
     * launches no second worker and addTask only appends.
     */
    public boolean tasksRunning;
    public boolean customTasksRunning;
    public boolean moveTasksRunning;
    public boolean snackbarTasksRunning;
    public boolean parallelTasksRunning;

    /**
     * The shared manager. An activity passed in becomes the one tasks run against; any other
     * non-null context only replaces the context.
     */
    public static synchronized TaskManager getInstance(final Context context) {
        if (instance == null) {
            instance = new TaskManager();
        }
        // An Activity fills both fields. A later call with an application context replaces context
        // but keeps the last activity.
        if (context instanceof Activity) {
            instance.activity = (Activity) context;
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * This and the next two factory methods are plain aliases of getInstance.
     */
    public static TaskManager getInstanceForContext(final Context context) {
        return getInstance(context);
    }

    public static TaskManager getInstanceForActivity(final Activity activity) {
        return getInstance(activity);
    }

    public static TaskManager initInstanceForActivity(final Activity activity) {
        return getInstance(activity);
    }

    /** A second manager without an activity, for work that outlives the screen (timeshift). */
    public static synchronized TaskManager getBackgroundInstance(final Context context) {
        if (backgroundInstance == null) {
            backgroundInstance = new TaskManager();
        }
        // A null context leaves the previous context in place.
        if (context != null) {
            backgroundInstance.context = context;
        }
        return backgroundInstance;
    }

    public final void addTask(final BackgroundTask task) {
        AppHelper.log("Taskmanager: Add task " + task.name, false, false, false);
        switch (task.kind) {
        case 1:
            this.parallelTasks.add(task);
            this.startParallelTasks();
            return;
        case 2:
            // Kind 2 runs in its own app.channels.BackgroundTask on pool 0 and never enters a
            // queue, so neither removeTask nor cancelAll can reach it.
            new app.channels.BackgroundTask(this, task, 0).executeOnExecutor(AppHelper.getInstanceFor(this.context).getThreadPool(0));
            return;
        case 3:
            this.moveTasks.add(task);
            // Each case appends before starting, so a worker that is already running, or the one
            // started now, finds the task in its list.
            this.startMoveTasks();
            return;
        case 6:
            this.customTasks.add(task);
            this.startCustomTasks();
            return;
        case 7:
            this.snackbarTasks.add(task);
            this.startSnackbarTasks();
            return;
        default:
            this.tasks.add(task);
            this.startTasks();
        }
    }

    public final void addTaskDelayed(final BackgroundTask task, final int delayMs) {
        // The TaskRunner is posted to the main looper and runs after delayMs milliseconds. Until
        // then the task is held by the handler and not by any queue, so removeTask and cancelAll
        // do not see it.
        new Handler(Looper.getMainLooper()).postDelayed(new TaskRunner(this, task, 0), delayMs);
    }

    /** Drops every queued task with this name. */
    public final void removeTask(final String name) {
        for (List<BackgroundTask> queue : this.queues()) {
            for (BackgroundTask task : queue) {
                // Tasks without a name never match, and a null name matches nothing. Removing
                // inside the loop is allowed here because the copy-on-write iterator keeps walking
                // its snapshot.
                if (task.name != null && task.name.equals(name)) {
                    queue.remove(task);
                }
            }
        }
    }

    public final void cancelAll() {
        AppHelper.log("Taskmanager: Cancel all tasks", false, false, false);
        // Only the queued tasks go. The running flags, kind 2 tasks and delayed tasks are left
        // alone.
        for (List<BackgroundTask> queue : this.queues()) {
            queue.clear();
        }
    }

    public final void stopAll() {
        this.cancelAll();
        // Clearing started as well frees any snackbar worker that waits for the snackbar slot.
        started = false;
    }

    public final List<List<BackgroundTask>> queues() {
        // A new list each call, holding the five live queues (not copies) in the order tasks,
        // custom, move, snackbar, parallel.
        ArrayList<List<BackgroundTask>> queues = new ArrayList<List<BackgroundTask>>();
        queues.add(this.tasks);
        queues.add(this.customTasks);
        queues.add(this.moveTasks);
        queues.add(this.snackbarTasks);
        queues.add(this.parallelTasks);
        return queues;
    }

    public final synchronized void startTasks() {
        // These methods are synchronized, so the flag is checked and set atomically, and two
        // addTask calls from different threads launch only one worker.
        if (!this.tasksRunning && this.tasks.size() > 0) {
            this.tasksRunning = true;
            AppHelper.log("Taskmanager: Started processing tasks", false, false, false);
            // The four sequential queues use the same worker class with their own number: 0 for
            // tasks, 1 for customTasks, 2 for moveTasks, 3 for snackbarTasks.
            new TaskQueueWorker(this, 0).executeOnExecutor(AppHelper.getInstanceFor(this.context).getThreadPool(0));
        }
    }

    public final synchronized void startCustomTasks() {
        if (!this.customTasksRunning && this.customTasks.size() > 0) {
            this.customTasksRunning = true;
            new TaskQueueWorker(this, 1).executeOnExecutor(AppHelper.getInstanceFor(this.context).getThreadPool(0));
        }
    }

    public final synchronized void startMoveTasks() {
        if (!this.moveTasksRunning && this.moveTasks.size() > 0) {
            this.moveTasksRunning = true;
            new TaskQueueWorker(this, 2).executeOnExecutor(AppHelper.getInstanceFor(this.context).getThreadPool(0));
        }
    }

    public final synchronized void startSnackbarTasks() {
        if (!this.snackbarTasksRunning && this.snackbarTasks.size() > 0) {
            this.snackbarTasksRunning = true;
            new TaskQueueWorker(this, 3).executeOnExecutor(AppHelper.getInstanceFor(this.context).getThreadPool(0));
        }
    }

    public final synchronized void startParallelTasks() {
        if (!this.parallelTasksRunning && this.parallelTasks.size() > 0) {
            this.parallelTasksRunning = true;
            // The parallel queue is handled by app.channels.BackgroundTask with mode 0 instead of
            // the queue worker class.
            new app.channels.BackgroundTask(this, 0).executeOnExecutor(AppHelper.getInstanceFor(this.context).getThreadPool(0));
        }
    }

    /**
     * Runs one queued task. Snackbar tasks (kind 7) get no TASK_COMPLETED_DO_AFTER from their
     * worker: their finish is broadcast here, and the snackbar slot is freed.
     */
    public static void executeTask(final BackgroundTask task, final Context context, final Activity activity, final boolean notify, final TaskManager manager) {
        AppHelper.log("Taskmanager: Start task " + task.name, false, false, false);
        processTask(task, context, activity, notify, manager);
        AppHelper.log("Taskmanager: Done task " + task.name + " finished: " + task.finished, false, false, false);
        // The finish goes to the context when there is one, and otherwise to the activity.
        // Clearing started lets the next snackbar task run.
        if (task.kind == 7) {
            task.broadcastFinish(context != null ? context : activity);
            started = false;
        } else if (activity == null && TaskCompletionListener.instance == null) {
            // No screen has registered TaskCompletionListener, which hands finished tasks on:
            // without an activity only the finish runs, with the manager's context.
            task.broadcastFinish(context);
        }
    }

    /** The work of each task class; failures leave finished false with the reason as message. */
    public static void processTask(final BackgroundTask task, final Context context, final Activity activity, final boolean notify, final TaskManager manager) {
        // Every step uses the context when there is one, else the activity; the helper, the
        // connection and the profile id are looked up once per task.
        final Context ctx = context != null ? context : activity;
        final AppHelper helper = AppHelper.getInstanceFor(ctx);
        final Enigma2Connection e2 = Enigma2Connection.getInstance();
        final int profile = ProfilePreferences.initInstance(ctx).getProfileIdIfOther();
        try {
            if (task instanceof AddTimerTask) {
                AddTimerTask t = (AddTimerTask) task;
                // Only a Timer2 can mark a timer as zap-only; any other BaseService is added as a
                // recording timer.
                boolean justPlay = t.timer instanceof Timer2 && ((Timer2) t.timer).justPlay == 1;
                t.finished = e2.addTimer(t.timer, ctx, null, justPlay, t.timer.locked);
                // A failed add on a receiver whose power state reads -1 reports "OFFLINE";
                // otherwise the receiver's last reply text becomes the message.
                t.message = !t.finished && e2.getPowerState(ProfilePreferences.initInstance(ctx).getActiveProfile()) == -1 ? "OFFLINE" : e2.getLastResult();
            } else if (task instanceof DeleteTimerTask) {
                task.finished = e2.deleteTimer(((DeleteTimerTask) task).timer);
                task.message = e2.getLastResult();
            } else if (task instanceof TimerStateTask) {
                BaseService timer = ((TimerStateTask) task).timer;
                // The receiver's toggle command names the timer by service reference, begin and
                // end in seconds, so those three must match the stored timer.
                task.finished = e2.runCommand("/web/timertogglestatus?sRef=" + Enigma2Connection.urlEncode(timer.getReference()) + "&begin=" + timer.getStartSeconds() + "&end=" + timer.getEndSeconds());
                task.message = e2.getLastResult();
            } else if (task instanceof OfflineTimerTask) {
                task.finished = e2.addTimer(((OfflineTimerTask) task).offlineTimer, ctx, null, ((OfflineTimerTask) task).offlineTimer.justPlay == 1, false);
                task.message = e2.getLastResult();
            } else if (task instanceof TimerUpdateTask) {
                TimerUpdateTask t = (TimerUpdateTask) task;
                // A plain update announces the new list itself; a change check lets broadcastFinish
                // announce it only when something changed.
                t.finished = helper.updateTimerList(notify && !t.dataAvailable, t.dataAvailable) || !t.dataAvailable;
            } else if (task instanceof TimerCleanupTask) {
                task.finished = e2.runCommand("/web/timercleanup?cleanup=true");
                task.message = e2.getLastResult();
            } else if (task instanceof AutoTimerUpdateTask) {
                task.finished = helper.updateAutoTimerList(false);
                task.message = e2.getLastResult();
            } else if (task instanceof StandbyZapTask) {
                StandbyZapTask t = (StandbyZapTask) task;
                t.finished = e2.zapTo(t.service);
                // A failed zap while the power state reads 0 gives the message "Receiver in
                // standby".
                t.message = !t.finished && e2.getPowerState(ProfilePreferences.initInstance(ctx).getActiveProfile()) == 0 ? "Receiver in standby" : e2.getLastResult();
            } else if (task instanceof StreamPlayTask) {
                StreamPlayTask t = (StreamPlayTask) task;
                // Playing needs a screen. Without an activity the task ends unfinished and no
                // player is started.
                t.finished = activity != null && AppHelper.playStream(t.service, activity, t.interactive, t.event);
            } else if (task instanceof StreamFailedTask) {
                StreamFailedTask t = (StreamFailedTask) task;
                // The stream URL is built from the auth prefix, the target and the flag, and is
                // then started with the task's event and extra.
                String url = e2.buildStreamUrl(Enigma2Connection.getAuthPrefix(ctx, t.flag, true), null, t.target, t.flag, false);
                t.finished = activity != null && e2.startStream(activity, t.event, null, url, t.extra, false);
            } else if (task instanceof AndroidTvFailedTask) {
                AndroidTvFailedTask t = (AndroidTvFailedTask) task;
                t.finished = activity != null && helper.sendToAndroidTv(t.service, activity, t.serviceName, null, null);
            } else if (task instanceof PowerChangeTask) {
                PowerChangeTask t = (PowerChangeTask) task;
                // A non-empty MAC sends a wake-on-LAN packet; otherwise the power action number
                // goes to the receiver.
                t.finished = t.mac != null && t.mac.length() > 0 ? sendWakeOnLan(t.mac, t.ip) : AppHelper.runPowerAction(t.power);
                t.message = e2.getLastResult();
            } else if (task instanceof BouquetsChangedTask) {
                // Both bouquet tasks always finish as true. A failure can only show up as an
                // exception, which the catch turns into false.
                helper.updateBouquets(profile, true, ((BouquetsChangedTask) task).reload);
                task.finished = true;
            } else if (task instanceof BouquetsTask) {
                helper.saveBouquets(profile, true, ((BouquetsTask) task).bouquets);
                task.finished = true;
            } else if (task instanceof ScheduleTask) {
                ScheduleTask t = (ScheduleTask) task;
                // The service is moved inside its bouquet. Mode 1 is radio and 0 is TV, and
                // priority is the new position. The local bouquet copy is stored again only after
                // a successful move.
                t.finished = e2.runCommand("/bouqueteditor/web/moveservice?sBouquetRef=" + Enigma2Connection.urlEncode(t.service.getReference()) + "&sRef="
                        + Enigma2Connection.urlEncode(t.channel.getReference()) + "&mode=" + (t.service.radio ? 1 : 0) + "&position=" + t.priority);
                t.message = e2.getLastResult();
                if (t.finished) {
                    helper.saveBouquets(profile, true, t.service);
                }
            } else if (task instanceof NotAvailableTask) {
                // Moves a bouquet; without the receiver's bouquet editor execute says it is missing.
                NotAvailableTask t = (NotAvailableTask) task;
                t.finished = e2.runCommand("/bouqueteditor/web/movebouquet?sBouquetRef=" + Enigma2Connection.urlEncode(t.bouquet.getReference()) + "&mode="
                        + (t.bouquet.radio ? 1 : 0) + "&position=" + t.code);
                // A null message on success lets execute tell success apart from a failure that
                // has reply text.
                t.message = t.finished ? null : e2.getLastResult();
                if (t.finished) {
                    helper.saveBouquets(profile, true, t.bouquet);
                }
            } else if (task instanceof EpgUpdateTask) {
                int loaded = 0;
                // One EPG load per service of the bouquet. An empty bouquet, or one where no load
                // succeeds, leaves the task unfinished.
                for (Object service : ((EpgUpdateTask) task).service.getSelectableServices()) {
                    if (helper.updateEventList(((ServiceReference) service).serviceName, (ServiceReference) service, false, false, notify, true)) {
                        loaded++;
                    }
                }
                task.finished = loaded > 0;
            } else if (task instanceof NotificationTask) {
                // A bouquet's EPG within a data update; id is the most services to load (-1: all).
                NotificationTask t = (NotificationTask) task;
                int loaded = 0;
                List services = t.service.getSelectableServices();
                // With id 5 only the first five services load; with 0 or -1 every service loads.
                for (int i = 0; i < services.size() && (t.id <= 0 || i < t.id); i++) {
                    ServiceReference service = (ServiceReference) services.get(i);
                    if (helper.updateEventList(service.serviceName, service, t.sound, t.ongoing, notify, false)) {
                        loaded++;
                    }
                    // The counter grows for each service tried, whether or not its load succeeded,
                    // so progress moves even over empty services.
                    taskCounter++;
                    if (t.builder != null) {
                        // The maximum is BackgroundService.progress and the value is taskCounter.
                        // Notification id 1000 is reused, so each step updates the same
                        // notification.
                        t.builder.setContentText(t.service.getName()).setProgress(BackgroundService.progress, taskCounter, false);
                        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1000, t.builder.build());
                    }
                }
                t.finished = loaded > 0;
            } else if (task instanceof DataUpdateDialogTask) {
                DataUpdateDialogTask t = (DataUpdateDialogTask) task;
                t.finished = t.channel != null && helper.updateEventList(t.channel.serviceName, t.channel, t.showDialog, false, notify, t.background);
            } else if (task instanceof NotificationTask2) {
                // The data update's status step: text and percentage of the update notification.
                NotificationTask2 t = (NotificationTask2) task;
                // notificationId serves as the percentage against a maximum of 100 and updates the
                // same notification, id 1000.
                t.builder.setContentText(t.channel).setProgress(100, t.notificationId, false);
                ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1000, t.builder.build());
                t.finished = true;
            } else if (task instanceof StatusTask) {
                ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(((StatusTask) task).level);
                task.finished = true;
            } else if (task instanceof NamedValueTask) {
                // The start and stop events carry no work of their own; the helper announces them
                // to its listeners.
                helper.runAsync(((NamedValueTask) task).value, "NOTIFICATION_START");
                task.finished = true;
            } else if (task instanceof EmptyTask) {
                helper.runAsync(null, "NOTIFICATION_STOP");
                task.finished = true;
            } else if (task instanceof NamedTask) {
                // Old EPG data goes; the one-time database cleanup announces its end.
                task.finished = helper.database.db.delete("events", "end < ?", new String[] {EpgDatabase.getDateFormat().format(new Date())}) >= 0;
                // Only a task named exactly "Database cleanup" sends the completion event; other
                // NamedTasks delete silently.
                if ("Database cleanup".equals(task.name)) {
                    helper.runAsync(null, "DATABASE_CLEANUP_COMPLETE");
                }
            } else if (task instanceof PlaceholderTask) {
                SQLiteDatabase db = helper.database.db;
                if ("Remove duplicate movies".equals(task.name)) {
                    // Only the row with the smallest _id survives in each group of equal profile
                    // and file; for example, ids 4, 9 and 12 for one file keep only 4.
                    db.execSQL("DELETE FROM movies WHERE _id NOT IN (SELECT MIN(_id) FROM movies GROUP BY pid, servicereffile)");
                } else {
                    // Locations are deduplicated the same way, by profile, type and path, and then
                    // reloaded, so the cache drops the removed rows.
                    db.execSQL("DELETE FROM locations WHERE _id NOT IN (SELECT MIN(_id) FROM locations GROUP BY pid, type, location)");
                    helper.loadLocations(true);
                }
                task.finished = true;
            } else if (task instanceof WidgetRefreshTask) {
                // The broadcast is addressed to WidgetProvider itself, with the refresh action.
                ctx.sendBroadcast(new Intent(ctx, WidgetProvider.class).setAction(WidgetProvider.ACTION_REFRESH));
                task.finished = true;
            } else if (task instanceof ServiceTask) {
                Service service = ((ServiceTask) task).service;
                // The foreground notification is removed before the service stops itself.
                service.stopForeground(true);
                service.stopSelf();
                task.finished = true;
            } else if (task instanceof LocationsUpdateTask) {
                // Finished only when the update returns more than zero; an empty location list
                // counts as failure.
                task.finished = helper.updateLocations(null) > 0;
            } else if (task instanceof LocationsChangedTask) {
                helper.loadLocations(true);
                task.finished = true;
            } else if (task instanceof ServiceFlagTask) {
                ServiceFlagTask t = (ServiceFlagTask) task;
                if (t.text != null) {
                    // The folders below a path, searched on the receiver.
                    t.finished = helper.loadMovieLocations(t.text, false, false, true) != null;
                    // The cache is reloaded and LOCATIONS_FOLDER_FINISHED is posted even when the
                    // folder search returned null.
                    helper.loadLocations(false);
                    helper.runAsync(1, "LOCATIONS_FOLDER_FINISHED");
                } else {
                    // With second set, the stored location data is cleared before the receiver's
                    // list is fetched again.
                    if (t.second) {
                        helper.database.clearLocationData();
                    }
                    t.finished = helper.updateLocations(null) > 0;
                }
            } else if (task instanceof RecordingUpdateTask) {
                RecordingUpdateTask t = (RecordingUpdateTask) task;
                // A null or empty path refreshes every movie location; otherwise only the movies
                // of that one path are refreshed.
                if (t.path == null || t.path.length() == 0) {
                    helper.updateAllMovieLocations(t.extended);
                } else {
                    helper.updateMovies(t.path, true);
                }
                t.finished = true;
            } else if (task instanceof MoveMovieTask) {
                // Deleting moves the recording to the trash folder; inside the trash it is deleted.
                MoveMovieTask t = (MoveMovieTask) task;
                String trash = helper.getTrashDir();
                // With trash "/hdd/movie/.Trash", the reference of "/hdd/movie/a.ts" is moved into
                // the trash, while one for "/hdd/movie/.Trash/a.ts" is deleted. Without a trash
                // folder every movie is deleted.
                t.finished = trash != null && trash.length() > 0 && !String.valueOf(moviePath(t.path)).startsWith(trash) ? e2.moveMovie(t.path, trash) : e2.deleteMovie(t.path);
                t.message = e2.getLastResult();
            } else if (task instanceof MovieLinkTask) {
                // Recordings and timers are linked to events by the database views; cached events
                // are dropped so the links are read again.
                helper.clearCaches();
                // Nothing is fetched from the receiver; the task always finishes.
                task.finished = true;
            } else if (task instanceof CoverUpdateTask) {
                // The negation of enabled is what loadCoverFiles receives.
                helper.loadCoverFiles(!((CoverUpdateTask) task).enabled);
                task.finished = true;
            } else if (task instanceof TagsUpdateTask) {
                helper.updateTags();
                task.finished = true;
            } else if (task instanceof SaveTagsTask) {
                StringBuilder text = new StringBuilder();
                for (Object tag : ((SaveTagsTask) task).tags) {
                    // Empty labels are skipped. Each kept tag ends with a newline, so the file
                    // holds one tag per line.
                    if (((LabelHolder) tag).label.length() > 0) {
                        text.append(((LabelHolder) tag).label).append('\n');
                    }
                }
                // The file on the receiver is replaced through storeFile; an FTP failure leaves
                // the task unfinished.
                task.finished = storeFile("/etc/enigma2/movietags", text.toString().getBytes("UTF-8"));
            } else if (task instanceof ContactTask) {
                // Saves the playback marks ("type:position,...", 90 kHz) as the recording's cuts file.
                ContactTask t = (ContactTask) task;
                ByteArrayOutputStream cuts = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(cuts);
                // Each "type:position" pair becomes 12 bytes: the position as an 8-byte long, then
                // the type as a 4-byte int. "3:900000, 1:45000" gives two records, and entries
                // without exactly one colon are skipped.
                for (String position : t.subject.split(",")) {
                    String[] parts = position.trim().split(":");
                    if (parts.length == 2) {
                        out.writeLong(Long.parseLong(parts[1].trim()));
                        out.writeInt(Integer.parseInt(parts[0].trim()));
                    }
                }
                // The cuts file sits beside the recording: the file path from the reference plus
                // ".cuts".
                t.finished = storeFile(moviePath(t.email) + ".cuts", cuts.toByteArray());
            } else if (task instanceof ValueTask) {
                // Reads the recording's marks (its cuts file: 90 kHz position, then mark type).
                FtpClient ftp = e2.openFtp();
                ByteArrayOutputStream cuts = new ByteArrayOutputStream();
                try {
                    ftp.connect();
                    ftp.enterPassiveMode();
                    ftp.setBinaryMode();
                    task.finished = ftp.retrieveFile(moviePath(((ValueTask) task).value) + ".cuts", cuts);
                } finally {
                    // The FTP session is closed in every case, also when the retrieve throws.
                    ftp.disconnect();
                }
                MovieInfo info = new MovieInfo();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(cuts.toByteArray()));
                // Records are read only while a whole 12-byte record remains, in the same
                // long-then-int order that ContactTask writes. Trailing bytes are ignored.
                while (in.available() >= 12) {
                    long position = in.readLong();
                    Integer type = in.readInt();
                    if (!info.marks.containsKey(type)) {
                        info.marks.put(type, new ArrayList<Long>());
                    }
                    info.marks.get(type).add(position);
                }
                // The marks are posted even when the retrieve failed; in that case the buffer is
                // empty and the map has no entries.
                helper.runAsync(info, "MOVIE_INFO_AVAILABLE");
            } else if (task instanceof PiconDownloadTask) {
                PiconDownloadTask t = (PiconDownloadTask) task;
                HashMap<String, String> missing = new HashMap<String, String>();
                for (ServiceReference service : t.renvalia) {
                    // Markers and services without a reference are skipped. Without a bouquet
                    // every service is collected; with one, only services that have no picon yet.
                    if (service.getReference() != null && !service.marker && (t.bouquet == null || !helper.hasPicon(service.getReference()))) {
                        missing.put(service.getReference(), service.getServiceName());
                    }
                }
                if (ProfilePreferences.initInstance(ctx).getBoolean2("use_receiver", false)) {
                    // The receiver's picons and the download source are separate settings; each
                    // runs over the same map when it is on.
                    e2.updateRenvalia(missing, ctx, missing.size(), helper.database);
                }
                if (ProfilePreferences.initInstance(ctx).getBoolean2("download_renvalia", true)) {
                    e2.downloadRenvalia(missing, ctx, missing.size(), helper.database);
                }
                // The picon id set is set to null after both sources have run.
                helper.database.piconIds = null;
                // Without a wanted picon the task succeeds; otherwise it succeeds only when that
                // service now has one.
                t.finished = t.picon == null || helper.hasPicon(t.picon.getReference());
            } else if (task instanceof HbbtvUpdateTask) {
                List portals = VendorServer.getHbbtvPortals((HbbtvUpdateTask) task);
                task.finished = portals != null;
                // A null list from the vendor server leaves the stored portals untouched and sends
                // no update event.
                if (task.finished) {
                    storeHbbtvPortals(helper, portals);
                    helper.runAsync(null, "HBBTV_UPDATED");
                }
            } else if (task instanceof ProviderReloadTask) {
                task.finished = reloadProviders(helper, e2, profile);
            } else if (task instanceof ReceiverSwitchTask) {
                // Another receiver: its stored bouquets and locations replace the cached ones.
                helper.clearCaches();
                // Bouquets and locations are reloaded after the caches are cleared, so no entries
                // of the previous receiver remain.
                helper.loadBouquets(false);
                helper.loadLocations(true);
                task.finished = true;
            } else if (task instanceof DeviceInfoTask) {
                NetworkConfig device = e2.getDeviceInfo();
                // Any reply counts as success, even one without addresses.
                task.finished = device != null;
                // The receiver's MAC and IP address, needed for wake-on-LAN.
                if (device != null && device.getValidAddresses().size() > 0) {
                    // The first valid address is stored: its label as MAC and its address as IP,
                    // both for wake-on-LAN.
                    ProfilePreferences.initInstance(ctx).putString("MAC", ((AddressEntry) device.getValidAddresses().get(0)).label);
                    ProfilePreferences.initInstance(ctx).putString("IP", ((AddressEntry) device.getValidAddresses().get(0)).address);
                }
                task.message = e2.getLastResult();
            } else if (task instanceof TunerInfoTask) {
                // The status, even null, is posted as TUNER_INFO; finished tells whether one came
                // back.
                Object status = helper.getStatus(activity);
                task.finished = status != null;
                helper.runAsync(status, "TUNER_INFO");
            } else if (task instanceof FreeSpaceCheckTask) {
                // A missing device reply or a disk under the threshold both end as unfinished; see
                // checkFreeSpace.
                task.finished = checkFreeSpace(ctx, e2.getDeviceInfo());
            } else if (task instanceof TimezoneCheckTask) {
                task.finished = checkTimezone(helper, e2);
            } else if (task instanceof TranscodingParamsTask) {
                ProfilePreferences p = ProfilePreferences.initInstance(ctx);
                // With transcoding settings turned off the task finishes without a request.
                // Otherwise the four stored values are sent, and resolution and codec are
                // URL-encoded.
                task.finished = !p.getBoolean2("transcoding_params_enabled", false) || e2.runCommand("/web/transcodingsettings?bitrate=" + p.getString3("transcoding_bitrate", "")
                        + "&resolution=" + Enigma2Connection.urlEncode(p.getString3("transcoding_resolution", "")) + "&framerate=" + p.getString3("transcoding_framerate", "")
                        + "&codec=" + Enigma2Connection.urlEncode(p.getString3("transcoding_codec", "")));
            } else if (task instanceof SearchRequestTask) {
                helper.executeSearchRequests(ctx);
                task.finished = true;
            } else if (task instanceof WaitTask) {
                // The half-second sleep happens on the worker's thread, so later tasks in the same
                // queue start that much later.
                Thread.sleep(500L);
                task.finished = true;
            } else if (task instanceof ContactAgainTask) {
                // Asks for the text of the support request; ContactDialogListener sends it.
                final ContactAgainTask t = (ContactAgainTask) task;
                // The task's own activity is preferred; the manager's activity is used otherwise.
                final Activity host = t.activity != null ? t.activity : activity;
                // Dialogs must be built on the UI thread. Any exception while showing the dialog
                // is dropped inside the runnable.
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EditText input = new EditText(host);
                        try {
                            new AlertDialog.Builder(host, AppHelper.getInstanceFor(host).getAlertDialogTheme()).setTitle(R.string.contact_support_title_dialog)
                                    .setView(input).setPositiveButton(R.string.ok, new ContactDialogListener(input, host, t)).setNegativeButton(R.string.cancel, null).create().show();
                        } catch (Exception e) {
                        }
                    }
                });
                // The task counts as finished once the dialog is posted, before the user answers;
                // sending happens through ContactDialogListener.
                t.finished = true;
            } else if (task instanceof LicenseTask) {
                task.finished = VendorServer.validateLicense((LicenseTask) task);
            } else if (task instanceof VersionTask) {
                task.finished = VendorServer.checkVersion((VersionTask) task);
            } else if (task instanceof MediaUrlTask) {
                MediaUrlTask t = (MediaUrlTask) task;
                // The recording download passes recording as true and the server's storage info;
                // the two other downloads below pass none.
                t.finished = download(ctx, t.path, t.baseUrl, t.title, t.size, false, true, t.server);
            } else if (task instanceof StreamPathTask) {
                StreamPathTask t = (StreamPathTask) task;
                t.finished = download(ctx, t.url, t.path, t.name2, t.size, false, false, null);
            } else if (task instanceof MediaPathTask) {
                MediaPathTask t = (MediaPathTask) task;
                // Only the media path download sets the timeshift flag.
                t.finished = download(ctx, t.url, t.path, t.name3, t.size, true, false, null);
            } else if (task instanceof DownloadTimeshiftTask) {
                // The timeshift service records the service's stream into the folder.
                DownloadTimeshiftTask t = (DownloadTimeshiftTask) task;
                Intent intent = new Intent(ctx, t.receiverClass);
                // The URI points at the live stream of the given file name. The recording always
                // goes into "timeshift.ts" inside directory, with size passed as text.
                intent.putExtra("URI", e2.buildStreamUrl(Enigma2Connection.getAuthPrefix(ctx, false, false), t.fileName, null, false, false));
                intent.putExtra("DIRECTORY", t.directory);
                intent.putExtra("FILENAME", "timeshift.ts");
                intent.putExtra("SIZE", String.valueOf(t.size));
                // The current time in milliseconds gives each start its own ID.
                intent.putExtra("ID", String.valueOf(System.currentTimeMillis()));
                AppHelper.startServiceSafely(ctx, intent);
                t.finished = true;
            } else {
                // DataUpdateFinishedTask and the other tasks whose work is their finish broadcast.
                task.finished = true;
            }
        } catch (Exception e) {
            // Any exception in any branch ends up here: finished false, the exception's message
            // (which can be null) as message, and a log entry under the task's name.
            task.finished = false;
            task.message = e.getMessage();
            AppHelper.logException("Taskmanager: " + task.name, e);
        }
    }

    /** Sends the support request by the device's mail app. */
    public static void sendSupportMail(final ContactAgainTask task, final Activity activity, final String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // The subject is the task name, followed by ": address" when an address is set.
        intent.putExtra(Intent.EXTRA_SUBJECT, task.name + (task.address != null ? ": " + task.address : ""));
        // The MAC and the path of the attached file, when present, are each added on their own
        // line below the user's text.
        intent.putExtra(Intent.EXTRA_TEXT, text + (task.mac != null ? "\n" + task.mac : "") + (task.file != null ? "\n" + task.file.getAbsolutePath() : ""));
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.contact_support_title_dialog)));
            // contacted is set only after the chooser started; when the start throws, a toast
            // tells the user no mail app was found.
            task.contacted = true;
        } catch (Exception e) {
            Toast.makeText(activity, R.string.contact_support_missing, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean download(final Context ctx, final String url, final String folder, final String file, final long size, final boolean timeshift, final boolean recording, final StorageInfo info) {
        // Each download gets its own notification, titled with the file name, on channel
        // "default". The number 2000 is passed on to downloadFile.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "default").setContentTitle(file).setSmallIcon(R.drawable.ic_notification_black);
        return new DownloadUtil().downloadFile(ctx, url, folder, file, builder, (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE), 2000, size, timeshift, recording, info);
    }

    /** The file path of a recording's service reference ("1:0:...:0:/hdd/movie/a.ts"). */
    public static String moviePath(final String ref) {
        // The file path starts after the first ":/": for "1:0:0:0:0:0:0:0:0:0:/hdd/movie/a.ts"
        // this gives "/hdd/movie/a.ts". Null, or text without ":/", comes back unchanged.
        return ref != null && ref.contains(":/") ? ref.substring(ref.indexOf(":/") + 1) : ref;
    }

    /** Writes a file on the receiver by FTP. */
    public static boolean storeFile(final String path, final byte[] content) throws java.io.IOException {
        FtpClient ftp = Enigma2Connection.getInstance().openFtp();
        try {
            ftp.connect();
            ftp.enterPassiveMode();
            ftp.setBinaryMode();
            // The upload runs in binary and passive mode, and the result of storeFile is returned
            // after the finally block has disconnected.
            return ftp.storeFile(path, new ByteArrayInputStream(content));
        } finally {
            ftp.disconnect();
        }
    }

    /** The magic packet: six 0xFF bytes, then the MAC sixteen times, to UDP port 9. */
    public static boolean sendWakeOnLan(final String mac, final String ip) throws java.io.IOException {
        // Colons and hyphens both separate the MAC's six hex groups. Fewer groups throw, and
        // processTask turns that into an unfinished task.
        String[] hex = mac.split("[:-]");
        byte[] packet = new byte[102];
        for (int i = 0; i < 102; i++) {
            // Index 6 takes group 0, index 11 group 5 and index 12 group 0 again, so bytes 6 to
            // 101 repeat the six groups sixteen times.
            packet[i] = i < 6 ? (byte) 0xff : (byte) Integer.parseInt(hex[(i - 6) % 6], 16);
        }
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            // Without an IP the packet goes to the limited broadcast address, which needs the
            // broadcast option set above.
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ip != null && ip.length() > 0 ? ip : "255.255.255.255"), 9));
        } finally {
            socket.close();
        }
        // A send that does not throw counts as success; whether the receiver woke is not checked.
        return true;
    }

    /**
     * The HbbTV portal list replaces the stored one: each portal (ProgramData: id, title, page URL in
     * description, logo in channelName, html and exp flags) a row of hbbtv, each of its channel names
     * (categories) a row of hbbtv_channels with the portal's URL. The cached channel names are dropped.
     */
    public static void storeHbbtvPortals(final AppHelper helper, final List portals) {
        SQLiteDatabase db = helper.database.db;
        // Deleting and inserting share one transaction. If an insert throws, endTransaction runs
        // without success, the old rows stay, and the exception reaches processTask.
        db.beginTransactionNonExclusive();
        try {
            db.delete("hbbtv_channels", null, null);
            db.delete("hbbtv", null, null);
            for (int i = 0; i < portals.size(); i++) {
                ProgramData portal = (ProgramData) portals.get(i);
                ContentValues values = new ContentValues();
                values.put("hbbtv_id", portal.eventId);
                values.put("title", portal.title);
                values.put("url", portal.description);
                values.put("picon", portal.channelName);
                values.put("html", portal.newEvent ? 1 : 0);
                values.put("exp", portal.hd ? 1 : 0);
                values.put("enabled", 1);
                // pos is the index in the server's list, so the stored order follows the server's
                // order.
                values.put("pos", i);
                db.insert("hbbtv", null, values);
                for (int j = 0; portal.categories != null && j < portal.categories.size(); j++) {
                    ContentValues row = new ContentValues();
                    row.put("name", (String) portal.categories.get(j));
                    row.put("url", portal.description);
                    db.insert("hbbtv_channels", null, row);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        helper.clearActiveNotificationIds();
    }

    /** The receiver's provider list and the services of each provider, stored for the profile. */
    public static boolean reloadProviders(final AppHelper helper, final Enigma2Connection e2, final int profile) {
        // The query names the service types listed in it, ordered by provider name. A null reply
        // returns false before the database is touched.
        List providers = e2.getServices("1:7:1:0:0:0:0:0:0:0:(type == 1) || (type == 17) || (type == 22) || (type == 25) || (type == 31) || (type == 134) || (type == 195) FROM PROVIDERS ORDER BY name");
        if (providers == null) {
            return false;
        }
        SQLiteDatabase db = helper.database.db;
        db.beginTransactionNonExclusive();
        try {
            // Only this profile's providers and their services are replaced; rows of other
            // profiles stay.
            db.delete("provider", "pid = ?", new String[] {String.valueOf(profile)});
            db.delete("provider_services", "pid = ?", new String[] {String.valueOf(profile)});
            for (int i = 0; i < providers.size(); i++) {
                ServiceReference provider = (ServiceReference) providers.get(i);
                ContentValues values = new ContentValues();
                values.put("pid", profile);
                // prov_id is the provider's index in this reply and links each row of
                // provider_services to its provider.
                values.put("prov_id", i);
                values.put("title", provider.getServiceName());
                values.put("radio", 0);
                db.insert("provider", null, values);
                // One receiver request per provider, made while the transaction is open. A null
                // reply stores the provider without services.
                List services = e2.getServices(provider.getReference());
                for (int j = 0; services != null && j < services.size(); j++) {
                    ServiceReference service = (ServiceReference) services.get(j);
                    ContentValues row = new ContentValues();
                    row.put("title", service.getServiceName());
                    row.put("ref", service.getReference());
                    row.put("radio", 0);
                    row.put("pid", profile);
                    row.put("prov_id", i);
                    db.insert("provider_services", null, row);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /** Below movie_freespace percent free on a receiver disk a notification warns. */
    public static boolean checkFreeSpace(final Context ctx, final NetworkConfig device) {
        if (device == null) {
            return false;
        }
        // The threshold is read from the profile setting movie_freespace as a percentage.
        int minPercent = ProfilePreferences.initInstance(ctx).getInt2(10, "movie_freespace");
        for (Object item : device.getRoutes()) {
            DiskEntry disk = (DiskEntry) item;
            // label is read as the disk's capacity and size as its free space. A capacity that
            // cannot be read (-1) or is 0 skips the disk.
            double capacity = parseGigabytes(disk.label);
            // With capacity "931.5 GB" and 50 GB free: 50*100/931.5 is about 5.4, below 10, so a
            // warning is shown.
            if (capacity > 0 && parseGigabytes(disk.size) * 100 / capacity < minPercent) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "default").setSmallIcon(R.drawable.ic_notification_black)
                        .setContentTitle(ctx.getString(R.string.recording_space_recommended_title)).setContentText(ctx.getString(R.string.recording_space_recommended_msg) + " " + disk.path);
                ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(3000, builder.build());
                // The first disk under the threshold raises notification 3000 and ends the check,
                // so later disks are not looked at.
                return false;
            }
        }
        return true;
    }

    /** "931.5 GB", "1.8 TB" or "500 MB" in gigabytes; -1 when unreadable. */
    public static double parseGigabytes(final String text) {
        // The first number in the text is used. A comma counts as decimal point and the unit
        // letter may be missing, in which case gigabytes are assumed.
        Matcher m = Pattern.compile("([0-9.,]+)\\s*([KMGT]?)B?", Pattern.CASE_INSENSITIVE).matcher(text == null ? "" : text);
        if (!m.find()) {
            return -1;
        }
        double value = Double.parseDouble(m.group(1).replace(',', '.'));
        String unit = m.group(2).toUpperCase();
        // "1.8 TB" gives 1843.2, "500 MB" about 0.49, "931,5 GB" 931.5 and "2048 KB" about 0.002;
        // null or text without a number gives -1.
        return "T".equals(unit) ? value * 1024 : "M".equals(unit) ? value / 1024 : "K".equals(unit) ? value / 1048576 : value;
    }

    /**
     * Applies the chosen time zone, then compares the receiver's clock (HH:mm) with this device's;
     * 30 minutes or more apart means the zones differ.
     */
    public static boolean checkTimezone(final AppHelper helper, final Enigma2Connection e2) {
        // The zone setting is applied before the clocks are compared, so the comparison uses the
        // chosen zone.
        helper.syncTimezone();
        // The parser makes a NameHolder per element and stores the text of the closing element
        // named in the constructor as its name; only the first result is read below.
        List list = e2.getData("/web/currenttime", new DefaultCodecSelector("e2currenttime") {
            @Override
            public void createContent() {
                this.current = new NameHolder();
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                if (this.tagName.equals(localName) && this.current != null) {
                    ((NameHolder) this.current).name = this.readText();
                }
                super.endElement(uri, localName, qName);
            }
        });
        // An H:mm or HH:mm anywhere in the text is used. With no reply the text is empty, nothing
        // matches, and the method returns false.
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})").matcher(list == null || list.size() == 0 ? "" : String.valueOf(((NameHolder) list.get(0)).name));
        if (!m.find()) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        // The difference in minutes, folded into one day. Receiver 23:50 against device 00:10
        // gives |1430 - 10| = 1420.
        int diff = Math.abs(Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2)) - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE)) % 1440;
        // The shorter way round the clock counts: min(1420, 20) is 20, under 30, so no warning.
        // Receiver 14:00 against device 12:59 gives 61, which posts TIMEZONE_WRONG.
        if (Math.min(diff, 1440 - diff) >= 30) {
            helper.runAsync(null, "TIMEZONE_WRONG");
        }
        // Any time the receiver gives counts as success; a zone warning does not change the
        // result.
        return true;
    }
}

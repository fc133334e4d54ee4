/*
 * Runs one of nine background jobs on an AsyncTask. The job is picked by mode, 0 to 8, which is
 * set by the constructor used. Modes 0, 1, 2 and 4 load bouquet, hbbtv, list and search data into
 * adapters. Mode 3 updates picons, modes 5, 6 and 7 run queued TaskManager work alone or two at a
 * time, and mode 8 scans the local IPv4 subnet for devices. doInBackground sends modes 3 and 8 to
 * executeNetworkTask and the rest to executeTask, and onPostExecute sends them to
 * finishNetworkTask or, through finishTask, to applyResult. The untyped fields first, second and
 * result hold a different object in each mode.
 */
package app.channels;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.list.EmptyViewHelper;
import app.channel.list.CursorListAdapter;
import app.dialogs.PiconUpdateDialog;
import app.epg.AppHelper;
import app.model2.Bouquet;
import app.renvalia.ServerSetupStep;
import app.search.SearchResultAdapter;
import app.task.HbbtvUpdateTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;
import app.util.AppUtils;

import de.zenrotec.dreamepg.tv.player.R;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BackgroundTask extends AsyncTask {

    /**
     * Selects the branch in every dispatching method. The delegating constructors set it again
     * after the shorter constructor, and their trailing int and boolean arguments are not stored.
     */
    public int mode;

    /**
     * Per mode, this is the Context (0, 4), a WeakReference to the Context (1), the
     * CursorListAdapter (2), the PiconUpdateDialog (3), the TaskManager (5, 7), the inner task to
     * run (6) or the ServerSetupStep that is reset when the scan ends (8).
     */
    public final Object first;

    /**
     * Per mode, this is the adapter to fill (0, 1, 4), a string (2), the Activity (3, 6), the
     * queued task (5), the list of running mode-6 tasks (7) or the ServerSetupStep whose activity
     * and cancel flag drive the scan (8).
     */
    public final Object second;

    /**
     * Written by the background half and read on the UI thread: a bouquet list (0), a Cursor (1,
     * 2, 4), finished tasks (5, 7) or discovered devices (8). In mode 3 it holds the
     * ProgressDialog to dismiss, and in mode 6 it holds the parent mode-7 task.
     */
    public Object result;

    /**
     * Mode 3, the picon update. Both the given ProgressDialog and the dialog's own progressDialog
     * are dismissed when it ends.
     */
    public BackgroundTask(Activity activity, PiconUpdateDialog piconUpdateDialog, ProgressDialog progressDialog) {
        this.mode = 3;
        this.first = piconUpdateDialog;
        this.second = activity;
        this.result = progressDialog;
    }

    public BackgroundTask(ChannelListAdapter channelListAdapter, Context context, int i) {
        this(channelListAdapter, context);
        this.mode = 0;
    }

    public BackgroundTask(HbbtvRowAdapter hbbtvRowAdapter, Context context, int i) {
        this(hbbtvRowAdapter, context);
        this.mode = 1;
    }

    public BackgroundTask(CursorListAdapter cursorListAdapter, boolean z, String str) {
        this(cursorListAdapter, str);
        this.mode = 2;
    }

    public BackgroundTask(SearchResultAdapter searchAdapter, Context context, int i, int i2) {
        this(searchAdapter, context);
        this.mode = 4;
    }

    public BackgroundTask(TaskManager taskManager, app.task.BackgroundTask baseTask, int i) {
        this(taskManager, baseTask);
        this.mode = 5;
    }

    /**
     * Mode 6 runs one inner task for the parent mode-7 task and reports back to that parent when
     * done.
     */
    public BackgroundTask(BackgroundTask taskUpdateAsyncParallel, app.task.BackgroundTask taskUpdateAsync, Activity activity, int i) {
        this(taskUpdateAsyncParallel, taskUpdateAsync, activity);
        this.mode = 6;
    }

    /**
     * Mode 8: the scan reads its activity and cancel flag from setupStep, and finishNetworkTask
     * clears the scan state on owner.
     */
    public BackgroundTask(ServerSetupStep setupStep, ServerSetupStep owner) {
        this.mode = 8;
        this.second = setupStep;
        this.first = owner;
    }

    /**
     * Publishes result on the UI thread. Each case casts first, second and result to the types its
     * own constructor stored. Modes 3 and 8 never get here because onPostExecute routes them to
     * finishNetworkTask, and the default branch serves mode 7.
     */
    public final void applyResult() {
        switch (this.mode) {
            case 0:
                ChannelListAdapter adapter = (ChannelListAdapter) this.second;
                List list = (List) this.result;
                // Rows are cleared even when list is null, so a failed load leaves an empty
                // adapter rather than stale bouquets.
                adapter.clear();
                if (list != null) {
                    // bouquets and titles are rebuilt in the same order, so adapter row i shows
                    // titles[i] and maps to bouquets[i].
                    ArrayList arrayList = adapter.bouquets;
                    arrayList.clear();
                    ArrayList<String> arrayList2 = adapter.titles;
                    arrayList2.clear();
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        Bouquet bouquet = (Bouquet) it.next();
                        arrayList2.add(bouquet.title);
                        arrayList.add(bouquet);
                    }
                    adapter.addAll(arrayList2);
                }
                adapter.notifyDataSetChanged();
                return;
            case 1:
                HbbtvRowAdapter hbbtvRowAdapter = (HbbtvRowAdapter) this.second;
                Cursor cursor = (Cursor) this.result;
                // A null cursor means the background query failed, so the adapter keeps the cursor
                // it already has.
                if (cursor != null) {
                    try {
                        hbbtvRowAdapter.changeCursor(cursor);
                    } catch (Exception unused) {
                    }
                }
                return;
            case 2:
                CursorListAdapter cursorListAdapter = (CursorListAdapter) this.first;
                Cursor cursor2 = (Cursor) this.result;
                if (cursor2 != null) {
                    try {
                        cursorListAdapter.changeCursor(cursor2);
                    } catch (Exception unused2) {
                    }
                }
                cursorListAdapter.notifyDataSetChanged();
                return;
            case 4:
                SearchResultAdapter searchAdapter = (SearchResultAdapter) this.second;
                Cursor cursor3 = (Cursor) this.result;
                // loadTask is cleared before the null check, so the adapter can start a new search
                // even when this one returned nothing.
                searchAdapter.loadTask = null;
                if (cursor3 == null) {
                    return;
                }
                searchAdapter.changeCursor(cursor3);
                ListView listView = (ListView) searchAdapter.listView;
                int id = listView.getId();
                String str = searchAdapter.listKey;
                int position = AppUtils.getSavedPosition(id, str);
                // Only a saved position of zero or more is restored, with that row placed at the
                // top edge of the list.
                if (position >= 0) {
                    listView.setSelectionFromTop(position, 0);
                }
                EmptyViewHelper emptyViewHelper = searchAdapter.emptyViewHelper;
                // The empty-state label comes from the helper when it has one; otherwise it is the
                // search-empty TextView under the root view.
                TextView textView = emptyViewHelper != null ? emptyViewHelper.getEmptyView(searchAdapter.emptyViewSource) : null;
                if (textView == null) {
                    View rootView = searchAdapter.rootView;
                    if (rootView != null) {
                        textView = (TextView) rootView.findViewById(R.id.textViewSearchRequestEmpty);
                    }
                }
                if (textView != null) {
                    // 8 and 0 are View.GONE and View.VISIBLE. The label hides when rows exist and
                    // shows the no-data text when the result is empty.
                    if (cursor3.getCount() != 0) {
                        textView.setVisibility(8);
                        return;
                    } else {
                        textView.setText(searchAdapter.context.getString(R.string.sr_nodata));
                        textView.setVisibility(0);
                        return;
                    }
                }
                return;
            case 5:
                TaskManager taskManager = (TaskManager) this.first;
                app.task.BackgroundTask baseTask = (app.task.BackgroundTask) this.second;
                // The list holds the single task added in executeTask. That task is executed
                // against the activity and announced as finished through the context, and each
                // step is skipped with a log line when its target is null.
                List<app.task.BackgroundTask> list2 = (List) this.result;
                AppHelper.log("Taskmanager: Stopped high prio task " + baseTask.name, false, false, false);
                for (app.task.BackgroundTask baseTask2 : list2) {
                    Activity activity = taskManager.activity;
                    if (activity != null) {
                        baseTask2.execute(activity);
                    } else {
                        AppHelper.log("ERROR: doAfterTask. activity is empty", false, false, false);
                    }
                    Context context = taskManager.context;
                    if (context != null) {
                        baseTask2.broadcastFinish(context);
                    } else {
                        AppHelper.log("ERROR: doAfterTask. context is empty", false, false, false);
                    }
                }
                return;
            case 6:
                // Removing this task from the parent's running list frees a slot in the parent's
                // wait loop in executeTask. The finished task then joins the parent's result list.
                BackgroundTask taskUpdateAsyncParallel = (BackgroundTask) this.result;
                app.task.BackgroundTask baseTask3 = (app.task.BackgroundTask) this.first;
                AppHelper.log("Taskmanager: onParallelTaskCompleted", false, false, false);
                ((List) taskUpdateAsyncParallel.second).remove(this);
                ((List) taskUpdateAsyncParallel.result).add(baseTask3);
                TaskManager parentTaskManager = (TaskManager) taskUpdateAsyncParallel.first;
                // The follow-up work is queued through the activity when there is one, otherwise
                // through the manager's context.
                Activity activity2 = parentTaskManager.activity;
                if (activity2 != null) {
                    AppHelper.getInstanceFor(activity2).runAsync(baseTask3, "TASK_COMPLETED_DO_AFTER");
                    return;
                } else {
                    AppHelper.getInstanceFor(parentTaskManager.context).runAsync(baseTask3, "TASK_COMPLETED_DO_AFTER");
                    return;
                }
            default:
                // Mode 7 is reached once the background loop found the parallel queue empty. The
                // running flag is cleared before startParallelTasks is called again.
                TaskManager stoppedTaskManager = (TaskManager) this.first;
                AppHelper.log("Taskmanager: Stopped processing background parallel tasks", false, false, false);
                stoppedTaskManager.parallelTasksRunning = false;
                stoppedTaskManager.startParallelTasks();
                return;
        }
    }

    /**
     * Background half for modes 0, 1, 2, 4, 5, 6 and 7. Each case stores its output in result,
     * except mode 6, which only runs its task, and mode 7, whose result list is filled by its
     * mode-6 tasks.
     */
    public final void executeTask() {
        int mode = this.mode;
        Object second = this.second;
        Object first = this.first;
        switch (mode) {
            case 0:
                result = AppHelper.getInstanceFor((Context) first).getBouquets();
                return;
            case 1:
                // Any exception leaves result null, which applyResult treats as nothing new to
                // show.
                try {
                    Cursor cursor = AppHelper.getInstanceFor((Context) ((WeakReference) first).get()).database.db.query("hbbtv", null, "enabled = 1", null, null, null, "pos ASC");
                    // getCount makes the SQLite cursor run its query now, on this background
                    // thread, rather than on first use on the UI thread.
                    cursor.getCount();
                    result = cursor;
                    // An empty table triggers one refresh. hbbtv_retry is set so later empty loads
                    // don't queue it again, then both update stamps are cleared and an
                    // HbbtvUpdateTask is queued.
                    if (cursor.getCount() == 0 && !ProfilePreferences.initInstance((Context) ((WeakReference) first).get()).getBoolean2("hbbtv_retry", false)) {
                        ProfilePreferences.initInstance((Context) ((WeakReference) first).get()).putBoolean("hbbtv_retry", true);
                        ProfilePreferences.initInstance((Context) ((WeakReference) first).get()).putString("last_hbbtv_update", "");
                        ProfilePreferences.initInstance((Context) ((WeakReference) first).get()).putString("hbbtv_update", "");
                        TaskManager.getInstanceForContext((Context) ((WeakReference) first).get()).addTask(new HbbtvUpdateTask(false));
                    }
                } catch (Exception unused) {
                }
                return;
            case 2:
                result = ((CursorListAdapter) first).queryCursor();
                return;
            case 4:
                // The row count is passed on under EPG_SEARCHREQUEST_COUNT only when the search
                // produced a cursor.
                if ((result = ((SearchResultAdapter) second).querySearch()) != null) {
                    AppHelper.getInstanceFor((Context) first).runAsync(((Cursor) result).getCount(), "EPG_SEARCHREQUEST_COUNT");
                }
                return;
            case 5:
                app.task.BackgroundTask baseTask = (app.task.BackgroundTask) second;
                TaskManager taskManager = (TaskManager) first;
                // The task runs synchronously here. Adding it to result afterwards hands it to
                // applyResult, which calls execute and broadcastFinish on the UI thread.
                TaskManager.processTask(baseTask, taskManager.context, taskManager.activity, true, taskManager);
                ((List) result).add(baseTask);
                return;
            case 6:
                AppHelper.log("Taskmanager: UpdateAsyncParallelInnerTask: Execute 1", false, false, false);
                app.task.BackgroundTask innerTask = (app.task.BackgroundTask) first;
                Activity activity = (Activity) second;
                // The activity serves as both context and activity here, and no TaskManager is
                // passed, unlike mode 5.
                TaskManager.processTask(innerTask, activity, activity, true, null);
                AppHelper.log("Taskmanager: UpdateAsyncParallelInnerTask: Execute 2", false, false, false);
                return;
            default:
                // Mode 7 drains parallelTasks, starting each head entry as a mode-6 task on thread
                // pool 0 and keeping at most two running. Trace with queue A, B, C: A starts with
                // one running, then B starts with two running. The loop then sleeps until A or B
                // finishes and its applyResult removes it from the running list, and only then
                // does C start.
                while (true) {
                    TaskManager parallelManager = (TaskManager) first;
                    if (parallelManager.parallelTasks.size() <= 0) {
                        return;
                    }
                    CopyOnWriteArrayList copyOnWriteArrayList = parallelManager.parallelTasks;
                    app.task.BackgroundTask nextTask = (app.task.BackgroundTask) copyOnWriteArrayList.get(0);
                    AsyncTask backgroundTask = new BackgroundTask(this, nextTask, parallelManager.activity, 0);
                    List runningTasks = (List) second;
                    // The new task is added before executeOnExecutor, so the size check below
                    // already counts it.
                    runningTasks.add(backgroundTask);
                    backgroundTask.executeOnExecutor(AppHelper.getInstanceFor(parallelManager.activity).getThreadPool(0), new Void[0]);
                    // Running tasks leave this list only in their applyResult on the UI thread, so
                    // this poll, checked once a second, waits on the UI thread handling their
                    // completion.
                    while (runningTasks.size() >= 2) {
                        AppHelper.log("Waiting for parallel task queue size " + runningTasks.size(), false, false, false);
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException unused3) {
                        }
                    }
                    // The started task is removed by name, taking only the first match, so the
                    // next pass reads the following entry.
                    for (int i = 0; i < copyOnWriteArrayList.size(); i++) {
                        if (((app.task.BackgroundTask) copyOnWriteArrayList.get(i)).name.equals(nextTask.name)) {
                            copyOnWriteArrayList.remove(i);
                            break;
                        }
                    }
                }
        }
    }

    /**
     * Background half for mode 3, the picon update, and mode 8, the subnet scan.
     */
    public final void executeNetworkTask() {
        int mode = this.mode;
        Object second = this.second;
        int hostNumber = 1;
        switch (mode) {
            case 3:
                Activity activity = (Activity) second;
                // only_missingpicons defaults to true. Only when it is off are all renvalia deleted
                // before the update.
                if (!ProfilePreferences.initInstance(activity).getBoolean2("only_missingpicons", true)) {
                    AppHelper.getInstanceFor(activity).deleteAllRenvalia();
                }
                AppHelper.getInstanceFor(activity).clearCaches();
                AppHelper.getInstanceFor(activity).updateRenvalia(false);
                return;
            default:
                // Mode 8 picks one local IPv4 address, then probes hosts 1 to 255 under its prefix
                // on ten threads. devices and otherDevices are shared with every probe.
                ServerSetupStep setupStep = (ServerSetupStep) second;
                FragmentActivity fragmentActivity = setupStep.getActivity();
                CopyOnWriteArrayList devices = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList otherDevices = new CopyOnWriteArrayList<>();
                ArrayList addresses = new ArrayList<>();
                String hostAddress = null;
                try {
                    // Loopback and IPv6 addresses are skipped. With exactly one address left it is
                    // used, and with several the first one not excluded wins. With none,
                    // hostAddress stays null, so no scan runs and result is the empty list.
                    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                    while (networkInterfaces.hasMoreElements()) {
                        Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                        while (inetAddresses.hasMoreElements()) {
                            InetAddress address = inetAddresses.nextElement();
                            if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                                addresses.add(address);
                            }
                        }
                    }
                    if (addresses.size() == 1) {
                        hostAddress = ((InetAddress) addresses.get(0)).getHostAddress();
                    } else if (addresses.size() > 0) {
                        // Skip the well-known Wi-Fi Direct addresses
                        for (Object entry : addresses) {
                            InetAddress address = (InetAddress) entry;
                            if (!address.getHostAddress().equals("192.168.1.49") && !address.getHostAddress().equals("192.168.49.1")) {
                                hostAddress = address.getHostAddress();
                                break;
                            }
                        }
                    }
                } catch (Exception unused) {
                }
                if (hostAddress != null && hostAddress.lastIndexOf(".") > 0) {
                    // Probe every host of the local subnet
                    String prefix = hostAddress.substring(0, hostAddress.lastIndexOf(".") + 1);
                    // Ten threads bound how many probes run at once. All submitted probes queue
                    // inside the executor.
                    ExecutorService service = Executors.newFixedThreadPool(10);
                    ArrayList futures = new ArrayList<>();
                    while (true) {
                        // After the last submit, shutdown lets the queued probes finish. The loop
                        // then waits by checking isTerminated without pausing, and get is called
                        // on each future with any exception ignored.
                        if (hostNumber >= 256) {
                            service.shutdown();
                            while (!service.isTerminated()) {
                            }
                            try {
                                for (Object future : futures) {
                                    ((Future) future).get();
                                }
                            } catch (Exception unused2) {
                            }
                            // otherDevices is used only as a fallback. When nothing reached
                            // devices, every entry of otherDevices is copied in and announced as
                            // NETWORK_DEVICE_DISCOVERED.
                            if (devices.size() == 0 && otherDevices.size() > 0) {
                                for (Object entry : otherDevices) {
                                    String device = (String) entry;
                                    devices.add(device);
                                    AppHelper.getInstanceFor(fragmentActivity).runAsync(device, "NETWORK_DEVICE_DISCOVERED");
                                }
                            }
                            break;
                        }
                        // Cancellation is checked before each submit. shutdown then stops new work
                        // while already submitted probes run on, and result gets whatever devices
                        // holds at that moment.
                        if (setupStep.cancelled) {
                            service.shutdown();
                            break;
                        }
                        String host = prefix + hostNumber;
                        // The increment after each submit makes the loop submit exactly hosts 1
                        // through 255 before the check above ends it.
                        futures.add(service.submit(new androidx.media3.exoplayer.source.ReceiverProbe(host, devices, fragmentActivity, otherDevices, 2)));
                        hostNumber++;
                    }
                }
                result = devices;
                return;
        }
    }

    /**
     * Every mode that reaches here goes to applyResult; modes 3 and 8 go to finishNetworkTask
     * instead.
     */
    public final void finishTask() {
        switch (this.mode) {
            case 0:
                applyResult();
                return;
            case 1:
                applyResult();
                return;
            case 2:
                applyResult();
                return;
            case 4:
                applyResult();
                return;
            case 5:
                applyResult();
                return;
            case 6:
                applyResult();
                return;
            default:
                applyResult();
                return;
        }
    }

    /**
     * UI-thread end of modes 3 and 8.
     */
    public final void finishNetworkTask() {
        switch (this.mode) {
            case 3:
                // The two dialogs are dismissed separately with failures ignored, so one that is
                // already gone does not stop the other from closing.
                try {
                    ((DialogInterface) this.result).dismiss();
                } catch (Exception unused) {
                }
                Dialog dialog = ((PiconUpdateDialog) this.first).progressDialog;
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception unused2) {
                    }
                }
                return;
            default:
                // Clears the step's scan state, including a pending cancel request. It reads
                // first, which the mode-8 constructor filled from its owner argument.
                ServerSetupStep setupStep = (ServerSetupStep) this.first;
                setupStep.discoveryTask = null;
                setupStep.discoveryStarted = false;
                setupStep.cancelled = false;
                return;
        }
    }

    /**
     * Ignores params and returns null in every mode; output travels through result instead.
     */
    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                executeTask();
                return null;
            case 1:
                executeTask();
                return null;
            case 2:
                executeTask();
                return null;
            case 3:
                executeNetworkTask();
                return null;
            case 4:
                executeTask();
                return null;
            case 5:
                executeTask();
                return null;
            case 6:
                executeTask();
                return null;
            case 7:
                executeTask();
                return null;
            default:
                executeNetworkTask();
                return null;
        }
    }

    /**
     * Mode 7 starts with an empty result list and an empty CopyOnWriteArrayList of running inner
     * tasks.
     */
    public BackgroundTask(TaskManager taskManager, int i) {
        this(taskManager);
        this.mode = 7;
    }

    public BackgroundTask(ChannelListAdapter channelListAdapter, Context context) {
        this.mode = 0;
        this.first = context;
        this.second = channelListAdapter;
    }

    /**
     * The Context is held weakly, so this task does not keep it alive while the query runs.
     */
    public BackgroundTask(HbbtvRowAdapter hbbtvRowAdapter, Context context) {
        this.mode = 1;
        this.result = null;
        this.first = new WeakReference<>(context);
        this.second = hbbtvRowAdapter;
    }

    public BackgroundTask(CursorListAdapter cursorListAdapter, String str) {
        this.mode = 2;
        this.first = cursorListAdapter;
        this.second = str;
    }

    public BackgroundTask(SearchResultAdapter searchAdapter, Context context) {
        this.mode = 4;
        this.first = context;
        this.second = searchAdapter;
    }

    /**
     * result starts as an empty list so executeTask can add the processed task to it.
     */
    public BackgroundTask(TaskManager taskManager, app.task.BackgroundTask baseTask) {
        this.mode = 5;
        this.result = new ArrayList<>();
        this.first = taskManager;
        this.second = baseTask;
    }

    public BackgroundTask(TaskManager taskManager) {
        this.mode = 7;
        this.result = new ArrayList<>();
        this.second = new CopyOnWriteArrayList<>();
        this.first = taskManager;
    }

    public BackgroundTask(BackgroundTask backgroundTask, app.task.BackgroundTask baseTask, Activity activity) {
        this.mode = 6;
        this.first = baseTask;
        this.second = activity;
        this.result = backgroundTask;
    }

    /**
     * Runs on the UI thread. The value passed in is always null and is ignored.
     */
    @Override
    public final void onPostExecute(Object value) {
        switch (this.mode) {
            case 0:
                finishTask();
                return;
            case 1:
                finishTask();
                return;
            case 2:
                finishTask();
                return;
            case 3:
                finishNetworkTask();
                return;
            case 4:
                finishTask();
                return;
            case 5:
                finishTask();
                return;
            case 6:
                finishTask();
                return;
            case 7:
                finishTask();
                return;
            default:
                finishNetworkTask();
                return;
        }
    }

    @Override
    public final void onPreExecute() {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
                break;
            default:
                super.onPreExecute();
                break;
        }
    }
}

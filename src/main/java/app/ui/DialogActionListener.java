/*
 * Runs per-kind actions for dialog lifecycle events. Each callback switches on the int kind, and
 * the chosen branch casts the target to the type it expects, so a kind and its target have to
 * match or the cast throws ClassCastException. Kinds without their own case in onDialogDismissed
 * or onDialogClosed treat the target as a ThemeChangeListener and request an app restart. The
 * secondary constructors build kind 13 around a TimeUnitScheduler, kind 14 around a LinkedHashSet
 * used by removeRoute, and kind 12 around a web server handle.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.cast.framework.CastStateListener;

import app.dialog.callbacks.CallbackRegistry;
import app.dialog.callbacks.DialogListener;
import app.dialogs.PinDialogFragment;
import app.epg.AppHelper;
import app.network.ConnectionRoute;
import app.scheduling.Schedulers;
import app.server.WebServerHandle;
import app.settings.LiveChannelsFragment;
import app.settings.LogFileChangeListener;
import app.settings.OverlayPermissionChangeListener;
import app.settings.RecordingDirChangeListener;
import app.settings.ResetDefaultClickListener;
import app.settings.ThemeChangeListener;
import app.settings.WebServiceChangeListener;
import app.task.StatusTask;
import app.task.TaskManager;
import app.timing.TimeUnitScheduler;
import util.DateUtils;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.WebService;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

// Shared dialog and Cast state callback; the kind selects the action for the target object.
public final class DialogActionListener implements DialogListener,

    CastStateListener {

    /**
     * Unlike target, kind is not final, so reassigning it changes which branch every later
     * callback takes.
     */
    public int kind;
    /**
     * The runtime type depends on kind. For example, kinds 0 and 1 use TVVideoDialogCallback, kind
     * 3 uses PinDialogFragment, kind 5 uses LiveChannelsFragment, and kind 14 uses a Set of
     * routes.
     */
    public final Object target;

    public DialogActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Locks on this listener and casts the target to a raw Set, so it only works for targets that
     * are sets, such as the one built for kind 14. The route is passed to DateUtils.checkNotNull
     * before removal.
     */
    public final synchronized void removeRoute(ConnectionRoute route) {
        DateUtils.checkNotNull(route, "route");
        ((Set) this.target).remove(route);
    }

    @Override
    public final void onDialogShown(Dialog dialog) {
        // Kinds 0 and 1 re-zap to the current channel, pause, leave the player and then dismiss
        // the dialog. All other kinds ignore the show event.
        switch (this.kind) {
            case 0:
            case 1:
                TVVideoDialogCallback callback = (TVVideoDialogCallback) this.target;
                TVVideoActivity.zapToChannel(callback.activityView, TVVideoActivity.currentChannel);
                try 
                {

                    // Blocks the calling thread for one second between the zap and exitPlayer. An
                    // interrupt ends the wait early, and the exception is swallowed.
                    Thread.sleep(1000);

                }
                catch (InterruptedException e) {
                }
                callback.activityView.exitPlayer();
                dialog.dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDialogDismissed() {
        // Kinds 0 to 2, 6, 7 and 29 do nothing on dismissal. Kind 4 leaves the switch with no
        // action.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
                return;
            // Kind 3 finishes the activity that hosts the PIN dialog.
            case 3:
                ((PinDialogFragment) this.target).getHostActivity().finish();
                return;
            case 4:
                break;
            case 5: {
                LiveChannelsFragment channelsFragment = (LiveChannelsFragment) this.target;
                // Settings are saved before the launch attempt, so they persist even when the
                // launch fails.
                channelsFragment.saveSettings();

                try {
                    // getLaunchIntentForPackage returns null when the package has no launch
                    // intent. The resulting NullPointerException, like any failure to start the
                    // activity, is caught and ignored.
                    Intent launchIntent = channelsFragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.google.android.tv");
                    launchIntent.setPackage("com.google.android.tv");
                    channelsFragment.startActivity(launchIntent);
                }
                catch (Exception e) {}
                break;
            }
            case 8: {
                OverlayPermissionChangeListener permissionChangeListener = (OverlayPermissionChangeListener) this.target;
                // Opens the system overlay-permission screen for this app's own package with
                // request code 1234. The branch then falls through to the return of kinds 6 and 7.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + permissionChangeListener.fragment.getActivity().getPackageName()));
                permissionChangeListener.fragment.startActivityForResult(intent, 1234);
            }
            // falls through
            case 6:
            case 7:
                return;
            case 9: {
                RecordingDirChangeListener recordingDirListener = (RecordingDirChangeListener) this.target;
                // Runs only while recording_dir_set is false. It sets the flag first, so later
                // dismissals of kind 9 skip the restart-and-finish step.
                if (!ProfilePreferences.initInstance(recordingDirListener.fragment.getActivity()).getBoolean2("recording_dir_set", false)) {
                    Fragment fragment = recordingDirListener.fragment;
                    ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("recording_dir_set", true);
                    AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "RESTART_ACTIVITY");
                    fragment.getActivity().finish();
                }
                return;
            }
            case 28:
                // Kind 28 is the HbbTV premium warning: without premium the HbbTV page closes with it.
                ((Activity) this.target).finish();
                return;
            case 29:
                return;
            default:
                // Any unlisted kind, for example 10, reaches this branch and must carry a
                // ThemeChangeListener target.
                AppHelper.getInstanceFor(((ThemeChangeListener) this.target).fragment.getActivity()).runAsync(null, "RESTART_APP_LEGACY");
                return;
        }
    }

    @Override
    public final void onDialogAction(Dialog dialog) {
        // Only kinds 6, 7, 8 and 29 react to the dialog action. Kinds 6 and 8 both switch
        // webservice_enabled on, and kind 7 switches logToFileNew off.
        switch (this.kind) {
            case 6:
                ProfilePreferences.initInstance(((WebServiceChangeListener) this.target).fragment.getActivity()).putBoolean("webservice_enabled", true);
                return;
            case 7:
                ProfilePreferences.initInstance(((LogFileChangeListener) this.target).fragment.getActivity()).putBoolean("logToFileNew", false);
                return;
            case 8:
                ProfilePreferences.initInstance(((OverlayPermissionChangeListener) this.target).fragment.getActivity()).putBoolean("webservice_enabled", true);
                return;
            case 29: {
                // Kind 29 removes the decoder settings (player, hardware decoding) of every channel.
                ContentValues values = new ContentValues();
                values.putNull("player");
                values.put("hw", -1);
                // A null where-clause makes the update apply to every row of default_services. The
                // player column becomes null and hw becomes -1.
                AppHelper.getInstanceFor(((MainActivityTask) this.target).activity).database.db.update("default_services", values, null, null);
                // Drops the static defaultServices reference so it no longer holds rows from
                // before the update.
                AppHelper.defaultServices = null;
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onDialogClosed(Dialog dialog) {
        // Kinds 0 and 1 leave the switch without action, and kinds 3, 5, 9, 28 and 29 simply
        // return.
        switch (this.kind) {
            case 0:
            case 1:
                break;
            case 2: {
                ChannelPresenter presenter = (ChannelPresenter) this.target;
                // Kind 2 clears the manual sleep timer, stamps the activity's lastInteraction with
                // the current time and cancels its EPG refresh timer.
                ProfilePreferences.initInstance(presenter.activity).putString("sleeptimer_manual", "");
                Date date = new Date();
                TVVideoActivity activity = presenter.activity;
                activity.lastInteraction = date;

                activity.epgRefreshTimer.cancel();
                break;
            }
            // Kind 4 resets the fragment's defaults and then falls through to the bare return of
            // kind 3.
            case 4:
                ((ResetDefaultClickListener) this.target).fragment.resetDefaults();
                // falls through
            case 3:
                return;
            case 6: {
                // Queues a "Notification stop" status task with value 1000, then stops the
                // WebService service. Kind 8 repeats the same two steps.
                WebServiceChangeListener webServiceChangeListener = (WebServiceChangeListener) this.target;
                TaskManager.getInstanceForActivity(webServiceChangeListener.fragment.getActivity()).addTask(new StatusTask("Notification stop", 1000));
                Fragment fragment = webServiceChangeListener.fragment;
                fragment.getActivity().stopService(new Intent(fragment.getActivity(), WebService.class));
            }
            // falls through
            case 5:
                return;
            case 7: {
                // Turns on the static debug flag before the storage permission check for the log
                // file.
                AppHelper.debugLogging = true;
                LogFileChangeListener logFileChangeListener = (LogFileChangeListener) this.target;
                AppHelper appHelper = AppHelper.getInstanceFor(logFileChangeListener.fragment.getActivity());
                Activity activity = logFileChangeListener.fragment.getActivity();
                appHelper.checkStoragePermission(activity);
                return;
            }
            case 8: {
                OverlayPermissionChangeListener permissionChangeListener = (OverlayPermissionChangeListener) this.target;
                TaskManager.getInstanceForActivity(permissionChangeListener.fragment.getActivity()).addTask(new StatusTask("Notification stop", 1000));
                Fragment fragment = permissionChangeListener.fragment;
                fragment.getActivity().stopService(new Intent(fragment.getActivity(), WebService.class));
                return;
            }
            case 9:
            case 28:
            case 29:
                return;
            default:
                // Uses the same fallback as onDialogDismissed, so an unlisted kind restarts the
                // app on close as well as on dismissal.
                AppHelper.getInstanceFor(((ThemeChangeListener) this.target).fragment.getActivity()).runAsync(null, "RESTART_APP_LEGACY");
                return;
        }
    }

    @Override
    public final void onCastStateChanged(int state) {
        // Target must be a CallbackRegistry. Its callbacks are a CopyOnWriteArrayList, so iteration
        // runs over a snapshot.
        CallbackRegistry registry = (CallbackRegistry) this.target;
        for (DialogListener callbacks : registry.callbacks) {
            if (callbacks != null) {
                // registered callbacks are not notified of Cast state changes
            }
        }
    }

    /**
     * The unit is checked before the scheduler is built on Schedulers.DEFAULT. The kind is fixed
     * at 13, as in the scheduler and int constructors.
     */
    public DialogActionListener(TimeUnit unit) {
        this.kind = 13;
        DateUtils.checkNotNull(unit, "timeUnit");
        this.target = new TimeUnitScheduler(Schedulers.DEFAULT, unit);
    }

    public DialogActionListener(TimeUnitScheduler scheduler) {
        this.kind = 13;
        this.target = scheduler;
    }

    public DialogActionListener(int kind) {
        // every kind except 14 becomes a minute-based scheduler of kind 13
        if (kind != 14) {
            this.kind = 13;
            this.target = new TimeUnitScheduler(Schedulers.DEFAULT, TimeUnit.MINUTES);
        } else {
            this.kind = kind;
            // Insertion-ordered set of routes, later edited by removeRoute. It starts empty.
            this.target = new LinkedHashSet<>();
        }
    }

    public DialogActionListener(final WebServerHandle httpServer) {
        // Delegates to the main constructor, with the server handle as target and kind 12.
        this(httpServer, 12);
    }
}

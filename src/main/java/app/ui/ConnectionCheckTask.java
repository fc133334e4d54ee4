/*
 * Probes receiver profiles in the background by asking each for its power state and picks the
 * active profile; then, on the main thread, it reports the result, may show an error dialog and
 * queues follow-up work. doInBackground has three modes. With findWorking and no profileName it
 * tries the current profile, then the default id 0, then the remaining profiles. With a
 * profileName it probes only the profile of that name. Otherwise it probes only the active
 * profile. Each probe writes status and profileFound. A success switches the active profile in
 * ProfilePreferences and broadcasts PROFILE_CHANGED through AppHelper.runAsync, except while
 * AppHelper.isRefreshing is set. onPostExecute reads those fields to update ProfileStatus.title
 * and, when a profile was found, to queue tasks through TaskManager.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.AlarmManagerReceiver;
import de.zenrotec.dreamepg.tv.player.R;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.task.OfflineTimerTask;
import app.task.ReceiverSwitchTask;
import app.task.TaskManager;
import app.task.TimerUpdateTask;
import database.EpgDatabase;
import app.model2.Timer2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public final class ConnectionCheckTask extends AsyncTask<String, Void, Boolean> {
    public final Context context;
    public final String profileName;
    /**
     * Set by every probe: true unless the returned power state is -1 or 2.
     */
    public boolean profileFound = false;
    /**
     * True only when doInBackground switched to a profile other than the active one, or switched
     * while the changed flag was set; onPostExecute combines it with profileFound.
     */
    public boolean profileChanged = false;
    /**
     * Power state from the most recent probe; it stays -1 if no probe ran, and a final value of 1
     * triggers checkConnection.
     */
    public int status = -1;
    public final boolean showErrorDialog;
    /**
     * Selects the multi-profile search, but only when profileName is null; otherwise the by-name
     * or active-only probe runs.
     */
    public final boolean findWorking;
    /**
     * Supplies the context and the activeProfile snapshot used in onPostExecute, and is handed to
     * both dialog button handlers.
     */
    public final ProfileChangeListener owner;

    public ConnectionCheckTask(ProfileChangeListener listener, Context context, ProfileChangeListener onConnectionCheckTaskCompleted, boolean showErrorDialog, boolean findWorking, String profileName) {
        this.context = context;
        this.showErrorDialog = showErrorDialog;
        this.findWorking = findWorking;
        this.owner = onConnectionCheckTaskCompleted;
        this.profileName = profileName;
        // Snapshot of the active profile before any switch; onPostExecute compares it with the
        // final active profile to detect a switch to or from an "Other" profile.
        listener.activeProfile = ProfilePreferences.initInstance(context).activeProfile;
    }

    @Override
    public final Boolean doInBackground(String[] params) {
        AppHelper.log("Checkconnection: Started, profile: " + this.profileName + " Find working: " + this.findWorking, false, false, false);
        // Announces the start of a search before any network probe is made.
        AppHelper.getInstanceFor(this.context).runAsync(null, "PROFILE_SEARCHING");
        if (this.findWorking && this.profileName == null) {
            // oldProfile holds the candidate id of each stage. arrayList2 collects the ids already
            // probed so the later loops skip them.
            int oldProfile = ProfilePreferences.getInstance().activeProfile;
            ArrayList arrayList2 = new ArrayList();
            if (ProfilePreferences.initInstance(this.context).getBoolean2("check_preferdefaultprofile", true)) {
                // Whether the profile active at the start is of type "Other"; this decides whether
                // the default profile 0 may be tried below.
                boolean equals = ProfilePreferences.initInstance(this.context).getStringForProfile(oldProfile, "profile_type").equals("Other");
                // The first probe runs when the changed flag is set, or when the active profile is
                // a non-default, non-"Other" one.
                if (ProfilePreferences.getInstance().changed || (!equals && ProfilePreferences.getInstance().activeProfile != 0)) {
                    oldProfile = ProfilePreferences.getInstance().activeProfile;
                    // Only an "Other" active profile is probed itself; any other type is replaced
                    // by the default id 0. Example: active profile 3 of a normal type probes 0,
                    // while an "Other" profile 3 with changed set probes 3.
                    if (!ProfilePreferences.initInstance(this.context).getStringForProfile(oldProfile, "profile_type").equals("Other")) {
                        oldProfile = 0;
                    }
                    this.status = Enigma2Connection.getInstance().getPowerState(oldProfile);
                    this.profileFound = !(this.status == -1 || this.status == 2);
                    arrayList2.add(oldProfile);
                    // PROFILE_CHANGED is broadcast here with the current active name whether or
                    // not the probe above succeeded.
                    AppHelper.getInstanceFor(this.context).runAsync(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                }
                // Falls back to default profile 0 when nothing answered and 0 was not probed yet.
                // This applies only if the start profile is not "Other", or if the changed flag
                // forces it.
                if (!this.profileFound && !arrayList2.contains(0) && (!equals || ProfilePreferences.getInstance().changed)) {
                    oldProfile = 0;
                    this.status = Enigma2Connection.getInstance().getPowerState(oldProfile);
                    this.profileFound = !(this.status == -1 || this.status == 2);
                }
                if (this.profileFound) {
                    AppHelper.getInstanceFor(this.context).getClass();
                    if (!AppHelper.isRefreshing) {
                        // Switching happens only if the found id differs from the active one or
                        // the changed flag is set; an unchanged, already-active profile is left
                        // alone.
                        if (!(ProfilePreferences.getInstance().activeProfile == oldProfile && !ProfilePreferences.getInstance().changed)) {
                            this.profileChanged = true;
                            ProfilePreferences.initInstance(this.context).setActiveProfileId(oldProfile);
                            ProfilePreferences.initInstance(this.context).changed = false;
                            AppHelper.log("CheckConnectionTask: Changed to: " + oldProfile, false, false, false);
                            AppHelper.getInstanceFor(this.context).runAsync(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                        }
                    }
                }
                arrayList2.add(oldProfile);
            }
            // Probes the active profile when nothing answered and either nothing was probed yet
            // (the prefer-default preference is off) or the active profile is not 0.
            if (!this.profileFound && (arrayList2.size() == 0 || ProfilePreferences.getInstance().activeProfile != 0)) {
                oldProfile = ProfilePreferences.getInstance().activeProfile;
                this.status = Enigma2Connection.getInstance().getPowerState(oldProfile);
                this.profileFound = !(this.status == -1 || this.status == 2);
                arrayList2.add(oldProfile);
                if (this.profileFound) {
                    AppHelper.getInstanceFor(this.context).getClass();
                    if (!AppHelper.isRefreshing) {
                        // Re-sets the same id so the changed flag is cleared and listeners get the
                        // name again.
                        ProfilePreferences.initInstance(this.context).setActiveProfileId(oldProfile);
                        ProfilePreferences.initInstance(this.context).changed = false;
                        AppHelper.log("CheckConnectionTask: Active connection is fine: " + ProfilePreferences.getInstance().activeProfile, false, false, false);
                        AppHelper.getInstanceFor(this.context).runAsync(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                    }
                }
            }
            if (!this.profileFound) {
                // First pass over the remaining profiles in getProfileIds order: only non-"Other"
                // types that were not yet probed; the first one that answers ends the loop.
                for (String obj : ProfilePreferences.getInstance().getProfileIds()) {
                    // The string id is boxed through Integer.valueOf so contains compares it with
                    // the Integer entries added earlier.
                    if (!arrayList2.contains(Integer.valueOf(obj)) && !ProfilePreferences.initInstance(this.context).getStringForProfile(Integer.parseInt(obj), "profile_type").equals("Other")) {
                        this.status = Enigma2Connection.getInstance().getPowerState(Integer.parseInt(obj));
                        this.profileFound = !(this.status == -1 || this.status == 2);
                        if (this.profileFound) {
                            AppHelper.getInstanceFor(this.context).getClass();
                            if (!AppHelper.isRefreshing) {
                                AppHelper.log("CheckConnectionTask: Changed to: " + obj, false, false, false);
                                this.profileChanged = true;
                                ProfilePreferences.initInstance(this.context).setActiveProfileId(Integer.parseInt(obj));
                                ProfilePreferences.initInstance(this.context).changed = false;
                                AppHelper.getInstanceFor(this.context).runAsync(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                            }
                            break;
                        } else {
                            continue;
                        }
                    }
                }
                for (String str2 : ProfilePreferences.getInstance().getProfileIds()) {
                    // Second pass: "Other" profiles, tried only when the autoswitch preference is
                    // on (default false); the profileFound test skips every entry once a profile
                    // has answered.
                    if (!this.profileFound && !arrayList2.contains(Integer.valueOf(str2)) && ProfilePreferences.initInstance(this.context).getStringForProfile(Integer.parseInt(str2), "profile_type").equals("Other") && ProfilePreferences.initInstance(this.context).getBoolean2("autoswitch", false)) {
                        this.status = Enigma2Connection.getInstance().getPowerState(Integer.parseInt(str2));
                        this.profileFound = !(this.status == -1 || this.status == 2);
                        if (this.profileFound) {
                            AppHelper.getInstanceFor(this.context).getClass();
                            if (!AppHelper.isRefreshing) {
                                AppHelper.log("CheckConnectionTask: Changed to: " + str2, false, false, false);
                                this.profileChanged = true;
                                ProfilePreferences.initInstance(this.context).setActiveProfileId(Integer.parseInt(str2));
                                ProfilePreferences.initInstance(this.context).changed = false;
                                AppHelper.getInstanceFor(this.context).runAsync(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                                break;
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
        } else {
            if (this.profileName != null) {
                // By-name mode: only the first profile whose name equals profileName is probed,
                // and the loop ends after that match whether or not it answered.
                Iterator<String> it = ProfilePreferences.getInstance().getProfileIds().iterator();
                while (it.hasNext()) {
                    String next = it.next();
                    if (ProfilePreferences.getInstance().getProfileNameById(Integer.parseInt(next)).equals(this.profileName)) {
                        this.status = Enigma2Connection.getInstance().getPowerState(Integer.parseInt(next));
                        this.profileFound = !(this.status == -1 || this.status == 2);
                        if (this.profileFound) {
                            AppHelper.getInstanceFor(this.context).getClass();
                            if (!AppHelper.isRefreshing) {
                                ProfilePreferences.initInstance(this.context).setActiveProfileId(Integer.parseInt(next));
                                ProfilePreferences.initInstance(this.context).changed = false;
                                AppHelper.getInstanceFor(this.context).runAsync(ProfilePreferences.getInstance().getActiveProfileName(), "PROFILE_CHANGED");
                                break;
                            }
                        }
                        break;
                    }
                }
            } else {
                // Active-only mode probes without switching profiles; a success just clears the
                // changed flag.
                this.status = Enigma2Connection.getInstance().getPowerState(ProfilePreferences.getInstance().activeProfile);
                boolean z2 = (this.status == -1 || this.status == 2) ? false : true;
                this.profileFound = z2;
                if (this.profileFound) {
                    ProfilePreferences.initInstance(this.context).changed = false;
                }
            }
        }
        // Only the status of the last probe made counts here.
        if (this.status == 1) {
            Enigma2Connection.getInstance().checkConnection();
        }
        return null;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            ProfileChangeListener listener = this.owner;
            Context ctx = listener.context;
            AppHelper.log("Profile check finished, powerstate: " + this.status + " Result: " + this.profileFound + " Activated: " + ProfilePreferences.initInstance(ctx).getActiveProfileName(), false, false, false);
            AppHelper.getInstanceFor(ctx).runAsync(null, "POWERSTATE_AVAILABLE");
            boolean wasChanged = ProfilePreferences.initInstance(ctx).changed;
            if (!this.profileFound && this.findWorking) {
                ProfilePreferences.initInstance(ctx).changed = true;
                AppHelper.getInstanceFor(ctx).runAsync(ctx.getString(R.string.offline), "PROFILE_CHANGED");
            }
            // The detail text comes from the last connection error. The markers are tested in
            // order and the first match wins; for example, a result containing both "401/" and
            // "SSLHANDSHAKE" gets the credentials message.
            if (this.showErrorDialog && !this.profileFound) {
                String message;
                if (Enigma2Connection.getInstance().getLastError() == null) {
                    message = AppHelper.getErrorMessage(ctx, ctx.getString(R.string.please_check_data) + " " + Enigma2Connection.getInstance().getLastError());
                } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("403/")) {
                    message = ctx.getString(R.string.server_forbidden);
                } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("401/")) {
                    // The 401 hint depends on whether authentication is already enabled for the
                    // profile.
                    message = ProfilePreferences.initInstance(ctx).getBoolean2("check_useauthentication_internal", false)
                            ? ctx.getString(R.string.check_user_password)
                            : ctx.getString(R.string.check_user_password_needlogin);
                } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("412/")) {
                    message = ctx.getString(R.string.check_user_password_token);
                } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("SSLHANDSHAKE")) {
                    message = ctx.getString(R.string.server_msg_ssl);
                } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("UNKNOWNHOSTEXCEPTION")) {
                    message = ctx.getString(R.string.server_unknownhost_msg);
                } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("EHOSTUNREACH") || androidx.mediarouter.media.PreferenceHelpers.lastResultContains("NULLPOINTEREXCEPTION")) {
                    message = ctx.getString(R.string.server_unreachable_msg);
                } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("EOFEXCEPTION") || androidx.mediarouter.media.PreferenceHelpers.lastResultContains("ECONNREFUSED")) {
                    message = ctx.getString(R.string.server_msg_https);
                } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("FILENOTFOUNDEXCEPTION")) {
                    message = ProfilePreferences.initInstance(ctx).getBoolean2("check_useauthentication_internal", false)
                            ? ctx.getString(R.string.check_user_password)
                            : ctx.getString(R.string.check_user_password_needlogin);
                } else if (androidx.mediarouter.media.PreferenceHelpers.lastResultContains("SOCKETTIMEOUTEXCEPTION")) {
                    message = ctx.getString(R.string.server_unreachable_port_msg);
                } else if (Enigma2Connection.getInstance().getLastError().equalsIgnoreCase("UNKNOWN")) {
                    message = ctx.getString(R.string.server_unreachable_msg);
                } else {
                    message = AppHelper.getErrorMessage(ctx, ctx.getString(R.string.please_check_data) + " " + Enigma2Connection.getInstance().getLastError());
                }
                // A host name containing an underscore replaces any chosen message with the
                // underscore hint.
                String details = ProfilePreferences.initInstance(ctx).getString3("edittext_host_internal", "").contains("_")
                        ? ctx.getString(R.string.underscore_not_allowed) : message;
                // The dialog itself shows generic text. The chosen message appears only through
                // the details button, and the next button goes to ActionClickListener with action
                // 0.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, AppHelper.getInstanceFor(ctx).getAlertDialogTheme());
                builder.setTitle(R.string.connection_error);
                builder.setMessage(R.string.connection_error_msg);
                builder.setPositiveButton(R.string.next, new ActionClickListener(listener, 0));
                builder.setNegativeButton(R.string.details, new ConnectionErrorDialog(listener, details, this.profileFound));
                // Errors from showing the dialog are swallowed so the rest of onPostExecute still
                // runs.
                try {
                    builder.create().show();
                } catch (Exception e) {
                }
            }
            // ProfileStatus.title holds the last profile name shown. A mismatch means a different
            // receiver answered, so bouquets are reloaded before the title is updated below.
            if (this.profileFound && !ProfileStatus.title.equals(ProfilePreferences.initInstance(ctx).getActiveProfileName())) {
                AppHelper.getInstanceFor(ctx).loadBouquets(false);
                AppHelper.getInstanceFor(ctx).runAsync(null, "PROFILE_CHANGED");
            }
            if (this.profileFound) {
                ProfileStatus.title = ProfilePreferences.initInstance(ctx).getActiveProfileName();
            }
            if (this.profileFound && this.profileChanged) {
                if (!ProfileStatus.title.equals(ProfilePreferences.initInstance(ctx).getActiveProfileName())) {
                    ProfileStatus.title = ProfilePreferences.initInstance(ctx).getActiveProfileName();
                }
            } else if (!this.showErrorDialog && !this.profileFound && !ProfileStatus.title.equals(ctx.getString(R.string.offline_title))) {
                ProfileStatus.title = ctx.getString(R.string.offline_title);
            }
            // Follow-up work runs only after a successful check that did not start from the
            // changed state.
            if (!wasChanged && this.profileFound) {
                AppHelper.log("onConnectionCheckTaskCompleted: Result " + this.profileFound + " Active profile: " + ProfilePreferences.getInstance().activeProfile, false, false, false);
                if (ProfilePreferences.initInstance(ctx).getBoolean2("offline_timer_available", false)) {
                    // The flag is cleared before the query so the stored offline timers are queued
                    // only once.
                    ProfilePreferences.initInstance(ctx).putBoolean("offline_timer_available", false);
                    EpgDatabase database = AppHelper.getInstanceFor(ctx).database;
                    // Selects enabled timers with state -100 whose end lies after now, using the
                    // same date format EpgDatabase uses to parse stored dates.
                    String selection = "disabled = 0  AND end > \"" + EpgDatabase.getDateFormat().format(new Date()) + "\" AND state = -100";
                    Context databaseContext = database.context;
                    // A getProfileIdIfOther result of 0 matches timers without a pid; any other
                    // result restricts the query to that profile's timers.
                    String query = ProfilePreferences.initInstance(databaseContext).getProfileIdIfOther() == 0
                            ? selection + " AND pid IS NULL"
                            : selection + " AND pid = " + ProfilePreferences.initInstance(databaseContext).getProfileIdIfOther();
                    // Timers come back ordered by start, so the OfflineTimerTasks are queued in
                    // start order.
                    ArrayList<Timer2> timers = EpgDatabase.cursorToTimers(database.db.query("timer", null, query, null, null, null, "start"));
                    if (timers.size() > 0) {
                        ArrayList serviceReferences = new ArrayList();
                        for (Timer2 timer : timers) {
                            TaskManager.getInstance(ctx).addTask(new OfflineTimerTask(timer));
                            if (!serviceReferences.contains(timer.getReference())) {
                                serviceReferences.add(timer.getReference());
                            }
                        }
                    }
                }
                if (ProfilePreferences.initInstance(ctx).getBoolean2("check_resumeupdate", true)) {
                    // Read and then cleared, so a failed update is retried at most once per
                    // successful check.
                    boolean retryUpdate = ProfilePreferences.initInstance(ctx).getBoolean2("lastUpdateFailed", false);
                    ProfilePreferences.initInstance(ctx).putBoolean("lastUpdateFailed", false);
                    String lastUpdate = ProfilePreferences.initInstance(ctx).getString3("last_autoupdate", null);
                    String nextUpdate = ProfilePreferences.initInstance(ctx).getString3("next_autoupdate", null);
                    AppHelper.log("Last update: " + lastUpdate + " Next update: " + nextUpdate, false, false, false);
                    // The stored dates are compared only when both are present and no retry is
                    // pending already.
                    if (!retryUpdate && nextUpdate != null && nextUpdate.length() > 0 && lastUpdate != null && lastUpdate.length() > 0) {
                        try {
                            Date nextDate = EpgDatabase.getDateFormat().parse(nextUpdate);
                            Date lastDate = EpgDatabase.getDateFormat().parse(lastUpdate);
                            Date now = new Date();
                            // The scheduled update lies in the past although it was planned after the last one
                            if (lastDate.before(nextDate) && nextDate.before(now)) {
                                AppHelper.log("Skipped update. Retrying.", false, false, false);
                                retryUpdate = true;
                            }
                        } catch (ParseException e) {
                        }
                    }
                    if (retryUpdate) {
                        AppHelper.log("Last update failed. Trying again", false, false, false);
                        Calendar calendar = Calendar.getInstance();
                        // Calendar field 12 is MINUTE, so the retry alarm fires one minute from
                        // now.
                        calendar.add(12, 1);
                        ProfilePreferences.initInstance(ctx).putBoolean("resumedUpdate", true);
                        Context listenerContext = listener.context;
                        AlarmManagerReceiver.setupAlarm(listenerContext, ProfilePreferences.initInstance(listenerContext).getBoolean2("check_dataupdate", false),
                                ProfilePreferences.initInstance(ctx).getString3("update_interval", "0"), calendar.getTimeInMillis(), false, 124);
                    }
                }
                boolean previousIsOther = ProfilePreferences.initInstance(ctx).getStringForProfile(listener.activeProfile, "profile_type").equals("Other");
                boolean currentIsOther = ProfilePreferences.initInstance(ctx).getString3("profile_type", "").equals("Other");
                // A profile switch in which either the old or the new profile is "Other" queues a
                // ReceiverSwitchTask, unless a refresh is running.
                if (listener.activeProfile != ProfilePreferences.initInstance(ctx).activeProfile && (previousIsOther || currentIsOther)) {
                    AppHelper.log("Other receiver switch happened", false, false, false);
                    AppHelper.getInstanceFor(ctx).getClass();
                    if (!AppHelper.isRefreshing) {
                        TaskManager.getInstance(ctx).addTask(new ReceiverSwitchTask());
                    }
                }
                // A timer update is queued after 5000 ms when auto timer update is on and nothing
                // is refreshing or updating. If an update or refresh is running, no tasks are
                // active and AppHelper is not initialized, a TimerUpdateTask with different
                // arguments is queued instead.
                if (ProfilePreferences.initInstance(ctx).getBoolean2("check_timer_autoupdate", true) && !AppHelper.isRefreshing && !AppHelper.getInstanceFor(ctx).updating) {
                    TaskManager taskManager = TaskManager.getInstance(ctx);
                    boolean noOtherReceiver = !previousIsOther && !currentIsOther;
                    taskManager.addTaskDelayed(new TimerUpdateTask(7, true, noOtherReceiver), 5000);
                } else if ((AppHelper.getInstanceFor(ctx).updating || AppHelper.isRefreshing) && !TaskManager.getInstance(ctx).tasksRunning && !AppHelper.getInstanceFor(ctx).initialized) {
                    TaskManager.getInstance(ctx).addTaskDelayed(new TimerUpdateTask(5, false, false), 5000);
                }
            }
            if (wasChanged && !this.profileFound) {
                int offlineValue = OfflineState.value;
            }
            // Clears the shared flag that ProfileChangeListener checks before cancelling a running
            // check, then announces that the search has ended.
            ProfileChangeListener.searching = false;
            AppHelper.getInstanceFor(ctx).runAsync(null, "PROFILE_SEARCHING_DONE");
            return;
        }
        AppHelper.log("Profile check skipped", false, false, false);
    }
}

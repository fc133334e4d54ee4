/*
 * Reports the result of adding a timer, branching in execute on the inherited finished flag. On
 * success it shows a toast. If the timer's audioFormat parses to a positive id, it queues a
 * TimerUpdateTask. Otherwise it stores a Timer2 copy for the active profile, refreshes the cached
 * timers, queues a MovieLinkTask and posts TIMER_STATE_CHANGED. Timer alarms are rebuilt after
 * either path. On failure the inherited message selects a conflict dialog, a VPS retry question,
 * the offline-timer path or a generic error dialog. addOfflineTimer stores a local copy with state
 * -100 and sets a profile flag.
 */
package app.task;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.appcompat.app.AlertDialog;

import app.model2.Timer2;
import app.dialogs.TimerConflictDialog;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.ServicePair;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.text.MessageFormat;
import java.util.ArrayList;

public final class AddTimerTask extends BackgroundTask {
   /**
    * The timer being added, used both for the success messages and for every local copy stored
    * here.
    */
   public final BaseService timer;

   public AddTimerTask(String name, int priority, BaseService timer) {
      super(name, priority);
      this.timer = timer;
   }

   @Override
   public final void execute(Activity activity) {
      if(this.finished) {
         BaseService timer = this.timer;
         BackgroundTask.showToast(activity, MessageFormat.format(activity.getString(R.string.timer_added_toas), new Object[]{timer.getNameWithStart()}), 1);
         // audioFormat is read as a numeric timer id. A null value, a non-numeric text or a parse
         // failure all leave 0. For example, "17" selects the update branch, while "abc" or "0"
         // selects the local insert.
         int timerId = 0;

         try {
            if(this.timer.audioFormat != null) {
                timerId = Integer.parseInt(this.timer.audioFormat);
            }
         } catch (Exception e) {
            timerId = 0;
         }

         if(timerId > 0) {
            TaskManager.getInstanceForActivity(activity).addTask(new TimerUpdateTask(4));
         } else {
            // The list holds only this one Timer2 copy, because insertTimers takes a list.
            ArrayList timers = new ArrayList();
            timers.add(new Timer2(this.timer));
            AppHelper.getInstanceFor(activity).database.insertTimers(ProfilePreferences.initInstance(activity).getProfileIdIfOther(), timers, true, false);
            // The cache is refreshed after the insert, so listeners of the following
            // TIMER_STATE_CHANGED see the new row.
            AppHelper.getInstanceFor(activity).refreshCachedTimers();
            TaskManager.getInstanceForActivity(activity).addTask(new MovieLinkTask("Movie Link", false, null));
            AppHelper.getInstanceFor(activity).runAsync(new ServicePair(null, this.timer), "TIMER_STATE_CHANGED");
         }

         // Both success branches reach this call, so alarms are rebuilt whether the timer came
         // back with an id or was stored locally.
         AppHelper.getInstanceFor(activity).addTimerAlarms(null);
      } else {
         // The message is matched case-insensitively against the English "conflicting" and the
         // German "konflikt", so a message such as "Timer Konflikt" also counts as a conflict.
         if(this.message != null && (this.message.toLowerCase().contains("conflicting") || this.message.toLowerCase().contains("konflikt"))) {
            AppHelper.getInstance();
            // With R mode on, no conflict dialog is shown and the message falls through
            // to the checks below.
            if(!AppHelper.isRModeOn()) {
               FragmentManager fragmentManager = activity.getFragmentManager();

               // Any exception while building or showing the conflict dialog is swallowed, and the
               // method still returns below.
               try {
                  TimerConflictDialog dialog = new TimerConflictDialog();
                  dialog.activity = activity;
                  dialog.timers = this.timer;
                  dialog.show(fragmentManager, "fragment_conflict_dialog");
               } catch (Exception e) {
               }

               // Returning here keeps a conflict message from also reaching the VPS check or the
               // generic error dialog.
               return;
            }
         }

         // This check runs only after the conflict check, so a message that mentions both conflict
         // and "vps" gets the conflict dialog unless R mode is on.
         if(this.message != null && this.message.toLowerCase().contains("vps")) {
            // The yes button gets a RetryClickListener built with this task and code 0. No simply
            // closes the dialog.
            AlertDialog.Builder builder = (new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme())).setTitle(R.string.vps_failed_title).setMessage(activity.getString(R.string.vps_failed_msg)).setPositiveButton(activity.getString(R.string.yes), new RetryClickListener(this, activity, 0)).setNegativeButton(activity.getString(R.string.no), null);

            try {
               builder.create().show();
            } catch (Exception e) {
            }
         } else if("OFFLINE".equals(this.message)) {
            // When the profile option check_offlinetimer_auto is on (default false), the offline
            // copy is stored without asking.
            if(ProfilePreferences.initInstance(activity).getBoolean2("check_offlinetimer_auto", false)) {
               this.addOfflineTimer(activity);
            } else {
               // Same question pattern as the VPS case, but the RetryClickListener gets code 1.
               AlertDialog.Builder builder = (new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme())).setTitle(R.string.question_offline_timer_title).setMessage(activity.getString(R.string.question_offline_timer)).setPositiveButton(activity.getString(R.string.yes), new RetryClickListener(this, activity, 1)).setNegativeButton(activity.getString(R.string.no), null);

               try {
                  builder.create().show();
               } catch (Exception e) {
               }
            }
         } else {
            // The fallback for every other message, null included. It formats the timer name
            // together with AppHelper's error text for the message.
            AlertDialog.Builder builder = (new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme())).setTitle(R.string.timer_add_failed).setMessage(MessageFormat.format(activity.getString(R.string.timer_add_msg), new Object[]{this.timer.getName(), AppHelper.getErrorMessage(activity, this.message)})).setPositiveButton(activity.getString(R.string.close), null);

            try {
               builder.create().show();
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * Stores the timer locally as an offline entry. OfflineTimerTask later sets the matching row's
    * state to 0 on success, or deletes it on failure.
    */
   public final void addOfflineTimer(Activity activity) {
      ArrayList list = new ArrayList();
      Timer2 offlineTimer = new Timer2(this.timer);

      try {
         // Parsing the constant always yields -100, which marks the stored copy as offline.
         offlineTimer.state = Integer.parseInt("-100");
      } catch (Exception e) {
      }

      list.add(offlineTimer);
      AppHelper.getInstanceFor(activity).database.insertTimers(ProfilePreferences.initInstance(activity).getProfileIdIfOther(), list, true, false);
      AppHelper.getInstanceFor(activity).refreshCachedTimers();
      AppHelper.getInstanceFor(activity).runAsync(new ServicePair(null, this.timer), "TIMER_STATE_CHANGED");
      // The profile flag is set only after the row is stored and the change has been posted.
      ProfilePreferences.initInstance(activity).putBoolean("offline_timer_available", true);
   }

   public final BaseService getTimer() {
      return this.timer;
   }
}

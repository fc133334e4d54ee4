/*
 * Reports the result of toggling a timer between enabled and disabled. On success, execute flips
 * the local disabled column for the matching rows, refreshes the cached timers, posts
 * TIMER_STATE_CHANGED with the old and new timer, shows a toast and rebuilds alarms. A failure
 * message containing "conflicting" opens the conflict dialog. Any other failure shows an error.
 * The task always uses priority 3.
 */
package app.task;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ContentValues;

import database.EpgDatabase;
import app.dialogs.TimerConflictDialog;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.ServicePair;

import de.zenrotec.dreamepg.tv.player.R;

import java.text.MessageFormat;

public final class TimerStateTask extends BackgroundTask {
   public final BaseService oldTimer;
   public final BaseService timer;

   public TimerStateTask(String name, BaseService timer, BaseService oldTimer) {
      super(name, 3);
      this.timer = timer;
      this.oldTimer = oldTimer;
   }

   @Override
   public final void execute(Activity activity) {
      if(this.finished) {
         BaseService timer = this.timer;
         String message = MessageFormat.format(activity.getString(R.string.timer_changed), timer.getNameWithStart());
         // The toast text depends on the state before the toggle: an active timer is reported as
         // disabled, an inactive one as enabled.
         if(this.timer.isActive()) {
            message = MessageFormat.format(activity.getString(R.string.timer_state_disabled), timer.getName());
         } else {
            message = MessageFormat.format(activity.getString(R.string.timer_state_enabled), timer.getName());
         }

         EpgDatabase database = AppHelper.getInstanceFor(activity).database;
         database.db.beginTransactionNonExclusive();
         ContentValues values = new ContentValues();
         // The column records the new state, so a currently active timer is written with disabled
         // "1".
         if(this.timer.isActive()) {
            values.put("disabled", "1");
         } else {
            values.put("disabled", "0");
         }

         // Rows are matched by escaped title and by start time in the regular time format, plus
         // the database's profile condition. Only rows of the relevant profile are changed.
         String sqlWhere = "title IN(\"" + EpgDatabase.escape(timer.getName()) + "\") AND start IN (\"" + EpgDatabase.getTimeFormat().format(this.timer.startTime) + "\") " + database.getProfileCondition(false);
         database.db.update("timer", values, sqlWhere, null);
         database.db.setTransactionSuccessful();
         database.db.endTransaction();
         AppHelper.getInstanceFor(activity).refreshCachedTimers();
         // The pair carries the old timer first and the new timer second, so listeners can compare
         // the two.
         AppHelper.getInstanceFor(activity).runAsync(new ServicePair(this.oldTimer, timer), "TIMER_STATE_CHANGED");
         BackgroundTask.showToast(activity, message, 1);
         AppHelper.getInstanceFor(activity).addTimerAlarms(null);
      } else if(this.message != null && this.message.toLowerCase().contains("conflicting")) {
         FragmentManager fragmentManager = activity.getFragmentManager();
         TimerConflictDialog dialog = new TimerConflictDialog();
         dialog.activity = activity;
         dialog.timers = this.timer;
         dialog.show(fragmentManager, "fragment_conflict_dialog");
      } else {
         // Any other failure, null message included, shows the timer_couldnot_changed error with
         // the inherited message.
         AppHelper.getInstanceFor(activity).showError(activity, activity.getString(R.string.timer_couldnot_changed), this.message, true);
      }

   }

   public final BaseService getTimer() {
      return this.timer;
   }

   public final BaseService getOldTimer() {
      return this.oldTimer;
   }
}

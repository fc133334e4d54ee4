/*
 * Reports the result of deleting a timer. On success, execute removes the local row, refreshes the
 * cached timers, posts TIMER_REMOVED with the timer, shows a toast and rebuilds alarms. On failure
 * it shows an error with the inherited message and leaves local data untouched. The task always
 * uses priority 3.
 */
package app.task;

import android.app.Activity;

import app.epg.AppHelper;
import app.model2.BaseService;

import de.zenrotec.dreamepg.tv.player.R;

import java.text.MessageFormat;

public final class DeleteTimerTask extends BackgroundTask {
   public final BaseService timer;

   public DeleteTimerTask(String name, BaseService timer) {
      super(name, 3);
      this.timer = timer;
   }

   @Override
   public final void execute(Activity activity) {
      if(this.finished) {
         // The toast text is built before the row is deleted, from the timer's name and start.
         String message = MessageFormat.format(activity.getString(R.string.timer_deleted), new Object[]{this.timer.getNameWithStart()});
         AppHelper.getInstanceFor(activity).database.deleteTimer(this.timer);
         AppHelper.getInstanceFor(activity).refreshCachedTimers();
         AppHelper.getInstanceFor(activity).runAsync(this.timer, "TIMER_REMOVED");
         BackgroundTask.showToast(activity, message, 1);
         AppHelper.getInstanceFor(activity).addTimerAlarms(null);
      } else {
         AppHelper.getInstanceFor(activity).showError(activity, activity.getString(R.string.timer_couldnot_deleted), this.message, true);
      }

   }

   public final BaseService getTimer() {
      return this.timer;
   }
}

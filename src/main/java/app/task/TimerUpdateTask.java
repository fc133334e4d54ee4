/*
 * A timer refresh task named "Timer Update". broadcastFinish acts in one of two modes. With
 * dataAvailable true it acts only on success, posting TIMER_DATA_AVAILABLE and optionally a
 * snackbar request. With dataAvailable false it always posts DATA_UPDATE_FINISH_OTHER tagged
 * "Timer" and REFRESH_FINISHED tagged with ListPresenter's class string.
 */
package app.task;

import android.content.Context;

import common.BouquetHolder;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

import app.ui.ListPresenter;

public final class TimerUpdateTask extends BackgroundTask {
   public boolean dataAvailable = false;
   public boolean showSnackbar;

   /**
    * This constructor leaves dataAvailable false, so the task posts the two refresh events when it
    * finishes.
    */
   public TimerUpdateTask(int priority) {
      super("Timer Update", priority);
   }

   public TimerUpdateTask(int priority, boolean dataAvailable, boolean showSnackbar) {
      super("Timer Update", priority);
      this.dataAvailable = dataAvailable;
      this.showSnackbar = showSnackbar;
   }

   @Override
   public final void broadcastFinish(Context context) {
      if(this.dataAvailable) {
         if(this.finished) {
            AppHelper.getInstanceFor(context).runAsync(null, "TIMER_DATA_AVAILABLE");
            // The snackbar is requested only when showSnackbar is set. It carries the timer-list
            // text, an action label, the action key SNACKBAR_ACTION_TIMER and the value 7.
            if(this.showSnackbar) {
               AppHelper.getInstanceFor(context).runAsync(new BouquetHolder(context.getString(R.string.timer_list_updated), context.getString(R.string.snackbar_action_timer), "SNACKBAR_ACTION_TIMER", 7), "SHOW_SNACKBAR");
            }
         }
      } else {
         AppHelper.getInstanceFor(context).runAsync("Timer", "DATA_UPDATE_FINISH_OTHER");
         AppHelper.getInstanceFor(context).runAsync(ListPresenter.class.toString(), "REFRESH_FINISHED");
      }

   }
}

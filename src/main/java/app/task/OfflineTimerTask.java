/*
 * Settles a timer that was stored locally with offline state (see AddTimerTask.addOfflineTimer).
 * On success, execute shows a toast, sets state 0 on the matching timer rows inside a transaction,
 * refreshes the cached timers, posts TIMER_STATE_CHANGED and queues a TimerUpdateTask at priority
 * 5. On failure it shows an error toast, deletes the local timer, refreshes the cache and posts
 * the same event.
 */
package app.task;

import android.app.Activity;
import android.content.ContentValues;

import database.EpgDatabase;
import app.epg.AppHelper;
import app.model2.ServicePair;

import de.zenrotec.dreamepg.tv.player.R;

import app.model2.Timer2;

import java.text.MessageFormat;

public final class OfflineTimerTask extends BackgroundTask {
   public final Timer2 offlineTimer;

   public OfflineTimerTask(Timer2 offlineTimer) {
      super("Offline timer", 2);
      this.offlineTimer = offlineTimer;
   }

   @Override
   public final void execute(Activity activity) {
      if(this.finished) {
         BackgroundTask.showToast(activity, MessageFormat.format(activity.getString(R.string.timer_added_toas), new Object[]{this.offlineTimer.getNameWithStart()}), -1);
         EpgDatabase database = AppHelper.getInstanceFor(activity).database;
         // The update runs inside a non-exclusive transaction that is marked successful and ended
         // right after the single update.
         database.db.beginTransactionNonExclusive();
         ContentValues values = new ContentValues();
         values.put("state", Integer.valueOf(0));
         // Rows are matched by escaped title, by start time formatted with the offline time
         // format, and by escaped service name. The start must therefore be formatted exactly as
         // it was stored.
         String sqlWhere = "title IN(\"" + EpgDatabase.escape(this.offlineTimer.name) + "\") AND start IN (\"" + EpgDatabase.getOfflineTimeFormat().format(this.offlineTimer.startTime) + "\") AND servicename = \"" + EpgDatabase.escape(this.offlineTimer.serviceName) + "\"";
         // Every row matching all three conditions gets state 0. If none match, nothing changes.
         database.db.update("timer", values, sqlWhere, null);
         database.db.setTransactionSuccessful();
         database.db.endTransaction();
         AppHelper.getInstanceFor(activity).refreshCachedTimers();
         AppHelper.getInstanceFor(activity).runAsync(new ServicePair(null, this.offlineTimer), "TIMER_STATE_CHANGED");
         TaskManager.getInstanceForActivity(activity).addTask(new TimerUpdateTask(5));
      } else {
         // The failure toast uses the timer_add_msg pattern with the timer's name and AppHelper's
         // text for the inherited message.
         BackgroundTask.showToast(activity, MessageFormat.format(activity.getString(R.string.timer_add_msg), new Object[]{this.offlineTimer.name, AppHelper.getErrorMessage(activity, this.message)}), -1);
         // The local offline copy is removed, so a failed add leaves no stored timer behind.
         AppHelper.getInstanceFor(activity).database.deleteTimer(this.offlineTimer);
         AppHelper.getInstanceFor(activity).refreshCachedTimers();
         AppHelper.getInstanceFor(activity).runAsync(new ServicePair(null, this.offlineTimer), "TIMER_STATE_CHANGED");
      }

   }

   public final Timer2 getOfflineTimer() {
      return this.offlineTimer;
   }
}

/*
 * Finishes a data update in broadcastFinish. It logs, releases wake locks, clears
 * BackgroundService.dataUpdateRunning and posts DATA_UPDATE_FINISHED. It then optionally sets
 * power state 6 on the Enigma2 connection, may switch the active profile, and rebuilds timer
 * alarms.
 */
package app.task;

import android.content.Context;

import android.support.v4.media.e_2;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.BackgroundService;

public final class DataUpdateFinishedTask extends BackgroundTask {
   public final boolean triggerEpg;
   public final int tunerIndex;

   public DataUpdateFinishedTask(String name, int priority, boolean triggerEpg, int tunerIndex) {
      super(name, priority);
      this.triggerEpg = triggerEpg;
      this.tunerIndex = tunerIndex;
   }

   @Override
   public final void broadcastFinish(Context context) {
      AppHelper.log("doAfterTask DataUpdateFinishedTask", false, false, false);
      AppHelper.getInstanceFor(context).releaseWakeLocks();
      // The shared flag is cleared before the event is posted, so handlers of DATA_UPDATE_FINISHED
      // see no update as running.
      BackgroundService.dataUpdateRunning = false;
      AppHelper.getInstanceFor(context).runAsync("", "DATA_UPDATE_FINISHED");
      if(this.triggerEpg) {
         Enigma2Connection.getInstance().setPowerState(6);
      }

      // A negative tunerIndex, such as the -1 from DataUpdateClickListener, leaves the profile
      // unchanged. The profile is also left alone while R mode is on.
      if(this.tunerIndex >= 0) {
         AppHelper.getInstanceFor(context);
         if(!AppHelper.isRModeOn()) {
            ProfilePreferences.initInstance(context).setActiveProfileId(this.tunerIndex);
         }
      }

      // Errors while rebuilding alarms are caught and logged, so they do not escape
      // broadcastFinish after the earlier steps have run.
      try {
         AppHelper.getInstanceFor(context).addTimerAlarms(null);
      } catch (Exception e) {
         e_2.w(e, new StringBuilder("Exception DataUpdateFinishedTask: "), false, false, false);
      }

   }
}

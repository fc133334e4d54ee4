/*
 * An EPG update task with priority 4 for one Bouquet. On finish it posts DATA_UPDATE_FINISH_OTHER
 * tagged "EPG", the same event that CoverUpdateTask and TimerUpdateTask send with their own tags.
 */
package app.task;

import android.content.Context;

import app.epg.AppHelper;
import app.model2.Bouquet;

public final class EpgUpdateTask extends BackgroundTask {
   public final Bouquet service;

   public EpgUpdateTask(String name, Bouquet service) {
      super(name, 4);
      this.service = service;
   }

   @Override
   public final void broadcastFinish(Context context) {
      AppHelper.getInstanceFor(context).runAsync("EPG", "DATA_UPDATE_FINISH_OTHER");
   }

   public final Bouquet getService() {
      return this.service;
   }
}

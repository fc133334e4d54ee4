/*
 * Marks the end of a cover update, with two variants. The no-argument constructor uses priority 5
 * and sets enabled to true. The int constructor uses priority 4 and sets enabled to false. On
 * finish, both variants post DATA_UPDATE_FINISH_OTHER tagged "Cover" and then
 * MOVIE_DATA_AVAILABLE.
 */
package app.task;

import android.content.Context;

import app.epg.AppHelper;

public final class CoverUpdateTask extends BackgroundTask {
   public final boolean enabled;

   public CoverUpdateTask() {
      super("Cover Update", 5);
      this.enabled = true;
   }

   @Override
   public final void broadcastFinish(Context context) {
      AppHelper.getInstanceFor(context).runAsync("Cover", "DATA_UPDATE_FINISH_OTHER");
      AppHelper.getInstanceFor(context).runAsync(null, "MOVIE_DATA_AVAILABLE");
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public CoverUpdateTask(int variant) {
      super("Cover Update", 4);
      this.enabled = false;
   }
}

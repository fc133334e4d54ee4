/*
 * Saves a list of tags. On success, execute queues a TagsUpdateTask at priority 2. On failure it
 * shows the tags_save_failed error.
 */
package app.task;

import android.app.Activity;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public final class SaveTagsTask extends BackgroundTask {
   public final List tags;

   public SaveTagsTask(ArrayList tags) {
      super("Save tags", 2);
      this.tags = tags;
   }

   @Override
   public final void execute(Activity activity) {
      if(this.finished) {
         TaskManager.getInstanceForActivity(activity).addTask(new TagsUpdateTask("Update tags", 2));
      } else {
         // The error detail is an empty string, so the inherited message is not shown.
         AppHelper.getInstanceFor(activity).showError(activity, activity.getString(R.string.tags_save_failed), "", true);
      }

   }

   public final List getTags() {
      return this.tags;
   }
}

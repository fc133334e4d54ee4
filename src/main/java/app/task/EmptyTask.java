package app.task;

import android.app.Activity;

/**
 * Has no name and priority 0. execute does nothing.
 */
public final class EmptyTask extends BackgroundTask {
   @Override
   public final void execute(Activity activity) {
   }

   protected EmptyTask() {
      super(null, 0);
   }
}

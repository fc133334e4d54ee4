package app.task;

import android.app.Activity;

/**
 * Name and priority come from the caller. execute does nothing.
 */
public final class EmptyTask extends BackgroundTask {
   @Override
   public final void execute(Activity activity) {
   }

   public EmptyTask(final String name, final int kind) {
      super(name, kind);
   }
}

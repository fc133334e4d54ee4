/*
 * A task named "Tuner info" whose priority comes from the caller.
 */
package app.task;

public final class TunerInfoTask extends BackgroundTask {
   public TunerInfoTask(int priority) {
      super("Tuner info", priority);
   }
}

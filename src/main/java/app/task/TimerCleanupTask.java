/*
 * A task named "Timer Cleanup" with priority 5, and no behaviour of its own.
 */
package app.task;

public final class TimerCleanupTask extends BackgroundTask {
   public TimerCleanupTask() {
      super("Timer Cleanup", 5);
   }
}

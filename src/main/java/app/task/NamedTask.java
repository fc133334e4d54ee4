/*
 * A task with a caller-given name, fixed priority 5 and no behaviour of its own.
 */
package app.task;

public final class NamedTask extends BackgroundTask {
   public NamedTask(String name) {
      super(name, 5);
   }
}

/*
 * A task that carries one string value, with caller-given name and priority.
 */
package app.task;

public final class NamedValueTask extends BackgroundTask {
   public final String value;

   public NamedValueTask(String name, int priority, String value) {
      super(name, priority);
      this.value = value;
   }

   public final String getValue() {
      return this.value;
   }
}

/*
 * A task carrying one string value, with a caller-given name and fixed priority 5.
 */
package app.task;

public final class ValueTask extends BackgroundTask {
   public final String value;

   public ValueTask(String name, String value) {
      super(name, 5);
      this.value = value;
   }

   public final String getValue() {
      return this.value;
   }
}

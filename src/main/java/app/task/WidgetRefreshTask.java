/*
 * A task named "Widget Refresh Trigger" with priority 5, and no behaviour of its own.
 */
package app.task;

public final class WidgetRefreshTask extends BackgroundTask {
   public WidgetRefreshTask() {
      super("Widget Refresh Trigger", 5);
   }
}

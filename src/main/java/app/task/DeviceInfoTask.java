/*
 * A task named "DeviceInfo" with priority 4, and no behaviour of its own.
 */
package app.task;

public final class DeviceInfoTask extends BackgroundTask {
   public DeviceInfoTask() {
      super("DeviceInfo", 4);
   }
}

/*
 * Holds an Android Service under a caller-given name and priority. execute does nothing.
 */
package app.task;

import android.app.Activity;
import android.app.Service;

public final class ServiceTask extends BackgroundTask {
   public final Service service;

   public ServiceTask(String name, int priority, Service service) {
      super(name, priority);
      this.service = service;
   }

   @Override
   public final void execute(Activity activity) {
   }

   public final Service getService() {
      return this.service;
   }
}

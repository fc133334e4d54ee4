/*
 * Describes a schedule request for a channel and a Bouquet, with its own priority and a retry
 * flag. execute does nothing.
 */
package app.task;

import android.app.Activity;

import app.model2.Bouquet;
import app.model2.ServiceReference;

public final class ScheduleTask extends BackgroundTask {
   public final ServiceReference channel;
   /**
    * Separate from the task priority, which the constructor always sets to 4. The caller's
    * priority is only stored here.
    */
   public final int priority;
   public final boolean retry;
   public final Bouquet service;

   public ScheduleTask(String name, ServiceReference channel, Bouquet service, int priority, boolean retry) {
      super(name, 4);
      this.service = service;
      this.priority = priority;
      this.channel = channel;
      this.retry = retry;
   }

   @Override
   public final void execute(Activity activity) {
   }

   public final Bouquet getService() {
      return this.service;
   }

   public final int getPriority() {
      return this.priority;
   }

   public final ServiceReference getChannel() {
      return this.channel;
   }

   public final boolean isRetry() {
      return this.retry;
   }
}

/*
 * Holds the inputs for a notification: a Bouquet, a prebuilt NotificationCompat.Builder, an id,
 * and sound, vibrate and ongoing flags. The priority is fixed at 5. It has no behaviour of its
 * own, and the getters expose the values.
 */
package app.task;

import androidx.core.app.NotificationCompat;

import app.model2.Bouquet;

public final class NotificationTask extends BackgroundTask {
   public final NotificationCompat.Builder builder;
   /**
    * The notification id supplied by the caller.
    */
   public final int id;
   public final boolean sound;
   public final Bouquet service;
   public final boolean vibrate;
   public final boolean ongoing;

   public NotificationTask(String name, Bouquet service, boolean sound, boolean ongoing, boolean vibrate, NotificationCompat.Builder builder, int id) {
      super(name, 5);
      this.service = service;
      this.sound = sound;
      this.vibrate = vibrate;
      this.builder = builder;
      this.id = id;
      this.ongoing = ongoing;
   }

   public final Bouquet getService() {
      return this.service;
   }

   public final NotificationCompat.Builder getBuilder() {
      return this.builder;
   }

   public final int getId() {
      return this.id;
   }

   public final boolean isVibrate() {
      return this.vibrate;
   }

   public final boolean isSound() {
      return this.sound;
   }

   public final boolean isOngoing() {
      return this.ongoing;
   }
}

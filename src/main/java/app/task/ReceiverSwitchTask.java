/*
 * A task named "Receiver switch" with priority 7, whose finish step does nothing.
 */
package app.task;

import android.content.Context;

public final class ReceiverSwitchTask extends BackgroundTask {
   public ReceiverSwitchTask() {
      super("Receiver switch", 7);
   }

   @Override
   public final void broadcastFinish(Context context) {
   }
}

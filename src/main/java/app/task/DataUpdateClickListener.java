/*
 * Handles the buttons of the data-update question shown by DataUpdateDialogTask. Each click queues
 * a fresh DataUpdateDialogTask for the same channel, followed by a DataUpdateFinishedTask with
 * priority 4.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

public final class DataUpdateClickListener implements DialogInterface.OnClickListener {
   public final int which;
   public final DataUpdateDialogTask task;
   public final Activity activity;

   public DataUpdateClickListener(DataUpdateDialogTask task, Activity activity, int which) {
      this.which = which;
      this.task = task;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The switch reads the code given at construction, not the which argument Android passes in.
      // Code 0 (the yes button) sets showDialog to true. Any other code (the neutral background
      // button) sets background to true.
      switch(this.which) {
      case 0:
         // The new task is built with allowed set to false, so running it cannot open the question
         // dialog again.
         TaskManager.getInstanceForActivity(this.activity).addTask(new DataUpdateDialogTask("Data update", 4, this.task.getChannel(), true, false, false, false, false));
         // tunerIndex -1 and triggerEpg false mean that this finish task neither changes the
         // active profile nor sets a power state.
         TaskManager.getInstanceForActivity(this.activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
         break;
      default:
         TaskManager.getInstanceForActivity(this.activity).addTask(new DataUpdateDialogTask("Data update", 4, this.task.getChannel(), false, true, false, false, false));
         TaskManager.getInstanceForActivity(this.activity).addTask(new DataUpdateFinishedTask("DATA_UPDATE_FINISHED", 4, false, -1));
      }

   }
}

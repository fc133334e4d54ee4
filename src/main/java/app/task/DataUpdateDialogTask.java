/*
 * Carries the options of a data update for one channel and can ask the user how to run it. execute
 * opens a three-button dialog only when the task is not finished, allowed is true, and neither V
 * mode nor advanced mode is on. Yes and the neutral button go to DataUpdateClickListener, which
 * queues follow-up tasks. No goes to ActionClickListener with code 20. The getters expose the
 * stored flags to whatever runs the update.
 */
package app.task;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.model2.ServiceReference;
import app.ui.ActionClickListener;

import de.zenrotec.dreamepg.tv.player.R;

public final class DataUpdateDialogTask extends BackgroundTask {
   public final ServiceReference channel;
   public final boolean interactive;
   public final boolean showDialog;
   public final boolean background;
   public final boolean allowed;

   /**
    * The vmode argument is not stored. allowed controls only whether execute may show the dialog.
    */
   public DataUpdateDialogTask(String name, int priority, ServiceReference channel, boolean showDialog, boolean background, boolean vmode, boolean interactive, boolean allowed) {
      super(name, priority);
      this.channel = channel;
      this.showDialog = showDialog;
      this.background = background;
      this.interactive = interactive;
      this.allowed = allowed;
   }

   @Override
   public final void execute(Activity activity) {
      // All of these conditions must hold at once. Otherwise execute does nothing.
      if(!this.finished && this.allowed) {
         AppHelper.getInstanceFor(activity);
         if(!AppHelper.isVModeEnabled) {
            AppHelper.getInstanceFor(activity);
            if(!AppHelper.isAdvancedMode()) {
               // Listener code 0 goes on the yes button and code 1 on the neutral background-tuner
               // button, matching the two cases in DataUpdateClickListener.
               AlertDialog.Builder builder = (new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme())).setTitle(R.string.menu_dataupdate).setMessage(R.string.epg_update_msg).setPositiveButton(R.string.yes, new DataUpdateClickListener(this, activity, 0)).setNeutralButton(R.string.background_tuner, new DataUpdateClickListener(this, activity, 1)).setNegativeButton(R.string.no, new ActionClickListener(this, 20));

               // A failure to show the dialog is swallowed, so the update is neither started nor
               // reported.
               try {
                  builder.create().show();
               } catch (Exception e) {
               }
            }
         }
      }

   }

   public final ServiceReference getChannel() {
      return this.channel;
   }

   public final boolean isInteractive() {
      return this.interactive;
   }

   public final boolean isShowDialog() {
      return this.showDialog;
   }

   public final boolean isBackground() {
      return this.background;
   }
}

/*
 * Builds the debug dialog from an inflated layout. Its five buttons are wired to
 * DebugActionListener with action ids 0 to 4, and OK is handled by ActionClickListener kind 10. It
 * keeps its own copy of the host activity, which the listener reads for the database copy and the
 * HbbTV update.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.ui.ActionClickListener;
import de.zenrotec.dreamepg.tv.player.R;

public final class DebugDialog extends BaseDialogFragment {

   /**
    * Assigned only in setHostActivity, so it stays null until a host activity has been set.
    */
   public Activity activity;
   public View dialogView;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      this.dialogView = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_dialog_debugcustom, null);
      Button buttonCopy = this.dialogView.findViewById(R.id.buttonCopyDB);
      buttonCopy.setOnClickListener(new DebugActionListener(this, 0));
      Button buttonInit = this.dialogView.findViewById(R.id.buttonInitChannels);
      buttonInit.setOnClickListener(new DebugActionListener(this, 1));
      Button buttonLive = this.dialogView.findViewById(R.id.buttonLiveChannels);
      buttonLive.setOnClickListener(new DebugActionListener(this, 2));
      Button buttonDelete = this.dialogView.findViewById(R.id.buttonDeleteData);
      buttonDelete.setOnClickListener(new DebugActionListener(this, 3));
      Button buttonExp = this.dialogView.findViewById(R.id.buttonExpertMode);
      buttonExp.setOnClickListener(new DebugActionListener(this, 4));
      // This dialog uses the platform AlertDialog with its default theme, not the app's alert
      // dialog theme used by the other dialogs.
      return (new AlertDialog.Builder(this.getHostActivity())).setTitle("Debug").setView(this.dialogView).setCancelable(true).setPositiveButton(R.string.ok, new ActionClickListener(this, 10)).create();
   }

   @Override
   public void setHostActivity(Activity activity) {
      super.setHostActivity(activity);
      this.activity = activity;
   }
}

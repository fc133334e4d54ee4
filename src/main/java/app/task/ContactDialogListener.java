/*
 * Handles the send button of a support contact dialog that holds a text field. Blank input opens a
 * second dialog about the missing text; any other input is passed with the task to
 * TaskManager.sendSupportMail.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ActionClickListener;
import de.zenrotec.dreamepg.tv.player.R;

public final class ContactDialogListener implements DialogInterface.OnClickListener {
    public final ContactAgainTask task;
    public final Activity activity;
    public final EditText input;

    public ContactDialogListener(EditText input, Activity activity, ContactAgainTask task) {
        this.input = input;
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String trim = this.input.getText().toString().trim();
        Activity activity = this.activity;
        
        // Input made only of spaces trims to length zero and counts as empty.
        if (trim.length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme());
            builder.setTitle(R.string.contact_support_title_dialog);
            builder.setMessage(R.string.contact_support_missing);
            builder.setPositiveButton(R.string.ok, new ActionClickListener(this, 21));

            Dialog alertDialog = builder.create();
            // A failure to show the dialog is ignored, so the click then has no visible effect.
            try {
                alertDialog.show();
            } catch (Exception ignored) {}
        } else {
            // The untrimmed text is read again here, so leading and trailing spaces reach
            // sendSupportMail.
            String msg = this.input.getText().toString();
            TaskManager.sendSupportMail(this.task, activity, msg);
        }
    }
}

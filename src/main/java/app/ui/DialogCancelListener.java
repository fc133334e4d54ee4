/*
 * Dialog button handler whose action depends on the mode fixed at construction: mode 0 does
 * nothing, while mode 1 and every other mode cancel the dialog that was clicked.
 */
package app.ui;

import android.content.DialogInterface;

import app.dialogs.PiconUpdateDialog;
import app.dialogs.TimerConflictDialog;

public final class DialogCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    public final int mode;

    public DialogCancelListener(int i)
    {
        mode = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        switch (this.mode)
        {
        // Mode 0 leaves the dialog alone, so whether it closes is up to the dialog's own button
        // handling.
        case 0: // '\0'
            break;

        case 1: // '\001'
        {
            int pickerIndex = PiconUpdateDialog.defaultCode;
            dialogInterface.cancel();
            break;
        }

        default:
        {
            int conflictIndex = TimerConflictDialog.defaultPosition;
            dialogInterface.cancel();
            return;
        }
        }
    }
}

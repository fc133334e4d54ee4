/*
 * Routes a click on one of a message dialog's buttons to the listener held by its fragment,
 * picking the callback from the button index fixed when the listener was built.
 */
package app.dialog.callbacks;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Button listener of MessageDialogFragment: button 0 (positive) reports onDialogClosed, 1
 * (negative) onDialogAction and 2 (neutral) onDialogShown to the fragment's listener.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final MessageDialogFragment fragment;
    public final int button;

    public DialogButtonListener(MessageDialogFragment fragment, int button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        DialogListener listener = this.fragment.listener;
        // When the fragment has no listener, the click is ignored here.
        if (listener == null) {
            return;
        }
        // Each callback takes a Dialog, so the interface is cast. Any index other than 0 or 1 goes
        // to onDialogShown.
        Dialog dialog = (Dialog) dialogInterface;
        if (this.button == 0) {
            listener.onDialogClosed(dialog);
        } else if (this.button == 1) {
            listener.onDialogAction(dialog);
        } else {
            listener.onDialogShown(dialog);
        }
    }
}

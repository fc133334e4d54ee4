/*
 * Routes the premium dialog's buttons: action 0 cancels the dialog, and any other action code
 * starts a purchase through PremiumDialogFragment.purchaseWithRetry.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class DialogButtonAction implements DialogInterface.OnClickListener {

    public final int action;
    public final PremiumDialogFragment fragment;

    public DialogButtonAction(PremiumDialogFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                dialog.cancel();
                break;
            // PremiumDialogFragment passes 1 here for its buy-now button.
            default:
                PremiumDialogFragment.purchaseWithRetry(fragment);
                break;
        }
    }
}

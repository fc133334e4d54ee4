package dialogs;

import android.content.DialogInterface;

import app.epg.AppHelper;
import app.store.PurchaseManager;

/**
 * Closing listener of a message dialog. Kind 1: the "settings imported, the app restarts now" message
 * of an ImportExportDialog restarts the app. Kind 2: once the store error of the PurchaseManager is
 * closed, the next store error may again reconnect once.
 */
public final class TransferDialogListener implements DialogInterface.OnDismissListener {
    public final Object owner;
    public final int kind;

    public TransferDialogListener(final Object owner, final int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        if (this.kind == 1) {
            AppHelper.restartApp(((ImportExportDialog) this.owner).activity);
        } else {
            ((PurchaseManager) this.owner).canRetry = true;
        }
    }
}

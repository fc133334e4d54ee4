/*
 * Wraps a prepared AlertDialog builder so the dialog is created and shown only when run is called.
 */
package app.dialogs;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowRunnable implements Runnable {
    public final AlertDialog.Builder builder;

    public DialogShowRunnable(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        builder.create().show();
    }
}

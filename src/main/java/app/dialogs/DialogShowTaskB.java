/*
 * Runnable that creates the builder's dialog and shows it. Exceptions from show are swallowed;
 * those from create are not.
 */
package app.dialogs;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowTaskB implements Runnable {
    public final AlertDialog.Builder builder;

    public DialogShowTaskB(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        Dialog create = this.builder.create();
        try {
            create.show();
        } catch (Exception unused) {
        }
    }
}

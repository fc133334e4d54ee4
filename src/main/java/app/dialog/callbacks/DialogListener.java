/*
 * Callbacks a dialog owner receives when a dialog is shown, acted on, closed or dismissed.
 */
package app.dialog.callbacks;

import android.app.Dialog;

public interface DialogListener {
	void onDialogAction(Dialog dialog);

	void onDialogClosed(Dialog dialog);

	void onDialogDismissed();

	void onDialogShown(Dialog dialog);
}

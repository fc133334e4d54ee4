/*
 * Reacts to a browser dialog's lifecycle for a DialogHost. Closing the dialog always closes the
 * browser. Dismissing it closes the browser in mode 1 and in other modes only clears the
 * dialogOpen flag.
 */
package app.ui;

import android.app.Dialog;

import app.dialog.callbacks.DialogListener;

public final class WebDialogCallback implements DialogListener {
	public final int mode;
	public final DialogHost browser;

	public WebDialogCallback(DialogHost browser, int mode) {
		this.mode = mode;
		this.browser = browser;
	}

	@Override
	public final void onDialogShown(Dialog dialog) {
	}

	@Override
	public final void onDialogDismissed() {
		switch (mode) {
			case 1:
				browser.closeBrowser();
				return;
			default:
				browser.dialogOpen = false;
		}
	}

	@Override
	public final void onDialogClosed(Dialog dialog) {
		switch (mode) {
			case 1:
				browser.closeBrowser();
				return;
			default:
				browser.closeBrowser();
		}
	}

	@Override
	public final void onDialogAction(Dialog dialog) {
	}

}

/*
 * Callback that ends the setup screen when its dialog is dismissed. The action, close and shown
 * callbacks do nothing.
 */
package app.tvrecommend;

import android.app.Dialog;

import app.dialog.callbacks.DialogListener;

import de.zenrotec.dreamepg.rich.RichSetupFragment;

public final class SetupDialogListener implements DialogListener {

	public final RichSetupFragment setupView;

	public final int dialogType;

	public SetupDialogListener(RichSetupFragment setupView, int dialogType) {

		this.dialogType = dialogType;
		this.setupView = setupView;
	}

	@Override
	public void onDialogAction(Dialog dialog) {
		
	}

	@Override
	public void onDialogClosed(Dialog dialog) {
		
	}

	@Override
	public void onDialogDismissed() {

		// Both branches call finishSetup, so any dialogType ends setup.
		switch (dialogType) {
			case 0:
				setupView.finishSetup();
				break;
			default:
				setupView.finishSetup();
				break;
		}
	}

	@Override
	public void onDialogShown(Dialog dialog) {
		
	}
}

/*
 * Dialog button listener that dismisses the dialog on any click, whatever the stored which value
 * or the clicked button.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

	public final int which;
	
	public DismissClickListener(int which){	
		this.which = which;
	}
    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        if (this.which == 0) {
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }
}

/*
 * Reacts to focus changes in a RecordingPathDialog by mode. Mode 0 moves focus to the tree's first
 * checkbox when its view loses focus to anything but the FTP button. Any other mode passes focus
 * to the reinit button on every change, whether focus was gained or lost.
 */
package app.dialogs;

import android.view.View;

import de.zenrotec.dreamepg.data.IconTreeItemHolderSelectableTV;

public final class FocusHandler implements View.OnFocusChangeListener {
    public final int mode;
    public final RecordingPathDialog owner;

    public FocusHandler(RecordingPathDialog recordingPathDialog, int i) {
        this.mode = i;
        this.owner = recordingPathDialog;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        int i = this.mode;
        RecordingPathDialog recordingPathDialog = this.owner;
        switch (i) {
            case 0:
                // When focus has gone to the FTP button, it is left there.
                if (!z && !recordingPathDialog.ftpButton.hasFocus()) {
                    IconTreeItemHolderSelectableTV.focusFirstCheckbox(recordingPathDialog.getHostActivity());
                    return;
                }
                return;
            default:
                recordingPathDialog.reinitButton.requestFocus();
                return;
        }
    }
}

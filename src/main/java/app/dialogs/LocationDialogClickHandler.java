/*
 * Handles the buttons of dialogs opened from a RecordingPathDialog, chosen by mode. Mode 0 saves
 * the tree's enabled paths and shows a new RecordingPathDialog flagged with locationsChanged. Mode
 * 1 posts LOCATIONS_CHANGED through AppHelper and cancels the dialog. Any other mode calls
 * updateLocations on the owner.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.epg.AppHelper;

public final class LocationDialogClickHandler implements DialogInterface.OnClickListener {
    public final int mode;
    public final RecordingPathDialog owner;

    public LocationDialogClickHandler(RecordingPathDialog recordingPathDialog, int i) {
        this.mode = i;
        this.owner = recordingPathDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.mode;
        RecordingPathDialog recordingPathDialog = this.owner;
        switch (i2) {
            case 0:
                // collectSelectedPaths with true is the same call TreeLoader uses for
                // enabledLocations, so the saved list matches that set.
                AppHelper.getInstanceFor(recordingPathDialog.getHostActivity()).database.saveLocations(recordingPathDialog.collectSelectedPaths(recordingPathDialog.rootNode, true), false);
                RecordingPathDialog recordingPathDialog2 = new RecordingPathDialog();
                recordingPathDialog2.activity = recordingPathDialog.getActivity();
                recordingPathDialog2.locationsChanged = true;
                // An exception from show is dropped; in that case no new dialog appears, but the
                // locations have already been saved.
                try {
                    recordingPathDialog2.show(recordingPathDialog.getFragmentManager(), "fragment_recordingpath_dialog");
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 1:
                AppHelper.getInstanceFor(recordingPathDialog.getHostActivity()).runAsync(null, "LOCATIONS_CHANGED");
                dialogInterface.cancel();
                return;
            default:
                recordingPathDialog.updateLocations();
                return;
        }
    }
}

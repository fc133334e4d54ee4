/*
 * Routes clicks from a RecordingPathDialog's buttons by mode. Mode 0 and the default mode each
 * disable their own button, clear the shared MenuCursors folder store and queue a ServiceFlagTask.
 * That task is a location update for mode 0 and a location reinit otherwise, and the two differ in
 * its third argument. Mode 1 syncs the dialog's locations and then opens a PathManagerDialog over
 * the same fragment manager.
 */
package app.dialogs;

import android.view.View;

import app.task.ServiceFlagTask;
import app.task.TaskManager;
import app.ui.MenuCursors;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final RecordingPathDialog owner;

    public ClickHandler(RecordingPathDialog recordingPathDialog, int i) {
        this.mode = i;
        this.owner = recordingPathDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        RecordingPathDialog recordingPathDialog = this.owner;
        switch (i) {
            case 0:
                // The button stays disabled while the task is queued; TreeLoader mode 1 is where
                // it is enabled again, together with the FTP and reinit buttons.
                recordingPathDialog.refreshButton.setEnabled(false);
                MenuCursors.getInstance().folderStore = null;
                TaskManager.getInstanceForActivity(recordingPathDialog.getHostActivity()).addTask(new ServiceFlagTask("Location Update", null, false, false));
                return;
            case 1:
                // syncLocations runs before the folder store is cleared and before the path
                // manager opens.
                recordingPathDialog.syncLocations();
                MenuCursors.getInstance().folderStore = null;
                PathManagerDialog pathManagerDialog = new PathManagerDialog();
                pathManagerDialog.activity = recordingPathDialog.getHostActivity();
                pathManagerDialog.show(recordingPathDialog.getFragmentManager(), "fragment_recordingpath_additional_dialog");
                return;
            default:
                recordingPathDialog.reinitButton.setEnabled(false);
                MenuCursors.getInstance().folderStore = null;
                TaskManager.getInstanceForActivity(recordingPathDialog.getHostActivity()).addTask(new ServiceFlagTask("Location Reinit", null, true, false));
                return;
        }
    }
}

/*
 * Reacts to the end of a touch on a recording-path control. Action 0 opens a
 * RecordingPathFragment. Any other code shows an alert dialog about deleting recording paths and
 * routes its three buttons to ActionClickListener codes 4, 5 and 6.
 */
package app.dialogs;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

public final class ActionTouchListener implements View.OnTouchListener {
    public final int action;
    public final GlobalPlayerListener owner;

    public ActionTouchListener(GlobalPlayerListener globalPlayerListener, int action) {
        this.action = action;
        this.owner = globalPlayerListener;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = this.action;
        GlobalPlayerListener globalPlayerListener = this.owner;
        // Only ACTION_UP triggers work, so each tap acts once. Every path returns false, which
        // leaves the touch unconsumed for the view's own handling.
        if (motionEvent.getActionMasked() != MotionEvent.ACTION_UP) {
            return false;
        }
        switch (action) {
            case 0:
                globalPlayerListener.collectLocations();
                RecordingPathFragment recordingPathFragment = new RecordingPathFragment();
                recordingPathFragment.activity = globalPlayerListener.getHostActivity();
                recordingPathFragment.show(globalPlayerListener.getFragmentManager(), "fragment_recordingpath_additional_dialog");
                return false;
            default:
                globalPlayerListener.collectLocations();
                AlertDialog.Builder builder = new AlertDialog.Builder(globalPlayerListener.getHostActivity(), AppHelper.getInstanceFor(globalPlayerListener.getHostActivity()).getAlertDialogTheme());
                builder.setTitle(R.string.delete_recording_paths);
                builder.setMessage(R.string.delete_recording_paths_msg);
                builder.setPositiveButton(R.string.delete_recording_paths_auto, new ActionClickListener(globalPlayerListener, 4));
                builder.setNeutralButton(R.string.delete_recording_paths_reset, new ActionClickListener(globalPlayerListener, 5));
                builder.setNegativeButton(R.string.cancel, new ActionClickListener(globalPlayerListener, 6));
                // A failure to show the dialog is swallowed, and the touch still reports false.
                try {
                    builder.create().show();
                    return false;
                } catch (Exception unused) {
                    return false;
                }
        }
    }
}

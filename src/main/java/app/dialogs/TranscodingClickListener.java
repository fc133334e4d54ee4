/*
 * Handles the transcode button of TranscodingDialog. It saves whether custom parameters are
 * enabled and, if they are, the chosen values, then starts the transcoded playback. If the dialog
 * has a file URL, a StreamFailedTask is queued. Otherwise AppHelper.zapOrStream is called with the
 * dialog's index, destination, flags and event.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.epg.AppHelper;
import app.task.StreamFailedTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

public final class TranscodingClickListener implements DialogInterface.OnClickListener {
    public final TranscodingDialog dialog;
    public final RadioButton customButton;
    /**
     * Each value array lines up with its spinner. The selected position is used directly as the
     * array index, so each array must have at least as many entries as its spinner.
     */
    public final String[] framerateValues;
    public final Spinner framerateSpinner;
    public final String[] bitrateValues;
    public final Spinner bitrateSpinner;
    public final String[] resolutionValues;
    public final Spinner resolutionSpinner;
    public final String[] codecValues;
    public final Spinner codecSpinner;

    public TranscodingClickListener(TranscodingDialog transcodingDialog, RadioButton radioButton, String[] framerates, Spinner framerateSpinner, String[] bitrates, Spinner bitrateSpinner, String[] resolutions, Spinner resolutionSpinner, String[] codecs, Spinner codecSpinner) {
        this.dialog = transcodingDialog;
        this.customButton = radioButton;
        this.framerateValues = framerates;
        this.framerateSpinner = framerateSpinner;
        this.bitrateValues = bitrates;
        this.bitrateSpinner = bitrateSpinner;
        this.resolutionValues = resolutions;
        this.resolutionSpinner = resolutionSpinner;
        this.codecValues = codecs;
        this.codecSpinner = codecSpinner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Preferences are written before any stream starts. The enabled flag is stored even when
        // unchecked, so the next TranscodingDialog opens in default mode.
        ProfilePreferences.initInstance(this.dialog.getHostActivity()).putBoolean("transcoding_params_enabled", this.customButton.isChecked());
        if (this.customButton.isChecked()) {
            // Example: with the third framerate entry selected, position 2 picks
            // framerateValues[2], which is stored as a string.
            ProfilePreferences.initInstance(this.dialog.getHostActivity()).putString("transcoding_framerate", this.framerateValues[this.framerateSpinner.getSelectedItemPosition()]);
            ProfilePreferences.initInstance(this.dialog.getHostActivity()).putString("transcoding_bitrate", this.bitrateValues[this.bitrateSpinner.getSelectedItemPosition()]);
            ProfilePreferences.initInstance(this.dialog.getHostActivity()).putString("transcoding_resolution", this.resolutionValues[this.resolutionSpinner.getSelectedItemPosition()]);
            ProfilePreferences.initInstance(this.dialog.getHostActivity()).putString("transcoding_codec", this.codecValues[this.codecSpinner.getSelectedItemPosition()]);
        }
        if (this.dialog.fileUrl != null) {
            TaskManager.getInstanceForActivity(this.dialog.getHostActivity()).addTask(new StreamFailedTask("Transcode file", this.dialog.fileUrl, true, this.dialog.fileTitle, this.dialog.event));
        } else {
            AppHelper.getInstanceFor(this.dialog.getHostActivity()).zapOrStream(this.dialog.getHostActivity(), this.dialog.selectedIndex, this.dialog.destination, true, this.dialog.flagA, this.dialog.flagB, null, this.dialog.event);
        }
        // Cancels the dialog after the work has been queued or started.
        dialogInterface.cancel();
    }
}

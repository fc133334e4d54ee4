/*
 * Opens the recording path dialog on click, handing it the fragment's activity before showing; if
 * show throws, the error is ignored and the click still counts as handled.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialogs.RecordingPathDialog;

public final class RecordingPathClickListener implements Preference.OnPreferenceClickListener {
    public final RecordSettingsFragment fragment;

    public RecordingPathClickListener(final RecordSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        RecordingPathDialog dialog = new RecordingPathDialog();
        dialog.activity = this.fragment.getActivity();

        try {
            dialog.show(this.fragment.getFragmentManager(), "fragment_recordingpath_dialog");
        } catch (Exception e) {
        }

        return true;
    }
}

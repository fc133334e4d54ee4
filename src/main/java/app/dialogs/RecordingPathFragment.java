/*
 * Builds the dialog for adding a recording path. The field is prefilled from edittext_movie_dir,
 * trimmed and ending in a slash, and the keep-updated checkbox reflects check_autoupdatedirs. The
 * Add now button hands this fragment, its view and that checkbox to AddPathClickListener, which
 * saves the choices and adds the path; cancel uses DialogCancelListener.
 */
package app.dialogs;

import app.ui.DialogCancelListener;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

public final class RecordingPathFragment extends BaseDialogFragment {
    /**
     * Static, so the last path confirmed through AddPathClickListener is shared across dialog
     * instances; it is null until the first confirm.
     */
    public static String lastPath = null;

    public EditText pathField;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_recordingpath_additional, null);

        pathField = view.findViewById(R.id.editTextDefaultPath);

        String awl = ProfilePreferences.getInstance().
                getString3("edittext_movie_dir", "/hdd/movie");
        awl = awl.trim();
        if (!awl.endsWith("/"))
            awl = awl + "/";
        pathField.setText(awl);

        // Passed to AddPathClickListener directly, and that listener writes its state back under
        // check_autoupdatedirs.
        final CheckBox cb = view.findViewById(R.id.checkBoxKeepUpdated);
        cb.setChecked(ProfilePreferences.getInstance().getBoolean2("check_autoupdatedirs", false));

        cb
                .setOnCheckedChangeListener(new CheckedChangeListener(this,1));

        AlertDialog dialog = new AlertDialog.Builder(getHostActivity(),
                AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme()).setTitle(R.string.update_recording_paths)
                .setView(view).setCancelable(true).setPositiveButton(R.string.add_now,
                        new AddPathClickListener(RecordingPathFragment.this, view, cb))
                .setNegativeButton(R.string.cancel, new DialogCancelListener(0)).create();
        return dialog;
    }
}

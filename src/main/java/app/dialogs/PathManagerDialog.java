/*
 * Builds the TV variant of the path management dialog. The path field is prefilled from
 * edittext_movie_dir (default /hdd/movie), trimmed and given a trailing slash. The keep-updated
 * checkbox is hidden, and the FTP connection button is shown and wired to action 9. OK goes to
 * DialogClickListener with code 15 and cancel to ActionClickListener with code 12, while a
 * ShowListener in mode 1 sizes the window once the dialog appears.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ButtonClickListener;
import app.ui.ActionClickListener;
import app.ui.DialogClickListener;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

public final class PathManagerDialog extends BaseDialogFragment {
    public EditText pathField;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_recordingpath_additional_tv, null);
        pathField = view.findViewById(R.id.editTextDefaultPath);
        String awl = ProfilePreferences.getInstance().
                getString3("edittext_movie_dir", "/hdd/movie");

        awl = awl.trim();

        // Example: " /hdd/movie " becomes "/hdd/movie/", and a value that already ends in a slash
        // is kept as it is.
        if (!awl.endsWith("/"))
            awl = awl + "/";

        pathField.setText(awl);
        view.findViewById(R.id.checkBoxKeepUpdated).setVisibility(View.GONE);

        AlertDialog dialog = new AlertDialog.Builder(getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player)
                .setTitle(R.string.menu_managepaths).setView(view).setCancelable(true)
                .setPositiveButton(R.string.ok,
                        new DialogClickListener(PathManagerDialog.this, view, 15))
                .setNegativeButton(R.string.cancel,
                        new ActionClickListener(PathManagerDialog.this, 12)).create();
        view.findViewById(R.id.buttonFTPConnection).setVisibility(View.VISIBLE);
        view.findViewById(R.id.buttonFTPConnection).setOnClickListener(
                new ButtonClickListener(PathManagerDialog.this, 9));


        // Mode 1 makes ShowListener cast the fragment to PathManagerDialog, so this pairing must
        // stay.
        dialog.setOnShowListener(new ShowListener(this,dialog,1));

        return dialog;
    }
}

/*
 * Handles the positive button of the recording path dialog. It saves the three checkbox states to
 * profile preferences and makes sure the typed path starts with "/", then takes one of three
 * routes. If neither symlinks nor subdirectories are checked, or if the ftp_disabled preference is
 * on, the path is added directly as a movie location and the location list is reloaded; in the
 * ftp_disabled case an explanatory dialog is also shown. Otherwise an FTP-based location update
 * task is queued instead.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.task.ServiceFlagTask;
import app.task.TaskManager;
import app.ui.ActionClickListener;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

public final class AddPathClickListener implements DialogInterface.OnClickListener {
    public final RecordingPathFragment fragment;
    public final View view;
    /**
     * The keep-updated checkbox, passed in by the fragment; the other two checkboxes are looked up
     * from view on each click.
     */
    public final CheckBox checkBox;

    public AddPathClickListener(RecordingPathFragment fragment, View view, CheckBox checkBox) {
        this.fragment = fragment;
        this.view = view;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CheckBox box = view.findViewById(R.id.checkBoxSymlinks);
        CheckBox checkBoxSubDirs = view.findViewById(R.id.checkBoxSubdirs);

        ProfilePreferences.initInstance(fragment.getHostActivity()).
                putBoolean("follow_symlinks", box.isChecked());
        ProfilePreferences.initInstance(fragment.getHostActivity()).
                putBoolean("include_subdirs", checkBoxSubDirs.isChecked());
        ProfilePreferences.initInstance(fragment.getHostActivity()).
                putBoolean("check_autoupdatedirs", checkBox.isChecked());

        // lastPath is static on RecordingPathFragment, so the normalised path outlives this dialog
        // and is shared by every instance.
        RecordingPathFragment.lastPath = fragment.pathField.getText().toString();

        // Example: typing hdd/movie leaves /hdd/movie in both the field and lastPath, and an empty
        // field becomes "/".
        if (!RecordingPathFragment.lastPath.startsWith("/")) {
            fragment.pathField.setText("/" + RecordingPathFragment.lastPath);
            RecordingPathFragment.lastPath = fragment.pathField.getText().toString();
        }

        // With symlinks and subdirectories both off, no directory walk is needed, so the path is
        // added as a single flat location.
        if (!box.isChecked() && !checkBoxSubDirs.isChecked()) {
            AppHelper.getInstanceFor(fragment.getHostActivity()).addMovieLocation(fragment.pathField.getText().toString());
            AppHelper.getInstanceFor(fragment.getHostActivity()).loadLocations(false);
            AppHelper.getInstanceFor(fragment.getHostActivity()).runAsync(1, "LOCATIONS_FOLDER_FINISHED");
        } else if (ProfilePreferences.initInstance(fragment.getActivity()).
                getBoolean2("ftp_disabled",
                        AppHelper.getInstanceFor(fragment.getHostActivity()).isLegacyPlayer
                                && !ProfilePreferences.initInstance(fragment.getHostActivity()).
                                getBoolean2("use_receiver", false))) {
            // Reached when a walk was requested but ftp_disabled is set; that preference defaults
            // to true only for a legacy player that does not use the receiver. The path is still
            // added flat, and the dialog below explains the FTP route.
            AppHelper.getInstanceFor(fragment.getHostActivity()).addMovieLocation(fragment.pathField.getText().toString());
            AppHelper.getInstanceFor(fragment.getHostActivity()).loadLocations(false);
            AppHelper.getInstanceFor(fragment.getHostActivity()).runAsync(1, "LOCATIONS_FOLDER_FINISHED");

            AlertDialog.Builder b = new AlertDialog.Builder(fragment.getHostActivity(),
                    AppHelper.getInstanceFor(fragment.getHostActivity()).getAlertDialogTheme());
            b.setTitle(R.string.ftp_recommended);
            b.setMessage(fragment.getResources().getText(R.string.folder_ftp_disabled));
            b.setNeutralButton(R.string.ok, new ActionClickListener(AddPathClickListener.this, 11));

            // Any exception from showing the dialog is swallowed, so the location added above
            // stands either way.
            try {
                b.create().show();
            } catch (Exception e) {
                // ignore
            }
        } else {
            // FTP route: announce that a search has started, then hand the path to a
            // ServiceFlagTask queued on the host activity's task manager.
            AppHelper.getInstanceFor(fragment.getHostActivity()).runAsync(null, "LOCATIONS_DATA_SEARCH_STARTED");
            ServiceFlagTask task = new ServiceFlagTask("Location Update FTP", fragment.pathField.getText().toString(),
                    false, false);
            TaskManager.getInstanceForActivity(fragment.getHostActivity()).addTask(task);
        }
    }
}

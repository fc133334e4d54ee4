/*
 * Handles a checkbox change in one of two ways, picked by the mode given at construction. Mode 0
 * treats the owning fragment as a DataUpdateDialog and sets every bouquet checkbox in its
 * bouquetChecks map to the new state. Any other mode treats the fragment as a
 * RecordingPathFragment and, only when the box becomes checked, shows an alert. The "ftp_disabled"
 * profile preference decides which alert. The fragment cast is unchecked, so the mode must match
 * the fragment's actual type or a ClassCastException follows.
 */
package app.dialogs;

import app.ui.DialogCancelListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.tv.player.R;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.ui.ProfilePreferences;

import java.util.Set;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Selects the branch in onCheckedChanged: 0 toggles bouquet checkboxes, every other value
     * takes the recording-path branch.
     */
    private final int mode;
    private final BaseDialogFragment fragment;

    public CheckedChangeListener(BaseDialogFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton item, boolean isChecked) {
        int currentMode = this.mode;
        BaseDialogFragment component = this.fragment;
        switch (currentMode) {
            default: {
                // Unchecking in this branch does nothing; only a check shows a dialog.
                RecordingPathFragment exportDialog = (RecordingPathFragment) component;
                if (isChecked) {
                    boolean defValue = false;
                    // The preference defaults to false, so without a stored value the directory
                    // auto-update notice is shown instead of the FTP notice.
                    if (ProfilePreferences.initInstance(exportDialog.getActivity()).getBoolean2("ftp_disabled", defValue)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(exportDialog.getHostActivity(), AppHelper.getInstanceFor(exportDialog.getHostActivity()).getAlertDialogTheme());
                        builder.setTitle(R.string.ftp_recommended);
                        builder.setMessage(exportDialog.getResources().getText(R.string.folder_ftp_disabled));
                        builder.setNeutralButton(R.string.ok, new DialogCancelListener(1));
                        // A failure to show the dialog, for example when the window is no longer
                        // valid, is swallowed without logging.
                        try {
                            builder.create().show();
                        } catch (Exception ignored) {
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(exportDialog.getHostActivity(), AppHelper.getInstanceFor(exportDialog.getHostActivity()).getAlertDialogTheme());
                        builder.setTitle(R.string.autoupdate_dirs);
                        builder.setMessage(R.string.autoupdate_dirs_msg);
                        builder.setPositiveButton(R.string.ok, new DialogCancelListener(2));
                        try {
                            // This dialog is shown by posting a runnable to the UI thread rather
                            // than directly, and failures while posting are logged.
                            exportDialog.getHostActivity().runOnUiThread(new DialogShowRunnable(builder));
                        } catch (Exception e) {
                            AppHelper.logException("Exception", e);
                        }
                    }
                    break;
                }
                break;
            }
            case 0: {
                if (isChecked) {
                    // Checking the master box sets every bouquet checkbox to checked. Each
                    // setChecked call may fire that checkbox's own listener.
                    for (Bouquet bouquet : (Set<Bouquet>)((DataUpdateDialog) component).bouquetChecks.keySet()) {
                        ((CheckBox)((DataUpdateDialog) component).bouquetChecks.get(bouquet)).setChecked(true);
                    }
                    return;
                } else {
                    // Unchecking the master box clears every bouquet checkbox in the same way.
                    for (Bouquet bouquet : (Set<Bouquet>)((DataUpdateDialog) component).bouquetChecks.keySet()) {
                        ((CheckBox)((DataUpdateDialog) component).bouquetChecks.get(bouquet)).setChecked(false);
                    }
                }
            }
        }
    }
}

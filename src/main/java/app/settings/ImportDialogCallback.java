/*
 * Acts when a dialog closes: mode 0 runs the fragment's export, and any other mode restores a
 * backup from the file named by AppHelper.getBackupFileName(). The restore sets the category flags
 * on the backup object from AppHelper's static state and then calls importBackup. On success it
 * queues an app restart and finishes the activity; on failure it shows where the file was
 * expected.
 */
package app.settings;

import android.app.Dialog;

import app.backup.PreferencesBackup;
import app.dialog.callbacks.DialogListener;
import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import de.zenrotec.dreamepg.settings.SettingsMoreFragment;
import de.zenrotec.dreamepg.tv.player.R;

public final class ImportDialogCallback implements DialogListener {

    /**
     * Mode 0 runs the export when the dialog closes. Any other value runs the import.
     */
    public final int mode;
    public final SettingsMoreFragment fragment;

    public ImportDialogCallback(final SettingsMoreFragment f, final int mode) {
        this.mode = mode;
        fragment = f;
    }

    /**
     * Nothing happens when the dialog appears; all work is done on close.
     */
    @Override
    public final void onDialogShown(final Dialog dialog) {

    }

    @Override
    public final void onDialogClosed(final Dialog dialog) {
        switch (mode) {
            case 0:
                fragment.runExport();
                return;
            default:
                // IPTV data is imported when dvbAlternate is set or advanced mode is on. Locations
                // are imported only when neither dvbAlternate nor iptvAlternate is set and
                // darkDialogs is false. Default services and movies both follow needsStoragePermission.
                final PreferencesBackup backup = new PreferencesBackup(AppHelper.getBackupFileName());
                // All flags on the backup object must be assigned before importBackup runs, so
                // every assignment stays above that call.
                backup.exportAll = true;
                AppHelper.getInstanceFor(fragment.getActivity());
                boolean exportIptv;
                // Example: with dvbAlternate false and advanced mode on, exportIptv becomes true;
                // with both off it is false.
                if (!AppHelper.dvbAlternate) {
                    AppHelper.getInstanceFor(fragment.getActivity());
                    if (!AppHelper.isAdvancedMode()) {
                        exportIptv = false;
                    } else {
                        exportIptv = true;
                    }
                } else {
                    exportIptv = true;
                }
                backup.exportIptv = exportIptv;
                AppHelper.getInstanceFor(fragment.getActivity());
                backup.exportDefaultServices = AppHelper.needsStoragePermission;
                AppHelper.getInstanceFor(fragment.getActivity());
                backup.exportMovies = AppHelper.needsStoragePermission;
                AppHelper.getInstanceFor(fragment.getActivity());
                boolean exportLocations;
                // Example: with dvbAlternate, iptvAlternate and darkDialogs all false,
                // exportLocations is true. Setting darkDialogs alone to true turns it off.
                if (!AppHelper.dvbAlternate) {
                    AppHelper.getInstanceFor(fragment.getActivity());
                    if (!AppHelper.iptvAlternate) {
                        AppHelper.getInstanceFor(fragment.getActivity());
                        exportLocations = !AppHelper.darkDialogs;
                    } else {
                        exportLocations = false;
                    }
                } else {
                    exportLocations = false;
                }
                backup.exportLocations = exportLocations;
                // On success the restart is queued asynchronously and this activity is finished,
                // so nothing after this may rely on the fragment.
                if (backup.importBackup(fragment.getActivity())) {
                    AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "RESTART_ACTIVITY");
                    fragment.getActivity().finish();
                    return;
                }
                AppHelper.getInstanceFor(fragment.getActivity());
                // The "%s" placeholder is replaced with the download path directly followed by the
                // backup file name. No separator is added here.
                MessageDialogFragment.showWithStrings(fragment.getActivity(), fragment.getActivity().getString(R.string.import_notfound_title), fragment.getActivity().getString(R.string.import_notfound_msg).replace("%s", AppHelper.getDownloadPath() + AppHelper.getBackupFileName()), fragment.getActivity().getString(R.string.ok), null, null, null);
        }
    }

    /**
     * Dismissal and dialog actions are ignored; only a close triggers work.
     */
    @Override
    public final void onDialogDismissed() {

    }

    @Override
    public final void onDialogAction(Dialog dialog) {

    }
}

/*
 * Runs a leanback guided step that moves all settings between the app and a backup file in the
 * download folder. The upload flag picks the direction: the guidance text, and what OK does,
 * depend on it. Import waits for storage permission. When permission is already granted it runs at
 * once. Otherwise it runs later, when the helper reports PERMISSION_WRITE_RESULT_IMPORT through
 * propertyChange. The listener for that report is registered while the actions are built and
 * removed in onDestroy.
 */
package app.renvalia;

import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import app.backup.PreferencesBackup;
import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Settings transfer through the backup file in Downloads (extras downloadsettings and
 * uploadsettings, and "Import settings" of the welcome step). With upload the settings are read
 * from the file, after the storage permission (request 680, answered as
 * PERMISSION_WRITE_RESULT_IMPORT), and the app restarts; otherwise they are written to it.
 */
public class DownloadSettingsFragment extends BaseGuidedStepFragment implements PropertyChangeListener {
    /**
     * Import is the default, so a caller must set this to false before the step is shown to get an
     * export.
     */
    public boolean upload = true;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // The full file path, made of the download directory and the backup name, is shown to the
        // user in both directions.
        String file = AppHelper.getDownloadPath() + AppHelper.getBackupFileName();
        if (this.upload) {
            return new GuidanceStylist.Guidance(getStringSafe(R.string.import_upload_wizard), getStringSafe(R.string.import_question_msg) + "\n" + file, null, null);
        }
        return new GuidanceStylist.Guidance(getStringSafe(R.string.download), file, null, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The fragment has to listen before OK can be clicked, because the answer to the
        // permission request may arrive later as a property change.
        AppHelper.getInstanceFor(getActivity()).addUniqueListener(this);
        actions.add(new GuidedAction.Builder(getContext()).id(GuidedAction.ACTION_ID_OK).title(getStringSafe(R.string.ok)).build());
        // The back action has id -5; every action other than OK takes the back path below.
        actions.add(new GuidedAction.Builder(getContext()).id(-5L).title(getStringSafe(R.string.back)).build());
    }

    @Override
    public void onDestroy() {
        AppHelper.getInstanceFor(getActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == GuidedAction.ACTION_ID_OK) {
            if (!this.upload) {
                exportSettings();
            } else if (AppHelper.requestStoragePermission(getActivity(), 680)) {
                importSettings();
            }
        } else if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    public final void exportSettings() {
        PreferencesBackup backup = new PreferencesBackup(AppHelper.getBackupFileName());
        // Export and import both set exportAll, so they work on the same full set of settings.
        backup.exportAll = true;
        String file = AppHelper.getDownloadPath() + AppHelper.getBackupFileName();
        if (backup.exportPreferencesToFileSilently(getActivity())) {
            // The file path replaces %s in the message text, so the user sees where the file was
            // written.
            MessageDialogFragment.showWithStrings(getActivity(), getStringSafe(R.string.export_success_title), getStringSafe(R.string.export_success_msg_tv).replace("%s", file), getStringSafe(R.string.ok), null, null, null);
        } else {
            MessageDialogFragment.showWithStrings(getActivity(), getStringSafe(R.string.export_failed_title), getStringSafe(R.string.export_failed_tv_msg).replace("%s", file), getStringSafe(R.string.ok), null, null, null);
        }
    }

    public final void importSettings() {
        PreferencesBackup backup = new PreferencesBackup(AppHelper.getBackupFileName());
        backup.exportAll = true;
        if (backup.importBackup(getActivity())) {
            // After a successful import the main activity is restarted and this one finishes, so
            // every screen reads the imported settings again.
            AppHelper.restartActivity(getActivity(), MainActivityTV.class);
            getActivity().finish();
        } else {
            // A failed import is reported as a missing file, with the path that was looked for.
            MessageDialogFragment.showWithStrings(getActivity(), getStringSafe(R.string.import_notfound_title), getStringSafe(R.string.import_notfound_msg).replace("%s", AppHelper.getDownloadPath() + AppHelper.getBackupFileName()), getStringSafe(R.string.ok), null, null, null);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only an import step reacts. The getActivity() check skips the event when the fragment is
        // no longer attached.
        if (this.upload && "PERMISSION_WRITE_RESULT_IMPORT".equals(event.getPropertyName()) && getActivity() != null) {
            importSettings();
        }
    }
}

package dialogs;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import app.channels.ImportExportTask;
import app.dialogs.BaseDialogFragment;
import app.dialogs.WaitDialog;
import app.epg.AppHelper;
import app.backup.PreferencesBackup;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * Wait dialog of a settings export to, or import from, the file fileUri; the work runs in
 * ImportExportTask, which closes this dialog and shows the result. With notifyOnDismiss the app
 * restarts once the import message is closed; setupTarget is the screen a setup finished by the
 * import goes on to.
 */
public class ImportExportDialog extends BaseDialogFragment {
    public boolean isExport;
    public boolean notifyOnDismiss;
    public Uri fileUri;
    public Object setupTarget;
    public Dialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WaitDialog waitDialog = new WaitDialog(getHostActivity(), AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme());
        waitDialog.setTitle(getHostActivity().getString(R.string.please_wait));
        waitDialog.setIndeterminate(true);
        this.progressDialog = waitDialog;
        new ImportExportTask(this, this, new PreferencesBackup(this.fileUri)).executeOnExecutor(AppHelper.getInstanceFor(getHostActivity()).getThreadPool(0));
        return waitDialog;
    }
}

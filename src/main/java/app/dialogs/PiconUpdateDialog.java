package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;
import app.ui.DialogCancelListener;
import app.ui.DialogClickListener;

/**
 * Confirmation before updating renvalia. OK goes to DialogClickListener with code 18 and the host
 * activity taken when the dialog is built. Cancel goes to DialogCancelListener with code 2.
 */
public final class PiconUpdateDialog extends BaseDialogFragment {
    public static final int defaultCode = 0;
    public ProgressDialog progressDialog;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        Activity activity = getHostActivity();
        return new AlertDialog.Builder(getHostActivity(), AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme()).setTitle(R.string.update_renvalia_title).setMessage(R.string.update_renvalia_text).setCancelable(true).setPositiveButton(R.string.ok, new DialogClickListener(this, activity, 18)).setNegativeButton(R.string.cancel, new DialogCancelListener(2)).create();
    }
}

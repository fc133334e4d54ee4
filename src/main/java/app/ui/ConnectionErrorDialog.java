/*
 * Opens a second, detailed alert when the first connection-failure dialog is clicked, showing the
 * stored message under the translated failure title with " Details:" appended. Its help and
 * send-to-support buttons pass this object to ErrorDialogListener with modes 0 and 1, which read
 * host, message and sendSupport back from it.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

public final class ConnectionErrorDialog implements DialogInterface.OnClickListener {
    public final ProfileChangeListener host;
    public final String message;
    public final boolean sendSupport;

    public ConnectionErrorDialog(ProfileChangeListener host, String message, boolean sendSupport) {
        this.host = host;
        this.message = message;
        this.sendSupport = sendSupport;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Context context = host.context;
        AppHelper.getInstanceFor(context);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
        alertDialog.setTitle(host.context.getString(R.string.connection_failed_msg) + " Details:");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.close, null);
        alertDialog.setNeutralButton(R.string.help, new ErrorDialogListener(this, 0));
        alertDialog.setNegativeButton(R.string.send_to_support, new ErrorDialogListener(this, 1));
        AlertDialog d = alertDialog.create();
        // A failure to show the alert is ignored, so the click handler never throws.
        try { d.show(); } catch (Exception e) { /* ignore */ }
    }
}

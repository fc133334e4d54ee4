/*
 * Asks for a new service position in an alert dialog whose text field is pre-filled from the
 * position field. OK passes the field to a DialogClickListener with code 12. Cancel goes to an
 * ActionClickListener with code 7.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.model2.Bouquet;
import app.model2.ServiceReference;
import app.epg.AppHelper;
import app.ui.ActionClickListener;
import app.ui.DialogClickListener;
import de.zenrotec.dreamepg.tv.player.R;

public final class PositionDialog extends BaseDialogFragment {
    public boolean offsetEnabled;
    public int position;
    public Bouquet service;
    public ServiceReference settings;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_position, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.editTextPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme()).setTitle(R.string.svc_change_pos).setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok, new DialogClickListener(this, editText, 12)).setNegativeButton(R.string.cancel, new ActionClickListener(this, 7));
        AlertDialog dialog = builder.create();
        Bouquet bouquet = this.service;
        int pos = this.position;
        // A radio bouquet adds an offset of 0 to the prefill, so both branches write the same
        // text; position 5 shows "5" either way. A null service takes the plain branch.
        if (bouquet != null && bouquet.radio) {
            editText.setText("" + (pos + 0));
        } else {
            editText.setText("" + pos);
        }
        return dialog;
    }
}

/*
 * Builds an alert dialog with one search-query field for the host activity and pre-fills it with
 * the customsearch value from the profile preferences. OK hands the field to a DialogClickListener
 * with code 13. Cancel goes to an ActionClickListener with code 8.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.ui.ActionClickListener;
import app.ui.DialogClickListener;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

public final class CustomSearchDialog extends BaseDialogFragment {
    public BaseService searchSetting;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_customsearch, null);
        EditText editText = (EditText) dialogView.findViewById(R.id.editTextSearchQuery);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity(), AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme()).setTitle(R.string.custom_search).setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok, new DialogClickListener(this, editText, 13)).setNegativeButton(R.string.cancel, new ActionClickListener(this, 8));
        AlertDialog dialog = builder.create();
        String q = ProfilePreferences.initInstance(getHostActivity()).getString3("customsearch", "");
        // Only a non-null, non-empty stored query is written; otherwise the field keeps whatever
        // the layout gives it. The prefill happens after create, on the already inflated view.
        if (q != null && q.length() > 0) editText.setText(q);
        return dialog;
    }
}

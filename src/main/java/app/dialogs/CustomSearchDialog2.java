/*
 * Builds the custom search dialog around an inflated text field, pre-filled from the stored
 * "customsearch" preference. OK is handled by DialogClickListener kind 17, which receives that
 * same field. Cancel is handled by ActionClickListener kind 15.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ActionClickListener;
import app.ui.DialogClickListener;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

public final class CustomSearchDialog2 extends BaseDialogFragment {

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      View dialogView = LayoutInflater.from(this.getHostActivity()).inflate(R.layout.fragment_dialog_customsearch, null);
      EditText editTextSearchQuery = dialogView.findViewById(R.id.editTextSearchQuery);
      // The dialog is created before the saved query is filled in. This works because the OK
      // listener holds the same EditText instance that is set below.
      AlertDialog dialog = (new AlertDialog.Builder(this.getHostActivity(), AppHelper.getInstanceFor(this.getHostActivity()).getAlertDialogTheme())).setTitle(R.string.custom_search).setView(dialogView).setCancelable(true).setPositiveButton(R.string.ok, new DialogClickListener(this, editTextSearchQuery, 17)).setNegativeButton(R.string.cancel, new ActionClickListener(this, 15)).create();
      String customSearch = ProfilePreferences.initInstance(this.getHostActivity()).getString3("customsearch", "");
      // A null or empty stored query leaves the field as inflated, so the "" default never
      // overwrites the layout's text.
      if (customSearch != null && customSearch.length() > 0) {
         editTextSearchQuery.setText(customSearch);
      }

      return dialog;
   }
}

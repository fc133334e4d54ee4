/*
 * When the search field of a VpsDialogFragment gains focus, passes the item and selection lists,
 * together with the VPS services from AppHelper, to saveCheckedItems. Losing focus does nothing.
 */
package app.dialogs;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import app.epg.AppHelper;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final VpsDialogFragment dialog;
    public final EditText searchField;
    /**
     * items and selection are held by reference, so saveCheckedItems sees the lists as they are at
     * focus time, not as they were at construction.
     */
    public final List items;
    public final List selection;

    public SearchFocusListener(VpsDialogFragment searchDialog, EditText editText, ArrayList items, ArrayList selection) {
        this.dialog = searchDialog;
        this.searchField = editText;
        this.items = items;
        this.selection = selection;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.searchField.getText().toString();
            VpsDialogFragment searchDialog = this.dialog;
            searchDialog.saveCheckedItems(this.items, this.selection, AppHelper.getInstanceFor(searchDialog.getHostActivity()).getVpsServices());
        }
    }
}

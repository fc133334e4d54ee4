package app.dialogs;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import app.epg.AppHelper;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final SearchDialog dialog;
    public final EditText searchField;
    public final List items;
    public final List selection;

    public SearchFocusListener(SearchDialog searchDialog, EditText editText, ArrayList items, ArrayList selection) {
        this.dialog = searchDialog;
        this.searchField = editText;
        this.items = items;
        this.selection = selection;
    }

    /**
     * Refreshes the results each time the field gains focus, using the lists given at construction
     * and getVpsServices. Losing focus does nothing.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.searchField.getText().toString();
            SearchDialog searchDialog = this.dialog;
            searchDialog.refreshResults(this.items, this.selection, AppHelper.getInstanceFor(searchDialog.getHostActivity()).getVpsServices());
        }
    }
}

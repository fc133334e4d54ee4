/*
 * Switches between two input widgets based on the selected position. Position 3 shows the stored
 * spinner and hides the text field; any other position does the reverse.
 */
package app.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

public final class SpinnerSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {

    public final Spinner spinner;
    public final EditText editText;

    public SpinnerSelectionListener(Spinner spinner, EditText edittext) {
        this.spinner = spinner;
        this.editText = edittext;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView parent, View view, int pos, long id) {
        // The comparison is against a fixed position number, so reordering the adapter's items
        // changes which option reveals the spinner.
        if (pos == 3) {
            ((View) spinner).setVisibility(View.VISIBLE);
            ((View) editText).setVisibility(View.GONE);
        } else {
            ((View) spinner).setVisibility(View.GONE);
            ((View) editText).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView parent) {
        // noop
    }
}

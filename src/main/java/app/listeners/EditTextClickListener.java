package app.listeners;

import android.view.View;
import android.widget.EditText;

import app.dialogs.TagEditorDialog;

/**
 * Add button of the tag editor (kind 1): the text of the field, without spaces, becomes a new tag
 * row and the field is cleared.
 */
public final class EditTextClickListener implements View.OnClickListener {
    public final TagEditorDialog dialog;
    public final EditText editText;
    public final int kind;

    public EditTextClickListener(TagEditorDialog dialog, EditText editText, int kind) {
        this.dialog = dialog;
        this.editText = editText;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        String tag = this.editText.getText().toString().replace(" ", "");
        if (tag.length() > 0) {
            this.dialog.rows.add(TagEditorDialog.addTagRow(this.dialog, tag));
            this.editText.setText("");
        }
    }
}

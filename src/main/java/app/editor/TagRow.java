package app.editor;

import android.widget.EditText;
import android.widget.Spinner;

/**
 * One editable row of a tag list: the tag it was made for, its text field, its place and, where
 * the row has one, its choice spinner.
 */
public final class TagRow {
    public String name;
    public EditText text;
    public int index;
    public Spinner spinner;
}

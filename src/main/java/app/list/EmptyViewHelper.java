package app.list;

import android.widget.TextView;

/**
 * Gives a list the text view it shows while it has no rows.
 */
public interface EmptyViewHelper {
    TextView getEmptyView(Object source);
}

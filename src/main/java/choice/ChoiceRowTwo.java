package choice;

import android.widget.TextView;

/**
 * The row whose shown value the choice dialog of app.ui.DialogClickListener kind 2 sets.
 */
public final class ChoiceRowTwo {
    public TextView valueView;
}

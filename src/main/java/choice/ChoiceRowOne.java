package choice;

import android.widget.TextView;

/**
 * The row whose shown value the choice dialog of app.ui.DialogClickListener kind 1 sets.
 */
public final class ChoiceRowOne {
    public TextView valueView;
}

package choice;

import android.widget.TextView;

/**
 * The row whose shown value the choice dialog of app.ui.DialogClickListener kind 3 sets.
 */
public final class ChoiceRowThree {
    public TextView valueView;
}

package choice;

import android.widget.TextView;

/**
 * The row whose shown value the choice dialog of app.ui.DialogClickListener kind 5 sets.
 */
public final class ChoiceRowFive {
    public TextView valueView;
}

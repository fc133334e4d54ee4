package choice;

import android.widget.TextView;

/**
 * The row whose shown value the choice dialog of app.ui.DialogClickListener kind 4 sets.
 */
public final class ChoiceRowFour {
    public TextView valueView;
}

package choice;

import android.widget.TextView;

/**
 * The row whose shown value the choice dialog of app.ui.DialogClickListener kind 6 sets.
 */
public final class ChoiceRowSix {
    public TextView valueView;
}

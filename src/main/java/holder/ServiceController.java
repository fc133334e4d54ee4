package holder;

import android.widget.TextView;

/**
 * The form part that app.ui.ActionClickListener's default kind hands the picked index and that
 * HolderA / HolderB refresh after a value changed.
 */
public abstract class ServiceController {
    public int selectedIndex;

    /** Shows the values of PlayerHolder.current again. */
    public abstract void refresh();

    /** The text view of the form with this id (MultiClickListener shows the picked location in textViewLocation). */
    public abstract TextView findView(int id);
}

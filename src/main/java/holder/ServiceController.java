package holder;

/**
 * The form part that app.ui.ActionClickListener's default kind hands the picked index and that
 * HolderA / HolderB refresh after a value changed.
 */
public abstract class ServiceController {
    public int selectedIndex;

    /** Shows the values of PlayerHolder.current again. */
    public abstract void refresh();
}

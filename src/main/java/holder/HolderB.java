package holder;

/**
 * Target of the end value dialog (app.ui.DialogClickListener kind 26, app.ui.ActionClickListener kind 24).
 */
public final class HolderB {
    public ServiceController controller;
}

package holder;

/**
 * Target of the start value dialog (app.ui.DialogClickListener kind 25, app.ui.ActionClickListener kind 23).
 */
public final class HolderA {
    public ServiceController controller;
}

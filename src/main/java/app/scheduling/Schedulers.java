package app.scheduling;

/**
 * The scheduler that app.ui.DialogActionListener kind 13 builds its timer on.
 */
public final class Schedulers {
    public static final Schedulers DEFAULT = new Schedulers();
}

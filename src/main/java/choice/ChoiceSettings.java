package choice;

/**
 * Whether the choices of app.ui.DialogClickListener kinds 1 to 10 are enabled.
 */
public final class ChoiceSettings {
    public static boolean enabled;
}

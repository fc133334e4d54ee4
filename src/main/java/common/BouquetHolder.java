package common;

/**
 * A snackbar message for SHOW_SNACKBAR: text, action label, the event the action posts and the
 * display duration.
 */
public class BouquetHolder {
    public final String text;
    public final String actionLabel;
    public final String actionEvent;
    public final int duration;

    public BouquetHolder(String text, String actionLabel, String actionEvent, int duration) {
        this.text = text;
        this.actionLabel = actionLabel;
        this.actionEvent = actionEvent;
        this.duration = duration;
    }
}

package util;

/**
 * Told when the time picker of app.ui.DialogClickListener's last kind has been confirmed.
 */
public interface ProgressListener {
    void finish();
}

package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog: a platform ProgressDialog built with the app's dialog theme.
 */
public class WaitDialog extends ProgressDialog {
    public WaitDialog(Context context, int theme) {
        super(context, theme);
    }
}

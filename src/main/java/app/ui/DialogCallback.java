/*
 * Dialog listener whose reaction to show, close and dismiss events depends on an integer action
 * code chosen by its creator, usually by finishing the main TV activity.
 */
package app.ui;

import android.app.Dialog;

import app.dialog.callbacks.DialogListener;
import de.zenrotec.dreamepg.MainActivityTV;

public final class DialogCallback implements DialogListener {

    public final MainActivityTV activity;
    public final int action;

    public DialogCallback(MainActivityTV activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onDialogAction(Dialog dialog) {}

    @Override
    public final void onDialogClosed(Dialog dialog) {

        // On close, codes 1 to 3 do nothing, 4 starts the purchase flow and then finishes, and 0
        // or any unlisted code dismisses the dialog and finishes.
        switch (action) {
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                MainActivityTV.startPurchase(activity);
                activity.finish();
                break;
            case 0:
            default:
                dialog.dismiss();
                activity.finish();
                break;
        }
    }

    @Override
    public final void onDialogDismissed() {

        switch (action) {
            case 0:
            case 1:
            case 3:
                break;
            case 5:
                // onDialogShown stores notv_ignore as true for this same code, so the activity is
                // finished here only if that flag reads false.
                if (!ProfilePreferences.initInstance(activity).getBoolean2("notv_ignore", false))
                    activity.finish();
                break;
            case 2:
            case 4:
            default:
                activity.finish();
                break;
        }
    }

    @Override
    public final void onDialogShown(Dialog dialog) {
        switch (action) {
            // Only codes 3 and 5 persist a flag when the dialog is shown; every other code does
            // nothing here.
            case 3:
                // Remember to ignore the HTTP error.
                ProfilePreferences.initInstance(activity).putBoolean("ignore_http_error", true);
                break;
            case 5:
                ProfilePreferences.initInstance(activity).putBoolean("notv_ignore", true);
                break;
        }
    }
}

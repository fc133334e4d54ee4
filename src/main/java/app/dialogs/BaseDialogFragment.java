package app.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Resources;

/**
 * Base of the app's platform dialogs. Callers hand over the activity the dialog works for in
 * {@link #activity} before show(); until the dialog is attached that is the only activity it has.
 */
public class BaseDialogFragment extends DialogFragment {
    public Activity activity;

    public Activity getHostActivity() {
        return this.activity != null ? this.activity : getActivity();
    }

    public void setHostActivity(Activity activity) {
        this.activity = activity;
    }

    public Resources getHostResources() {
        return getHostActivity().getResources();
    }
}

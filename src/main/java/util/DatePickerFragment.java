package util;

import android.app.DialogFragment;

import java.util.Date;

/**
 * Date picker dialog whose OK button (app.ui.DialogClickListener kind 27) hands the picked date to
 * store, in the slot its tag names.
 */
public class DatePickerFragment extends DialogFragment {
    public DateStore store;

    /** Receives the picked date for a numbered slot. */
    public interface DateStore {
        void setDate(int slot, Date date);
    }
}

package util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import app.ui.DialogClickListener;

import java.util.Date;

/**
 * Date picker dialog whose OK button (app.ui.DialogClickListener kind 27) hands the picked date to
 * store, in the slot its tag names.
 */
public class DatePickerFragment extends DialogFragment {
    public DateStore store;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(android.R.string.ok), new DialogClickListener(this, dialog, 27));
        return dialog;
    }

    /** Receives the picked date for a numbered slot. */
    public interface DateStore {
        void setDate(int slot, Date date);
    }
}

package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.preference.PreferenceFragment;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;

/**
 * PIN entry. step 0 asks for a new PIN (then 1 repeats it), step 2 checks the stored one. The key
 * handling is DialogKeyListener; a right PIN posts "PIN_SUCCESS" with pendingAction as its value,
 * which tells the listening screen what to do next.
 */
public class PinDialogFragment extends BaseDialogFragment {
    public ArrayList firstEntries = new ArrayList();
    public ArrayList secondEntries = new ArrayList();
    public int step;
    public int attempts;
    public int pendingAction;
    public int pinLength;
    public View view;
    public Dialog dialog;
    public boolean rememberPassword;
    /** Set: Back is swallowed instead of closing the dialog. */
    public boolean noCancel;
    public PreferenceFragment prefsFragment;
    public Object callback;

    public void reset() {
        this.firstEntries.clear();
        this.secondEntries.clear();
        this.attempts = 0;
        this.step = 2;
    }

    public void setMode(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAppLock() {
        this.step = 2;
    }

    public void setNoCancel() {
        this.noCancel = true;
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.step == 2) {
            // The stored PIN is kept as four key codes, the way DialogKeyListener writes it.
            this.secondEntries.clear();
            for (int i = 1; i <= 4; i++) {
                this.secondEntries.add(Integer.valueOf(ProfilePreferences.initInstance(getHostActivity()).getString3("pin" + i, "-1")));
            }
        }
        this.view = LayoutInflater.from(getHostActivity()).inflate(R.layout.fragment_dialog_pin, null);
        this.dialog = new AlertDialog.Builder(getHostActivity(), AppHelper.getInstanceFor(getHostActivity()).getAlertDialogTheme()).setTitle(R.string.password_protection_title).setView(this.view).setCancelable(!this.noCancel).create();
        this.dialog.setOnKeyListener(new DialogKeyListener(this, 1));
        return this.dialog;
    }
}

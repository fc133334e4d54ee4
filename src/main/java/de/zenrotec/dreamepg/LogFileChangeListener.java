/*
 * Confirms turning file logging on. Enabling shows a prompt: OK restarts through
 * LogFileConfirmListener, and Cancel or a back press resets logToFileNew through
 * LogFileCancelListener. Disabling is accepted without a prompt.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

public final class LogFileChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public LogFileChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // Only enabling asks for confirmation. Returning true below stores the enabled value
        // before the user answers, which is why Cancel and Back have to reset it.
        if (((Boolean) value).booleanValue()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            builder.setTitle(R.string.logtofile_title);
            builder.setMessage(R.string.logtofile_desc);
            builder.setPositiveButton(R.string.ok, new LogFileConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, new LogFileCancelListener(this));
            // A back press runs the same cancel handler, so leaving by any route other than OK
            // resets the flag.
            builder.setOnCancelListener(dialog -> new LogFileCancelListener(this).onClick(dialog, AlertDialog.BUTTON_NEGATIVE));
            Dialog dialog = builder.create();
            // If show throws, the exception is dropped and the enabled value stays set without any
            // prompt.
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
        return true;
    }
}

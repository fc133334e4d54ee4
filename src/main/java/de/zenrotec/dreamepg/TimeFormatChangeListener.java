/*
 * Announces a new time format through runAsync with TIME_FORMAT_CHANGED, then offers a restart.
 * Yes restarts through TimeFormatConfirmListener, and no closes the prompt through
 * CancelClickListener.
 */
package de.zenrotec.dreamepg;

import app.task.CancelClickListener;
import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

public final class TimeFormatChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public TimeFormatChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // Sent before the prompt, so the receiver gets the value whatever the user answers.
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(value, "TIME_FORMAT_CHANGED");

        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
        builder.setTitle(R.string.app_restart_title);
        builder.setMessage(R.string.app_restart_msg);
        builder.setPositiveButton(R.string.yes, new TimeFormatConfirmListener(this));
        builder.setNegativeButton(R.string.no, new CancelClickListener());
        Dialog dialog = builder.create();
        // A failed show is ignored.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        SettingsActivity.applySummary(preference, value);
        // The change is accepted and the summary set even if the user declines the restart.
        return true;
    }
}

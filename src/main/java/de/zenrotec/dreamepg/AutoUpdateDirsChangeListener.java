/*
 * Shows an information alert with a single OK button when the auto-update-directories switch is
 * turned on. The alert uses the alert theme that AppHelper returns for the fragment's activity.
 * Turning the switch off shows nothing.
 */
package de.zenrotec.dreamepg;

import app.task.CancelClickListener;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.DialogShowRunnable;
import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

public final class AutoUpdateDirsChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public AutoUpdateDirsChangeListener(SettingsActivity.MoviePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean; null or any other type fails here in the cast or in the
        // unboxing on the next line.
        Boolean useItunes = (Boolean) newValue;
        if (useItunes) {
            SettingsActivity.MoviePreferenceFragment fragment = this.fragment;
            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme());
            alert.setTitle(R.string.autoupdate_dirs);
            alert.setMessage(R.string.autoupdate_dirs_msg);
            alert.setPositiveButton(R.string.ok, new CancelClickListener());
            try {
                // The builder is handed to a DialogShowRunnable run on the UI thread. A failure is
                // only logged.
                fragment.getActivity().runOnUiThread(new DialogShowRunnable(alert));
            } catch (Exception e) {
                AppHelper.logException("Exception", e);
            }
        }
        // True is returned in both branches, so the preference always keeps the new value and the
        // alert only informs the user.
        return true;
    }
}

/*
 * Validates the service-limit preference. Old receivers are refused with a premium dialog.
 * Otherwise the text must parse to a positive int, and a value that differs from the stored one
 * queues a bouquet update task. Invalid input writes "1000" directly and returns false, so the
 * framework discards the typed value.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.task.BouquetsChangedTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

public final class MaxServicesChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public MaxServicesChangeListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        SettingsActivity.EPGPreferenceFragment fragment = this.fragment;

        // Returning false after showing the dialog leaves the stored limit unchanged.
        if (AppHelper.getInstanceFor(fragment.getActivity()).isOldReceiver()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            builder.setTitle(R.string.only_premium_title);
            builder.setMessage(R.string.premium_limit_msg);

            builder.setPositiveButton(R.string.close, null);
            builder.create().show();
            return false;
        }
        try {
            // reset to the default if the value is not positive
            int int_value = Integer.parseInt((String) value);
            // For "0" or "-5" the stored entry becomes "1000", while the typed value itself is
            // rejected.
            if (int_value < 1) {
                ProfilePreferences.getInstance().putString("max_services", "1000");
                return false;
            }

            // previous is read before the framework stores the new value, so it still holds the
            // old limit: "500" against "1000" queues a task, and "1000" against "1000" does not.
            String previous = ProfilePreferences.getInstance().getString3("max_services", "1000");
            if (value != null && !value.equals(previous)) {
                BouquetsChangedTask bouquetsTask = new BouquetsChangedTask("Bouquet update", 2, false, false);
                TaskManager.getInstanceForActivity(fragment.getActivity()).addTask(bouquetsTask);
            }
        } catch (Exception ignore) {
            // A non-numeric entry stores "1000", and the change is rejected.
            AppHelper.logException("Service limit change failed", ignore);
            ProfilePreferences.getInstance().putString("max_services", "1000");
            return false;
        }
        return true;
    }
}

/*
 * Blocks choosing option "0" when neither of the two IMDb package names is installed, by showing a
 * notice and rejecting the change. Any other value, or a null value, updates the summary and is
 * accepted.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

public final class ImdbInstalledChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public ImdbInstalledChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // Both packages must be missing for the block; if either one is installed, "0" is let
        // through.
        if (value != null && value.toString().equals("0") && !AppHelper.getInstanceFor(fragment.getActivity()).isPackageInstalled("com.imdb.mobile") && !AppHelper.getInstanceFor(fragment.getActivity()).isPackageInstalled("com.imdb.mobile.kindle")) {
            androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            builder.setTitle(R.string.app_not_installed_title);
            builder.setMessage(R.string.app_not_installed_imdb);
            // The close button has no listener, so it only dismisses the notice.
            builder.setPositiveButton(R.string.close, null);
            builder.create().show();
            // false keeps the earlier value and summary in place.
            return false;
        }
        SettingsActivity.applySummary(preference, value);
        return true;
    }
}

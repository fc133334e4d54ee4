/*
 * Updates the timeshift location preference on click. Without storage permission it also finishes
 * the settings activity and returns true; with permission it returns false, leaving the click to
 * the preference's default handling.
 */
package app.settings;

import androidx.preference.Preference;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class TimeshiftLocationClickListener implements Preference.OnPreferenceClickListener {
    public final RecordSettingsFragment fragment;

    public TimeshiftLocationClickListener(final RecordSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        // When the fragment has no activity, the main video activity is used to get the helper
        // instance.
        AppHelper helper = AppHelper.getInstanceFor(this.fragment.getActivity() != null ? this.fragment.getActivity() : TVVideoActivity.mainActivity != null ? TVVideoActivity.mainActivity : null);
        if (!helper.hasStoragePermission(fragment.getActivity())) {
            fragment.updateDirPreference("timeshift_location", true);
            fragment.getActivity().finish();
            return true;
        } else {
            fragment.updateDirPreference("timeshift_location", true);
        }

        return false;
    }
}

/*
 * Checks a new timeshift directory. Paths that TimeshiftManager finds unwritable show a message
 * and are refused, so the old value stays. An accepted path gets its summary updated. If the path
 * lacks free space, a flag records that the space notice was shown and the notice is displayed.
 * Every accepted path then sets "timeshift_dir_set" and returns true.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import app.ui.ProfilePreferences;
import app.ui.TimeshiftManager;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.Objects;

public final class TimeshiftDirChangeListener implements Preference.OnPreferenceChangeListener {
    public final RecordSettingsFragment fragment;

    public TimeshiftDirChangeListener(RecordSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        if (!TimeshiftManager.getInstance(fragment.getActivity() != null ? fragment.getActivity() : TVVideoActivity.mainActivity).canWriteTo((String) value)) {
            Objects.toString(value);
            MessageDialogFragment.showThreeButtons(fragment.getActivity(), R.string.directory_not_writable_title,
                    R.string.directory_not_writable_msg, R.string.ok, null);
            return false;
        }

        Objects.toString(value);
        BaseSettingsFragment.setSummaryFromValue(preference, value);

        // Runs after the summary is set, so the path is accepted even when space is short; the
        // shown flag is written each time this notice appears.
        if (!TimeshiftManager.getInstance(fragment.getActivity() != null ? fragment.getActivity() : TVVideoActivity.mainActivity).hasFreeSpace((String) value)) {
            ProfilePreferences.initInstance(fragment.getActivity() != null ? fragment.getActivity() : TVVideoActivity.mainActivity).putBoolean("timeshift_recommended_space_shown", true);
            MessageDialogFragment.showThreeButtons(fragment.getActivity(), R.string.timeshift_recommended_title, R.string.timeshift_recommended_msg, R.string.ok, null);
        }

        // Written for every accepted path, whether or not the space notice appeared.
        ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("timeshift_dir_set", true);
        return true;
    }
}

/*
 * Checks with TimeshiftManager that a new recording directory is writable. If it is not, it shows
 * a not-writable message and returns false, so the old directory stays. Otherwise it updates the
 * summary, shows a recommended-space note whose answer goes to DialogActionListener, and returns
 * true so the path is stored.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import app.ui.DialogActionListener;
import app.ui.TimeshiftManager;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.Objects;

public final class RecordingDirChangeListener implements Preference.OnPreferenceChangeListener {
    public final RecordSettingsFragment fragment;

    public RecordingDirChangeListener(RecordSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // The new value must be a String path; TVVideoActivity.mainActivity is used when the
        // fragment has no activity.
        if (!TimeshiftManager.getInstance(fragment.getActivity() != null ? fragment.getActivity() : TVVideoActivity.mainActivity).canWriteTo((String) value)) {
            Objects.toString(value);
            MessageDialogFragment.showThreeButtons(fragment.getActivity(), R.string.directory_not_writable_title,
                    R.string.directory_not_writable_msg, R.string.ok, null);
            return false;
        }

        Objects.toString(value);
        BaseSettingsFragment.setSummaryFromValue(preference, value);
        MessageDialogFragment.showThreeButtons(fragment.getActivity(), R.string.recording_space_recommended_title, R.string.recording_space_recommended_msg, R.string.ok, new DialogActionListener(this, 9));
        return true;
    }
}

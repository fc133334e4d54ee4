/*
 * Click handler that unticks every checkbox in the fragment's channelCheckboxes map. It walks the
 * map's values and ignores the keys, and it returns false so the click is not reported as
 * consumed.
 */
package app.settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;

public class UncheckAllListener implements Preference.OnPreferenceClickListener {
    private final LiveChannelsFragment fragment;

    public UncheckAllListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        for (Map.Entry<String, CheckBoxPreference> entry : fragment.channelCheckboxes.entrySet()) {
            entry.getValue().setChecked(false);
        }
        return false;
    }
}

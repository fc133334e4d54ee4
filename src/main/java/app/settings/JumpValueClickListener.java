/*
 * Click handler that passes the fixed value given at construction, not the fragment's
 * selectedIndex, to ChannelSelectFragment.applySelection with the flag false, and reports the
 * click as handled.
 */
package app.settings;

import androidx.preference.Preference;

public class JumpValueClickListener implements Preference.OnPreferenceClickListener {
    private final ChannelSelectFragment fragment;
    private final int value;

    public JumpValueClickListener(ChannelSelectFragment fragment, int value) {
        this.fragment = fragment;
        this.value = value;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ChannelSelectFragment.applySelection(fragment, value, false);
        return true;
    }
}

/*
 * Click handler that passes the fragment's selectedIndex, read at click time rather than at
 * construction, to ChannelSelectFragment.applySelection with the flag true, and reports the click
 * as handled.
 */
package app.settings;

import androidx.preference.Preference;

public class JumpApplyClickListener implements Preference.OnPreferenceClickListener {
    private final ChannelSelectFragment fragment;

    public JumpApplyClickListener(ChannelSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ChannelSelectFragment.applySelection(fragment, fragment.selectedIndex, true);
        return true;
    }
}

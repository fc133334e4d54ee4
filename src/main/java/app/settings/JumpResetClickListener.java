/*
 * Click handler that passes the fragment's selectedIndex, read at click time, to
 * ChannelSelectFragment.applySelection with the flag false, and reports the click as handled.
 */
package app.settings;

import androidx.preference.Preference;

public class JumpResetClickListener implements Preference.OnPreferenceClickListener {
    private final ChannelSelectFragment fragment;

    public JumpResetClickListener(ChannelSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ChannelSelectFragment.applySelection(fragment, fragment.selectedIndex, false);
        return true;
    }
}

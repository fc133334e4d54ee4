/*
 * Copies a boolean preference's new value into LiveChannelsFragment.watchNextIgnoreProtected and
 * always accepts the change.
 */
package app.settings;

import androidx.preference.Preference;

public final class WatchNextIgnoreProtectedChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment settings;

    public WatchNextIgnoreProtectedChangeListener(LiveChannelsFragment settingsFragment) {
        this.settings = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        settings.watchNextIgnoreProtected = (Boolean) newValue;
        return true;
    }
}

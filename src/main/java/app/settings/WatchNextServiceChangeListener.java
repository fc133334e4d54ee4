/*
 * Copies a boolean preference's new value into LiveChannelsFragment.watchNextService and always
 * accepts the change.
 */
package app.settings;

import androidx.preference.Preference;

public final class WatchNextServiceChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment settings;

    public WatchNextServiceChangeListener(LiveChannelsFragment settingsFragment) {
        this.settings = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        settings.watchNextService = (Boolean) newValue;
        return true;
    }
}

/*
 * Copies a boolean preference's new value into LiveChannelsFragment.watchNextMovie and always
 * accepts the change.
 */
package app.settings;

import androidx.preference.Preference;

public final class WatchNextMovieChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment settings;

    public WatchNextMovieChangeListener(LiveChannelsFragment settingsFragment) {
        this.settings = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        settings.watchNextMovie = (Boolean) newValue;
        return true;
    }
}

/*
 * Copies a boolean preference's new value into LiveChannelsFragment.hbbtvRecommendations and
 * accepts the change. A value that is not a Boolean fails the cast.
 */
package app.settings;

import androidx.preference.Preference;

public final class HbbtvRecommendationsChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment settings;

    public HbbtvRecommendationsChangeListener(LiveChannelsFragment settingsFragment) {
        this.settings = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        settings.hbbtvRecommendations = (Boolean) newValue;
        return true;
    }
}

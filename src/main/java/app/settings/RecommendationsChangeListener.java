/*
 * Copies a boolean preference's new value into LiveChannelsFragment.recommendations and always
 * accepts the change.
 */
package app.settings;

import androidx.preference.Preference;

public final class RecommendationsChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment settings;

    public RecommendationsChangeListener(LiveChannelsFragment settingsFragment) {
        this.settings = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        settings.recommendations = (Boolean) newValue;
        return true;
    }
}

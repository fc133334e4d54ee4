/*
 * Copies a boolean preference's new value into LiveChannelsFragment.numbersOnly and always accepts
 * the change.
 */
package app.settings;

import androidx.preference.Preference;

public final class NumbersOnlyChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment settings;

    public NumbersOnlyChangeListener(LiveChannelsFragment settingsFragment) {
        this.settings = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        settings.numbersOnly = (Boolean) newValue;
        return true;
    }
}

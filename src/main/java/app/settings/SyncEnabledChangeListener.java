/*
 * Copies a boolean preference's new value into LiveChannelsFragment.syncEnabled and always accepts
 * the change.
 */
package app.settings;

import androidx.preference.Preference;

public final class SyncEnabledChangeListener implements Preference.OnPreferenceChangeListener {
    public final LiveChannelsFragment settings;

    public SyncEnabledChangeListener(LiveChannelsFragment settingsFragment) {
        this.settings = settingsFragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        settings.syncEnabled = (Boolean) newValue;
        return true;
    }
}

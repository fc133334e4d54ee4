/*
 * Shared listener that sets a preference's summary to the newly chosen value and always accepts
 * the change so it is stored.
 */
package app.settings;

import androidx.preference.Preference;

public final class DefaultSummaryChangeListener implements Preference.OnPreferenceChangeListener {
    public DefaultSummaryChangeListener() {}

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        BaseSettingsFragment.setSummaryFromValue(preference, newValue);
        return true;
    }
}

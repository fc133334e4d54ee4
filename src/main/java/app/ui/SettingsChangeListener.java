package app.ui;

import android.preference.Preference;

import de.zenrotec.dreamepg.SettingsActivity;

public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // Set the summary to reflect the new value.
        SettingsActivity.applySummary(preference, value);
        // Returning true accepts the change, so the new value is stored.
        return true;
    }
}

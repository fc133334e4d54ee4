/*
 * Preference change listener that stores the new value as a string under its own key in the
 * profile preferences and always accepts the change. When notifyChange is set, it also refreshes
 * the summary and reports the preference's key asynchronously as PREFERENCE_CHANGED.
 */
package app.ui;

import android.preference.Preference;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.SettingsActivity;

public final class StringPrefListener implements Preference.OnPreferenceChangeListener {

    public final String prefKey;
    public final boolean notifyChange;

    public StringPrefListener(String prefKey, boolean notifyChange) {
        this.prefKey = prefKey;
        this.notifyChange = notifyChange;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, Object value) {
        String currentTitle = SettingsActivity.currentTitle;
        
        // The value must be a String; otherwise the cast throws before anything is stored.
        ProfilePreferences.getInstance().putString(prefKey, (String) value);

        if (notifyChange) {
        // Set the summary to reflect the new value.
            SettingsActivity.applySummary(preference, value);

            // Report the changed preference key.
            AppHelper.getInstance().runAsync(preference.getKey(), "PREFERENCE_CHANGED");
        }

        return true;
    }
}

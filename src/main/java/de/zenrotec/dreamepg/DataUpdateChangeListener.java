package de.zenrotec.dreamepg;

import android.preference.Preference;

import epg.Event;

/**
 * Passes the new update time to Event as "ALARM_CHANGED_TIME" and refreshes the preference
 * summary.
 */
public final class DataUpdateChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public DataUpdateChangeListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        Event.getInstanceFor(fragment.getActivity()).runAsync(value, "ALARM_CHANGED_TIME");
        SettingsActivity.applySummary(preference, value);
        // Returning true lets the preference store the value.
        return true;
    }
}

/*
 * Each change of the update-time preference reaches AppHelper asynchronously first, and only then
 * is the summary redrawn from the new value.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;

/**
 * Passes the new update time to AppHelper as "ALARM_CHANGED_TIME" and refreshes the preference
 * summary.
 */
public final class DataUpdateChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public DataUpdateChangeListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(value, "ALARM_CHANGED_TIME");
        SettingsActivity.applySummary(preference, value);
        // Returning true lets the preference framework store the value; the summary was already
        // set from the value passed in, not from the stored one.
        return true;
    }
}

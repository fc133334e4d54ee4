/*
 * Forwards a changed alarm interval setting to AppHelper as an ALARM_CHANGED_INTERVAL event that
 * carries the new value, then updates the preference summary. Returning true lets the preference
 * store the new value.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;
import format.DateFormatter;

public final class AlarmIntervalChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.DataUpdatePreferenceFragment fragment;


    public AlarmIntervalChangeListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, final Object value) {
        DateFormatter dateFormatter = AppHelper.TIME_FORMAT;
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(value, "ALARM_CHANGED_INTERVAL");

        SettingsActivity.applySummary(preference, value);
        return true;
    }
}

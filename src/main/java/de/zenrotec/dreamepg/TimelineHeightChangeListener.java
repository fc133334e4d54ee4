/*
 * Passes the chosen timeline height, parsed from its string to an Integer, to runAsync with
 * TIMELINE_HEIGHT_CHANGED, then sets the summary and accepts the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;

public final class TimelineHeightChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineHeightChangeListener(SettingsActivity.TimelinePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // A non-numeric value throws NumberFormatException here, before the summary is set.
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(Integer.valueOf((String) value), "TIMELINE_HEIGHT_CHANGED");
        SettingsActivity.applySummary(preference, value);
        return true;
    }
}

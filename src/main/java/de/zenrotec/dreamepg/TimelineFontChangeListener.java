/*
 * Parses the timeline font size from the preference text, sends it to AppHelper asynchronously,
 * and updates the summary before accepting the change.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;

public final class TimelineFontChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineFontChangeListener(SettingsActivity.TimelinePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // A non-numeric string throws NumberFormatException here, before AppHelper or the summary
        // is touched.
        int fontSize = Integer.valueOf((String) value);
        // AppHelper receives the parsed int, not the string.
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(fontSize, "TIMELINE_FONT_CHANGED");
        // The summary is given the raw string value rather than the parsed int.
        SettingsActivity.applySummary(preference, value);
        return true;
    }
}

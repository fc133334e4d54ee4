/*
 * Forwards any timeline setting change unchanged to runAsync with TIMELINE_SETTINGS_CHANGED and
 * accepts it. No parsing or summary update happens here, so the value may be of any type.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;

public final class TimelineSettingsChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimelinePreferenceFragment fragment;

    public TimelineSettingsChangeListener(SettingsActivity.TimelinePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(value, "TIMELINE_SETTINGS_CHANGED");
        return true;
    }
}

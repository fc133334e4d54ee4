package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;

/**
 * Passes the new check value to AppHelper as "ALARM_CHANGED_CHECK" and always accepts it.
 */
public final class AlarmCheckChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AlarmCheckChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(value, "ALARM_CHANGED_CHECK");
        return true;
    }
}

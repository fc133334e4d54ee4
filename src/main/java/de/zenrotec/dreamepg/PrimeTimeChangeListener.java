package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public final class PrimeTimeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public PrimeTimeChangeListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // value must be a Long. It is stored first, then AppHelper is notified with
        // "TIME_DATALIST_CHANGED", then the summary is updated.
        ProfilePreferences.initInstance(fragment.getActivity()).putLong("prime_time", (Long) value);
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(value, "TIME_DATALIST_CHANGED");
        SettingsActivity.applySummary(preference, value);
        return true;
    }
}

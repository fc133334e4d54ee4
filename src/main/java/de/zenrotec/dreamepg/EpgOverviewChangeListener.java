/*
 * Saves the prime-time-only overview switch under check_overview_onlyprime and passes the new
 * Boolean to AppHelper.runAsync with TIME_DATALIST_CHANGED, so the receiver gets the value
 * directly.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public final class EpgOverviewChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.EPGPreferenceFragment fragment;

    public EpgOverviewChangeListener(SettingsActivity.EPGPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("check_overview_onlyprime", ((Boolean) value).booleanValue());
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(value, "TIME_DATALIST_CHANGED");
        // Returning true also lets the preference persist it.
        return true;
    }
}

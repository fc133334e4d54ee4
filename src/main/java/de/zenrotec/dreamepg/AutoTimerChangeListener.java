/*
 * Stores the auto-timer switch under check_autotimer, then hands AppHelper.runAsync the key
 * AUTOTIMER_USE_CHANGED with no payload.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public final class AutoTimerChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;

    public AutoTimerChangeListener(SettingsActivity.TimerPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("check_autotimer", ((Boolean) value).booleanValue());
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "AUTOTIMER_USE_CHANGED");
        // Returning true also lets the preference persist the same Boolean.
        return true;
    }
}

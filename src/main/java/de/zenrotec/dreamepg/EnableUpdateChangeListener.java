/*
 * Enabling scheduled updates requests the exact-alarm permission; disabling does nothing extra,
 * and either value is accepted.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;

public final class EnableUpdateChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.DataUpdatePreferenceFragment fragment;

    public EnableUpdateChangeListener(SettingsActivity.DataUpdatePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // value is cast to Boolean, so a null value throws on unboxing and a non-Boolean value
        // throws on the cast.
        if ((Boolean) value) {
            AppHelper.requestExactAlarmPermission(fragment.getActivity(), true);
        }
        return true;
    }
}

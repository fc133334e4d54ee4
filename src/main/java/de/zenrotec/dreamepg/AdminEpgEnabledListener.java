/*
 * Copies the toggled switch value into the ignoreCerts field of the shared EpgConfig held by
 * AppHelper, and accepts the change so the preference keeps it too.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import config.EpgConfig;
import app.epg.AppHelper;

public final class AdminEpgEnabledListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AdminEpgEnabledListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        AppHelper helper = AppHelper.getInstanceFor(fragment.getActivity());
        boolean enabled = ((Boolean) value).booleanValue();
        EpgConfig cfg = helper.engine;
        // engine can be unset; then only the preference's own stored value changes and no config
        // object is touched.
        if (cfg != null) {
            cfg.ignoreCerts = enabled;
        }
        return true;
    }
}

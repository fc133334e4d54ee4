/*
 * Keeps the internal port in line with the HTTPS switch. Turning it on moves port "80" to "443",
 * turning it off moves "443" to "80", and either switch recreates the screen. Any other port is
 * kept and no recreate happens.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.ProfilePreferences;

public final class HttpDataSourceFactory implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public HttpDataSourceFactory(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // equals(true) compares against a boxed Boolean, so any non-Boolean value counts as off.
        boolean enabled = value.equals(true);

        SettingsActivity.AdminPreferenceFragment fragment = this.fragment;

        if (enabled) {
            // Because the default is "80", an unset port also becomes "443" when HTTPS is enabled;
            // likewise an unset port becomes "80" when it is disabled.
            if ("80".equals(ProfilePreferences.getInstance().getString3("edittext_port_internal", "80"))) {
                ProfilePreferences.getInstance().putString("edittext_port_internal", "443");
                fragment.getActivity().recreate();
            }
        } else {
            if ("443".equals(ProfilePreferences.getInstance().getString3("edittext_port_internal", "443"))) {
                ProfilePreferences.getInstance().putString("edittext_port_internal", "80");
                fragment.getActivity().recreate();
            }
        }
        return true;
    }
}

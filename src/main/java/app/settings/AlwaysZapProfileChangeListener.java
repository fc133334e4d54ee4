/*
 * Copies the new state of the always-zap-profile switch into the profile preferences and accepts
 * every change, so the preference's own store keeps it as well.
 */
package app.settings;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;

public final class AlwaysZapProfileChangeListener implements Preference.OnPreferenceChangeListener {
    public final VideoSettingsFragment fragment;

    public AlwaysZapProfileChangeListener(final VideoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange( Preference preference, Object newValue) {
        // The cast assumes a boolean value from a switch-style preference.
        ProfilePreferences.initInstance(this.fragment.getActivity()).putBoolean("check_always_zap_profile", (Boolean) newValue);
        return true;
    }
}

package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.ProfilePreferences;

/**
 * Copies a new streaming port into the movie streaming port.
 */
public final class StreamingPortChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public StreamingPortChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // Update also the movie streaming port if still set to default
        if ((("80").equals(ProfilePreferences.getInstance().getString3("edittext_port_streaming_movie", "")))
                // only if https is not enabled for the internal connection
                && (!ProfilePreferences.getInstance().getBoolean2("check_https_internal", false))
        ) {
            // The value is cast to String; the screen is rebuilt only when the movie port was
            // overwritten.
            ProfilePreferences.getInstance().putString("edittext_port_streaming_movie", (String) value);
            fragment.getActivity().recreate();
        }

        return true;
    }
}

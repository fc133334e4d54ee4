/*
 * When the main host changes, each of the external, FTP and streaming host entries that is still
 * empty is filled with the new host minus its scheme. The settings screen is recreated if at least
 * one entry was filled. Entries that already hold text are left as they are, and the change is
 * always accepted.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.ProfilePreferences;

public final class HostChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public HostChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        boolean reset = false;
        // Update also host for FTP and Streaming
        if (ProfilePreferences.getInstance().getString3("edittext_host_external", "").length() == 0) {
            String hostname = (String) value;
            if (hostname != null) {
                hostname = hostname.replace("http://", "").replace("https://", "");
            }
            ProfilePreferences.getInstance().putString("edittext_host_external", hostname);
            reset = true;
        }
        if (ProfilePreferences.getInstance().getString3("edittext_host_ftp", "").length() == 0) {
            String hostname = (String) value;
            if (hostname != null) {
                hostname = hostname.replace("http://", "").replace("https://", "");
            }
            ProfilePreferences.getInstance().putString("edittext_host_ftp", hostname);
            reset = true;
        }
        if (ProfilePreferences.getInstance().getString3("edittext_host_streaming", "").length() == 0) {
            String hostname = (String) value;
            if (hostname != null) {
                hostname = hostname.replace("http://", "").replace("https://", "");
            }
            ProfilePreferences.getInstance().putString("edittext_host_streaming", hostname);
            reset = true;
        }
        // recreate runs at most once, after all three checks, so the screen shows every copied
        // host.
        if (reset) {
            fragment.getActivity().recreate();
        }
        return true;
    }
}

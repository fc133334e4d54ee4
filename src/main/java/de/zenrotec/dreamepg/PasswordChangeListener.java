/*
 * When the main password changes, the external and FTP password entries that are still empty
 * receive the same value, and the screen is recreated if either was filled. Entries that already
 * hold text are left as they are, and the change is always accepted.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.ui.ProfilePreferences;

public final class PasswordChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public PasswordChangeListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        boolean reset = false;
        // Update also password for FTP
        if (ProfilePreferences.getInstance().getString3("edittext_password_external", "").length() == 0) {
            // Unlike the host listener, the value is copied without any text being stripped from
            // it.
            ProfilePreferences.getInstance().putString("edittext_password_external", (String) value);
            reset = true;
        }
        if (ProfilePreferences.getInstance().getString3("edittext_password_ftp", "").length() == 0) {
            ProfilePreferences.getInstance().putString("edittext_password_ftp", (String) value);
            reset = true;
        }
        if (reset) {
            fragment.getActivity().recreate();
        }
        return true;
    }
}

/*
 * Applies a new UI language only when the chosen id differs from the one in the profile
 * preferences: it stores the id, sets the matching time format, updates the app language and
 * restarts the main TV activity. Picking the current language just accepts the change.
 */
package app.settings;

import androidx.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.MainActivityTV;

public final class LanguageChangeListener implements Preference.OnPreferenceChangeListener {
    public final MoreSettingsFragment fragment;

    public LanguageChangeListener(final MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!ProfilePreferences.initInstance(fragment.getActivity()).getString3("language_id", "").equals(newValue)) {
            ProfilePreferences.initInstance(this.fragment.getActivity()).putString("language_id", (String) newValue);
            // English selects time format "1"; every other language selects "0".
            if ("en".equals((String) newValue)) {
                ProfilePreferences.initInstance(this.fragment.getActivity()).putString("time_format", "1");
            } else {
                ProfilePreferences.initInstance(this.fragment.getActivity()).putString("time_format", "0");
            }

            AppHelper.updateLanguage(this.fragment.getActivity());
            AppHelper.restartActivity(this.fragment.getActivity(), MainActivityTV.class);
        }

        return true;
    }
}

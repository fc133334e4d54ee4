package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public final class ThemeIdChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeIdChangeListener(SettingsActivity.MiscPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // Stores theme_id and restarts into MainActivityTV. Returning false stops the preference
        // from persisting the value itself, so the summary is refreshed from the stored state.
        ProfilePreferences.getInstance().putString("theme_id", (String) value);
        AppHelper.restartActivity(fragment.getActivity(), MainActivityTV.class);
        SettingsActivity.refreshSummary(preference);
        return false;
    }
}

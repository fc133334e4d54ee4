/*
 * Maps a chosen theme variant to a base theme. The raw value is stored as theme_id_type and its
 * prefix picks theme_id. Then the custom colour keys are removed, caches are cleared and the
 * activity is recreated before two runAsync events are sent.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public final class ThemeChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeChangeListener(SettingsActivity.MiscPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        ProfilePreferences.getInstance().putString("theme_id_type", (String) value);

        // Example: a value starting with light gives light; a value matching none of the three
        // prefixes gives dark.
        if (((String) value).startsWith("light")) {
            ProfilePreferences.getInstance().putString("theme_id", "light");
        } else if (((String) value).startsWith("auto")) {
            ProfilePreferences.getInstance().putString("theme_id", "auto");
        } else if (((String) value).startsWith("amoled")) {
            ProfilePreferences.getInstance().putString("theme_id", "amoled");
        } else {
            ProfilePreferences.getInstance().putString("theme_id", "dark");
        }
        // Both colour keys are removed whichever theme was chosen.
        ProfilePreferences.initInstance(fragment.getActivity()).removeKey("theme_color_light");
        ProfilePreferences.initInstance(fragment.getActivity()).removeKey("theme_color_dark");
        AppHelper.getInstanceFor(fragment.getActivity()).clearCaches();
        // recreate is called before the two events; the same fragment activity is used to look up
        // AppHelper for them.
        fragment.getActivity().recreate();
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "RECREATE_ACTIVITY");
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "RELOAD_CHANNEL_EDITOR");
        // false stops the preference from persisting the value; theme_id_type was already written
        // above.
        return false;
    }
}

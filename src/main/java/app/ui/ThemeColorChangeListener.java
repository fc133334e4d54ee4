/*
 * Change listener for the light and dark theme color preferences. An Integer value for
 * "theme_color_light" or "theme_color_dark" is saved under that key in ProfilePreferences and
 * reported to the fragment as "light" or "dark". Whatever the value or key, caches are then
 * cleared, the activity is recreated and "RECREATE_ACTIVITY" is sent through AppHelper.runAsync.
 */
package app.ui;

import android.preference.Preference;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.SettingsActivity;

public final class ThemeColorChangeListener
    implements android.preference.Preference.OnPreferenceChangeListener
{

    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeColorChangeListener(SettingsActivity.MiscPreferenceFragment miscpreferencefragment)
    {
        fragment = miscpreferencefragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj)
    {
        int index = SettingsActivity.MiscPreferenceFragment.DEFAULT_INDEX;
        SettingsActivity.MiscPreferenceFragment miscpreferencefragment = fragment;
        if (obj instanceof Integer)
        {
            if ("theme_color_light".equals(preference.getKey()))
            {
                ProfilePreferences.initInstance(miscpreferencefragment.getActivity()).putInt(((Integer)obj).intValue(), "theme_color_light");
                miscpreferencefragment.onThemeColorChanged(obj, "light");
            } else
            if ("theme_color_dark".equals(preference.getKey()))
            {
                ProfilePreferences.initInstance(miscpreferencefragment.getActivity()).putInt(((Integer)obj).intValue(), "theme_color_dark");
                miscpreferencefragment.onThemeColorChanged(obj, "dark");
            }
        }
        AppHelper.getInstanceFor(miscpreferencefragment.getActivity()).clearCaches();
        miscpreferencefragment.getActivity().recreate();
        AppHelper.getInstanceFor(miscpreferencefragment.getActivity()).runAsync(null, "RECREATE_ACTIVITY");
        // Returning false means the Preference does not store the new value itself; the copy saved
        // in ProfilePreferences above is the one that is written.
        return false;
    }
}

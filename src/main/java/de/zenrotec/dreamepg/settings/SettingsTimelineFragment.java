/*
 * Hands a ConfigurablePreferenceFragment built with 3, together with the settings_timeline XML, to
 * BaseSettingsFragment. It posts TIMELINE_SETTINGS_CHANGED with a null value on every view
 * teardown. Before the base class builds the screen, it stores explicit values for
 * renvalia_timeline and check_dataupdate.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

import app.settings.ConfigurablePreferenceFragment;
import app.settings.BaseSettingsFragment;

import app.ui.ProfilePreferences;

public class SettingsTimelineFragment extends BaseSettingsFragment {

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new ConfigurablePreferenceFragment(3);
    }

    @Override
    public final int getPreferenceResource() {
        return R.xml.settings_timeline;
    }

    @Override
    public final void onDestroyView() {
        AppHelper.getInstanceFor(getActivity()).runAsync(null, "TIMELINE_SETTINGS_CHANGED");
        super.onDestroyView();
    }

    @Override
    public final void onPreferenceStartInitialScreen() {
        // Migrate renvalia setting
        ProfilePreferences.initInstance(getActivity()).putBoolean("renvalia_timeline",
                ProfilePreferences.initInstance(getActivity()).getBoolean2("renvalia_timeline", ProfilePreferences.getInstance().getBoolean2("check_usepicons", true)));
        // Each key keeps its stored value if it has one. Otherwise it takes check_usepicons, whose
        // own default is true for renvalia_timeline and isLegacyVersion() for check_dataupdate. On
        // a profile with none of these keys and isLegacyVersion false, renvalia_timeline becomes
        // true and check_dataupdate becomes false.
        ProfilePreferences.initInstance(getActivity()).putBoolean("check_dataupdate", ProfilePreferences.initInstance(getActivity()).getBoolean2("check_dataupdate",
                ProfilePreferences.getInstance().getBoolean2("check_usepicons", AppHelper.getInstanceFor(getActivity()).isLegacyVersion())));

        super.onPreferenceStartInitialScreen();
    }
}

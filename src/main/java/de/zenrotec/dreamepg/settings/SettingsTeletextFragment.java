/*
 * Hands a ConfigurablePreferenceFragment built with 2, together with the settings_teletext XML, to
 * BaseSettingsFragment. It posts TELETEXT_SETTINGS_CHANGED through AppHelper.runAsync when its
 * view is destroyed.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

import app.settings.ConfigurablePreferenceFragment;
import app.settings.BaseSettingsFragment;

public class SettingsTeletextFragment extends BaseSettingsFragment {

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new ConfigurablePreferenceFragment(2);
    }

    @Override
    public final int getPreferenceResource() {
        return R.xml.settings_teletext;
    }

    @Override
    public final void onDestroyView() {
        // Posted with a null value on every view teardown, whether or not anything changed, and
        // before super.onDestroyView.
        AppHelper.getInstanceFor(getActivity()).runAsync(null, "TELETEXT_SETTINGS_CHANGED");
        super.onDestroyView();
    }

    @Override
    public final void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }
}

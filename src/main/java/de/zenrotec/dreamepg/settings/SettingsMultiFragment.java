/*
 * Hands ChannelSelectFragment and the settings_view preference XML to BaseSettingsFragment. Its
 * initial-screen hook only defers to the base class.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tv.player.R;

import app.settings.ChannelSelectFragment;
import app.settings.BaseSettingsFragment;

public class SettingsMultiFragment extends BaseSettingsFragment {

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new ChannelSelectFragment();
    }

    @Override
    public final int getPreferenceResource() {
        return R.xml.settings_view;
    }

    @Override
    public final void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }
}

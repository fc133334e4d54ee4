/*
 * Hands PasswordSettingsFragment and the settings_password preference XML to BaseSettingsFragment.
 * Its initial-screen hook adds nothing beyond the base class.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tv.player.R;

import app.settings.PasswordSettingsFragment;
import app.settings.BaseSettingsFragment;

public class SettingsPasswordFragment extends BaseSettingsFragment {

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new PasswordSettingsFragment();
    }

    @Override
    public final int getPreferenceResource() {
        return R.xml.settings_password;
    }

    @Override
    public final void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }
}

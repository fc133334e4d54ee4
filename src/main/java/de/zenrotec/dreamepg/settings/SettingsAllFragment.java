/*
 * Settings fragment for the full settings list. It names the settings_all preference resource,
 * supplies a MainSettingsFragment2 as the preference fragment and leaves initial-screen handling
 * to BaseSettingsFragment.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tv.player.R;

import app.settings.MainSettingsFragment2;
import app.settings.BaseSettingsFragment;

public class SettingsAllFragment extends BaseSettingsFragment {

	@Override
	public final int getPreferenceResource() {
		return R.xml.settings_all;
	}
	
	@Override
	public final PreferenceFragment createPreferenceFragment() {
		return new MainSettingsFragment2();
	}


	@Override
	public final void onPreferenceStartInitialScreen() {
		super.onPreferenceStartInitialScreen();
	}

}

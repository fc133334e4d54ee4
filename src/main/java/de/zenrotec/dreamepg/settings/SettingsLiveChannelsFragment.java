/*
 * Settings fragment for live channels. It returns 0 as its preference resource, supplies a
 * LiveChannelsFragment and leaves initial-screen handling to BaseSettingsFragment.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.settings.LiveChannelsFragment;
import app.settings.BaseSettingsFragment;

public class SettingsLiveChannelsFragment extends BaseSettingsFragment {

	@Override
	public final int getPreferenceResource() {
		return 0;
	}

	@Override
	public final PreferenceFragment createPreferenceFragment() {
		return new LiveChannelsFragment();
	}


	@Override
	public final void onPreferenceStartInitialScreen() {
		super.onPreferenceStartInitialScreen();
	}

}

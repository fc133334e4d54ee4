/*
 * Settings fragment for channel EPG options. It uses the settings_channelepg resource and a
 * ConfigurablePreferenceFragment built with 0.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

import app.settings.ConfigurablePreferenceFragment;
import app.settings.BaseSettingsFragment;

public class SettingsChannelEPGFragment extends BaseSettingsFragment {

	@Override
	public final int getPreferenceResource() {
		return R.xml.settings_channelepg;
	}


	@Override
	public final PreferenceFragment createPreferenceFragment() {
		// The channel list screen passes 1 here, which is the only difference between the two
		// fragments' setup.
		return new ConfigurablePreferenceFragment(0);
	}


	@Override
	public final void onPreferenceStartInitialScreen() {
		super.onPreferenceStartInitialScreen();
	}

	@Override
	public final void onDestroyView() {
		// Passes CHANNEL_DATA_AVAILABLE to AppHelper.runAsync as the view is torn down, before the
		// base cleanup.
		AppHelper.getInstanceFor(getActivity()).runAsync(null, "CHANNEL_DATA_AVAILABLE");
		super.onDestroyView();
	}

}

/*
 * Settings fragment for the channel list. It uses the settings_channellist resource and a
 * ConfigurablePreferenceFragment built with 1.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

import app.settings.ConfigurablePreferenceFragment;
import app.settings.BaseSettingsFragment;

public class SettingsChannellistFragment extends BaseSettingsFragment {

	@Override
	public final int getPreferenceResource() {
		return R.xml.settings_channellist;
	}


	@Override
	public final PreferenceFragment createPreferenceFragment() {
		// The channel EPG screen passes 0 here instead; the number is given to the fragment as it
		// stands.
		return new ConfigurablePreferenceFragment(1);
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

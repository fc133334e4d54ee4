/*
 * Audio settings fragment. It picks its preference XML from the global_player preference, fills in
 * missing audio delay values before the screen starts, and passes DECODER_SETTINGS_CHANGED to
 * AppHelper.runAsync when its view is destroyed.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.tv.player.R;

import app.settings.AudioSettingsFragment;
import app.settings.BaseSettingsFragment;

import app.ui.ProfilePreferences;

public class SettingsAudioFragment extends BaseSettingsFragment {

	@Override
	public final int getPreferenceResource() {
		// Internal, which is also the fallback when the key is unset, and SOFTWARE select
		// settings_audio_vlc; every other value selects settings_audio_exo.
		String player = ProfilePreferences.initInstance(getActivity()).getString3("global_player", "Internal");
		
		if (!"Internal".equals(player) && !"SOFTWARE".equals(player)) {
			return R.xml.settings_audio_exo;
		}
		
		return R.xml.settings_audio_vlc;
	}

	@Override
	public final PreferenceFragment createPreferenceFragment() {
		return new AudioSettingsFragment();
	}

	@Override
	public final void onPreferenceStartInitialScreen() {
		// Each delay key is read with -1 as the fallback. When a key is absent or stored as -1, it
		// is written with MainActivityTV.getModelOffset() before the base class shows the screen.
		if (ProfilePreferences.initInstance(getActivity()).getInt2(-1, "audio_delay_global") == -1)
			ProfilePreferences.initInstance(getActivity()).putInt(MainActivityTV.getModelOffset(), "audio_delay_global");
		if (ProfilePreferences.initInstance(getActivity()).getInt2(-1, "audio_delay_live") == -1)
			ProfilePreferences.initInstance(getActivity()).putInt(MainActivityTV.getModelOffset(), "audio_delay_live");
		if (ProfilePreferences.initInstance(getActivity()).getInt2(-1, "audio_delay_ac3") == -1)
			ProfilePreferences.initInstance(getActivity()).putInt(MainActivityTV.getModelOffset(), "audio_delay_ac3");
		super.onPreferenceStartInitialScreen();
	}

	@Override
	public final void onDestroyView() {
		// Runs when the screen's view is torn down, so leaving the screen triggers the event; this
		// happens before the base cleanup.
		AppHelper.getInstanceFor(getActivity()).runAsync(null, "DECODER_SETTINGS_CHANGED");
		super.onDestroyView();
	}


}

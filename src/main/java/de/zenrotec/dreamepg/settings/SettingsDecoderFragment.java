/*
 * Decoder settings fragment. It picks its preference XML from global_player and fills in defaults
 * for the hardware, OpenGL and player preferences before the screen starts. When its view is
 * destroyed, it passes DECODER_SETTINGS_CHANGED to AppHelper.runAsync. buildModeEntries is a
 * static helper that turns display modes into list labels or into the matching stored values.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;

import androidx.preference.PreferenceFragment;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;
import de.zenrotec.dreamplayer.uhdhelper.Display;

import display.UhdHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import system.BuildProps;

import app.settings.VideoSettingsFragment;
import app.settings.BaseSettingsFragment;

import app.ui.ProfilePreferences;

public class SettingsDecoderFragment extends BaseSettingsFragment {

	@Override
	public final int getPreferenceResource() {
		// Internal, which is also the fallback when the key is unset, and SOFTWARE pick
		// settings_decoder_vlc; every other value picks settings_decoder_exo.
		String player = ProfilePreferences.initInstance(getActivity()).getString3("global_player", "Internal");
		
		if (!"Internal".equals(player) && !"SOFTWARE".equals(player)) {
			return R.xml.settings_decoder_exo;
		}
		
		return R.xml.settings_decoder_vlc;
	}

	@Override
	public final PreferenceFragment createPreferenceFragment() {
		return new VideoSettingsFragment();
	}


	@Override
	public final void onPreferenceStartInitialScreen() {
		// Defaults are written only when missing. settings_hardware gets 0 when it reads -1.
		// opengl_tv uses -2 as its fallback because -1 is the value stored into it.
		if (ProfilePreferences.initInstance(getActivity()).getInt2(-1, "settings_hardware") == -1) {
			ProfilePreferences preferences = ProfilePreferences.initInstance(getActivity());
			HashMap properties = BuildProps.cache;
			preferences.putInt(0, "settings_hardware");
		}
		if (ProfilePreferences.initInstance(getActivity()).getInt2(-2, "opengl_tv") == -2)
			ProfilePreferences.initInstance(getActivity()).putInt(-1, "opengl_tv");
		// Both player keys get Internal when no value is stored.
		if (ProfilePreferences.initInstance(getActivity()).getString3("global_player", null) == null)
			ProfilePreferences.initInstance(getActivity()).putString("global_player", "Internal");
		if (ProfilePreferences.initInstance(getActivity()).getString3("live_player", null) == null)
			ProfilePreferences.initInstance(getActivity()).putString("live_player", "Internal");
		
		// Reads check_always_zap_profile with false as the fallback and writes it back, so the key
		// is stored even when it was absent.
		ProfilePreferences.initInstance(getActivity()).putBoolean("check_always_zap_profile", ProfilePreferences.initInstance(getActivity()).getBoolean2("check_always_zap_profile", false));
		super.onPreferenceStartInitialScreen();
	}
	
	/**
	 * Builds list entries: stored values when saveAsDisplayId is true, visible labels when it is
	 * false. The first entry is -2, or disabled with the current mode. Next come -1 and -3, or
	 * auto 50 Hz and 60 Hz, each only if findMode returns a mode at the current width for that
	 * rate. Then there is one modeId or label per mode. Example: both rates found and 3 modes give
	 * -2, -1, -3 and three ids, seven in all. Two calls with the same other arguments yield arrays
	 * that line up by position.
	 */
	public static CharSequence[] buildModeEntries(Activity context, Display.Mode[] displayModeList, UhdHelper uh, boolean saveAsDisplayId) {
		ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
		Display.Mode bestMode50 = uh.findMode(uh.getCurrentMode().width, new BigDecimal(50), 2, 0);
		Display.Mode bestMode60 = uh.findMode(uh.getCurrentMode().width, new BigDecimal(60), 2, 0);
		
		if (saveAsDisplayId) {
			entries.add("-2");
			if (bestMode50 != null) {
				entries.add("-1");
			}
			if (bestMode60 != null) {
				entries.add("-3");
			}
		} else {
			entries.add(context.getString(R.string.autores_default_disabled) + " (" + uh.getCurrentMode().getLabel() + ")");
			if (bestMode50 != null) {
				entries.add(context.getString(R.string.autores_default_auto) + " 50hz (" + bestMode50.getLabel() + ")");
			}
			if (bestMode60 != null) {
				entries.add(context.getString(R.string.autores_default_auto) + " 60hz (" + bestMode60.getLabel() + ")");
			}
		}

		for (Display.Mode d : displayModeList) {
			if (saveAsDisplayId)
				entries.add(String.valueOf(d.modeId));
			else
				entries.add(d.getLabel());

		}

		return entries.toArray(new CharSequence[entries.size()]);
	}

	@Override
	public final void onDestroyView() {
		// Runs as the view is torn down, so leaving the screen sends the event before the base
		// cleanup.
		AppHelper.getInstanceFor(getActivity()).runAsync(null, "DECODER_SETTINGS_CHANGED");
		super.onDestroyView();
	}

}

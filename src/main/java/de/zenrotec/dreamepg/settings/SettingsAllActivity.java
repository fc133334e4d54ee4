/*
 * Hosts the full settings screen. Before attach, the base context gets the app language and the
 * default font scale. The theme is applied before the layout is inflated, and pausing clears
 * TVVideoActivity.isPinVerified.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.epg.AppHelper;

import filter.ThemeHelper;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

public class SettingsAllActivity extends Activity {
	@Override
	public final void attachBaseContext(Context newBase) {
		// If either helper throws, the exception is swallowed and super.attachBaseContext is not
		// reached.
		try {
			super.attachBaseContext(AppHelper.applyDefaultFontScale(AppHelper.updateLanguage(newBase)));
		} catch (Exception e) {
			// ignore
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be applied before setContentView so that the inflated views use it.
		ThemeHelper.getInstance().applyTheme(this);
		setContentView(R.layout.settings_all_fragment);
	}

	@Override
	public final void onPause() {
		TVVideoActivity.isPinVerified = false;
		super.onPause();
	}

}

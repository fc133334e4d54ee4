/*
 * Hosts the decoder settings screen. It wraps the base context with the app language and default
 * font scale, then applies the theme before inflating settings_decoder_fragment.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.epg.AppHelper;

import filter.ThemeHelper;

import de.zenrotec.dreamepg.tv.player.R;

public class SettingsDecoderActivity extends Activity {
	@Override
	public final void attachBaseContext(Context newBase) {
		try {
			// If either helper throws, the exception is swallowed and the base context is not
			// attached.
			super.attachBaseContext(AppHelper.applyDefaultFontScale(AppHelper.updateLanguage(newBase)));
		} catch (Exception e) {
			// ignore
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.getInstance().applyTheme(this);
		setContentView(R.layout.settings_decoder_fragment);
	}

}

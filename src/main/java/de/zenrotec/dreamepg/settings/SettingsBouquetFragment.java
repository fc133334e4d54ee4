/*
 * Settings fragment for bouquet exclusion. It returns 0 as its preference resource, supplies a
 * BouquetExclusionFragment and leaves initial-screen handling to BaseSettingsFragment.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.settings.BouquetExclusionFragment;
import app.settings.BaseSettingsFragment;

public class SettingsBouquetFragment extends BaseSettingsFragment {

	@Override
	public final int getPreferenceResource() {
		return 0;
	}

	@Override
	public final PreferenceFragment createPreferenceFragment() {
		return new BouquetExclusionFragment();
	}


	@Override
	public final void onPreferenceStartInitialScreen() {
		super.onPreferenceStartInitialScreen();
	}

}

/*
 * Change listener that accepts every new value by returning true, with no side effects.
 */
package app.settings;

import androidx.preference.Preference;

public class NoOpChangeListener implements Preference.OnPreferenceChangeListener {
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Do nothing
		return true;
	}
}

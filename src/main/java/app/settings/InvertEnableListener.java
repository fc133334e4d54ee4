/*
 * Keeps another preference enabled only while the watched switch is off: true disables it, false
 * enables it, and every change is accepted.
 */
package app.settings;

import androidx.preference.Preference;

public final class InvertEnableListener implements Preference.OnPreferenceChangeListener {
    public final Preference preference;

    public InvertEnableListener(Preference preference) {
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        this.preference.setEnabled(!(Boolean) newValue);
        return true;
    }
}

/*
 * Opens the timeline settings activity from MainSettingsFragment2. Returning false leaves the
 * preference's own click handling in place.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;

public final class OpenTimelineSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final MainSettingsFragment2 fragment;

    public OpenTimelineSettingsClickListener(MainSettingsFragment2 mainSettingsFragment2) {
        this.fragment = mainSettingsFragment2;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.fragment.startActivity(new Intent(this.fragment.getActivity(), SettingsTimelineActivity.class));
        return false;
    }
}

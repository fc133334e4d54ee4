/*
 * Updates MoreSettingsFragment's button visibility when the channel-switch preference changes. It
 * then sets the change_channels summary to the up/down text when the new value is "up" and to the
 * left/right text for any other value, including null, and returns true so the value is stored.
 */
package app.settings;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.tv.player.R;

public final class ChangeChannelsSummaryListener implements Preference.OnPreferenceChangeListener {
    public final MoreSettingsFragment fragment;

    public ChangeChannelsSummaryListener(MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.updateButtonVisibility(newValue);
        Preference changeChannelsPreference = fragment.findPreference("change_channels");
        changeChannelsPreference.setSummary("up".equals(newValue) ? R.string.change_channels_up_down : R.string.change_channels_left_right);
        return true;
    }
}

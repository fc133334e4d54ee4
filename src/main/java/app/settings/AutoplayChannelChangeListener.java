/*
 * Clears the stored autoplay channel and its name when the autoplay switch is turned off, and
 * resets the channel button's title; turning the switch on changes nothing here.
 */
package app.settings;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

public final class AutoplayChannelChangeListener implements Preference.OnPreferenceChangeListener {
    public final MoreSettingsFragment fragment;

    public AutoplayChannelChangeListener(final MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange( Preference preference, Object newValue) {
        if (!(Boolean) newValue) {
            ProfilePreferences.initInstance(fragment.getActivity()).removeKey("autoplay_channel");
            ProfilePreferences.initInstance(fragment.getActivity()).removeKey("autoplay_channel_name");
            // The default title is restored so the button no longer shows the cleared channel
            // name.
            this.fragment.findPreference("button_autoplay_channel").setTitle(R.string.autostart_channel);
        }

        return true;
    }
}

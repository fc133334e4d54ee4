/*
 * Maps the chosen channel value to its display name through two parallel lists, saves that name as
 * autoplay_channel_name and shows it as the summary.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import java.util.ArrayList;
import java.util.List;

import app.ui.ProfilePreferences;

public final class AutoplayChannelChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;
    /**
     * Parallel to channelValues: the name at index i belongs to the value at index i.
     */
    public final List channelNames;
    public final List channelValues;
    public final CustomListPreferenceCompat channelPreference;

    public AutoplayChannelChangeListener(SettingsActivity.MiscPreferenceFragment fragment, ArrayList channelNames, ArrayList channelValues, CustomListPreferenceCompat channelPreference) {
        this.fragment = fragment;
        this.channelNames = channelNames;
        this.channelValues = channelValues;
        this.channelPreference = channelPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        try {
            // Example: with values [x, y] and names [A, B], choosing y gives index 1 and name B. A
            // value missing from the list gives -1, get throws, and the empty catch leaves the
            // stored name and summary unchanged.
            String channel = (String) this.channelNames.get(this.channelValues.indexOf(value));
            ProfilePreferences.initInstance(fragment.getActivity()).putString("autoplay_channel_name", channel);
            // The summary is read back from storage rather than taken from the local variable.
            channelPreference.setSummary(ProfilePreferences.initInstance(fragment.getActivity()).getString3("autoplay_channel_name", ""));
        } catch (Exception ex) {
        }
        // The change is accepted even when the lookup failed.
        return true;
    }
}

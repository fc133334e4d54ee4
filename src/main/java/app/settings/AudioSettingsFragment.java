/*
 * Builds the audio and subtitle settings screen from a preference resource named in the fragment
 * arguments. It fills the three audio-delay lists with labels and values from AppHelper, binds the
 * other audio and subtitle preferences, and hooks a listener onto passthrough. resetDefaults
 * writes a fixed default for each audio and subtitle key into ProfilePreferences, then relaunches
 * SettingsAudioActivity so the screen is rebuilt from the stored values. The two static helpers
 * turn AppHelper's lists into the CharSequence arrays that ListPreference needs.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.MainActivityTV;
import de.zenrotec.dreamepg.settings.SettingsAudioActivity;

import java.util.ArrayList;

public final class AudioSettingsFragment extends ResettablePreferenceFragment {

    /**
     * Copies the strings in order into a CharSequence array of the same length, used for the
     * visible list labels; an empty list gives an empty array.
     */
    public static CharSequence[] toCharSequenceArray(ArrayList<String> list) {
        ArrayList<CharSequence> charSequenceList = new ArrayList<>();
        charSequenceList.addAll(list);
        return charSequenceList.toArray(new CharSequence[charSequenceList.size()]);
    }

    /**
     * Turns each Integer into its decimal text, for example [0, 50, -50] becomes "0", "50", "-50",
     * which are the values the list stores; a null element becomes the text "null" through
     * String.valueOf(Object).
     */
    public static CharSequence[] integersToCharSequenceArray(ArrayList<Integer> list) {
        ArrayList<CharSequence> charSequenceList = new ArrayList<>();
        for (Integer i : list) {
            charSequenceList.add(String.valueOf(i));
        }
        return charSequenceList.toArray(new CharSequence[charSequenceList.size()]);
    }

    // Rest Defaults method - sets all settings to their default values
    @Override
    public void resetDefaults() {
        // Audio Passthrough enabled
        ProfilePreferences.initInstance(getActivity()).putBoolean("audio_passthrough", true);

        // Avoid Narrated enabled
        ProfilePreferences.initInstance(getActivity()).putBoolean("avoid_narrated", true);

        // putInt takes the value first and the key second, so this stores 0 under "audio_device".
        ProfilePreferences.initInstance(getActivity()).putInt(0, "audio_device");

        ProfilePreferences.initInstance(getActivity()).putInt(0, "default_audio");

        // The three delay keys default to MainActivityTV.getModelOffset() rather than to zero; a
        // list only marks an entry as selected when its stored text matches one of the values from
        // buildDelayValues.
        ProfilePreferences.initInstance(getActivity()).putInt(MainActivityTV.getModelOffset(), "audio_delay_global");

        ProfilePreferences.initInstance(getActivity()).putInt(MainActivityTV.getModelOffset(), "audio_delay_ac3");

        ProfilePreferences.initInstance(getActivity()).putInt(MainActivityTV.getModelOffset(), "audio_delay_live");

        // Default volume is "100"
        ProfilePreferences.initInstance(getActivity()).putInt(100, "default_vol");

        // Prefer clear voice off
        ProfilePreferences.initInstance(getActivity()).putBoolean("prefer_clearvoice", false);

        // Always display subtitles off
        ProfilePreferences.initInstance(getActivity()).putBoolean("always_subtitles", false);

        // Prefer_dvb_subtitles default off
        ProfilePreferences.initInstance(getActivity()).putBoolean("prefer_dvb_subtitles", false);

        ProfilePreferences.initInstance(getActivity()).putInt(0, "default_subtitles");

        // Default subtitle size 16
        ProfilePreferences.initInstance(getActivity()).putInt(16, "subtitle_size");

        // subtitle_background default true
        ProfilePreferences.initInstance(getActivity()).putBoolean("subtitle_background", true);

        // subtitle_oneline default false
        ProfilePreferences.initInstance(getActivity()).putBoolean("subtitle_oneline", false);

        // subtitle_bold default false
        ProfilePreferences.initInstance(getActivity()).putBoolean("subtitle_bold", false);

        // teletext default: true
        ProfilePreferences.initInstance(getActivity()).putBoolean("teletext2", true);

        // stretch_audio default: false
        ProfilePreferences.initInstance(getActivity()).putBoolean("audio_stretch", false);

        // Resampler default -1
        ProfilePreferences.initInstance(getActivity()).putInt(-1, "resampler");

        // Use Dolby Digital = false
        ProfilePreferences.initInstance(getActivity()).putBoolean("prefer_ac3", false);

        // Use Software Decoder = true
        ProfilePreferences.initInstance(getActivity()).putBoolean("ffmpeg_audio", true);

        // refresh
        Intent i = new Intent(getActivity(), SettingsAudioActivity.class);
        // Starts a fresh SettingsAudioActivity and then finishes this one, so the preference
        // views, which still show the old values, are recreated from the values just written.
        getActivity().startActivity(i);
        getActivity().finish();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Use our preference XML defined in <androidx.preference ...>
        String presource = getArguments().getString("root", null);
        int preference = getArguments().getInt("preferenceResource");
        if (presource == null) {
            addPreferencesFromResource(preference);
        } else {
            setPreferencesFromResource(preference, presource);
        }

        super.onCreatePreferences(savedInstanceState, rootKey);

        // Each lookup is null-checked because the loaded resource or root may not contain that
        // key.
        Preference pref = findPreference("audio_passthrough");
        if (pref != null) {
            pref.setOnPreferenceChangeListener(new PassthroughChangeListener(this));
        }

        // Use CustomListPreference for audio delay preferences
        Preference pref1 = findPreference("audio_delay_global");
        if (pref1 != null) {
            // The XML must declare the delay keys as CustomListPreference or this cast throws;
            // labels and values come from two separate AppHelper calls and are matched by
            // position, so both lists must be the same length and order.
            ListPreference list = (CustomListPreference) pref1;
            list.setEntries(toCharSequenceArray(AppHelper.getInstanceFor(getActivity()).buildDelayLabels()));
            list.setEntryValues(integersToCharSequenceArray(AppHelper.getInstanceFor(getActivity()).buildDelayValues()));
        }
        Preference pref1a = findPreference("audio_delay_live");
        if (pref1a != null) {
            ListPreference list1a = (CustomListPreference) pref1a;
            list1a.setEntries(toCharSequenceArray(AppHelper.getInstanceFor(getActivity()).buildDelayLabels()));
            list1a.setEntryValues(integersToCharSequenceArray(AppHelper.getInstanceFor(getActivity()).buildDelayValues()));
        }
        Preference pref2 = findPreference("audio_delay_ac3");
        if (pref2 != null) {
            ListPreference list2 = (CustomListPreference) pref2;
            list2.setEntries(toCharSequenceArray(AppHelper.getInstanceFor(getActivity()).buildDelayLabels()));
            list2.setEntryValues(integersToCharSequenceArray(AppHelper.getInstanceFor(getActivity()).buildDelayValues()));
        }

        // The delay lists are filled above, so their entries are already in place when these
        // preferences are bound.
        BaseSettingsFragment.bindPreference(findPreference("audio_device"));
        BaseSettingsFragment.bindPreference(findPreference("default_audio"));
        BaseSettingsFragment.bindPreference(findPreference("default_subtitles"));
        BaseSettingsFragment.bindPreference(findPreference("default_vol"));
        BaseSettingsFragment.bindPreference(findPreference("audio_delay_global"));
        BaseSettingsFragment.bindPreference(findPreference("audio_delay_ac3"));
        BaseSettingsFragment.bindPreference(findPreference("resampler"));
        BaseSettingsFragment.bindPreference(findPreference("subtitle_color"));
        BaseSettingsFragment.bindPreference(findPreference("subtitle_size"));

        // audio_delay_live is bound only when present, and it stays on the screen but is shown
        // only when AppHelper reports a legacy version.
        if (findPreference("audio_delay_live") != null) {
            BaseSettingsFragment.bindPreference(findPreference("audio_delay_live"));
            findPreference("audio_delay_live").setVisible(AppHelper.getInstanceFor(getActivity()).isLegacyVersion());
        }
    }
}

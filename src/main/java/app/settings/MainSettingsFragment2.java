/*
 * Root settings screen. It loads a preference XML given through the fragment arguments and
 * attaches click listeners, each given this fragment, to six menu entries.
 */
package app.settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;

public final class MainSettingsFragment2 extends LeanbackPreferenceFragment {

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        final String root = getArguments().getString("root", (String)null);
        final int preferenceResource = getArguments().getInt("preferenceResource");
        // Without a "root" argument the whole resource is added; with one, the screen is set to
        // the subtree under that key.
        if (root == null) {
            addPreferencesFromResource(preferenceResource);
        } else {
            setPreferencesFromResource(preferenceResource, root);
        }
        // Each of these keys must exist in the loaded hierarchy; otherwise findPreference returns
        // null and the call fails.
        findPreference("menu_decoder").setOnPreferenceClickListener(new OpenDecoderSettingsClickListener(this));
        findPreference("menu_audio").setOnPreferenceClickListener(new OpenAudioSettingsClickListener(this));
        findPreference("menu_view").setOnPreferenceClickListener(new OpenViewSettingsClickListener(this));
        findPreference("menu_timeline").setOnPreferenceClickListener(new OpenTimelineSettingsClickListener(this));
        findPreference("menu_sleeptimer").setOnPreferenceClickListener(new OpenSleepTimerSettingsClickListener(this));
        findPreference("menu_more").setOnPreferenceClickListener(new MoreSettingsClickListener(this));
    }
}

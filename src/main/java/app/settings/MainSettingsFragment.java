/*
 * Loads the settings hierarchy named in the fragment arguments and adds a theme-change listener.
 * It keeps load_bq enabled only while compact_mode is off and passes several entries to
 * BaseSettingsFragment.bindPreference. resetDefaults writes fixed values for many keys into the
 * profile preferences, then opens a fresh view-settings activity and finishes this one.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.mediarouter.media.PreferenceHelpers;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import de.zenrotec.dreamepg.settings.SettingsViewActivity;

import app.ui.ProfilePreferences;

public final class MainSettingsFragment extends ResettablePreferenceFragment {

    @Override
    public final void resetDefaults() {
        // The theme resets to "blue" and compact mode to on.
        ProfilePreferences.initInstance(getActivity()).putString("theme_id", "blue");
        ProfilePreferences.initInstance(getActivity()).putBoolean("compact_mode", true);
        // Each PreferenceHelpers.putBoolean call returns the preferences object for the next call.
        // The innermost call runs first, so "show_subdirs" is written first and "ask_close_hbbtv"
        // last, before load_bq is set to 3.
        PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(ProfilePreferences.initInstance(getActivity()), "show_subdirs", false, this), "show_cover_tv", false, this), "detail_row", false, this), "ask_close_video", false, this), "ask_close_app", false, this), "teletext_transparent", false, this), "teletext_fullscreen", false, this), "teletext_bold", false, this), "hbbtv_hide_video", false, this), "tunerstate", true, this), "timer_list", true, this), "show_downloads", true, this), "show_power_row", true, this), "show_profile_row", true, this), "timeline_button", true, this), "channel_list_button", true, this), "list_button", true, this), "show_pause_icon", true, this), "show_small_playbar", true, this), "ui_info_start", true, this), "ui_info_event", true, this), "show_event_info", true, this), "use_teletext", true, this), "hbbtv", true, this), "hbbtv_row", true, this), "ask_close_hbbtv", true, this).putInt(3, "load_bq");
        ProfilePreferences.initInstance(getActivity()).putInt(3, "load_locations");
        // Both UI delays are reset to the same value, 8000.
        ProfilePreferences.initInstance(getActivity()).putInt(8000, "ui_delay");
        ProfilePreferences.initInstance(getActivity()).putInt(8000, "ui_delay_quick");
        ProfilePreferences.initInstance(getActivity()).putInt(0, "time_format");
        // Works the same way as the chain above: the nested calls write the four channel/radio
        // flags, and the outer call sets "group_selection_button".
        PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(PreferenceHelpers.putBoolean(ProfilePreferences.initInstance(getActivity()), "show_channel_no_card", true, this), "show_channel_no_video", false, this), "show_radio", true, this), "save_last_bq", true, this).putBoolean("group_selection_button", true);
        // Starting a new view-settings activity and finishing this one makes the screen show the
        // values just written.
        Intent intent = new Intent(getActivity(), SettingsViewActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null "root" adds the whole resource; otherwise setPreferencesFromResource shows only
        // the subtree under that key.
        String root = this.getArguments().getString("root", null);
        int resId = this.getArguments().getInt("preferenceResource");
        if (root == null) {
            this.addPreferencesFromResource(resId);
        } else {
            this.setPreferencesFromResource(resId, root);
        }

        // super runs after inflation because the base class looks up "buttonResetDefault" in the
        // hierarchy just loaded.
        super.onCreatePreferences(savedInstanceState, rootKey);
        Preference themeIdPreference = this.findPreference("theme_id");
        if (null != themeIdPreference) {
            themeIdPreference.setOnPreferenceChangeListener(new ThemeChangeListener(this));
        }

        // Every resource loaded here must contain both "compact_mode" and "load_bq", or these
        // lines throw a NullPointerException.
        SwitchPreference compactPreferenceModePreference = (SwitchPreference) this.findPreference("compact_mode");
        Preference loadBqPreference = this.findPreference("load_bq");
        // Sets the starting enabled state to match the current switch; the listener below then
        // keeps it in step with later changes.
        loadBqPreference.setEnabled(!compactPreferenceModePreference.isChecked());
        compactPreferenceModePreference.setOnPreferenceChangeListener(new InvertEnableListener(loadBqPreference));
        BaseSettingsFragment.bindPreference(this.findPreference("load_bq"));
        BaseSettingsFragment.bindPreference(this.findPreference("load_locations"));
        BaseSettingsFragment.bindPreference(this.findPreference("theme_id"));
        BaseSettingsFragment.bindPreference(this.findPreference("ui_delay"));
        BaseSettingsFragment.bindPreference(this.findPreference("ui_delay_quick"));
        BaseSettingsFragment.bindPreference(this.findPreference("time_format"));
    }
}

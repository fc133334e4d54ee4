/*
 * Video and player settings screen. resetDefaults writes fixed defaults for player, decoder,
 * display, picture-in-picture and deinterlacing settings into the profile preferences, then opens
 * the decoder settings activity and finishes the current one. onCreatePreferences loads the whole
 * resource or one nested screen from its arguments and hides options the device or app mode cannot
 * use. It then attaches the custom listeners and binds the rest to the shared summary listener, so
 * each shows its stored value.
 */
package app.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.Preference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import system.BuildProps;
import display.UhdHelper;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.settings.SettingsDecoderActivity;
import de.zenrotec.dreamepg.settings.SettingsDecoderFragment;

public final class VideoSettingsFragment extends ResettablePreferenceFragment {
  /**
   * putInt takes the value first and the key second. The decoder settings activity is started
   * before this activity finishes.
   */
  @Override
    public void resetDefaults() {
          ProfilePreferences.initInstance(getActivity()).putString("global_player", "Internal");
          ProfilePreferences.initInstance(getActivity()).putString("live_player", "Internal");
          ProfilePreferences.initInstance(getActivity()).putInt(0, "settings_hardware");
          ProfilePreferences.initInstance(getActivity()).putInt(-1, "opengl_tv");
          ProfilePreferences.initInstance(getActivity()).putInt(500, "settings_buffer");
          ProfilePreferences.initInstance(getActivity()).putBoolean("default_buffer_set", false);
          ProfilePreferences.initInstance(getActivity()).putInt(-2, "defaultDisplayMode");
          ProfilePreferences.initInstance(getActivity()).putInt(0, "settings_autores");
          ProfilePreferences.initInstance(getActivity()).putInt(-1, "settings_autorefresh");
          ProfilePreferences.initInstance(getActivity()).putBoolean("black_zap", false);
          ProfilePreferences.initInstance(getActivity()).putBoolean("check_always_zap", false);
          ProfilePreferences.initInstance(getActivity()).putInt(-1, "pip_decoder");
          ProfilePreferences.initInstance(getActivity()).putInt(0, "m2hwnew");
          ProfilePreferences.initInstance(getActivity()).putBoolean("deinterlacing_tv", false);
          ProfilePreferences.initInstance(getActivity()).putString("deinterlacing_mode", "x");
          ProfilePreferences.initInstance(getActivity()).putInt(2, "settings_chroma");
          ProfilePreferences.initInstance(getActivity()).putInt(0, "settings_deblocking");
          ProfilePreferences.initInstance(getActivity()).putBoolean("frame_skip", true);
          // Tunneled playback defaults to on only when the device model equals "Chromecast",
          // ignoring case.
          ProfilePreferences.initInstance(getActivity()).putBoolean("tunneled_playback", "Chromecast".equalsIgnoreCase(Build.MODEL));
          ProfilePreferences.initInstance(getActivity()).putBoolean("async_queuing", true);
          Intent intent = new Intent(this.getActivity(), SettingsDecoderActivity.class);
          this.getActivity().startActivity(intent);
          this.getActivity().finish();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Arguments come from BaseSettingsFragment: a null root appends the full resource, while a
        // key loads only that nested screen and replaces the current hierarchy.
        String root = getArguments().getString("root", null);
        int prefResId = getArguments().getInt("preferenceResource");
        if (root == null) {
            addPreferencesFromResource(prefResId);
        } else {
            setPreferencesFromResource(prefResId, root);
        }
        // Called only after the preferences have been loaded.
        super.onCreatePreferences(savedInstanceState,rootKey);

        // firetv2_override is hidden whenever it exists in the loaded hierarchy.
        if (findPreference("firetv2_override") != null)
            findPreference("firetv2_override").setVisible(false);


        // Without PiP enabled, all PiP options and their category are hidden. These lookups have
        // no null check, so the keys must be present in the loaded hierarchy.
        if (!AppHelper.getInstanceFor(getActivity()).isPipEnabled(getActivity())) {
            findPreference("pip_size").setVisible(false);
            findPreference("pip_pos").setVisible(false);
            findPreference("pip_border").setVisible(false);
            findPreference("pip_decoder").setVisible(false);
            findPreference("pip_category").setVisible(false);
        }
        // Auto-PiP items follow isPipAvailable (API level, system feature, non-legacy) rather than
        // the PiP enabled flag.
        findPreference("auto_pip").setVisible(BaseSettingsFragment.isPipAvailable(getActivity()));
        findPreference("auto_pip_category").setVisible(BaseSettingsFragment.isPipAvailable(getActivity()));

        // Set before bindPreference below, so bindPreference keeps this listener and only
        // refreshes the summary.
        findPreference("global_player").setOnPreferenceChangeListener(new PlayerChangeListener(this));

        Preference shieldPreference = this.findPreference("shield_workaround");
        if (shieldPreference != null) {
            shieldPreference.setOnPreferenceChangeListener(new ShieldWorkaroundChangeListener(this));
        }

        // Always hidden, but it still gets its listener so any change is copied into the profile
        // preferences.
        Preference zapProfilePreference = this.findPreference("check_always_zap_profile");
        if (zapProfilePreference != null) {
            zapProfilePreference.setVisible(false);
            zapProfilePreference.setOnPreferenceChangeListener(new AlwaysZapProfileChangeListener(this));
        }

        // Display modes come from the device, and entries and entry values are built by the same
        // call from one mode list, with the final flag false for entries and true for values. Any
        // failure is logged and the preference is hidden.
        try {
            CustomListPreference modePreference = (CustomListPreference) this.findPreference("defaultDisplayMode");
            UhdHelper uhdHelper = new UhdHelper(this.getActivity());
            de.zenrotec.dreamplayer.uhdhelper.Display.Mode[] modes = uhdHelper.getSupportedModes();
            modePreference.setEntries(SettingsDecoderFragment.buildModeEntries(this.getActivity(), modes, uhdHelper, false));
            modePreference.setEntryValues(SettingsDecoderFragment.buildModeEntries(this.getActivity(), modes, uhdHelper, true));
            // Bound only after the entries are set, so the summary lookup can map the stored value
            // to a label.
            BaseSettingsFragment.bindPreference(this.findPreference("defaultDisplayMode"));
        } catch (Exception e) {
          AppHelper.logException("Exception", e);
          this.findPreference("defaultDisplayMode").setVisible(false);
        }

        // Preferences that already have a listener, such as global_player, keep it, and only their
        // summary is refreshed.
        BaseSettingsFragment.bindPreference(this.findPreference("global_player"));
        BaseSettingsFragment.bindPreference(this.findPreference("live_player"));
        BaseSettingsFragment.bindPreference(this.findPreference("settings_hardware"));
        BaseSettingsFragment.bindPreference(this.findPreference("settings_buffer"));
        BaseSettingsFragment.bindPreference(this.findPreference("settings_chroma"));
        BaseSettingsFragment.bindPreference(this.findPreference("settings_deblocking"));
        BaseSettingsFragment.bindPreference(this.findPreference("deinterlacing_mode"));
        BaseSettingsFragment.bindPreference(this.findPreference("opengl_tv"));
        BaseSettingsFragment.bindPreference(this.findPreference("settings_autores"));
        BaseSettingsFragment.bindPreference(this.findPreference("settings_autorefresh"));
        BaseSettingsFragment.bindPreference(this.findPreference("m2hwnew"));
        BaseSettingsFragment.bindPreference(this.findPreference("aspect_ratio"));
        BaseSettingsFragment.bindPreference(this.findPreference("pip_pos"));
        BaseSettingsFragment.bindPreference(this.findPreference("pip_size"));
        BaseSettingsFragment.bindPreference(this.findPreference("pip_border"));
        BaseSettingsFragment.bindPreference(this.findPreference("pip_decoder"));
        // live_player is shown only in the legacy version; its summary binding above applies
        // either way.
        this.findPreference("live_player").setVisible(AppHelper.getInstanceFor(this.getActivity()).isLegacyVersion());
        if (this.findPreference("shield_workaround") != null) {
            // Shown only when the system property ro.product.brand equals NVIDIA, ignoring case.
            this.findPreference("shield_workaround").setVisible(!"NVIDIA".equalsIgnoreCase(BuildProps.getProperty("ro.product.brand")) ? false : true);
        }

    }


}

/*
 * Before the base class builds the initial screen, use_receiver is always written back, so the key
 * ends up stored rather than only defaulted.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import de.zenrotec.dreamepg.tv.player.R;

import app.settings.ReceiverSettingsFragment;
import app.settings.BaseSettingsFragment;

import app.ui.ProfilePreferences;

/**
 * Shows ReceiverSettingsFragment with settings_renvalia.
 */
public class SettingsRenvaliaFragment extends BaseSettingsFragment {

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new ReceiverSettingsFragment();
    }

    @Override
    public final int getPreferenceResource() {
        return R.xml.settings_renvalia;
    }

    /**
     * With neither key stored, ftp_disabled reads as true, so use_receiver is stored as false.
     * With ftp_disabled false, it is stored as true. An already stored use_receiver is written
     * back unchanged.
     */
    @Override
    public final void onPreferenceStartInitialScreen() {
        // Store use_receiver, defaulting to the inverse of ftp_disabled
        ProfilePreferences.initInstance(getActivity()).putBoolean("use_receiver",
                ProfilePreferences.initInstance(getActivity()).getBoolean2("use_receiver", !ProfilePreferences.initInstance(getActivity()).getBoolean2("ftp_disabled", true)));

        super.onPreferenceStartInitialScreen();
    }
}

package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;

import app.ui.ConfigActivity;

/**
 * Opens ConfigActivity with "Settings" set to true. Returning true marks the click as handled.
 */
public final class OpenSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ChromecastPreferenceFragment fragment;

    public OpenSettingsClickListener(SettingsActivity.ChromecastPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), ConfigActivity.class);
        intent.putExtra("Settings", true);
        fragment.startActivity(intent);
        return true;
    }
}

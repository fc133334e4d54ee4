package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;

import app.ui.ProfileActivity;

/**
 * Opens ProfileActivity on the existing profile with profile and picon modes on, stream mode off
 * and NewProfile false.
 */
public final class PiconProfileClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.PiconPreferenceFragment fragment;


    public PiconProfileClickListener(SettingsActivity.PiconPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
        intent.putExtra("Settings", true);
        intent.putExtra("NewProfile", false);
        intent.putExtra("ProfileMode", true);
        intent.putExtra("StreamMode", false);
        intent.putExtra("PiconMode", true);
        fragment.startActivity(intent);
        return true;
    }
}

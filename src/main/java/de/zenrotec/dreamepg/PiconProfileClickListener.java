package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;

import app.ui.ProfilePreferences;


/**
 * Opens the profile wizard (GuidedStepWizardActivity) on the active profile, in profile and picon
 * mode, stream mode off, not as a new profile.
 */
public final class PiconProfileClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.PiconPreferenceFragment fragment;


    public PiconProfileClickListener(SettingsActivity.PiconPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("Settings", true);
        intent.putExtra("new", false);
        intent.putExtra("profilemode", true);
        intent.putExtra("profileid", ProfilePreferences.initInstance(fragment.getActivity()).activeProfile);
        intent.putExtra("StreamMode", false);
        intent.putExtra("PiconMode", true);
        fragment.startActivity(intent);
        return true;
    }
}

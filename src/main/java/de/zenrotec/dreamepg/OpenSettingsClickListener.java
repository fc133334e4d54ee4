package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;


/**
 * Opens the setup wizard with "Settings" set to true. Returning true marks the click as handled.
 */
public final class OpenSettingsClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ChromecastPreferenceFragment fragment;

    public OpenSettingsClickListener(SettingsActivity.ChromecastPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("Settings", true);
        fragment.startActivity(intent);
        return true;
    }
}

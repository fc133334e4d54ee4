/*
 * Opens GuidedStepWizardActivity from the admin fragment when its preference is clicked, and
 * always reports the click as handled by returning true.
 */
package de.zenrotec.dreamepg;

import android.content.Intent;
import android.preference.Preference;


/**
 * Starts the setup wizard from the admin settings.
 */
public final class AndroidTvWizardClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public AndroidTvWizardClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.AdminPreferenceFragment fragment = this.fragment;

        Intent backupIntent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        // "Settings" is the only extra set here; the profile listeners in this package also add
        // "profilemode", "new" and "profileid" to the same activity.
        backupIntent.putExtra("Settings", true);
        fragment.startActivity(backupIntent);
        return true;
    }
}

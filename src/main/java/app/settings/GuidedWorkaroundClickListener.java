/*
 * Starts the guided setup wizard in its download-settings mode from the more-settings screen,
 * after first recording the "guidedstep_workaround" profile flag.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class GuidedWorkaroundClickListener implements Preference.OnPreferenceClickListener {

    public final MoreSettingsFragment fragment;

    public GuidedWorkaroundClickListener(final MoreSettingsFragment f) {
        fragment = f;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // The flag is written before the activity starts, so it is already in the profile when the
        // wizard opens.
        ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
        final Intent intent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        intent.putExtra("downloadsettings", true);
        fragment.startActivity(intent);
        return true;
    }
}

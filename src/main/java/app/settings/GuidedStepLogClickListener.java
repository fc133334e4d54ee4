/*
 * Sets the "guidedstep_workaround" flag in the profile preferences, then opens
 * GuidedStepWizardActivity from the fragment's activity with the "log" extra set to true. The flag
 * is written first, so it is already stored when the wizard starts, and the click is reported as
 * handled.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class GuidedStepLogClickListener implements Preference.OnPreferenceClickListener {
    public final MoreSettingsFragment fragment;

    public GuidedStepLogClickListener(MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
        Intent i = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        i.putExtra("log", true);
        fragment.getActivity().startActivity(i);
        return true;
    }
}

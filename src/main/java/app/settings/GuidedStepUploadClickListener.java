/*
 * Sets the "guidedstep_workaround" flag first, then opens GuidedStepWizardActivity with
 * "uploadsettings" set to true. The activity is started through the fragment itself rather than
 * its activity, and the click is reported as handled.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;

public final class GuidedStepUploadClickListener implements Preference.OnPreferenceClickListener {
    public final MoreSettingsFragment fragment;

    public GuidedStepUploadClickListener(MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("guidedstep_workaround", true);
        Intent intent1 = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
        intent1.putExtra("uploadsettings", true);
        fragment.startActivity(intent1);
        return true;
    }
}

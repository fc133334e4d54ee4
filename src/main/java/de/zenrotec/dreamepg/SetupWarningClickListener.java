/*
 * Reads the static AppHelper.busy flag to choose between a confirmation dialog and starting
 * GuidedStepWizardActivity directly with the "Settings" extra. The dialog uses the same Theme2
 * builder as the other admin dialogs, and the click is always reported as handled.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Opens the profile setup screen. While AppHelper.busy is set, it first asks for confirmation.
 */
public final class SetupWarningClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public SetupWarningClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.AdminPreferenceFragment fragment = this.fragment;

        // The returned instance is discarded; this line only calls getInstanceFor before the
        // static busy flag is read.
        AppHelper.getInstanceFor(fragment.getActivity());
        if (AppHelper.busy) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(R.string.setup_warning_msg);

            // Yes goes to ProfileDialogClickListener, which receives this listener. No only closes
            // the dialog.
            alertDialog.setPositiveButton(R.string.yes, new ProfileDialogClickListener(this));
            alertDialog.setNegativeButton(R.string.no, null);
            final Dialog dialog = alertDialog.create();
            // If showing the dialog fails, the failure is ignored and the wizard stays closed.
            try {
                dialog.show();
            } catch (Exception ignore) {
            }
        } else {
            // This is the same intent that AndroidTvWizardClickListener starts.
            Intent profileIntent = new Intent(fragment.getActivity(), GuidedStepWizardActivity.class);
            profileIntent.putExtra("Settings", true);
            fragment.startActivity(profileIntent);
        }

        return true;
    }
}

/*
 * Handles a click on the picon update preference. It first turns on the check_usepicons profile
 * setting. In advanced mode it then queues one PiconDownloadTask per bouquet. Otherwise it shows
 * either a notice or PiconUpdateDialog and raises VIEWSETTINGS_CHANGED through AppHelper. Both
 * paths return false, leaving the click unconsumed.
 */
package de.zenrotec.dreamepg;

import app.task.CancelClickListener;
import android.app.FragmentManager;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.PiconUpdateDialog;
import app.epg.AppHelper;
import app.model2.Bouquet;
import app.task.PiconDownloadTask;
import app.task.TaskManager;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;

public final class PiconUpdateClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.PiconPreferenceFragment fragment;


    public PiconUpdateClickListener(SettingsActivity.PiconPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The flag is written only when it reads false, and it reads false when absent.
        if (!ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("check_usepicons", false))
            ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("check_usepicons", true);

        if (AppHelper.getInstanceFor(fragment.getActivity()).isAdvancedMode()) {
            // Caches are cleared before the bouquets are fetched and their downloads queued.
            AppHelper.getInstanceFor(fragment.getActivity()).clearCaches();
            ArrayList<Bouquet> lBouquets = AppHelper.getInstanceFor(fragment.getActivity()).getBouquets();
            // Each bouquet gets its own task, named after its title; an empty bouquet list queues
            // nothing.
            for (Bouquet b : lBouquets) {
                PiconDownloadTask downTask = new PiconDownloadTask("Picon Download bouquet " + b.title, b);
                TaskManager.initInstanceForActivity(fragment.getActivity()).addTask(downTask);
            }
            // Returning here skips the VIEWSETTINGS_CHANGED event raised at the end.
            return false;
        } else {
            // With FTP disabled and picon download off, only a notice is shown. Its OK button is
            // handled by CancelClickListener.
            if (ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("ftp_disabled", false) && !ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("download_renvalia", true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
                builder.setMessage(fragment.getResources().getText(R.string.renvalia_ftp_disabled));

                builder.setNeutralButton(R.string.ok, new CancelClickListener());

                builder.show();
            } else {
                FragmentManager fm = fragment.getFragmentManager();
                PiconUpdateDialog locationsDialog = new PiconUpdateDialog();
                locationsDialog.activity = fragment.getActivity();
                // A failure to show the dialog is ignored, and the event below is still raised.
                try {
                    locationsDialog.show(fm, "fragment_piconupdate_dialog");
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        // Reached after either the notice or the dialog, with no event value.
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "VIEWSETTINGS_CHANGED");


        return false;
    }
}

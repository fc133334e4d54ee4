/*
 * On click, shows a modal progress dialog and runs a SettingsCheckTask, which is given both the
 * activity and that dialog, on AppHelper thread pool 0.
 */
package de.zenrotec.dreamepg;

import android.app.ProgressDialog;
import android.preference.Preference;

import app.epg.AppHelper;
import app.ui.SettingsCheckTask;
import de.zenrotec.dreamepg.tv.player.R;

public final class CheckConnectionClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.AdminPreferenceFragment fragment;

    public CheckConnectionClickListener(SettingsActivity.AdminPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The cast assumes the fragment is hosted by SettingsActivity; any other host throws
        // ClassCastException.
        SettingsActivity activity = ((SettingsActivity) fragment.getActivity());
        ProgressDialog progr = ProgressDialog.show(activity, activity.getString(R.string.please_wait), activity.getString(R.string.check_connection));
        SettingsCheckTask task = new SettingsCheckTask(activity, progr);
        // The task is started with an empty string argument array.
        task.executeOnExecutor(AppHelper.getInstanceFor(activity).getThreadPool(0), new String[0]);
        return true;
    }
}

/*
 * Starts a data update from the receiver settings: shows a horizontal progress WaitDialog, runs a
 * BackgroundTask given the fragment, its activity and the dialog on AppHelper's thread pool, and
 * marks the data as not loaded.
 */
package app.settings;

import android.app.ProgressDialog;

import androidx.preference.Preference;

import app.dialogs.WaitDialog;
import app.epg.AppHelper;
import app.ui.BackgroundTask;
import de.zenrotec.dreamepg.tv.player.R;

public final class DataUpdateClickListener implements Preference.OnPreferenceClickListener {
    public final ReceiverSettingsFragment fragment;

    public DataUpdateClickListener(ReceiverSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Any failure while building the dialog or starting the task is swallowed, so the click
        // still returns true and dataLoaded is still cleared.
        try {
            WaitDialog wd = new WaitDialog(fragment.getActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog);
            wd.setTitle(fragment.getActivity().getString(R.string.please_wait));
            wd.setMessage(fragment.getActivity().getString(R.string.starting_dataupdate));
            wd.setIndeterminate(false);
            wd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            wd.show();
            BackgroundTask post = new BackgroundTask(fragment, fragment.getActivity(), fragment, wd, 3);
            post.executeOnExecutor(AppHelper.getInstanceFor(fragment.getActivity()).getThreadPool(0));
        } catch (Exception e) {
            // ignore
        }
        // Cleared as soon as the task is submitted, not when it finishes.
        AppHelper.dataLoaded = false;
        return true;
    }
}

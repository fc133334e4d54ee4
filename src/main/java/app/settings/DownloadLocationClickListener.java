/*
 * On a click on the download location, refreshes "download_location" through
 * RecordSettingsFragment.updateDirPreference in both cases. Without storage permission it also
 * finishes the activity and returns true; otherwise it returns false so the normal click handling
 * goes on.
 */
package app.settings;

import androidx.preference.Preference;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.TVVideoActivity;

public final class DownloadLocationClickListener implements Preference.OnPreferenceClickListener {
    public final RecordSettingsFragment fragment;

    public DownloadLocationClickListener(RecordSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // AppHelper is looked up with TVVideoActivity.mainActivity when the fragment has no
        // activity.
        if (!AppHelper.getInstanceFor(fragment.getActivity() != null ? fragment.getActivity() : TVVideoActivity.mainActivity).hasStoragePermission(fragment.getActivity())) {
            fragment.updateDirPreference("download_location", false);
            fragment.getActivity().finish();
            return true;
        }
        fragment.updateDirPreference("download_location", false);
        return false;
    }
}

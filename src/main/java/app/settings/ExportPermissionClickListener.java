/*
 * On click, asks AppHelper for storage permission with request code 670, and only when that call
 * returns true starts the async task labeled for the export result; the click is always reported
 * as handled.
 */
package app.settings;

import androidx.preference.Preference;

import app.epg.AppHelper;

public final class ExportPermissionClickListener implements Preference.OnPreferenceClickListener {
    public final MoreSettingsFragment fragment;

    public ExportPermissionClickListener(final MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceClick(Preference preference) {
        if (AppHelper.getInstanceFor(this.fragment.getActivity()).requestStoragePermission(this.fragment.getActivity(), 670)) {
            AppHelper.getInstanceFor(this.fragment.getActivity()).runAsync(true, "PERMISSION_WRITE_RESULT_EXPORT");
        }

        return true;
    }
}

/*
 * Handles the import entry on the more-settings screen by requesting storage permission with
 * request code 680. When the request call returns true, the "PERMISSION_WRITE_RESULT_IMPORT"
 * action is run at once.
 */
package app.settings;

import androidx.preference.Preference;

import app.epg.AppHelper;

public final class ImportPermissionClickListener implements Preference.OnPreferenceClickListener {

    public final MoreSettingsFragment fragment;

    public ImportPermissionClickListener(final MoreSettingsFragment f) {
        fragment = f;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppHelper.getInstanceFor(fragment.getActivity());
        if (AppHelper.requestStoragePermission(fragment.getActivity(), 680)) {
            AppHelper.getInstanceFor(fragment.getActivity()).runAsync(true, "PERMISSION_WRITE_RESULT_IMPORT");
        }
        return true;
    }
}

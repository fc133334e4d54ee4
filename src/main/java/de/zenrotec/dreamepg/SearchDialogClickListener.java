/*
 * Opens CustomSearchDialog when the preference is clicked, with searchSetting cleared to null,
 * using the fragment's manager and the tag fragment_search_dialog. A failed show is ignored and
 * the click is still reported as handled.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.dialogs.CustomSearchDialog;

public final class SearchDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public SearchDialogClickListener(SettingsActivity.MiscPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CustomSearchDialog fragmentSearch = new CustomSearchDialog();
        try {
            fragmentSearch.searchSetting = null;
            fragmentSearch.show(fragment.getFragmentManager(), "fragment_search_dialog");
        } catch (Exception e) {
        }
        return true;
    }
}

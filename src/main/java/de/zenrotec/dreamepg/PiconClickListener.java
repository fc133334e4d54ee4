/*
 * Handles a click on the picon preference by posting PICON_DOWNLOADED and then
 * VIEWSETTINGS_CHANGED through AppHelper.runAsync, in that order. Returning false leaves the click
 * unconsumed.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;

public final class PiconClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.PiconPreferenceFragment fragment;

    public PiconClickListener(SettingsActivity.PiconPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "PICON_DOWNLOADED");
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "VIEWSETTINGS_CHANGED");
        return false;
    }
}

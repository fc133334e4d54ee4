/*
 * Posts the INVALIDATE_OPTIONS_MENU event through AppHelper.runAsync when the Chromecast
 * preference is clicked, and returns true to mark the click as handled.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import app.epg.AppHelper;

public final class ChromecastClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.ChromecastPreferenceFragment fragment;

    public ChromecastClickListener(SettingsActivity.ChromecastPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "INVALIDATE_OPTIONS_MENU");
        return true;
    }
}

/*
 * Shows CustomSearchDialog2 under the tag fragment_theme_dialog when the preference is clicked. A
 * failed show is ignored and the click is still reported as handled.
 */
package de.zenrotec.dreamepg;

import android.app.DialogFragment;
import android.preference.Preference;

import app.dialogs.CustomSearchDialog2;

public final class ThemeDialogClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.MiscPreferenceFragment fragment;

    public ThemeDialogClickListener(SettingsActivity.MiscPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The local name hides the field, so the settings fragment is reached as this.fragment
        // below.
        DialogFragment fragment = new CustomSearchDialog2();
        try {
            fragment.show(this.fragment.getFragmentManager(), "fragment_theme_dialog");
        } catch (Exception e) {
        }
        return true;
    }
}

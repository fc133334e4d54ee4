/*
 * Dialog button handler that turns the high-quality cover option off: it stores false under
 * check_use_cover_hq and unticks the given preference so the screen matches.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

import app.ui.ProfilePreferences;

public final class CoverHqDisableListener implements DialogInterface.OnClickListener {
    public final Preference preference;

    public CoverHqDisableListener(Preference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProfilePreferences.getInstance().putBoolean("check_use_cover_hq", false);

        // Only switch and checkbox preferences are unticked; any other type gets only the stored
        // flag.
        if (preference instanceof SwitchPreference) {
            ((SwitchPreference) preference).setChecked(false);
        } else if (preference instanceof CheckBoxPreference) {
            ((CheckBoxPreference) preference).setChecked(false);
        }
    }
}

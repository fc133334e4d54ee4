/*
 * Row handler for the default-location list. Each tap is saved at once under
 * default_movie_location and the summary is updated, so pressing OK or Cancel afterwards changes
 * nothing stored.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;
import android.preference.Preference;

import app.ui.ProfilePreferences;

public final class MovieLocationChoiceListener implements DialogInterface.OnClickListener {
    public final MovieLocationClickListener owner;
    public final Preference preference;

    public MovieLocationChoiceListener(MovieLocationClickListener owner, Preference preference) {
        this.owner = owner;
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        Preference preference = this.preference;
        // Row 0 stores an empty string instead of its label, and MovieLocationClickListener maps
        // an empty value back to row 0. Example: tapping row 2 of [a, b, c] stores c.
        if (position == 0) {
            ProfilePreferences.getInstance().putString("default_movie_location", "");
            SettingsActivity.applySummary(preference, "");
            return;
        }
        ProfilePreferences.getInstance().putString("default_movie_location", owner.locations[position]);
        SettingsActivity.applySummary(preference, owner.locations[position]);
    }
}

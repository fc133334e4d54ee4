/*
 * Opens a single-choice dialog over the given locations and preselects the row that matches the
 * stored default_movie_location. Taps are saved by MovieLocationChoiceListener, which reads this
 * object's locations array, so both use the same row order.
 */
package de.zenrotec.dreamepg;

import app.task.CancelClickListener;
import android.app.Dialog;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

public final class MovieLocationClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.TimerPreferenceFragment fragment;
    /**
     * Row labels; index 0 pairs with an empty stored value.
     */
    public final String[] locations;

    public MovieLocationClickListener(SettingsActivity.TimerPreferenceFragment fragment, String[] locations) {
        this.fragment = fragment;
        this.locations = locations;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String defLocation = ProfilePreferences.getInstance().getString3("default_movie_location", "");
        // Stays 0 when nothing is stored or the stored value is not in the list. Example: stored b
        // with [a, b, c] gives 1.
        int checkedId = 0;
        if (defLocation != null && defLocation.length() > 0) {

            int i = 0;
            for (String location : locations) {
                if (defLocation.equals(location)) {
                    checkedId = i;
                    break;
                } else {
                    i++;
                }
            }
        }

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
        alertDialog.setTitle(fragment.getString(R.string.default_location_timer_title));
        // Cancel only closes the dialog; taps have already been saved.
        alertDialog.setNegativeButton(R.string.cancel, null);
        alertDialog.setPositiveButton(R.string.ok, new CancelClickListener());
        alertDialog.setSingleChoiceItems(locations, checkedId, new MovieLocationChoiceListener(this, preference));

        Dialog dialog = alertDialog.create();
        try {
            // A failed show is ignored, and the click is still reported as handled.
            dialog.show();
        } catch (Exception e) {
        }
        return true;
    }
}

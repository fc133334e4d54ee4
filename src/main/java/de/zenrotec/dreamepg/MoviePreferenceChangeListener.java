/*
 * Handles the movie cover preference switch. Turning it on opens a confirmation dialog: yes goes
 * to EpgReloadConfirmListener, and no goes to CoverHqDisableListener, which receives the
 * preference. Turning it off deletes from the cover table with null selection arguments and posts
 * MOVIE_DATA_AVAILABLE through AppHelper.runAsync.
 */
package de.zenrotec.dreamepg;

import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

public final class MoviePreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public MoviePreferenceChangeListener(SettingsActivity.MoviePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Boolean useItunes = (Boolean) newValue;
        SettingsActivity.MoviePreferenceFragment fragment = this.fragment;
        if (useItunes) {
            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            alert.setTitle(R.string.coverupdate_title);
            alert.setMessage(R.string.coverupdate_msg);
            alert.setPositiveButton(R.string.yes, new EpgReloadConfirmListener(this));
            alert.setNegativeButton(R.string.no, new CoverHqDisableListener(preference));
            AlertDialog alertDialog = alert.create();
            try {
                // An exception while showing the dialog is swallowed, so the preference still
                // takes the new value.
                alertDialog.show();
            } catch (Exception e) {
            }
        } else {
            AppHelper.getInstanceFor(fragment.getActivity()).database.db.delete("cover", null, null);
            AppHelper.getInstanceFor(fragment.getActivity()).runAsync(null, "MOVIE_DATA_AVAILABLE");
        }
        // True keeps the new value even while the confirmation dialog is still open.
        return true;
    }
}

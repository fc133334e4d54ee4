/*
 * Lets the user pick protected movie directories. It fills the static fields of
 * ProtectedBouquetsFragment with the movie locations and then starts the multi-select settings
 * activity.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.epg.AppHelper;
import app.model2.DownloadUrlEvent;
import app.model2.LocationList;

public final class ProtectedDirsClickListener implements Preference.OnPreferenceClickListener {

    public final PasswordSettingsFragment fragment;

    public ProtectedDirsClickListener(final PasswordSettingsFragment f) {
        fragment = f;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final LocationList list = AppHelper.getInstanceFor(fragment.getActivity()).getMovieLocations(null, true, false);
        // These static fields are shared state and are replaced on each click. They are all set
        // before the activity starts, with prefKey "protected_dirs" and this listener's fragment
        // as callback.
        ProtectedBouquetsFragment.bouquets = new ArrayList<>();
        ProtectedBouquetsFragment.title = fragment.getActivity().getString(R.string.check_password_protect_dirs);
        ProtectedBouquetsFragment.prefKey = "protected_dirs";
        ProtectedBouquetsFragment.callback = fragment;
        Iterator<String> iterator = list.locations.iterator();

        // The outer loop runs once. Every location is added, with its path as both arguments of
        // DownloadUrlEvent; then the activity starts and false is returned.
        while (true) {
            while (iterator.hasNext()) {
                final String s = iterator.next();
                ProtectedBouquetsFragment.bouquets.add(new DownloadUrlEvent(s, s));
            }
            final Intent intent = new Intent(fragment.getActivity(), SettingsMultiActivity.class);
            intent.putExtra("multi", "multi_select");
            fragment.getActivity().startActivity(intent);
            return false;
        }
    }
}

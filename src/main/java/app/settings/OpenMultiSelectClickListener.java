/*
 * Prepares and opens the bouquet multi-select screen. It loads the current profile's bouquets
 * through AppHelper and turns each into a DownloadUrlEvent of reference and title. It stores these
 * in ProtectedBouquetsFragment's static fields with a title, the pref key "protected_bqs" and the
 * calling fragment as callback. The statics are filled before startActivity because
 * ProtectedBouquetsFragment reads them when it builds its screen.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.model2.DownloadUrlEvent;
import app.ui.ProfilePreferences;

public final class OpenMultiSelectClickListener implements Preference.OnPreferenceClickListener {
    public final PasswordSettingsFragment fragment;

    public OpenMultiSelectClickListener(PasswordSettingsFragment passwordSettingsFragment) {
        this.fragment = passwordSettingsFragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AppHelper appHelper = AppHelper.getInstanceFor(fragment.getActivity());
        // The bouquet list is read from appHelper.bouquets right after this call.
        appHelper.getLimitedBouquets(ProfilePreferences.initInstance(this.fragment.getActivity()).getProfileIdIfOther(), true, true);
        CopyOnWriteArrayList bqs = appHelper.bouquets;
        // A fresh list each time keeps entries from an earlier opening from piling up.
        ProtectedBouquetsFragment.bouquets = new ArrayList();
        ProtectedBouquetsFragment.title = fragment.getActivity().getString(R.string.check_password_protect_bouquets);
        ProtectedBouquetsFragment.prefKey = "protected_bqs";
        ProtectedBouquetsFragment.callback = this.fragment;

        for (Bouquet bouquet : (CopyOnWriteArrayList<Bouquet>) bqs) {
            ProtectedBouquetsFragment.bouquets.add(new DownloadUrlEvent(bouquet.reference, bouquet.title));
        }

        Intent bIntent = new Intent(this.fragment.getActivity(), SettingsMultiActivity.class);
        bIntent.putExtra("multi", "multi_select");
        fragment.getActivity().startActivity(bIntent);
        return false;
    }
}

/*
 * Shows one checkbox per bouquet placed in the static fields, ticked when its key is in the string
 * set stored under prefKey, plus "all" and "none" rows. Clicks only change checkboxes.
 * onDestroyView gathers the ticked keys, stores them as the new set and calls the callback's
 * updatePasswordTitles.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.mediarouter.media.PreferenceHelpers;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.model2.DownloadUrlEvent;
import app.ui.ProfilePreferences;

public final class ProtectedBouquetsFragment extends LeanbackPreferenceFragment {
    /**
     * Holds the stored set read at build time. It stays null when the build exits early, and
     * onDestroyView then skips saving.
     */
    public Set selectedKeys;
    /**
     * Maps each bouquet key to its checkbox; SelectAllClickListener and ClearAllClickListener
     * change boxes only through this map.
     */
    public final HashMap checkboxes = new HashMap();
    /**
     * Filled by the opener before the activity starts; all of bouquets, prefKey and callback must
     * be non-null for the screen to build.
     */
    public static ArrayList bouquets;
    public static String prefKey;
    public static String title;
    public static PasswordSettingsFragment callback;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = this.getPreferenceManager().getContext();
        PreferenceScreen screen = this.getPreferenceScreen();
        if (screen == null) {
            screen = this.getPreferenceManager().createPreferenceScreen(context);
            this.setPreferenceScreen(screen);
        } else {
            screen.removeAll();
        }
        // After the process was restored the opener's statics are gone: the empty screen closes.
        if (bouquets == null || prefKey == null || callback == null) {
            this.getActivity().finish();
            return;
        }
        screen.setTitle(title);
        this.selectedKeys = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), prefKey);
        // Emptied before the rows are rebuilt so the map tracks only the boxes now on screen.
        this.checkboxes.clear();

        for (DownloadUrlEvent bouquet : (ArrayList<DownloadUrlEvent>) bouquets) {
            CheckBoxPreference pref = new CheckBoxPreference(context);
            pref.setTitle(bouquet.label);
            pref.setChecked(this.selectedKeys.contains(bouquet.key));
            this.checkboxes.put(bouquet.key, pref);
            screen.addPreference(pref);
        }

        Preference pref1 = new Preference(context);
        pref1.setTitle(this.getString(R.string.all));
        pref1.setOnPreferenceClickListener(new SelectAllClickListener(this));
        screen.addPreference(pref1);

        pref1 = new Preference(context);
        pref1.setTitle(this.getString(R.string.excludenone));
        pref1.setOnPreferenceClickListener(new ClearAllClickListener(this));
        screen.addPreference(pref1);

        this.setPreferenceScreen(screen);
    }

    @Override
    public final void onDestroyView() {
        // Example: keys a, b and c with a and c ticked save {a, c}. The whole set is replaced, so
        // stored keys of bouquets not listed here are dropped.
        HashSet newSelected = new HashSet();

        for (Map.Entry entry : (Set<Map.Entry>) this.checkboxes.entrySet()) {
            CheckBoxPreference pref = (CheckBoxPreference) entry.getValue();
            if (pref.isChecked()) {
                newSelected.add((String) entry.getKey());
            }
        }

        // selectedKeys is set only after the null checks passed, so prefKey and callback were
        // present when the screen was built.
        if (this.selectedKeys != null) {
            ProfilePreferences.getInstance().putStringSet(prefKey, newSelected);
            callback.updatePasswordTitles();
        }
        super.onDestroyView();
    }
}

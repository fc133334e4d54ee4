/*
 * Lets the user choose which bouquets to exclude for the current profile: one checkbox per bouquet
 * loaded through AppHelper, keyed by bouquet reference in bouquetChecks, plus "all" and "none"
 * entries whose listeners flip every checkbox. The stored "excluded_bouquets" set is read when the
 * screen is built and written back from the checkboxes when the view is destroyed. A sorted,
 * comma-joined snapshot taken at creation is compared with the final selection to decide whether
 * recommendations are reset and the activity restarted.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.mediarouter.media.PreferenceHelpers;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import app.epg.AppHelper;
import app.model2.Bouquet;
import app.ui.ProfilePreferences;
import android.text.TextUtils;
import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.settings.SettingsMultiActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BouquetExclusionFragment extends ResettablePreferenceFragment {
    /**
     * Taken from AppHelper's shared bouquets field in onCreatePreferences; null before that.
     */
    public CopyOnWriteArrayList<Bouquet> bouquets;
    /**
     * Maps bouquet reference to its checkbox; the keys of checked boxes are what gets saved, so
     * bouquets sharing a reference keep only the last checkbox.
     */
    public final HashMap<String, CheckBoxPreference> bouquetChecks = new HashMap<>();
    /**
     * Sorted, comma-joined exclusion set captured at creation, for example {"b","a"} becomes
     * "a,b", so set iteration order cannot make equal sets look different.
     */
    public String initialExcluded = "";

    // Rest Defaults method - sets all settings to their default values
    @Override
    public void resetDefaults() {
        // Clear all excluded bouquets
        ProfilePreferences.initInstance(getActivity()).removeKey("excluded_bouquets");
        // onDestroyView writes the checked boxes back to the profile, so unchecking them here
        // keeps the stored set empty when the view goes away.
        for (CheckBoxPreference checkbox : bouquetChecks.values()) {
            checkbox.setChecked(false);
        }

        // Reload the bouquet list settings fragment
        Intent i = new Intent(getActivity(), SettingsMultiActivity.class);
        i.putExtra("multi", "bouquet");
        getActivity().startActivity(i);
        getActivity().finish();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context themedContext = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceScreen();

        // Recycle existing screen if possible
        if (screen == null) {
            screen = getPreferenceManager().createPreferenceScreen(themedContext);
            setPreferenceScreen(screen);
        } else {
            screen.removeAll();
        }

        super.onCreatePreferences(savedInstanceState, rootKey);

        // Get initally excluded bouquets
        Set<String> excluded = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "excluded_bouquets");
        ArrayList<String> sortedList = new ArrayList<>(excluded);
        Collections.sort(sortedList);
        initialExcluded = TextUtils.join(",", sortedList);

        // Set screen title
        screen.setTitle(R.string.excluded_bouquets_title);

        // Pick up all stored bouquets
        AppHelper.getInstanceFor(getActivity()).getLimitedBouquets(ProfilePreferences.initInstance(getActivity()).getProfileIdIfOther(), true, true);
        bouquets = AppHelper.getInstanceFor(getActivity()).bouquets;

        // Clear any existing bouquet checkboxes from previous contexts
        bouquetChecks.clear();

        // Pick up excluded bouquet references to highlight already set excluded bouquets
        final Set<String> excludedBouquets = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "excluded_bouquets");

        for (Bouquet bouquet : bouquets) {
            CheckBoxPreference checkbox = new CheckBoxPreference(themedContext);
            checkbox.setTitle(bouquet.title);
            // A checked box means the bouquet is excluded.
            checkbox.setChecked(excludedBouquets.contains(bouquet.reference));
            bouquetChecks.put(bouquet.reference, checkbox);
            screen.addPreference(checkbox);
        }

        Preference selectAll = new Preference(themedContext);
        selectAll.setTitle(getString(R.string.all));
        selectAll.setOnPreferenceClickListener(new SelectAllClickListener2(this));
        screen.addPreference(selectAll);

        Preference excludeNone = new Preference(themedContext);
        excludeNone.setTitle(getString(R.string.excludenone));
        excludeNone.setOnPreferenceClickListener(new DeselectAllClickListener(this));
        screen.addPreference(excludeNone);

        setPreferenceScreen(screen);
    }

    @Override
    public void onDestroyView() {
        HashSet<String> excludedBouquets = new HashSet<>();

        // Collects the reference of every checked bouquet; this is the only place the selection is
        // saved.
        for (Map.Entry<String, CheckBoxPreference> entry : bouquetChecks.entrySet()) {
            if (entry.getValue().isChecked()) {
                excludedBouquets.add(entry.getKey());
            }
        }

        ArrayList<String> sortedList2 = new ArrayList<>(excludedBouquets);
        Collections.sort(sortedList2);
        TextUtils.join(",", sortedList2);

        // The set is saved and the helper's bouquet cache cleared on every destroy, changed or
        // not.
        ProfilePreferences.getInstance().putStringSet("excluded_bouquets", excludedBouquets);

        AppHelper.getInstanceFor(getActivity()).clearBouquetCache();

        // Uses the same sorted join as initialExcluded, for example initial "a,b" and final
        // {"b","a"} both give "a,b", so nothing restarts; only a real change resets the
        // recommendations flag, clears lastRefreshTime and posts RESTART_ACTIVITY.
        if (!initialExcluded.equals(TextUtils.join(",", sortedList2))) {
            // If bouquets have changed, reset the recommendations setup
            ProfilePreferences.initInstance(getActivity()).putBoolean("recommendations_setup_new3", false);
            MainFragmentTV.lastRefreshTime = null;

            // Restart the activity
            AppHelper.getInstanceFor(getActivity()).runAsync(null, "RESTART_ACTIVITY");
        }

        super.onDestroyView();
    }
}

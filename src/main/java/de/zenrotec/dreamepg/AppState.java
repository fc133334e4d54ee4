package de.zenrotec.dreamepg;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Timezone list of the admin settings: its entries are built again on each click, so the short
 * names follow daylight saving time at that moment. The list then opens as usual.
 */
public final class AppState implements Preference.OnPreferenceClickListener {
    public final ListPreference list;

    public AppState(ListPreference list) {
        this.list = list;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsActivity.AdminPreferenceFragment.populateTimezones(this.list);
        return false;
    }
}

/*
 * Unchecks every bouquet checkbox of BouquetExclusionFragment, meaning no bouquet is excluded.
 * Nothing is saved here; the fragment writes the checked set when its view is destroyed.
 */
package app.settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;

public final class DeselectAllClickListener implements Preference.OnPreferenceClickListener {
    public final BouquetExclusionFragment fragment;

    public DeselectAllClickListener(BouquetExclusionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Always deselect all bouquets ("none excluded")
        for (Map.Entry<String, CheckBoxPreference> entry : fragment.bouquetChecks.entrySet()) {
            entry.getValue().setChecked(false);
        }
        return false;
    }
}

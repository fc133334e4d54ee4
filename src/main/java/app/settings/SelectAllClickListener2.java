/*
 * Checks every bouquet checkbox of BouquetExclusionFragment, marking all bouquets as excluded. The
 * fragment saves the checked set when its view is destroyed, not here.
 */
package app.settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;

public final class SelectAllClickListener2  implements Preference.OnPreferenceClickListener {
    public final BouquetExclusionFragment fragment;

    public SelectAllClickListener2(BouquetExclusionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Always select all bouquets
        for (Map.Entry<String, CheckBoxPreference> entry : fragment.bouquetChecks.entrySet()) {
            entry.getValue().setChecked(true);
        }
        return false;
    }
}

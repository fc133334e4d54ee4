/*
 * Handles the "all" row of ProtectedBouquetsFragment by ticking every checkbox in its
 * key-to-checkbox map. The selection is stored only when the owner's view is destroyed.
 */
package app.settings;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import java.util.Map;
import java.util.Set;

public final class SelectAllClickListener implements Preference.OnPreferenceClickListener {
    public final ProtectedBouquetsFragment owner;

    public SelectAllClickListener(ProtectedBouquetsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        for (Map.Entry item : (Set<Map.Entry>) this.owner.checkboxes.entrySet()) {
            ((CheckBoxPreference) item.getValue())
                    .setChecked(true);
        }

        return false;
    }
}

/*
 * Hands ProtectedBouquetsFragment to BaseSettingsFragment with a preference resource of 0, which
 * is not a valid Android resource id. Its initial-screen hook only defers to the base class.
 */
package de.zenrotec.dreamepg.settings;

import androidx.preference.PreferenceFragment;

import app.settings.ProtectedBouquetsFragment;
import app.settings.BaseSettingsFragment;

public class SettingsMultiSelectFragment extends BaseSettingsFragment {

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new ProtectedBouquetsFragment();
    }

    @Override
    public final int getPreferenceResource() {
        return 0;
    }

    @Override
    public final void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }
}

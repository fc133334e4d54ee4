/*
 * Base class that attaches ResetDefaultClickListener to a "buttonResetDefault" entry when one
 * exists. Subclasses implement resetDefaults and must call super only after loading their
 * preferences.
 */
package app.settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.preference.Preference;

public abstract class ResettablePreferenceFragment extends LeanbackPreferenceFragment {
    public abstract void resetDefaults();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Preference buttonResetDefault = this.findPreference("buttonResetDefault");
        if (null == buttonResetDefault) {
            return;
        }
        buttonResetDefault.setOnPreferenceClickListener(new ResetDefaultClickListener(this));
    }
}

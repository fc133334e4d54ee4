package app.settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;

/**
 * Preference fragment that loads the preference resource and root given in its arguments.
 */
public final class ConfigurablePreferenceFragment extends LeanbackPreferenceFragment {
    public final int variant;

    public ConfigurablePreferenceFragment() {
        this(0);
    }

    public ConfigurablePreferenceFragment(int variant) {
        super();
        this.variant = variant;
    }

    /**
     * variant is only stored by the constructor. The resource and root come from the arguments
     * alone.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Use our preference XML defined in <androidx.preference ...>
        String presource = getArguments().getString("root", null);
        int preference = getArguments().getInt("preferenceResource");
        // Without "root" the whole resource is added. With it, setPreferencesFromResource replaces
        // the screen with that sub-tree.
        if (presource == null) {
            addPreferencesFromResource(preference);
        } else {
            setPreferencesFromResource(preference, presource);
        }
    }
}

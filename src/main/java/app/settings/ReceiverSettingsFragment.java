package app.settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;

public final class ReceiverSettingsFragment extends LeanbackPreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Use our preference XML defined in <androidx.preference ...>
        String presource = getArguments().getString("root", null);
        int preference = getArguments().getInt("preferenceResource");
        // A "root" argument selects a sub-screen, otherwise the whole resource is added.
        if (presource == null) {
            addPreferencesFromResource(preference);
        } else {
            setPreferencesFromResource(preference, presource);
        }

        // Set listener to react on changes made by the user
        findPreference("use_receiver").setOnPreferenceChangeListener(new FtpChangeListener(this));

        // Connect listener to FTP action
        findPreference("buttonFTP").setOnPreferenceClickListener(new FtpRenvaliaClickListener(this));

        // Connect listener to "renew lineup"
        findPreference("buttonRefresh").setOnPreferenceClickListener(new DataUpdateClickListener(this));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

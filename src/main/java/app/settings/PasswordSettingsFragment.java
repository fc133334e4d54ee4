/*
 * Manages a profile's PIN protection screen. onCreatePreferences loads the preference XML,
 * snapshots the protection switches and the protected bouquet and directory sets, attaches
 * listeners and labels the two list buttons with their counts. When the view is destroyed, the
 * current state is compared with that snapshot. Any difference clears the unlocked state and
 * queues an activity restart.
 */
package app.settings;

import android.os.Bundle;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.mediarouter.media.PreferenceHelpers;
import androidx.preference.SwitchPreference;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.HashSet;
import java.util.Set;

public final class PasswordSettingsFragment extends LeanbackPreferenceFragment {
    /**
     * These snapshots are taken in onCreatePreferences, and onDestroyView compares against them.
     */
    public Set initialProtectedDirs;
    public Set initialProtectedBqs;
    public boolean initialPasswordEnabled;
    public boolean initialSettingsProtected;
    public boolean initialAppProtected;

    /**
     * Each title shows the stored count before the summary text; for example, three protected
     * bouquets give "3 " followed by the summary string. Counts are read from the profile, so they
     * reflect only saved changes.
     */
    public final void updatePasswordTitles() {
        findPreference("buttonPasswordBouquets").setTitle(PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(getActivity()), "protected_bqs").size() + " " + getActivity().getString(R.string.check_password_protect_bqs_summary));
        findPreference("buttonPasswordDirs").setTitle(PreferenceHelpers.copyStringSet(ProfilePreferences.initInstance(getActivity()), "protected_dirs").size() + " " + getActivity().getString(R.string.check_password_protect_dirs_summary));
    }

    @Override
    public final void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        final String root = getArguments().getString("root", (String)null);
        final int preferenceResource = getArguments().getInt("preferenceResource");
        // Follows the same loading rule as the main settings screen: without a "root" argument the
        // whole resource is added, otherwise the subtree under that key.
        if (root == null) {
            this.addPreferencesFromResource(preferenceResource);
        } else {
            this.setPreferencesFromResource(preferenceResource, root);
        }
        initialPasswordEnabled = ProfilePreferences.initInstance(getActivity()).getBoolean2("check_password_protection", false);
        // Settings protection defaults to true, while the other two switches default to false.
        // These defaults must match what the switches show for an untouched profile, or leaving
        // the screen would count as a change.
        initialSettingsProtected = ProfilePreferences.initInstance(getActivity()).getBoolean2("check_password_protect_settings", true);
        initialAppProtected = ProfilePreferences.initInstance(getActivity()).getBoolean2("check_password_protect_app", false);
        initialProtectedBqs = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "protected_bqs");
        initialProtectedDirs = PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "protected_dirs");
        findPreference("check_password_protection").setOnPreferenceChangeListener(new PinToggleChangeListener(this));
        findPreference("buttonChangePIN").setOnPreferenceClickListener(new ClearPinClickListener(this));
        findPreference("buttonPasswordBouquets").setOnPreferenceClickListener(new OpenMultiSelectClickListener(this));
        findPreference("buttonPasswordDirs").setOnPreferenceClickListener(new ProtectedDirsClickListener(this));
        updatePasswordTitles();
    }

    @Override
    public final void onDestroyView() {
        // The switches are read from the UI and the sets from the profile, and the sets are
        // compared only by size.
        if ((((SwitchPreference)findPreference("check_password_protection")).isChecked() != initialPasswordEnabled || ((SwitchPreference)findPreference("check_password_protect_settings")).isChecked() != initialSettingsProtected || ((SwitchPreference)findPreference("check_password_protect_app")).isChecked() != initialAppProtected || initialProtectedBqs.size() != ProfilePreferences.getInstance().getStringSet2("protected_bqs", new HashSet<>()).size() || initialProtectedDirs.size() != ProfilePreferences.getInstance().getStringSet2("protected_dirs", new HashSet<>()).size())) {
            // A change resets "pin_success", empties both unlocked sets and queues an activity
            // restart.
            ProfilePreferences.initInstance(getActivity()).putBoolean("pin_success", false);
            ProfilePreferences.initInstance(getActivity()).putStringSet("unlocked_bqs", new HashSet<>());
            ProfilePreferences.initInstance(getActivity()).putStringSet("unlocked_dirs", new HashSet<>());
            AppHelper.getInstanceFor(getActivity()).runAsync(null, "RESTART_ACTIVITY");
        }
        super.onDestroyView();
    }
}

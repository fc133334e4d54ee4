/*
 * Handles a theme choice and always accepts the change. When the new id differs from
 * SettingsViewFragment.themeId, it saves the id under "theme_id" at once and shows a restart
 * message with a single OK button. Choosing the current theme does nothing beyond accepting it.
 */
package app.settings;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.settings.SettingsViewFragment;
import de.zenrotec.dreamepg.tv.player.R;

import app.dialog.callbacks.MessageDialogFragment;
import app.ui.DialogActionListener;
import app.ui.ProfilePreferences;

public final class ThemeChangeListener implements Preference.OnPreferenceChangeListener {
    public final MainSettingsFragment fragment;

    public ThemeChangeListener(MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String newTheme = (String) newValue;
        if (!SettingsViewFragment.themeId.equals(newTheme)) {
            ProfilePreferences.initInstance(this.fragment.getActivity()).putString("theme_id", newTheme);
            MessageDialogFragment.showThreeButtons(this.fragment.getActivity(), R.string.app_restart_title, R.string.app_restart_manually, R.string.ok, new DialogActionListener(this, 10));
        }
        return true;
    }
}

/*
 * Shows the FAT32 hint dialog with a single OK button and no callback when its recording switch is
 * turned off; turning it on shows nothing, and every change is accepted.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import de.zenrotec.dreamepg.tv.player.R;

public final class Fat32WarningChangeListener implements Preference.OnPreferenceChangeListener {
    public final RecordSettingsFragment fragment;

    public Fat32WarningChangeListener(final RecordSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange( Preference preference, Object newValue) {
        if (!(Boolean) newValue) {
          MessageDialogFragment.showThreeButtons(this.fragment.getActivity(), R.string.fat32_hint_title, R.string.fat32_hint_msg, R.string.ok, null);
        }

        return true;
    }
}

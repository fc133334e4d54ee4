/*
 * Turning this recording switch off shows the FAT32 hint with one OK button and no callback;
 * turning it on does nothing, and every change is accepted and stored.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import de.zenrotec.dreamepg.tv.player.R;

public final class Fat32WarningChangeListenerAlt implements Preference.OnPreferenceChangeListener {
    public final RecordSettingsFragment fragment;

    public Fat32WarningChangeListenerAlt(final RecordSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!(Boolean) newValue) {
            MessageDialogFragment.showThreeButtons(this.fragment.getActivity(), R.string.fat32_hint_title, R.string.fat32_hint_msg, R.string.ok, null);
        }

        return true;
    }
}

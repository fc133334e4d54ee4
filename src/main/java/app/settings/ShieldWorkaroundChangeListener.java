/*
 * Whenever the Shield workaround setting changes, shows an information dialog with the workaround
 * text, the new value filled in, and a single close button; the change is always accepted.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import app.ui.DialogActionListener;
import de.zenrotec.dreamepg.tv.player.R;

import java.text.MessageFormat;

public final class ShieldWorkaroundChangeListener implements Preference.OnPreferenceChangeListener {
    public final VideoSettingsFragment fragment;

    public ShieldWorkaroundChangeListener(final VideoSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // MessageFormat puts newValue in place of {0}, so a message "Mode: {0}" with value 2 reads
        // "Mode: 2"; single quotes in the string act as escapes.
        MessageDialogFragment.showWithStrings(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.shield_workaround), MessageFormat.format(this.fragment.getActivity().getString(R.string.shield_workaround_msg), newValue), this.fragment.getActivity().getString(R.string.close), (String)null, (String)null, (DialogActionListener)null);
        return true;
    }
}

/*
 * Asks for confirmation before a reset by showing a yes/cancel dialog. The dialog receives a
 * DialogActionListener built from this listener and the code 4. Returning true marks the click as
 * handled.
 */
package app.settings;

import androidx.preference.Preference;

import de.zenrotec.dreamepg.tv.player.R;

import app.dialog.callbacks.MessageDialogFragment;
import app.ui.DialogActionListener;

public final class ResetDefaultClickListener implements Preference.OnPreferenceClickListener {
    public final ResettablePreferenceFragment fragment;

    public ResetDefaultClickListener(ResettablePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        MessageDialogFragment.showFiveButtons(this.fragment.getActivity(), R.string.reset_default, R.string.reset_default_msg, R.string.yes, null, R.string.cancel, new DialogActionListener(this, 4));
        return true;
    }
}

package app.tasks;

import android.app.Dialog;

import app.dialog.callbacks.DialogListener;
import app.renvalia.StreamingWizardFragment;
import app.settings.LiveChannelsFragment;

/**
 * Listener of a notice that the user confirms before the step goes on. Kind 2: the live channels
 * bouquet warning; its OK opens the live channels app when asked. Kind 3: the HTTPS notice of
 * the streaming wizard; its OK starts the connection test when asked.
 */
public final class ChoiceListener implements DialogListener {
    public final int kind;
    public final Object owner;
    public final boolean proceed;

    public ChoiceListener(final int kind, final Object owner, final boolean proceed) {
        this.kind = kind;
        this.owner = owner;
        this.proceed = proceed;
    }

    @Override
    public final void onDialogAction(final Dialog dialog) {
    }

    @Override
    public final void onDialogClosed(final Dialog dialog) {
        if (!this.proceed) {
            return;
        }
        if (this.kind == 2) {
            ((LiveChannelsFragment) this.owner).launchLiveChannels();
        } else {
            ((StreamingWizardFragment) this.owner).checkConnection();
        }
    }

    @Override
    public final void onDialogDismissed() {
    }

    @Override
    public final void onDialogShown(final Dialog dialog) {
    }
}

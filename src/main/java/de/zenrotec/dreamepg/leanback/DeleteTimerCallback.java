package de.zenrotec.dreamepg.leanback;

import android.app.Dialog;

import app.dialog.callbacks.DialogListener;
import app.model2.BaseService;

import de.zenrotec.dreamepg.TVVideoActivity;

public final class DeleteTimerCallback implements DialogListener {
    public final TimerRowsFragment owner;
    public final BaseService service;

    public DeleteTimerCallback(final TimerRowsFragment TimerRowsFragment, final BaseService service) {
        this.owner = TimerRowsFragment;
        this.service = service;
    }

    @Override
    public void onDialogShown(final Dialog dialog) {

    }

    @Override
    public void onDialogDismissed() {

    }

    @Override
    public void onDialogAction(final Dialog dialog) {

    }

    /**
     * Only closing the dialog deletes the timer. Showing it, dismissing it or its action leave
     * the timer as it is.
     */
    @Override
    public void onDialogClosed(final Dialog dialog) {

        TVVideoActivity.deleteTimer(this.owner.getHostActivity(), this.service);
    }
}

package app.common;

import android.os.AsyncTask;

import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;

/**
 * Runs while the player controls are shown (started on fade-in, cancelled on fade-out): updates
 * the progress of the controls row once a second.
 */
public final class ActionHolder extends AsyncTask<Void, Void, Void> {
    public final PlayerControlsFragment fragment;

    public ActionHolder(final PlayerControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        while (!isCancelled() && !this.fragment.hasPlayed) {
            this.fragment.updateEventInfo();
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }
}

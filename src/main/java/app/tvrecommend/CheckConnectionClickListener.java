package app.tvrecommend;

import android.os.AsyncTask;

import app.dialog.callbacks.MediaPlayerBase;
import app.dialog.callbacks.PlayerEvent;
import app.epg.AppHelper;

/**
 * Watches a live-channel session's player after a tune: every delay ms it checks whether the
 * player plays; when it still does not after the timeout, the session gets a TIMEOUT event (and
 * retries or reports the channel unavailable).
 */
public final class CheckConnectionClickListener extends AsyncTask<Void, Void, Boolean> {
    public static final int TIMEOUT_MS = 20000;

    public final PlaybackSession session;
    public final MediaPlayerBase player;
    public final boolean alternate;
    public final int delay;
    public final int kind;

    public CheckConnectionClickListener(final PlaybackSession session, final MediaPlayerBase player, final boolean alternate, final int delay, final int kind) {
        this.session = session;
        this.player = player;
        this.alternate = alternate;
        this.delay = delay;
        this.kind = kind;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        long waited = 0;
        while (!isCancelled() && !this.session.stopped && waited < TIMEOUT_MS) {
            if (this.player.isPlaying()) {
                return true;
            }
            try {
                Thread.sleep(this.delay);
            } catch (InterruptedException e) {
                return true;
            }
            waited += this.delay;
        }
        // Cancelled or released sessions report nothing.
        return isCancelled() || this.session.stopped;
    }

    @Override
    protected void onPostExecute(final Boolean playing) {
        AppHelper.log("-------------------------- MONITOR MEDIAPLAYER END (" + (this.alternate ? "alternate" : "default") + " player, playing: " + playing + ") --------------------------", false, false, false);
        if (!playing && !this.session.stopped) {
            this.player.dispatchEvent(PlayerEvent.TIMEOUT);
        }
    }
}

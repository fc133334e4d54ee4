package app.tvrecommend;

import android.app.Activity;
import android.os.AsyncTask;

import app.dialog.callbacks.MediaPlayerBase;
import app.dialog.callbacks.PlayerEvent;
import app.epg.AppHelper;

/**
 * Watches the player screen's player while it prepares a stream: when it does not play within the
 * timeout (twice as long for online streams as for the receiver's), the player reports TIMEOUT
 * and the screen retries the stream.
 */
public final class RecommendTask extends AsyncTask<Void, Void, Boolean> {
    public static final int TIMEOUT_MS = 20000;

    public final Activity activity;
    public final MediaPlayerBase player;
    public final boolean local;

    public RecommendTask(final Activity activity, final MediaPlayerBase player, final boolean local) {
        this.activity = activity;
        this.player = player;
        this.local = local;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        final long timeout = this.local ? TIMEOUT_MS : 2L * TIMEOUT_MS;
        long waited = 0;
        while (!isCancelled() && waited < timeout) {
            if (this.player.isPlaying() || this.player.isStopped() && !this.player.isPreparing()) {
                return true;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return true;
            }
            waited += 100L;
        }
        return isCancelled();
    }

    @Override
    protected void onPostExecute(final Boolean done) {
        if (!done && !this.activity.isFinishing()) {
            AppHelper.log("Player did not start within the timeout", false, false, false);
            this.player.dispatchEvent(PlayerEvent.TIMEOUT);
        }
    }
}

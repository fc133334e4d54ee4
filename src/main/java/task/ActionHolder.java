package task;

import android.os.AsyncTask;

import app.dialog.callbacks.MediaPlayerBase;
import app.dialog.callbacks.PlayerEvent;

/**
 * Stops a player that is not ExoPlayer off the UI thread (MediaPlayerBase.stopMedia). prepareTask
 * is cleared as soon as the player has stopped, which is what stopMedia waits for; the owner then
 * gets RELEASE_COMPLETE.
 */
public final class ActionHolder extends AsyncTask<Void, Void, Void> {
    public final MediaPlayerBase player;

    public ActionHolder(MediaPlayerBase player) {
        this.player = player;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            player.setPlaying(false);
        } finally {
            player.prepareTask = null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        player.dispatchEvent(PlayerEvent.RELEASE_COMPLETE);
    }
}

package app.tvrecommend;

import app.dialog.callbacks.MediaPlayerBase;
import exo.player.ExoMediaPlayer;

/**
 * Uses ExoMediaPlayer; subtitle tracks from this session are never announced.
 */
public final class SimplePlaybackSession extends PlaybackSession {

    @Override
    public final MediaPlayerBase createPlayer() {
        return new ExoMediaPlayer(null);
    }

    protected SimplePlaybackSession() {
        super(null, null, null);
    }
}

/*
 * Session whose player is an ExoMediaPlayer; the base class uses this type to skip subtitle tracks
 * and to configure its connection monitor.
 */
package app.tvrecommend;

import android.content.Context;
import android.os.Handler;

import app.dialog.callbacks.MediaPlayerBase;
import exo.player.ExoMediaPlayer;

public final class SimplePlaybackSession extends PlaybackSession {

    @Override
    public final MediaPlayerBase createPlayer() {
        return new ExoMediaPlayer(null);
    }

    public SimplePlaybackSession(final Context context, final Handler mainHandler, final String channelUri) {
        super(context, mainHandler, channelUri);
    }
}

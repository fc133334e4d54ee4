/*
 * Playback session whose createPlayer returns a DefaultBuilder made with a null argument, and
 * whose constructor passes everything to PlaybackSession.
 */
package app.tvrecommend;

import android.content.Context;
import android.os.Handler;

import app.dialog.callbacks.MediaPlayerBase;

import builder.DefaultBuilder;

public final class DefaultDialogFactory extends PlaybackSession {

  @Override
  public final MediaPlayerBase createPlayer() {
    return new DefaultBuilder(null);
  }

  public DefaultDialogFactory(final Context context, final Handler mainHandler, final String channelUri) {
    super(context, mainHandler, channelUri);
  }

}

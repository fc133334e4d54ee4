package app.tvrecommend;

import app.dialog.callbacks.MediaPlayerBase;

import builder.DefaultBuilder;

/**
 * Supplies a DefaultBuilder as the player, built with null.
 */
public final class DefaultDialogFactory extends PlaybackSession {

  @Override
  public final MediaPlayerBase createPlayer() {
    return new DefaultBuilder(null);
  }

  protected DefaultDialogFactory() {
    // Every base constructor argument is null.
    super(null, null, null);
  }

}

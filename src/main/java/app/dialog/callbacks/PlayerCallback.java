package app.dialog.callbacks;

/**
 * What a MediaPlayerBase reports back to its owner (the player activity or the TV input session).
 */
public interface PlayerCallback {

    void onPlayerEvent(PlayerEvent event);

    void error(String msg);

    void debug(String message);

    boolean isBusy();

    // Notifications that an owner without progress saving, teletext or status display may ignore:
    // the playback progress (fraction 0..1) and position in seconds to save
    default void onProgress(float percent, int seconds) {
    }

    // a teletext page arrived in TeletextCache
    default void onTeletextPage(int page) {
    }

    default void onStatusChanged(int status) {
    }

    default void onSpeedChanged(float newSpeed, int status) {
    }

    default void onPlaybackPrepared() {
    }

    default void onRenderStart() {
    }

    default void onPlaybackStopped() {
    }
}

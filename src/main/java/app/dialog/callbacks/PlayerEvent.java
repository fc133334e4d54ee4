package app.dialog.callbacks;

/**
 * What a player reports to its PlayerCallback; MediaPlayerBase.dispatchEvent maps the PiP and
 * subtitle players' events to their own variants.
 */
public enum PlayerEvent {
    PREPARING,
    BUFFERING,
    BUFFERING_AFTER_START,
    PLAYING,
    PLAYING_AFTER_PAUSE,
    PAUSED,
    STOPPED,
    END_REACHED,
    ERROR,
    TIMEOUT,
    RELEASE_COMPLETE,
    MOVIEPOSITION_SET,
    SIZE_CHANGED,
    SURFACE_SIZE_CHANGED,
    DISPLAY_SETTINGS_CHANGED,
    VOUT,
    M3U_EVENT_CHANGED,
    TELETEXT_SUBTITLES_ENABLED,
    TELETEXT_SUBTITLES_DISABLED,
    ERROR_PIP,
    PLAYING_PIP,
    RELEASE_COMPLETE_PIP,
    PLAYING_SUBTITLES
}

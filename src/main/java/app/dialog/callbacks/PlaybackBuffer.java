package app.dialog.callbacks;

import java.util.ArrayList;

/**
 * The entries of the playlist a player is playing (filled by M3uTask) and where it stands in it.
 */
public class PlaybackBuffer {
    public final ArrayList<PlaylistItem> entries = new ArrayList<PlaylistItem>();
    public int index;
    // the whole list has been read
    public boolean complete;
    // the URL is a plain stream, not a playlist
    public boolean isStream;
    // errors are not retried with the same URL
    public boolean noRetry;

    public final PlaylistItem current() {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }
}

package input;

import app.dialog.callbacks.PlaylistImporter;
import app.dialog.callbacks.PlaylistItem;

/**
 * The player screen's M3U session: the playlist being stepped through with channel up/down
 * (TVVideoActivity.getServiceEvent), its current item and the reference of the channel the
 * playlist was started from.
 */
public class PlaybackSession {
    public final PlaylistImporter playlist = new PlaylistImporter();
    public PlaylistItem currentItem;
    public String previousReference;
}

package app.dialog.callbacks;

import java.util.ArrayList;

/**
 * The items of an imported M3U playlist and the position the player stands at; active while
 * channel up/down steps through it.
 */
public class PlaylistImporter {
    public final ArrayList<PlaylistItem> items = new ArrayList<PlaylistItem>();
    public int position;
    public boolean active;

    public final PlaylistItem currentItem() {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }
}

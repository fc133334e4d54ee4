/*
 * Downloads and parses an M3U playlist off the UI thread, then switches the player to its first
 * entry. doInBackground fills buffer.entries and marks the buffer complete whatever happened.
 * onPostExecute runs on the UI thread: it clears the player's m3uTask reference, selects entry 0
 * and dispatches M3U_EVENT_CHANGED, or ERROR when no entry was read.
 */
package app.dialog.callbacks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads an M3U playlist for a player that cannot play one itself: the entries go into the
 * player's PlaybackBuffer, the first one becomes the player's media and M3U_EVENT_CHANGED tells
 * the owner.
 */
public final class M3uTask extends AsyncTask<Void, Void, Boolean> {
    public final MediaPlayerBase player;
    public final PlaybackBuffer buffer;
    public final String url;
    public final String tag;

    public M3uTask(MediaPlayerBase player, PlaybackBuffer buffer, String url, String tag) {
        this.player = player;
        this.buffer = buffer;
        this.url = url;
        this.tag = tag;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", player.getUserAgent());
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                PlaylistItem item = null;
                String line;
                // Cancelling the task stops reading at the next line; entries already added stay
                // in the buffer.
                while ((line = reader.readLine()) != null && !isCancelled()) {
                    line = line.trim();
                    // An #EXTINF line opens an item, and its name is whatever follows the last
                    // comma. For example, '#EXTINF:-1 group-title="News",Ch: One' gives the name
                    // 'Ch: One', the prefix 'Ch' and the group News.
                    if (line.startsWith("#EXTINF")) {
                        item = new PlaylistItem();
                        item.setName(line.substring(line.lastIndexOf(',') + 1).trim());
                        item.setGroup(attribute(line, "group-title"));
                        item.logoUrl = attribute(line, "tvg-logo");
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        // A URL line with no #EXTINF before it gets the task's tag as its name. In
                        // both cases the item is closed after its URL, so the next URL line starts
                        // a new one.
                        if (item == null) {
                            item = new PlaylistItem();
                            item.setName(tag);
                        }
                        item.url = line;
                        item.reference = line;
                        buffer.entries.add(item);
                        item = null;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            player.reportError("M3U: " + e);
        }
        buffer.complete = true;
        return buffer.entries.size() > 0;
    }

    /**
     * Returns the text between the quotes after name=". For example, tvg-logo="x.png" gives x.png.
     * It returns null when the attribute is absent, the closing quote is missing or the value is
     * empty.
     */
    private static String attribute(String line, String name) {
        int start = line.indexOf(name + "=\"");
        if (start < 0) {
            return null;
        }
        start += name.length() + 2;
        int end = line.indexOf('"', start);
        return end > start ? line.substring(start, end) : null;
    }

    @Override
    protected void onPostExecute(Boolean found) {
        player.m3uTask = null;
        if (found) {
            buffer.index = 0;
            player.engine = buffer.current();
            player.mediaUrl = player.engine.url;
            player.dispatchEvent(PlayerEvent.M3U_EVENT_CHANGED);
        } else {
            player.dispatchEvent(PlayerEvent.ERROR);
        }
    }
}

/*
 * Turns a player_api.php JSON answer into LiveStream objects, one per array element. The type
 * chooses the id key: for 7 it reads series_id, otherwise stream_id. Fields the answer leaves out
 * stay null.
 */
package app.json;

import android.util.JsonReader;
import android.util.JsonToken;

import app.iptv.LiveStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a player_api.php answer, a JSON array of objects, into LiveStream entries. The type is the
 * action: 5 categories, 6 live streams, 7 series, 8 VOD.
 */
public final class JsonRequest {
    public final int type;

    public JsonRequest(int type) {
        this.type = type;
    }

    /**
     * The reader must be positioned at the opening array. The result always has one entry per
     * object, even when an object matches none of the known keys.
     */
    public final List parse(JsonReader reader) throws IOException {
        ArrayList result = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            LiveStream entry = new LiveStream();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                // A JSON null is consumed so the reader moves past it, and the field keeps its
                // null.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    continue;
                }
                // Nested arrays and objects are skipped whole, so a structured value never reaches
                // nextString.
                if (reader.peek() == JsonToken.BEGIN_ARRAY || reader.peek() == JsonToken.BEGIN_OBJECT) {
                    reader.skipValue();
                    continue;
                }
                // A boolean becomes "true" or "false". JsonReader.nextString returns a number as
                // its text, so numeric ids such as 42 arrive as "42".
                String value = reader.peek() == JsonToken.BOOLEAN ? String.valueOf(reader.nextBoolean()) : reader.nextString();
                // Both keys fill the name; if an object has both, the one read last wins.
                if ("name".equals(key) || "category_name".equals(key)) {
                    entry.name = value;
                } else if ("category_id".equals(key)) {
                    entry.categoryId = value;
                } else if ((this.type == 7 ? "series_id" : "stream_id").equals(key)) {
                    entry.streamId = value;
                } else if ("stream_icon".equals(key) || "cover".equals(key)) {
                    entry.icon = value;
                } else if ("epg_channel_id".equals(key)) {
                    entry.epgChannelId = value;
                } else if ("container_extension".equals(key)) {
                    entry.extension = value;
                }
            }
            reader.endObject();
            result.add(entry);
        }
        reader.endArray();
        return result;
    }
}

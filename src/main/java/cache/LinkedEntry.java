package cache;

import java.util.ArrayList;

/**
 * One key and its values in a grouped linked map (Glide's package-private
 * GroupedLinkedMap.LinkedEntry, inlined into android.support.v4.media.n_2). A new entry is linked to
 * itself.
 */
public final class LinkedEntry {
    public final Key key;
    public ArrayList values;
    public LinkedEntry next;
    public LinkedEntry prev;

    public LinkedEntry(final Key key) {
        this.key = key;
        this.next = this;
        this.prev = this;
    }
}

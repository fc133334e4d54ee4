/*
 * Builds a metadata Bundle, either empty or copied from existing metadata, and checks that string
 * values go only under keys allowed to hold text.
 */
package android.support.v4.media;

import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

public final class r_2 {
    public final Bundle a;

    public r_2() {
        this.a = new Bundle();
    }

    public r_2(MediaMetadataCompat mediaMetadataCompat) {
        // A new Bundle, so values put here do not alter the source metadata's bundle.
        this.a = new Bundle(mediaMetadataCompat.getBundle());
        MediaSessionCompat.ensureClassLoader(this.a);
    }

    public final void a(String str, String str2) {
        // Rejects a known key registered with any type code other than 1; keys absent from the
        // type table are accepted.
        if (MediaMetadataCompat.METADATA_KEYS_TYPE.containsKey(str) && ((Integer) MediaMetadataCompat.METADATA_KEYS_TYPE.get(str)).intValue() != 1) {
            throw new IllegalArgumentException("The " + str + " key cannot be used to put a String");
        }
        this.a.putCharSequence(str, str2);
    }
}

/*
 * Static helpers that read and write the media URI of a platform MediaDescription, kept as
 * separate methods through @DoNotInline.
 */
package android.support.v4.media;

import android.media.MediaDescription;
import android.net.Uri;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;


public abstract class q_2 {
    @DoNotInline
    @Nullable
    public static Uri a(MediaDescription mediaDescription) {
        return mediaDescription.getMediaUri();
    }

    @DoNotInline
    public static void b(MediaDescription.Builder builder, @Nullable Uri uri) {
        // The URI may be null.
        builder.setMediaUri(uri);
    }
}

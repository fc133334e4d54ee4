package data;

import android.graphics.Bitmap;

/**
 * Glide's bitmap pool strategy (LruPoolStrategy, package-private in Glide), as a code shrinker
 * inlined it into android.support.v4.media.n_2 (kind 9): stores bitmaps by their attributes and
 * hands them out again.
 */
public interface BitmapSource {
    void onBitmapDecoded(Bitmap bitmap);

    Bitmap obtainBitmap(int width, int height, Bitmap.Config config);

    Bitmap getCachedBitmap();

    int getBitmapByteCount(Bitmap bitmap);

    String describeDecodedBitmap(Bitmap bitmap);

    String formatBitmapKey(int width, int height, Bitmap.Config config);
}

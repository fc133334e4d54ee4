/*
 * Lookup key for reusable bitmaps. Two keys are equal when width, height and config match,
 * whichever pool they belong to, and the hash uses the same three values. offer hands the key back
 * to its pool for the next lookup.
 */
package cache;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * The key of a pooled bitmap by width, height and config (Glide's package-private
 * AttributeStrategy.Key, inlined into android.support.v4.media.n_2).
 */
public final class BitmapKey implements Key {
    public final BitmapKeyPool pool;
    /**
     * The three attributes are public and mutable. A key changed while it sits in a hash map would
     * no longer be found under its old hash.
     */
    public int width;
    public int height;
    public Bitmap.Config config;

    public BitmapKey(final BitmapKeyPool pool) {
        this.pool = pool;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BitmapKey)) {
            return false;
        }
        BitmapKey other = (BitmapKey) o;
        return width == other.width && height == other.height && config == other.config;
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height, config);
    }

    @Override
    public String toString() {
        return "[" + width + "x" + height + "], " + config;
    }

    @Override
    public void offer() {
        pool.offer(this);
    }
}

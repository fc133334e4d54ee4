package cache;

import java.util.ArrayDeque;

/**
 * A small pool of reusable bitmap keys (Glide's package-private AttributeStrategy.KeyPool, inlined
 * into android.support.v4.media.n_2). The constructor's argument is a marker left by the shrinker.
 */
public final class BitmapKeyPool {
    private static final int MAX_SIZE = 20;
    private final ArrayDeque<BitmapKey> keys = new ArrayDeque<>();

    public BitmapKeyPool(final int marker) {
    }

    public synchronized BitmapKey get() {
        BitmapKey key = keys.poll();
        return key != null ? key : new BitmapKey(this);
    }

    public synchronized void offer(final BitmapKey key) {
        if (keys.size() < MAX_SIZE) {
            keys.offer(key);
        }
    }
}

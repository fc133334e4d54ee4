package locks;

import java.util.ArrayDeque;

/**
 * Keeps released lock entries for reuse (Glide's package-private DiskCacheWriteLocker.WriteLockPool,
 * inlined into android.support.v4.media.n_2). The constructor's argument is a marker left by the
 * shrinker.
 */
public final class LockPool {
    private static final int MAX_POOL_SIZE = 10;
    private final ArrayDeque<LockEntry> pool = new ArrayDeque<>();

    public LockPool(final int marker) {
    }

    public void recycle(final LockEntry entry) {
        synchronized (pool) {
            if (pool.size() < MAX_POOL_SIZE) {
                pool.offer(entry);
            }
        }
    }
}

package locks;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock for one disk cache key and the number of threads that hold or wait for it (Glide's
 * package-private DiskCacheWriteLocker.WriteLock, inlined into android.support.v4.media.n_2).
 */
public final class LockEntry {
    public final Lock lock = new ReentrantLock();
    public int holders;
}

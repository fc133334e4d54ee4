package cache;

/**
 * A pooled lookup key (Glide's package-private Poolable, inlined into android.support.v4.media.n_2):
 * offer() hands it back to its pool once the lookup is done.
 */
public interface Key {
    void offer();
}

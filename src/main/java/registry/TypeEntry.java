package registry;

/**
 * One registered conversion from an input class to an output class (the entry of Glide's
 * ResourceDecoderRegistry, private there, inlined into android.support.v4.media.n_2).
 */
public final class TypeEntry {
    public final Class inClass;
    public final Class outClass;

    public TypeEntry(final Class inClass, final Class outClass) {
        this.inClass = inClass;
        this.outClass = outClass;
    }
}

package app.queue;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A weak reference to a resource in use, under its key (Glide's package-private
 * ActiveResources.ResourceWeakReference, inlined into app.tasks.DispatchRunnable kind 2).
 */
public final class QueuedTask extends WeakReference<Object> {
    public final Object key;

    public QueuedTask(final Object key, final Object resource, final ReferenceQueue<Object> queue) {
        super(resource, queue);
        this.key = key;
    }
}

package app.queue;

import java.lang.ref.ReferenceQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The resources in use, held by weak references (Glide's package-private ActiveResources, inlined
 * into app.tasks.DispatchRunnable kind 2, which takes each collected reference from queue and hands
 * it to process).
 */
public final class TaskQueueWorker {
    public final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    public final Map<Object, QueuedTask> active = new ConcurrentHashMap<>();

    /**
     * Drops the entry of a collected reference, unless its key has been taken by a newer one.
     */
    public void process(final QueuedTask task) {
        active.remove(task.key, task);
    }
}

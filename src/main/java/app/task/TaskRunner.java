/*
 * A Runnable that queues the task on the manager for mode 0. For any other mode it runs the task
 * at once: execute with the manager's activity, then broadcastFinish with the manager's context.
 */
package app.task;

public final class TaskRunner implements Runnable {
    public final TaskManager manager;
    public final BackgroundTask task;
    public final int mode;

    public TaskRunner(final TaskManager manager, final BackgroundTask task, final int mode) {
        this.mode = mode;
        this.manager = manager;
        this.task = task;
    }

    @Override
    public final void run() {
        final int mode = this.mode;
        final TaskManager manager = this.manager;
        final BackgroundTask task = this.task;
        switch (mode) {
        default: {
            task.execute(manager.activity);
            task.broadcastFinish(manager.context);
            break;
        }
        case 0: {
            manager.addTask(task);
        }
        }
    }
}

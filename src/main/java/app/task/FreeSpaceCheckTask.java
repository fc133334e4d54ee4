/*
 * A background task with a fixed label and number and no behavior of its own.
 */
package app.task;

public final class FreeSpaceCheckTask extends BackgroundTask {
    public FreeSpaceCheckTask() {
        super("FreeSpaceCheck", 4);
    }
}

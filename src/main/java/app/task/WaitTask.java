/*
 * A background task with a fixed Wait label and number and no behavior of its own.
 */
package app.task;

public final class WaitTask extends BackgroundTask {
    public WaitTask() {
        super("Wait", 3);
    }
}

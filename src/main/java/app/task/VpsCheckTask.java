/*
 * VPS check task with a fixed name, kind 3 and no behaviour of its own.
 */
package app.task;

public final class VpsCheckTask extends BackgroundTask {
    public VpsCheckTask() {
        super("VPS check", 3);
    }
}

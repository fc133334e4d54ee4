package app.task;

public final class VpsCheckTask extends BaseTask {
    /**
     * Fixed name and kind 3, with no behaviour of its own.
     */
    public VpsCheckTask() {
        super("VPS check", 3);
    }
}

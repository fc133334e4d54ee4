package app.task;

public final class PlaceholderTask extends BaseTask {
    /**
     * Null name and kind 0, with no behaviour beyond BaseTask.
     */
    protected PlaceholderTask() {
        super(null, 0);
    }
}

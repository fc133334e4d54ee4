package app.task;

public final class PlaceholderTask extends BackgroundTask {
    /**
     * Name and kind from the caller, with no behaviour beyond BackgroundTask.
     */
    public PlaceholderTask(final String name, final int kind) {
        super(name, kind);
    }
}

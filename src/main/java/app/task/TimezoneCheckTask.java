package app.task;

public final class TimezoneCheckTask extends BaseTask {
    /**
     * Fixed name and kind 5; it inherits the empty execute.
     */
    public TimezoneCheckTask() {
        super("Timezone check", 5);
    }
}

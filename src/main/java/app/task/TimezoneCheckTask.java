/*
 * Timezone check task with a fixed name, kind 5 and no behaviour of its own.
 */
package app.task;

public final class TimezoneCheckTask extends BackgroundTask {
    public TimezoneCheckTask() {
        super("Timezone check", 5);
    }
}

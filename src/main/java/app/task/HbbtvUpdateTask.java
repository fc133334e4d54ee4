/*
 * Requests an HbbTV update as a kind 4 task with a fixed name.
 */
package app.task;

public final class HbbtvUpdateTask extends BackgroundTask {

    public final boolean enabled;
    public final boolean forced;

    /**
     * The no-argument form is the forced variant, with enabled false.
     */
    public HbbtvUpdateTask() {
        super("HbbTV update", 4);
        this.enabled = false;
        this.forced = true;
    }

    /**
     * Uses the caller's enabled value and is never forced.
     */
    public HbbtvUpdateTask(boolean enabled) {
        super("HbbTV update", 4);
        this.enabled = enabled;
        this.forced = false;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isForced() {
        return this.forced;
    }
}

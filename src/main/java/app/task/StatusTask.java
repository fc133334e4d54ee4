/*
 * A task that carries a level value and does nothing in execute, so only its level and base fields
 * matter.
 */
package app.task;

import android.app.Activity;

public final class StatusTask extends BackgroundTask {
    public final int level;

    public StatusTask(final String s, final int level) {
        super(s, 5);
        this.level = level;
    }

    @Override
    public final void execute(final Activity activity) {
    }

    public final int getLevel() {
        return this.level;
    }
}

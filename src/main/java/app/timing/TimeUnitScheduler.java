package app.timing;

import app.scheduling.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * A scheduler counting in one time unit (the target of app.ui.DialogActionListener kind 13).
 */
public final class TimeUnitScheduler {
    public final Schedulers schedulers;
    public final TimeUnit unit;

    public TimeUnitScheduler(final Schedulers schedulers, final TimeUnit unit) {
        this.schedulers = schedulers;
        this.unit = unit;
    }
}

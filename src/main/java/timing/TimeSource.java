/*
 * Gives the current time in milliseconds from the clock chosen at construction.
 * SystemClock.elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes,
 * which makes it the one to use for measuring intervals.
 */
package timing;

import android.os.SystemClock;

public final class TimeSource implements BackupClickListener {

    // 0: time since boot, any other value: wall-clock time
    public final int clockType;

    public TimeSource(final int sel) {
        clockType = sel;
    }

    public final long nowMillis() {
        switch (clockType) {
            case 0:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }
}

package app.model2;

import java.util.ArrayList;
import java.util.List;

/**
 * One snapshot of the receiver state for the header: tuners, the timers recording now, whether
 * the receiver is reachable and the network signal level (0 to 4, -1 when unknown).
 */
public class TimerStatus {
    public int tunerCount;
    public boolean inStandby;
    public List recordingTuners;
    public boolean offline;
    public boolean tunerOffline;
    public int signalLevel;
    public boolean ethernet;
    public boolean streaming;
    public boolean paused;
    public String info;

    public TimerStatus(int tunerCount, boolean boxOn, ArrayList recordingTuners, boolean offline, boolean tunerOffline, int signalLevel, boolean ethernet) {
        this.tunerCount = tunerCount;
        this.inStandby = !boxOn;
        this.recordingTuners = recordingTuners != null ? recordingTuners : new ArrayList();
        this.offline = offline;
        this.tunerOffline = tunerOffline;
        this.signalLevel = signalLevel;
        this.ethernet = ethernet;
    }
}

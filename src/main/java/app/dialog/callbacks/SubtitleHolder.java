package app.dialog.callbacks;

/**
 * A shown subtitle and how long it stays (DispatchRunnable kind 24 hides it when no newer one
 * came within timeoutMs).
 */
public final class SubtitleHolder {
    public final SubtitleHost host;
    public final long timeoutMs;

    public SubtitleHolder(SubtitleHost host, long timeoutMs) {
        this.host = host;
        this.timeoutMs = timeoutMs;
    }
}

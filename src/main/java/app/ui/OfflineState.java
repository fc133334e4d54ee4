package app.ui;

/**
 * Offline state read by the connection check when no profile answered.
 */
public final class OfflineState {
    public static int value;
}

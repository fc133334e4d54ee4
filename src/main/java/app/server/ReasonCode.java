package app.server;

/**
 * The state RequestPool holds when it is not built as a request list (any count but 1).
 */
public enum ReasonCode {
    REASON_UNKNOWN
}

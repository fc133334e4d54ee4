/*
 * Holds the session id that TypedElementHandler type 5 reads from e2sessionid.
 */
package app.enigma2.parse;

public final class SessionInfo {
    public String sessionId;
}

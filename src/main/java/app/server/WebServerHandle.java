package app.server;

/**
 * The HTTP server that app.ui.DialogActionListener kind 12 is built for.
 */
public interface WebServerHandle {
}

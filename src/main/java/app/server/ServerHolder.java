/*
 * Wraps a single NanoHTTPD server instance in a final field, and exposes DEFAULT as the constant
 * 0.
 */
package app.server;

import app.ui.DialogActionListener;

import fi.iki.elonen.NanoHTTPD;

public final class ServerHolder {
    public static final int DEFAULT;
    public final NanoHTTPD server;

    static {
        DEFAULT = 0;
        new DialogActionListener(19);
    }

    public ServerHolder(final NanoHTTPD httpDataSourceFactory) {
        this.server = httpDataSourceFactory;
    }
}

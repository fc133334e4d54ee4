package app.server;

import app.tasks.DialogActionListener;

public final class ServerHolder {
    public static final int DEFAULT;
    public final HttpDataSourceFactory server;

    static {
        // Runs once, when the class is first loaded, together with setting DEFAULT.
        DEFAULT = 0;
        new DialogActionListener(19);
    }

    public ServerHolder(final HttpDataSourceFactory httpDataSourceFactory) {
        this.server = httpDataSourceFactory;
    }
}

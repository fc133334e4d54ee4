/*
 * Starts each NanoHTTPD client handler on its own daemon thread, naming threads with a running
 * counter. Started handlers are kept in a shared list until removeRequest drops them.
 */
package app.server;

import fi.iki.elonen.NanoHTTPD.ClientHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RequestPool {
    public Object requests;
    public long requestCount;

    /**
     * Any n other than 1 resets the counter and stores a reason code in place of the list.
     */
    public RequestPool(final int n) {
        if (n != 1) {
            this.requestCount = 0L;
            this.requests = ReasonCode.REASON_UNKNOWN;
            return;
        }
        // Mode 1 tracks the running request handlers
        this.requests = Collections.synchronizedList(new ArrayList<ClientHandler>());
    }

    public final void removeRequest(final ClientHandler requestHandler) {
        ((List) this.requests).remove(requestHandler);
    }

    public final void startRequest(final ClientHandler requestHandler) {
        // The counter rises before naming, so the first thread is #1 and the third is #3.
        ++this.requestCount;
        final Thread thread = new Thread(requestHandler);
        // Daemon threads do not keep the process alive by themselves.
        thread.setDaemon(true);
        thread.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        ((List) this.requests).add(requestHandler);
        thread.start();
    }
}

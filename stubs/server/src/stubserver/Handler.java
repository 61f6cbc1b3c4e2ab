/*
 * Part of the stub server (stands in for the app's backend): one endpoint, registered by path in StubServer.
 */
package stubserver;

import java.io.IOException;

public interface Handler {
    /** Reads the request and answers it through req (ok/fail/sendJson/send, or req.stream for a stream). */
    void handle(Request req) throws IOException;
}

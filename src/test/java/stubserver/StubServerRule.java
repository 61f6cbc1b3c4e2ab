package stubserver;

import org.junit.rules.ExternalResource;

/**
 * Starts the stub server in-process on a free port for a test (@Rule) or a test class (@ClassRule) and stops
 * it after, removing its storage. Point the app at baseUrl() through the app's one server setting.
 */
public class StubServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
    }

    @Override
    protected void after() {
        server.stop();
        server = null;
    }

    public StubServer server() {
        return server;
    }

    /** "http://127.0.0.1:port/". */
    public String baseUrl() {
        return server.baseUrl();
    }

    public State state() {
        return server.state();
    }

    /** Test-only: marks an order paid. The server has no route that pays; its pay answers stay unpaid. */
    public void markOrderPaid(String no) {
        server.state().setOrderStatus(no, 1);
    }
}

/*
 * Stand-in for the app's backend (every host the app calls): one small HTTP
 * server on 127.0.0.1 (Http: plain JDK sockets, see there why not com.sun.net.httpserver) and Gson.
 *
 * Requests are routed by path (without the leading slash): first the registry of handlers (the paths of
 * bklib's ApiAskService and the other endpoints), then, for any path not registered, the object storage that
 * the OBS and OSS SDKs use path-style (/<bucket>/<key>, see ObjectStore). State lives in State, seeded from the
 * files under stubs/server/data; answers are computed from the request and that state.
 *
 * Standalone: java ... stubserver.StubServer [port] (README). Tests: StubServer.start(0) (or StubServerRule).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    private final Http http;
    private final Map<String, Handler> exact = new HashMap<>();
    private final List<String[]> templates = new ArrayList<>();
    private final Map<String, Handler> templateHandlers = new HashMap<>();
    private final State state;
    private final ObjectStore store;
    private boolean log;

    private StubServer(int port, File dataDir) throws IOException {
        http = new Http(port, this::dispatch);
        state = new State(this, dataDir);
        store = new ObjectStore(new File(dataDir, "storage"));
        registerRoutes();
    }

    /**
     * Every endpoint, by area. Each area registers its handlers here, or in its own class registered here.
     */
    private void registerRoutes() {
        UserApi.register(this);
        ConfigApi.register(this);
        StorageApi.register(this);
        PayApi.register(this);
        CatalogueApi.register(this);
        CytaraApi.register(this);
        CytaraCourseApi.register(this);
        CytaraAccountApi.register(this);
        CytaraGoodsApi.register(this);
        DocApi.register(this);
        CourseApi.register(this);
        MyApi.register(this);
        TemplateApi.register(this);
        LlmApi.register(this);
        DocDetailsApi.register(this);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the seed data of stubs/server/data. */
    public static StubServer start(int port) throws IOException {
        return start(port, dataDir());
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        StubServer server = new StubServer(port, dataDir);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop();
        store.clear();
    }

    /**
     * Registers a handler for a path without the leading slash. A segment "{name}" matches any one segment
     * (Request.pathParam(name)); a last segment "**" matches the rest of the path (Request.pathParam("**")).
     */
    public void route(String path, Handler handler) {
        if (path.contains("{") || path.endsWith("**")) {
            String[] parts = path.split("/");
            templates.add(parts);
            templateHandlers.put(path, handler);
        } else {
            exact.put(path, handler);
        }
    }

    public int port() {
        return http.port();
    }

    /** "http://127.0.0.1:port/": the Retrofit base URL of every API and the root of the buckets. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** "http://127.0.0.1:port": the storage endpoint the OBS and OSS SDKs are given in the storage tokens. */
    public String endpoint() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public ObjectStore store() {
        return store;
    }

    private void dispatch(Http.Exchange exchange) throws IOException {
        Request req;
        try {
            req = new Request(this, exchange);
        } catch (IllegalArgumentException e) {
            exchange.send(400, null);
            return;
        }
        try {
            Handler handler = find(req);
            if (handler != null) {
                handler.handle(req);
            } else {
                store.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!exchange.isSent()) {
                req.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
            }
        }
        if (log) {
            System.out.println(exchange.method + " " + exchange.target + " -> " + exchange.status());
        }
    }

    private Handler find(Request req) {
        Handler handler = exact.get(req.path());
        if (handler != null) {
            return handler;
        }
        String[] segs = req.path().split("/");
        for (String[] parts : templates) {
            Map<String, String> vars = match(parts, segs);
            if (vars != null) {
                req.setPathParams(vars);
                return templateHandlers.get(String.join("/", parts));
            }
        }
        return null;
    }

    private static Map<String, String> match(String[] parts, String[] segs) {
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("**") && i == parts.length - 1) {
                List<String> rest = new ArrayList<>();
                for (int j = i; j < segs.length; j++) {
                    rest.add(segs[j]);
                }
                vars.put("**", String.join("/", rest));
                return vars;
            }
            if (i >= segs.length) {
                return null;
            }
            if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                vars.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
            } else if (!parts[i].equals(segs[i])) {
                return null;
            }
        }
        return parts.length == segs.length ? vars : null;
    }

    /** stubs/server/data, found from the working directory (the project root under Maven). */
    static File dataDir() {
        String dir = System.getProperty("stubserver.data");
        return new File(dir != null ? dir : "stubs/server/data").getAbsoluteFile();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer server = start(port);
        server.log = true;
        System.out.println("stub server on " + server.baseUrl() + " (data " + dataDir() + ", storage "
                + server.store.root() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}

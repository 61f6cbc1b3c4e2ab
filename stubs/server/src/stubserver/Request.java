/*
 * Part of the stub server (stands in for the app's backend): one request and its answer. Parameters are read
 * as Retrofit sends them: @Query/@QueryMap in the query string, @FieldMap as a form body, @HeaderMap as
 * headers, @Body as JSON. Answers in the beans' shape are {"stateCode":0,"msg":"success","data":...}.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The stateCode the app reads as an expired or unknown token (bklib BaseActivity.isExpiredToken). */
    public static final int TOKEN_EXPIRED = 60009;

    private final StubServer server;
    private final Http.Exchange exchange;
    private final String path;
    private final Map<String, String> query;
    private Map<String, String> form;
    private Map<String, String> pathParams = Collections.emptyMap();

    Request(StubServer server, Http.Exchange exchange) {
        this.server = server;
        this.exchange = exchange;
        URI uri = URI.create(escape(exchange.target));
        String p = uri.getPath() != null ? uri.getPath() : "";
        this.path = p.startsWith("/") ? p.substring(1) : p;
        this.query = parse(uri.getRawQuery());
    }

    public StubServer server() {
        return server;
    }

    public State state() {
        return server.state();
    }

    public String method() {
        return exchange.method;
    }

    /** The path without the leading slash, decoded. */
    public String path() {
        return path;
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    void setPathParams(Map<String, String> vars) {
        pathParams = vars;
    }

    /** Query parameters; a flag without "=" (e.g. "append") maps to "". */
    public Map<String, String> query() {
        return query;
    }

    /** Form fields of an application/x-www-form-urlencoded body (@FieldMap). */
    public Map<String, String> form() throws IOException {
        if (form == null) {
            String type = header("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body(), StandardCharsets.UTF_8)) : Collections.<String, String>emptyMap();
        }
        return form;
    }

    /** A form field, else a query parameter, else null. */
    public String param(String name) throws IOException {
        String v = form().get(name);
        return v != null ? v : query.get(name);
    }

    /** A request header, by name case-insensitively. */
    public String header(String name) {
        return exchange.requestHeader(name);
    }

    public byte[] body() {
        return exchange.body;
    }

    /** The body as JSON (@Body), or null when it is empty. */
    public JsonElement json() throws IOException {
        String s = new String(body(), StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? null : JsonParser.parseString(s);
    }

    /** The user whose token the "token" header carries (bklib BaseActivity adds it to every call), or null. */
    public State.User user() {
        return state().userByToken(header("token"));
    }

    public void ok(Object data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("stateCode", 0);
        o.addProperty("msg", "success");
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        sendJson(200, o);
    }

    public void fail(int stateCode, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("stateCode", stateCode);
        o.addProperty("msg", msg);
        sendJson(200, o);
    }

    public void sendJson(int status, Object o) throws IOException {
        String s = o instanceof JsonElement ? GSON.toJson((JsonElement) o) : GSON.toJson(o);
        send(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets a response header, sent with the name exactly as written. */
    public void responseHeader(String name, String value) {
        exchange.header(name, value);
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        if (contentType != null) {
            exchange.header("Content-Type", contentType);
        }
        exchange.send(status, bytes);
    }

    /**
     * Starts a streamed answer (e.g. text/event-stream): write and flush as the answer is made; it ends when
     * the stream is closed or the handler returns.
     */
    public OutputStream stream(int status, String contentType) throws IOException {
        exchange.header("Content-Type", contentType);
        return exchange.stream(status);
    }

    /**
     * Browsers and WebViews send some characters in a query as they are ({, }, |, ...), which java.net.URI
     * refuses: they are percent-encoded first.
     */
    private static String escape(String target) {
        StringBuilder sb = new StringBuilder();
        for (char c : target.toCharArray()) {
            if ("{}|\\^`\"<> ".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static Map<String, String> parse(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            map.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class StubServerTest {
    private static final String PROJECT = "com.selredex.activity.tunqu";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void userStartGivesANewDeviceANewUserAndAKnownDeviceTheSameUser() throws IOException {
        JsonObject first = userStart(null, null);
        assertEquals(0, first.get("stateCode").getAsInt());
        String unionid = first.getAsJsonObject("data").get("unionid").getAsString();
        assertTrue(first.getAsJsonObject("data").get("token").getAsString().length() > 0);
        assertEquals(1, first.getAsJsonObject("data").get("status").getAsInt());

        // the state header as bk-lib's getState builds it from the sorted [project, unionid]
        String[] sorted = {PROJECT, unionid};
        java.util.Arrays.sort(sorted);
        String json = "[\"" + sorted[0] + "\",\"" + sorted[1] + "\"]";
        int h = 0x811c9dc5;
        for (byte b : json.getBytes(StandardCharsets.UTF_8)) {
            h = (h ^ (b & 0xff)) * 16777619;
        }
        JsonObject again = userStart(unionid, "android.1700000000." + String.format("%08x", h));
        assertEquals(unionid, again.getAsJsonObject("data").get("unionid").getAsString());

        JsonObject forged = userStart(unionid, "android.1700000000.00000000");
        assertNotEquals(0, forged.get("stateCode").getAsInt());
        assertNotEquals(unionid, userStart(null, null).getAsJsonObject("data").get("unionid").getAsString());
    }

    @Test
    public void projectInfoNamesOnlyTheServersOwnAddresses() throws IOException {
        Reply r = call("GET", server.baseUrl() + "config/v1/project/info?project=com.selredex.activity", null, null);
        JsonObject data = JsonParser.parseString(r.text()).getAsJsonObject().getAsJsonObject("data");
        assertEquals(server.baseUrl(), data.getAsJsonObject("baseUrls").get("kuiruan").getAsString());
        assertEquals(server.baseUrl(), data.getAsJsonObject("obs").get("baseUrl").getAsString());
        assertEquals(server.baseUrl() + "img/", data.getAsJsonObject("link").get("imgBaseUrl").getAsString());
        assertOnlyOwnAddresses(data);
    }

    @Test
    public void ossAppendAtPositionThenRangedGetReturnsTheBytes() throws IOException {
        Reply t = call("GET", server.baseUrl() + "obs/v1/token?provider=aliyun&name=data", null, null);
        String encoded = JsonParser.parseString(t.text()).getAsJsonObject().getAsJsonObject("data").get("data").getAsString();
        JsonObject token = JsonParser.parseString(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8))
                .getAsJsonObject();
        String url = token.get("endpoint").getAsString() + "/" + token.get("bucket").getAsString() + "/data.diff/u1/k.DIFF";
        Map<String, String> auth = new HashMap<>();
        auth.put("x-oss-security-token", token.get("securityToken").getAsString());

        assertEquals(403, call("POST", url + "?append&position=0", null, "x".getBytes()).status);
        Reply a1 = call("POST", url + "?append&position=0", auth, "hello ".getBytes());
        assertEquals("6", a1.headers.get("x-oss-next-append-position"));
        Reply a2 = call("POST", url + "?append&position=6", auth, "world".getBytes());
        assertEquals("11", a2.headers.get("x-oss-next-append-position"));
        Reply stale = call("POST", url + "?append&position=6", auth, "again".getBytes());
        assertEquals(409, stale.status);
        assertTrue(stale.text().contains("PositionNotEqualToLength"));

        Map<String, String> range = new HashMap<>();
        range.put("Range", "bytes=6-10");
        Reply part = call("GET", url, range, null);
        assertEquals(206, part.status);
        assertEquals("world", part.text());
    }

    private JsonObject userStart(String unionid, String state) throws IOException {
        Map<String, String> form = new HashMap<>();
        form.put("project", PROJECT);
        form.put("type", "android");
        if (unionid != null) {
            form.put("unionid", unionid);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("timestamp", "1700000000");
        headers.put("sys", "android");
        if (state != null) {
            headers.put("state", state);
        }
        Reply r = call("POST", server.baseUrl() + "office/v1/user/start", headers, body.toString().getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(r.text()).getAsJsonObject();
    }

    private void assertOnlyOwnAddresses(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                assertOnlyOwnAddresses(m.getValue());
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().contains("://")) {
            assertTrue(e.getAsString(), e.getAsString().startsWith(server.baseUrl()));
        }
    }

    private static Reply call(String method, String url, Map<String, String> headers, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        Reply r = new Reply();
        r.status = c.getResponseCode();
        for (Map.Entry<String, java.util.List<String>> h : c.getHeaderFields().entrySet()) {
            if (h.getKey() != null) {
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
        }
        try (InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream()) {
            r.body = in != null ? in.readAllBytes() : new byte[0];
        }
        return r;
    }

    private static class Reply {
        int status;
        Map<String, String> headers = new HashMap<>();
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }
}

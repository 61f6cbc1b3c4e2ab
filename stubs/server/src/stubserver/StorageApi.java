/*
 * Part of the stub server (stands in for the app's backend): the storage-token endpoint that obslib's
 * TokenUtils calls. The buckets each token name opens are in data/storage.json.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

class StorageApi {
    static final String TOKEN_PATH = "obs/v1/token";

    static void register(StubServer server) {
        server.route(TOKEN_PATH, StorageApi::token);
    }

    /**
     * GET or POST obs/v1/token, parameters provider ("aliyun" | "huawei"), name (e.g. "data", "img.base64")
     * and refresh ("1" after the SDK reported an expired token; every call issues a new token anyway).
     * data is {name: token}, the token being plain Base64 of the token JSON (stubs/native/os-lib.c
     * aesDecryptOBS decodes it): AliOssStsTokenBean for aliyun, HuaweiTokenBean for huawei.
     */
    static void token(Request req) throws IOException {
        String provider = req.param("provider");
        String name = req.param("name");
        JsonObject names = req.state().data("storage.json").getAsJsonObject();
        JsonObject ofProvider = provider != null && names.has(provider) ? names.getAsJsonObject(provider) : null;
        if (ofProvider == null || name == null || !ofProvider.has(name)) {
            req.fail(40004, "未知的存储令牌: " + provider + "/" + name);
            return;
        }
        JsonObject token = provider.equals("aliyun")
                ? aliyun(req, ofProvider.get(name).getAsString())
                : huawei(req, ofProvider.getAsJsonObject(name));
        JsonObject data = new JsonObject();
        data.addProperty(name, Base64.getEncoder().encodeToString(
                Request.GSON.toJson(token).getBytes(StandardCharsets.UTF_8)));
        req.ok(data);
    }

    /** AliOssStsTokenBean: STS credentials for one bucket, its endpoint and its public base URL. */
    private static JsonObject aliyun(Request req, String bucket) {
        State state = req.state();
        String securityToken = state.hex(24);
        JsonObject t = new JsonObject();
        t.addProperty("accessKeyId", "STS." + state.hex(8));
        t.addProperty("accessKeySecret", state.hex(16));
        t.addProperty("securityToken", securityToken);
        t.addProperty("endpoint", req.server().endpoint());
        t.addProperty("bucket", bucket);
        t.addProperty("baseUrl", req.server().baseUrl() + bucket + "/");
        t.addProperty("expiration", state.issueStorageToken(securityToken));
        t.addProperty("tempExpireIn", State.STORAGE_TTL);
        return t;
    }

    /**
     * HuaweiTokenBean: the credential, the endpoint, and one {bucket, baseUrl} per volume (storage.json maps
     * volume to bucket, e.g. "backups").
     */
    private static JsonObject huawei(Request req, JsonObject volumes) {
        State state = req.state();
        String securityToken = state.hex(24);
        long expiration = state.issueStorageToken(securityToken);
        JsonObject credential = new JsonObject();
        credential.addProperty("access", state.hex(10));
        credential.addProperty("secret", state.hex(20));
        credential.addProperty("securitytoken", securityToken);
        credential.addProperty("expiration", expiration);
        JsonObject t = new JsonObject();
        t.add("credential", credential);
        t.addProperty("endpoint", req.server().endpoint());
        t.addProperty("token", state.hex(16));
        t.addProperty("expiration", expiration);
        for (Map.Entry<String, JsonElement> v : volumes.entrySet()) {
            String bucket = v.getValue().getAsString();
            JsonObject b = new JsonObject();
            b.addProperty("bucket", bucket);
            b.addProperty("baseUrl", req.server().baseUrl() + bucket + "/");
            t.add(v.getKey(), b);
        }
        return t;
    }
}

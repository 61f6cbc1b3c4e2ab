/*
 * Part of the stub server (stands in for the app's backend): the slide templates of the AI slides screens
 * (bklib ApiAskService getTemplateThemeLists, getTemplateLists, getTemplatePageLists, getTemplateData,
 * applyTemplate), seeded from data/templates.json: the theme chips, the templates with their pages (type 1
 * title, 2 contents, 3 chapter, 4 section, 5 end; nodeNum the content slots), masters and page-to-master
 * connections, and each page's data by its key.
 *
 * A page's data goes out as the app's TemplatePageDataBean reads it: id and background plain, elements the
 * JSON of the element array encrypted AES/CBC/PKCS5 (Base64) with the page key and the IV the native
 * stand-in derives from it (stubs/native/os-lib.c getAesIv: the key's bytes reversed, repeated to 16).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class TemplateApi {
    /** unionid -> [day, template uses that day]. */
    private final Map<String, Object[]> uses = new HashMap<>();

    static void register(StubServer server) {
        TemplateApi api = new TemplateApi();
        server.route("api/v1/template/theme/lists", TemplateApi::themeLists);
        server.route("api/v1/template/lists", TemplateApi::templateLists);
        server.route("api/v1/verify/template/page/lists", TemplateApi::pageLists);
        server.route("template/data/{file}", TemplateApi::pageData);
        server.route("api/v1/auth/template/apply", api::apply);
    }

    /** getTemplateThemeLists: the theme chips of the AI slides screen. */
    static void themeLists(Request req) throws IOException {
        req.ok(seed(req).get("themes"));
    }

    /**
     * getTemplateLists (categoryId, editType, order, num, page from 1): the templates of a category and edit
     * type, the highest value of the order field first, a page of num; without their pages.
     */
    static void templateLists(Request req) throws IOException {
        String order = req.param("order") != null ? req.param("order") : "recTime";
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed(req).getAsJsonArray("templates")) {
            JsonObject t = e.getAsJsonObject();
            if (matches(t, "categoryId", req.param("categoryId")) && matches(t, "editType", req.param("editType"))) {
                JsonObject item = t.deepCopy();
                item.remove("pages");
                item.remove("masters");
                item.remove("conns");
                list.add(item);
            }
        }
        list.sort((a, b) -> Double.compare(number(b, order), number(a, order)));
        int num = Math.max(0, (int) num(req.param("num"), 40));
        int page = Math.max(1, (int) num(req.param("page"), 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * num; i < list.size() && i < page * num; i++) {
            data.add(list.get(i));
        }
        req.ok(data);
    }

    /**
     * getTemplatePageLists (id; headers sys, timestamp, state): a template with its pages, masters,
     * connections and info. The state header must be bk-lib's getNorsavioState of sys and timestamp,
     * "sys.timestamp".
     */
    static void pageLists(Request req) throws IOException {
        String sys = req.header("sys");
        String ts = req.header("timestamp");
        if (sys == null || ts == null || !(sys + "." + ts).equals(req.header("state"))) {
            req.fail(40001, "state 校验失败");
            return;
        }
        JsonObject t = template(req, (int) num(req.param("id"), 0));
        if (t == null) {
            req.fail(40004, "模版不存在");
            return;
        }
        req.ok(t);
    }

    /** getTemplateData: template/data/{key}.JSON, a page's (or master's) data, its elements encrypted. */
    static void pageData(Request req) throws IOException {
        String file = req.pathParam("file");
        String key = file.endsWith(".JSON") ? file.substring(0, file.length() - 5) : null;
        JsonObject pages = seed(req).getAsJsonObject("pages");
        if (key == null || !pages.has(key)) {
            req.send(404, null, null);
            return;
        }
        JsonObject page = pages.getAsJsonObject(key).deepCopy();
        page.addProperty("elements", encrypt(key, Request.GSON.toJson(page.get("elements"))));
        req.sendJson(200, page);
    }

    /**
     * applyTemplate: a logged-in user's use of a template to save a slide; answers useNum, the uses already
     * made today (before this one), which the app compares with its plan's daily number, and counts this one.
     */
    void apply(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已失效，请重新登录");
            return;
        }
        int useNum;
        synchronized (this) {
            String today = LocalDate.now().toString();
            Object[] day = uses.get(user.unionid);
            if (day == null || !today.equals(day[0])) {
                day = new Object[]{today, 0};
                uses.put(user.unionid, day);
            }
            useNum = (Integer) day[1];
            day[1] = useNum + 1;
        }
        JsonObject data = new JsonObject();
        data.addProperty("useNum", useNum);
        req.ok(data);
    }

    /** AES/CBC/PKCS5Padding with the key's bytes and the IV of stubs/native/os-lib.c getAesIv, Base64. */
    static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv(key)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("page key must be 16, 24 or 32 bytes: " + key, e);
        }
    }

    /** The key's bytes in reverse order, repeated to 16 bytes. */
    static byte[] iv(String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = k.length > 0 ? k[k.length - 1 - (i % k.length)] : 0;
        }
        return iv;
    }

    private static JsonObject seed(Request req) throws IOException {
        return req.state().data("templates.json").getAsJsonObject();
    }

    private static JsonObject template(Request req, int id) throws IOException {
        for (JsonElement e : seed(req).getAsJsonArray("templates")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean matches(JsonObject t, String field, String value) {
        return value == null || value.isEmpty() || (t.has(field) && t.get(field).getAsString().equals(value));
    }

    private static double number(JsonObject t, String field) {
        return t.has(field) && t.get(field).isJsonPrimitive() && t.get(field).getAsJsonPrimitive().isNumber()
                ? t.get(field).getAsDouble() : 0;
    }

    private static long num(String s, long def) {
        try {
            return s != null ? Long.parseLong(s.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

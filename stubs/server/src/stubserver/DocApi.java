/*
 * Part of the stub server (stands in for the app's backend): the documents area. The users' cloud documents
 * (bklib ApiAskService getDocLists, createDoc, updateDoc), the create page's lists (getCreateLists, from
 * data/create.json and the catalogue), and the two services the document screens use: the online document
 * service that doclib's KdocActivity opens a local file in (link, page view, page images) and the format
 * conversion service of TransformActivity. Both render a file's pages with DocRender.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public class DocApi {
    private static final Map<StubServer, DocApi> APIS = new WeakHashMap<>();

    private final List<CloudDoc> docs = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private long nextDocId = 1;
    private long nextFileId = 1;

    static void register(StubServer server) {
        DocApi api = new DocApi();
        synchronized (APIS) {
            APIS.put(server, api);
        }
        server.route("api/v1/auth/doc/lists", api::docLists);
        server.route("cloud/v1/auth/doc/create", api::createDoc);
        server.route("cloud/v1/auth/doc/update", api::updateDoc);
        server.route("office/v1/product/create/lists", DocApi::createLists);
        server.route("kdoc/v1/link", api::link);
        server.route("kdoc/v1/view/{id}", api::view);
        server.route("kdoc/v1/page/{id}/{n}", api::page);
        server.route("office/v1/auth/doc/transform", api::transform);
        server.route("office/v1/doc/file/{id}/{name}", api::file);
    }

    /** The documents area of a server, for the other handlers that read or write the users' cloud documents. */
    public static DocApi of(StubServer server) {
        synchronized (APIS) {
            return APIS.get(server);
        }
    }

    // ------------------------------------------------ cloud documents

    /** A cloud document as the app's DocBean reads it; the owner stays on the server. */
    public static class CloudDoc {
        transient String unionid;
        public long id;
        public String k;
        public String name;
        public int type;
        public String mkey;
        public long prev;
        public long position;
        public long ver;
        public long tokens;
        public long folderId;
        public String createTime;
        public String updateTime;
        public String description;
        public int templateId;
        public long outlineId;
        public boolean sync = true;
    }

    /** The user's document with this id, or null. */
    public synchronized CloudDoc doc(State.User user, long id) {
        for (CloudDoc d : docs) {
            if (d.id == id && d.unionid.equals(user.unionid)) {
                return d;
            }
        }
        return null;
    }

    /** The user's document with this key, or null. */
    public synchronized CloudDoc doc(State.User user, String k) {
        for (CloudDoc d : docs) {
            if (d.k.equals(k) && d.unionid.equals(user.unionid)) {
                return d;
            }
        }
        return null;
    }

    /** getDocLists (folderId, start, num): the user's documents of a folder, last updated first. */
    void docLists(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已失效，请重新登录");
            return;
        }
        long folderId = num(req.param("folderId"), 1);
        int start = (int) num(req.param("start"), 0);
        int count = (int) num(req.param("num"), 40);
        List<CloudDoc> list = new ArrayList<>();
        synchronized (this) {
            for (CloudDoc d : docs) {
                if (d.unionid.equals(user.unionid) && d.folderId == folderId) {
                    list.add(d);
                }
            }
        }
        Collections.sort(list, (a, b) -> a.updateTime.equals(b.updateTime)
                ? Long.compare(b.id, a.id) : b.updateTime.compareTo(a.updateTime));
        req.ok(list.subList(Math.min(start, list.size()), Math.min(start + Math.max(count, 0), list.size())));
    }

    /**
     * createDoc (k, name, type, folderId, tokens, templateId, outlineId): saves the user's document under its
     * key, a new one or the one already saved with that key, and answers its id.
     */
    void createDoc(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已失效，请重新登录");
            return;
        }
        String k = req.param("k");
        if (k == null || k.isEmpty()) {
            req.fail(40002, "缺少文档key");
            return;
        }
        CloudDoc d;
        synchronized (this) {
            d = doc(user, k);
            if (d == null) {
                d = new CloudDoc();
                d.unionid = user.unionid;
                d.id = nextDocId++;
                d.k = k;
                d.createTime = now();
                d.folderId = num(req.param("folderId"), 1);
                docs.add(d);
            }
            d.name = req.param("name") != null ? req.param("name") : d.name;
            d.type = (int) num(req.param("type"), d.type);
            d.tokens = num(req.param("tokens"), d.tokens);
            d.templateId = (int) num(req.param("templateId"), d.templateId);
            d.outlineId = num(req.param("outlineId"), d.outlineId);
            d.updateTime = now();
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", d.id);
        req.ok(data);
    }

    /**
     * updateDoc (id, name, folderId): renames the user's document or moves it to a folder (0 the recycle
     * bin, 1 back to the documents); folder -1 deletes it for good. Answers its name and folder.
     */
    void updateDoc(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已失效，请重新登录");
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (this) {
            CloudDoc d = doc(user, num(req.param("id"), 0));
            if (d == null) {
                req.fail(40004, "文档不存在");
                return;
            }
            String name = req.param("name");
            if (name != null && !name.isEmpty()) {
                d.name = name;
            }
            if (req.param("folderId") != null) {
                d.folderId = num(req.param("folderId"), d.folderId);
            }
            d.updateTime = now();
            if (d.folderId == -1) {
                docs.remove(d);
            }
            data.addProperty("name", d.name);
            data.addProperty("folderId", d.folderId);
        }
        req.ok(data);
    }

    // ------------------------------------------------ create page

    /**
     * getCreateLists: the create page's categories, hot products and first select products, as
     * data/create.json names them from the catalogue (categories.json, products.json).
     */
    static void createLists(Request req) throws IOException {
        JsonObject create = req.state().data("create.json").getAsJsonObject();
        JsonObject data = new JsonObject();
        JsonArray items = new JsonArray();
        List<Integer> itemIds = ids(create.getAsJsonArray("categoryItems"));
        for (JsonElement e : req.state().data("categories.json").getAsJsonObject().getAsJsonArray("items")) {
            if (itemIds.contains(e.getAsJsonObject().get("id").getAsInt())) {
                items.add(e);
            }
        }
        data.add("categoryItems", items);
        JsonObject hot = new JsonObject();
        hot.add("title", create.getAsJsonObject("hot").get("title"));
        JsonArray hots = new JsonArray();
        for (int id : ids(create.getAsJsonObject("hot").getAsJsonArray("ids"))) {
            JsonObject p = req.state().catalogue().product(id);
            if (p != null) {
                hots.add(p);
            }
        }
        hot.add("data", hots);
        data.add("hot", hot);
        JsonObject select = create.getAsJsonObject("select").deepCopy();
        Map<String, String> filter = new HashMap<>();
        filter.put("categoryId", select.get("categoryId").getAsString());
        filter.put("order", select.get("order").getAsString());
        List<JsonObject> products = req.state().catalogue().products(filter);
        JsonArray selects = new JsonArray();
        for (int i = 0; i < products.size() && i < select.get("num").getAsInt(); i++) {
            selects.add(products.get(i));
        }
        select.add("data", selects);
        data.add("select", select);
        req.ok(data);
    }

    // ------------------------------------------------ online documents and conversion

    /** A file given to the online document or conversion service, and the pages rendered from it. */
    static class Upload {
        String name;
        String format;
        byte[] bytes;
        int maxPage;
        String backUri;
        List<BufferedImage> pages;
    }

    /**
     * The online document service's link (POST, the file as the body; name, format, appid, maxPage): keeps
     * the file and answers link_url, the page that shows it. The appid must be a project's kdoc appid; that
     * project's backUri is the page's way back to the app.
     */
    void link(Request req) throws IOException {
        JsonObject kdoc = kdocOf(req, req.param("appid"));
        if (kdoc == null) {
            req.fail(40001, "appid 无效");
            return;
        }
        if (req.body().length == 0 || req.param("format") == null) {
            req.fail(40002, "文档为空");
            return;
        }
        Upload up = new Upload();
        up.name = req.param("name");
        up.format = req.param("format");
        up.bytes = req.body();
        up.maxPage = (int) num(req.param("maxPage"), 0);
        up.backUri = kdoc.has("backUri") ? kdoc.get("backUri").getAsString() : "";
        String id = put(up);
        JsonObject data = new JsonObject();
        data.addProperty("link_url", req.server().baseUrl() + "kdoc/v1/view/" + id);
        req.ok(data);
    }

    /** The page of an online document: its name, its pages (up to maxPage) and the way back. */
    void view(Request req) throws IOException {
        Upload up = upload(req.pathParam("id"));
        if (up == null) {
            req.send(404, "text/html; charset=utf-8", "<html><body>文档不存在</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(up.name)).append('.').append(escape(up.format)).append("</title></head><body>")
                .append("<a id=\"back\" href=\"").append(escape(up.backUri)).append("\">返回</a>");
        int count = pages(up).size();
        for (int n = 1; n <= count; n++) {
            html.append("<img src=\"").append(req.server().baseUrl()).append("kdoc/v1/page/")
                    .append(req.pathParam("id")).append('/').append(n).append("\" width=\"100%\">");
        }
        req.send(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Page n (from 1) of an online document as a PNG. */
    void page(Request req) throws IOException {
        Upload up = upload(req.pathParam("id"));
        int n = (int) num(req.pathParam("n"), 0);
        if (up == null || n < 1 || n > pages(up).size()) {
            req.send(404, null, null);
            return;
        }
        req.send(200, "image/png", png(pages(up).get(n - 1)));
    }

    /**
     * The conversion service (POST, the file as the body; name, format, type "pdf" or "pic"), for members
     * only: renders the file's pages and answers the made files, a PDF of all pages or a PNG per page, as
     * name, format and url.
     */
    void transform(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已失效，请重新登录");
            return;
        }
        if (!isVip(user)) {
            req.fail(40003, "此项功能，会员用户独享使用");
            return;
        }
        String type = req.param("type");
        Upload src = new Upload();
        src.name = req.param("name") != null ? req.param("name") : "文档";
        src.format = req.param("format");
        src.bytes = req.body();
        if (src.bytes.length == 0 || src.format == null || !("pdf".equals(type) || "pic".equals(type))) {
            req.fail(40002, "参数错误");
            return;
        }
        List<BufferedImage> pages;
        try {
            pages = pages(src);
        } catch (IOException e) {
            req.fail(40005, "文档无法转换");
            return;
        }
        JsonArray files = new JsonArray();
        if ("pdf".equals(type)) {
            files.add(made(req, src.name, "pdf", DocRender.pdf(pages)));
        } else {
            for (int i = 0; i < pages.size(); i++) {
                files.add(made(req, src.name + "_" + (i + 1), "png", png(pages.get(i))));
            }
        }
        req.ok(files);
    }

    /** A file the conversion service made. */
    void file(Request req) throws IOException {
        Upload up = upload(req.pathParam("id"));
        if (up == null) {
            req.send(404, null, null);
            return;
        }
        req.send(200, "pdf".equals(up.format) ? "application/pdf" : "image/png", up.bytes);
    }

    private JsonObject made(Request req, String name, String format, byte[] bytes) {
        Upload out = new Upload();
        out.name = name;
        out.format = format;
        out.bytes = bytes;
        String id = put(out);
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("format", format);
        f.addProperty("url", req.server().baseUrl() + "office/v1/doc/file/" + id + "/" + name.hashCode() + "." + format);
        return f;
    }

    private synchronized String put(Upload up) {
        String id = String.valueOf(nextFileId++);
        uploads.put(id, up);
        return id;
    }

    private synchronized Upload upload(String id) {
        return id != null ? uploads.get(id) : null;
    }

    /** The upload's pages, rendered once, at most maxPage of them when it has one. */
    private static List<BufferedImage> pages(Upload up) throws IOException {
        synchronized (up) {
            if (up.pages == null) {
                up.pages = DocRender.pages(up.bytes, up.format, up.maxPage);
            }
            return up.pages;
        }
    }

    /** The kdoc settings (projects.json) of the project with this kdoc appid, or null. */
    private static JsonObject kdocOf(Request req, String appid) throws IOException {
        if (appid == null || appid.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, JsonElement> p : req.state().data("projects.json").getAsJsonObject().entrySet()) {
            JsonObject kdoc = p.getValue().getAsJsonObject().getAsJsonObject("kdoc");
            if (kdoc != null && kdoc.has("appid") && appid.equals(kdoc.get("appid").getAsString())) {
                return kdoc;
            }
        }
        return null;
    }

    private static boolean isVip(State.User user) {
        for (State.Vip vip : user.vip) {
            if (vip.endTime > State.now()) {
                return true;
            }
        }
        return false;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static List<Integer> ids(JsonArray array) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : array) {
            ids.add(e.getAsInt());
        }
        return ids;
    }

    private static long num(String s, long def) {
        try {
            return s != null ? Long.parseLong(s.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Now as the app's DateUtils.secondDateFormat writes it. */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

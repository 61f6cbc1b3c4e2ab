/*
 * Part of the stub server (stands in for the app's backend): the account side of the older version, cn/cytara.
 *  - appkey-era (cn.cytara.api.ApiAskService, under "cytara/", answers {code, msg, ...}, code 1 success):
 *    sendCode (the code is "e-mailed": the server keeps it, mailedCode gives it to tests), register, forget,
 *    modifyPwd, feedback, update, and the Qiniu upload token with the form upload it allows (POST <server>/qiniu,
 *    fields token, key, file; the file becomes the image <baseImagesUrl><key>, an object of the bucket "cytara").
 *  - sousuilib (cn.cytara.sousuilib.api.ApiAskService, under "sousuilib/v1/", answers {stateCode, msg, data}):
 *    signOut, withdraw, user/down, order/status and the goods of a bought album, for the user of the
 *    "accessToken" header (userStart, CytaraApi). Its orders are State orders named by their id (the sousuilib
 *    API only ever names an order by id): type 1 a document (keyId the goods), 2 an album, 3 VIP (keyId the
 *    plan); they are unpaid until test code marks them paid (StubServerRule.markOrderPaid).
 *  - the order pages that WebOrderActivity shows (pages/order/details, pages/order/status): the order, and once
 *    paid its down:// links.
 * Documents, albums and VIP plans are in data/cytara/sousuilib.json; the documents are files of the bucket
 * "cytara" (data/storage/cytara/docs).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class CytaraAccountApi {
    static final int CODE_WRONG = 10003, PHONE_TAKEN = 10004, NO_EMAIL = 10005, PWD_WRONG = 10006, EMPTY = 10007;
    /** sousuilib stateCodes: not started or signed out, no such order, not bought, no such document. */
    public static final int NO_USER = 40001, NO_ORDER = 40002, NOT_BOUGHT = 40003, NO_DOC = 40004;

    private static final Map<StubServer, CytaraAccountApi> instances =
            Collections.synchronizedMap(new WeakHashMap<StubServer, CytaraAccountApi>());

    /** The codes sent, by e-mail address. */
    private final Map<String, String> codes = new HashMap<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final Set<String> upTokens = new HashSet<>();

    static void register(StubServer server) {
        CytaraAccountApi api = new CytaraAccountApi();
        instances.put(server, api);
        server.route("cytara/user/sendCode", api::sendCode);
        server.route("cytara/user/register", api::register);
        server.route("cytara/user/forget", api::forget);
        server.route("cytara/user/modifyPwd", api::modifyPwd);
        server.route("cytara/user/feedback", api::feedback);
        server.route("cytara/user/update", api::update);
        server.route("cytara/qiniu/userToken", api::upToken);
        server.route("qiniu", api::upload);
        server.route("sousuilib/v1/user/signOut", api::signOut);
        server.route("sousuilib/v1/user/withdraw", api::signOut);
        server.route("sousuilib/v1/user/down", api::down);
        server.route("sousuilib/v1/order/status", api::orderStatus);
        server.route("sousuilib/v1/order/banner/item/goods/lists", api::albumGoods);
        server.route("pages/order/details", api::orderPage);
        server.route("pages/order/status", api::orderPage);
    }

    /** Test-only: the last code sent to that address (what the user reads in the e-mail), or null. */
    public static String mailedCode(StubServer server, String email) {
        CytaraAccountApi api = instances.get(server);
        synchronized (api) {
            return api.codes.get(email);
        }
    }

    // ------------------------------------------------ appkey-era

    /** user/sendCode (email): a new six-digit code for the address. */
    synchronized void sendCode(Request req) throws IOException {
        if (!CytaraApi.appkey(req)) {
            return;
        }
        String email = req.param("email");
        if (email == null || !email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$")) {
            CytaraApi.reply(req, CODE_WRONG, "邮箱格式错误", null);
            return;
        }
        codes.put(email, String.format("%06d", new java.security.SecureRandom().nextInt(1000000)));
        CytaraApi.reply(req, CytaraApi.OK, "验证码已发送至邮箱", null);
    }

    /** user/register (phone, email, code, pwd): a new account, when the code is the one sent to the e-mail. */
    void register(Request req) throws IOException {
        if (!CytaraApi.appkey(req)) {
            return;
        }
        String phone = req.param("phone"), email = req.param("email"), pwd = req.param("pwd");
        if (!codeMatches(email, req.param("code"))) {
            CytaraApi.reply(req, CODE_WRONG, "验证码错误", null);
            return;
        }
        if (empty(phone) || empty(pwd)) {
            CytaraApi.reply(req, EMPTY, "请输入手机号和密码", null);
            return;
        }
        CytaraApi cytara = CytaraApi.of(req.server());
        synchronized (cytara) {
            List<JsonObject> accounts = cytara.allAccounts(req);
            int id = 0;
            for (JsonObject a : accounts) {
                if (a.get("phone").getAsString().equals(phone)) {
                    CytaraApi.reply(req, PHONE_TAKEN, "该手机号已注册", null);
                    return;
                }
                id = Math.max(id, a.get("id").getAsInt());
            }
            JsonObject account = new JsonObject();
            account.addProperty("id", id + 1);
            account.addProperty("phone", phone);
            account.addProperty("pwd", pwd);
            account.addProperty("name", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
            account.addProperty("email", email);
            for (String field : new String[]{"sex", "brith", "address", "avatar"}) {
                account.addProperty(field, "");
            }
            accounts.add(account);
        }
        useCode(email);
        CytaraApi.reply(req, CytaraApi.OK, "注册成功", null);
    }

    /** user/forget (email, code, pwd): the account of that e-mail gets the new password. */
    void forget(Request req) throws IOException {
        if (!CytaraApi.appkey(req)) {
            return;
        }
        String email = req.param("email");
        CytaraApi cytara = CytaraApi.of(req.server());
        synchronized (cytara) {
            JsonObject account = null;
            for (JsonObject a : cytara.allAccounts(req)) {
                if (!empty(email) && a.get("email").getAsString().equals(email)) {
                    account = a;
                }
            }
            if (account == null) {
                CytaraApi.reply(req, NO_EMAIL, "该邮箱未绑定账号", null);
                return;
            }
            if (!codeMatches(email, req.param("code"))) {
                CytaraApi.reply(req, CODE_WRONG, "验证码错误", null);
                return;
            }
            account.addProperty("pwd", req.param("pwd"));
        }
        useCode(email);
        CytaraApi.reply(req, CytaraApi.OK, "密码已重置，请重新登录", null);
    }

    /** user/modifyPwd (oldPwd, newPwd): the logged-in account's password. */
    void modifyPwd(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        synchronized (CytaraApi.of(req.server())) {
            if (!account.get("pwd").getAsString().equals(req.param("oldPwd"))) {
                CytaraApi.reply(req, PWD_WRONG, "原密码错误", null);
                return;
            }
            account.addProperty("pwd", req.param("newPwd"));
        }
        CytaraApi.reply(req, CytaraApi.OK, "密码修改成功，请重新登录", null);
    }

    /** user/feedback (content, contact, source): kept with the account that sent it, if any. */
    void feedback(Request req) throws IOException {
        if (!CytaraApi.appkey(req)) {
            return;
        }
        if (empty(req.param("content")) || empty(req.param("contact"))) {
            CytaraApi.reply(req, EMPTY, "请输入联系方式和反馈内容", null);
            return;
        }
        Map<String, String> feedback = new HashMap<>();
        for (String field : new String[]{"content", "contact", "source"}) {
            feedback.put(field, req.param(field));
        }
        JsonObject account = CytaraApi.account(req);
        feedback.put("account", account != null ? account.get("id").getAsString() : null);
        synchronized (this) {
            feedbacks.add(feedback);
        }
        CytaraApi.reply(req, CytaraApi.OK, "感谢您的反馈", null);
    }

    /** user/update (avatar, email, name, sex, brith, address): the fields sent, on the logged-in account. */
    void update(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        synchronized (CytaraApi.of(req.server())) {
            for (String field : new String[]{"avatar", "email", "name", "sex", "brith", "address"}) {
                if (req.param(field) != null) {
                    account.addProperty(field, req.param(field));
                }
            }
        }
        CytaraApi.reply(req, CytaraApi.OK, "保存成功", null);
    }

    /** qiniu/userToken: an upload token for the logged-in user ({code, uptoken}). */
    void upToken(Request req) throws IOException {
        if (CytaraApi.loggedIn(req) == null) {
            return;
        }
        String token = "up-" + req.state().hex(16);
        synchronized (this) {
            upTokens.add(token);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", CytaraApi.OK);
        o.addProperty("uptoken", token);
        req.sendJson(200, o);
    }

    /** The Qiniu form upload (multipart: token, key, file): the file becomes the object cytara/img/<key>. */
    void upload(Request req) throws IOException {
        Map<String, byte[]> parts = multipart(req);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        boolean known;
        synchronized (this) {
            known = token != null && upTokens.contains(token);
        }
        JsonObject o = new JsonObject();
        if (!known || key == null || key.contains("/") || !parts.containsKey("file")) {
            o.addProperty("error", !known ? "bad token" : "key or file missing");
            req.sendJson(!known ? 401 : 400, o);
            return;
        }
        File file = req.server().store().file("cytara", "img/" + key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), parts.get("file"));
        o.addProperty("key", key);
        o.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(parts.get("file"))));
        req.sendJson(200, o);
    }

    // ------------------------------------------------ sousuilib

    /** user/signOut and user/withdraw (close the account): the server forgets the user; a new start makes a new one. */
    void signOut(Request req) throws IOException {
        if (user(req) != null) {
            CytaraApi.of(req.server()).removeDevice(req.header("accessToken"));
            req.ok(null);
        }
    }

    /**
     * user/down (goodsId, orderId): the document's address and title, for a user whose VIP runs, or whose paid
     * order is of that document or of an album holding it.
     */
    void down(Request req) throws IOException {
        if (user(req) == null) {
            return;
        }
        int goodsId = CytaraApi.intParam(req, "goodsId", 0);
        String doc = seed(req).getAsJsonObject("docs").has(String.valueOf(goodsId))
                ? seed(req).getAsJsonObject("docs").get(String.valueOf(goodsId)).getAsString() : null;
        JsonObject goods = null;
        for (JsonElement g : req.state().data("cytara/goods.json").getAsJsonObject().getAsJsonArray("goods")) {
            if (g.getAsJsonObject().get("id").getAsInt() == goodsId) {
                goods = g.getAsJsonObject();
            }
        }
        if (goods == null || doc == null) {
            req.fail(NO_DOC, "文档不存在");
            return;
        }
        State.Order order = order(req, req.param("orderId"));
        boolean bought = order != null && order.status == 1
                && (order.type == 1 && order.keyId == goodsId || order.type == 2 && albumGoods(req, order.keyId).contains(goodsId));
        if (!bought && vip(req, req.header("accessToken")) == null) {
            req.fail(NOT_BOUGHT, "请先购买该文档");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("downAddr", req.server().baseUrl() + "cytara/" + doc);
        data.add("title", goods.get("title"));
        req.ok(data);
    }

    /** order/status (id): the order's status and type; for a paid VIP order, the user's membership (userVip). */
    void orderStatus(Request req) throws IOException {
        if (user(req) == null) {
            return;
        }
        State.Order order = order(req, req.param("id"));
        if (order == null) {
            req.fail(NO_ORDER, "订单不存在");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", order.status);
        data.addProperty("type", order.type);
        if (order.status == 1 && order.type == 3) {
            data.add("userVip", vip(req, req.header("accessToken")));
        }
        req.ok(data);
    }

    /** order/banner/item/goods/lists (orderId, bannerItemId): the documents of a paid album order. */
    void albumGoods(Request req) throws IOException {
        if (user(req) == null) {
            return;
        }
        State.Order order = order(req, req.param("orderId"));
        if (order == null || order.type != 2 || order.status != 1
                || order.keyId != CytaraApi.intParam(req, "bannerItemId", 0)) {
            req.fail(NOT_BOUGHT, "请先购买该专辑");
            return;
        }
        List<Integer> ids = albumGoods(req, order.keyId);
        JsonArray data = new JsonArray();
        for (JsonElement g : req.state().data("cytara/goods.json").getAsJsonObject().getAsJsonArray("goods")) {
            if (ids.contains(g.getAsJsonObject().get("id").getAsInt())) {
                JsonObject o = new JsonObject();
                o.add("id", g.getAsJsonObject().get("id"));
                o.add("title", g.getAsJsonObject().get("title"));
                data.add(o);
            }
        }
        req.ok(data);
    }

    /**
     * pages/order/details and pages/order/status (id): the order, what it buys and whether it is paid; a paid
     * document order links down://one and down://two, a paid album down://album; an unpaid one links its
     * status page (the address the app knows it by).
     */
    void orderPage(Request req) throws IOException {
        State.Order order = req.state().order(req.param("id"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        html.append(req.path().endsWith("status") ? "订单状态" : "订单详情").append("</title></head><body>");
        if (order == null) {
            html.append("<p>订单不存在</p>");
        } else {
            html.append("<h1>").append(escape(orderTitle(req, order))).append("</h1><p>订单号：").append(order.id)
                    .append("</p><p>").append(order.status == 1 ? "已支付" : "未支付").append("</p>");
            if (order.status != 1) {
                html.append("<a href=\"http://m.app.shop.example/pages/order/status?id=").append(order.id).append("\">我已完成支付</a>");
            } else if (order.type == 1) {
                html.append("<a href=\"down://one\">下载文档</a> <a href=\"down://two\">备用下载</a>");
            } else if (order.type == 2) {
                html.append("<a href=\"down://album\">下载专辑文档</a>");
            }
        }
        req.send(200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------ helpers

    private boolean codeMatches(String email, String code) {
        synchronized (this) {
            return email != null && code != null && code.equals(codes.get(email));
        }
    }

    private synchronized void useCode(String email) {
        codes.remove(email);
    }

    /** The sousuilib user of the request's accessToken; else answers NO_USER and null. */
    private static JsonObject user(Request req) throws IOException {
        JsonObject user = CytaraApi.of(req.server()).device(req.header("accessToken"));
        if (user == null) {
            req.fail(NO_USER, "请先登录");
        }
        return user;
    }

    /** The user's order of that id (State orders named by their id), or null. */
    private static State.Order order(Request req, String id) {
        State.Order order = id != null ? req.state().order(id.trim()) : null;
        return order != null && order.unionid != null && order.unionid.equals(req.header("accessToken")) ? order : null;
    }

    /** A sousuilib user's membership (CytaraApi.vip): its VIP orders are of type 3, keyId a plan of the seed's vips. */
    static JsonObject vip(Request req, String accessToken) throws IOException {
        return CytaraApi.vip(req, accessToken, 3, seed(req).getAsJsonArray("vips"));
    }

    private static JsonObject seed(Request req) throws IOException {
        return req.state().data("cytara/sousuilib.json").getAsJsonObject();
    }

    private static List<Integer> albumGoods(Request req, long albumId) throws IOException {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement a : seed(req).getAsJsonArray("albums")) {
            if (a.getAsJsonObject().get("id").getAsLong() == albumId) {
                for (JsonElement id : a.getAsJsonObject().getAsJsonArray("goods")) {
                    ids.add(id.getAsInt());
                }
            }
        }
        return ids;
    }

    private static String orderTitle(Request req, State.Order order) throws IOException {
        String list = order.type == 1 ? null : order.type == 2 ? "albums" : "vips";
        Iterable<JsonElement> items = list == null
                ? req.state().data("cytara/goods.json").getAsJsonObject().getAsJsonArray("goods") : seed(req).getAsJsonArray(list);
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsLong() == order.keyId) {
                return item.getAsJsonObject().get("title").getAsString();
            }
        }
        return "订单" + order.id;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;");
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(Request req) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = req.header("Content-Type");
        int b = type != null ? type.indexOf("boundary=") : -1;
        if (b < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        // ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged
        String body = new String(req.body(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}

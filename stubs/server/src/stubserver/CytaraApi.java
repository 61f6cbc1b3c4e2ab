/*
 * Part of the stub server (stands in for the app's backend): the two APIs of the older version, cn/cytara.
 *  - the appkey-era API (cn.cytara.api.ApiAskService) under "cytara/": GETs that carry the app key (which "base"
 *    and userStart give out) and answer {code, msg, data}, code 1 being success. The logged-in user is the one
 *    whose token (from user/login) the "token" header carries.
 *  - the sousuilib API (cn.cytara.sousuilib.api.ApiAskService) under "sousuilib/": userStart, answering
 *    {stateCode, msg, data} (Request.ok).
 * The catalogue (categories, goods, banners, courses, articles), the app's settings and the accounts are seeded
 * from data/cytara/*.json (no account is a member: membership comes only from paid VIP orders, see vip); the
 * images and pages they link to are the files under data/storage/cytara/, served
 * as objects of the bucket "cytara" (so every cytara address is under <server>/cytara/).
 * Also the terms and privacy pages that cytara's StartActivity opens (pages/userProtocol, pages/privacy).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

class CytaraApi {
    static final int OK = 1;
    static final int BAD_APPKEY = 10001;
    static final int LOGIN_FAILED = 10002;
    static final int NOT_LOGGED_IN = 10008;

    private final SecureRandom random = new SecureRandom();
    /** Devices that userStart has seen, by accessToken. */
    private final Map<String, JsonObject> devices = new HashMap<>();
    /** The accounts of users.json, read once; then the logged-in ones by token. */
    private List<JsonObject> accounts;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    /** The instance of each server, for the other cytara handlers (account). */
    private static final Map<StubServer, CytaraApi> instances = Collections.synchronizedMap(new WeakHashMap<StubServer, CytaraApi>());

    static void register(StubServer server) {
        CytaraApi api = new CytaraApi();
        instances.put(server, api);
        server.route("sousuilib/v1/user/start", api::userStart);
        server.route("cytara/base", api::base);
        server.route("cytara/recommend/lists", api::recommends);
        server.route("cytara/category/lists", api::categoryLists);
        server.route("cytara/category/childLists", api::categoryChildLists);
        server.route("cytara/goods/pptselects", api::goodsSelects);
        server.route("cytara/goods/searchppt", api::goodsSearch);
        server.route("cytara/course/lists", api::courseLists);
        server.route("cytara/chapter/lists", api::chapterLists);
        server.route("cytara/user/login", api::userLogin);
        server.route("cytara/user/info", api::userInfo);
        server.route("cytara/user/signOut", api::userSignOut);
        server.route("pages/userProtocol/userProtocol", api::terms);
        server.route("pages/privacy/privacy", api::privacy);
    }

    // ------------------------------------------------ sousuilib

    /**
     * userStart (form appVer, appName, mobileVer, mobileModel, type, key, accessToken): the device's user (the one
     * of its accessToken, else a new one), the app's settings with its key, and the editor app to open files with.
     */
    synchronized void userStart(Request req) throws IOException {
        JsonObject app = app(req);
        String accessToken = req.param("accessToken");
        JsonObject user = devices.get(accessToken != null ? accessToken : req.header("accessToken"));
        if (user == null) {
            user = new JsonObject();
            String token = hex(24);
            user.addProperty("accessToken", token);
            user.addProperty("nickname", "用户" + token.substring(0, 6));
            user.addProperty("mobile", "");
            devices.put(token, user);
        }
        JsonObject settings = app.getAsJsonObject("app").deepCopy();
        settings.add("key", app.get("key"));
        user.add("uservip", CytaraAccountApi.vip(req, user.get("accessToken").getAsString()));
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("app", settings);
        data.add("openWay", app.get("openWay"));
        req.ok(data);
    }

    // ------------------------------------------------ appkey-era: app and catalogue

    /** base: the app key and the image addresses and suffixes. */
    void base(Request req) throws IOException {
        JsonObject app = app(req);
        JsonObject data = app.getAsJsonObject("base").deepCopy();
        data.add("appKey", app.get("key"));
        reply(req, OK, "success", data);
    }

    /** recommend/lists: the gallery's banners (recomend 1 opens VIP, 2 its url). */
    void recommends(Request req) throws IOException {
        if (appkey(req)) {
            reply(req, OK, "success", req.state().data("cytara/recommends.json"));
        }
    }

    /** category/lists: the parent categories. */
    void categoryLists(Request req) throws IOException {
        if (appkey(req)) {
            reply(req, OK, "success", children(req, 0));
        }
    }

    /** category/childLists (parent_id): the categories under that parent. */
    void categoryChildLists(Request req) throws IOException {
        if (appkey(req)) {
            reply(req, OK, "success", children(req, intParam(req, "parent_id", -1)));
        }
    }

    /** goods/pptselects: each parent category that has featured goods (type 1), with its newest four. */
    void goodsSelects(Request req) throws IOException {
        if (!appkey(req)) {
            return;
        }
        JsonObject goods = req.state().data("cytara/goods.json").getAsJsonObject();
        JsonArray data = new JsonArray();
        for (JsonElement category : children(req, 0)) {
            List<JsonObject> featured = new ArrayList<>();
            for (JsonElement g : goods.getAsJsonArray("goods")) {
                JsonObject o = g.getAsJsonObject();
                if (o.get("type").getAsInt() == 1 && inCategory(goods, o, category.getAsJsonObject().get("id").getAsInt())) {
                    featured.add(o);
                }
            }
            if (!featured.isEmpty()) {
                featured.sort(newest("createTime"));
                JsonObject row = new JsonObject();
                row.add("category", category);
                row.add("goods", array(featured.subList(0, Math.min(4, featured.size()))));
                data.add(row);
            }
        }
        reply(req, OK, "success", data);
    }

    /**
     * goods/searchppt (order, categoryId, type, search, page, num): the goods of the category (a parent takes in
     * its children's), of the type, whose title holds the search words, by order (createTime, downNum, browseNum
     * or collectNum, highest first), a page of num (20) at a time.
     */
    void goodsSearch(Request req) throws IOException {
        if (!appkey(req)) {
            return;
        }
        JsonObject goods = req.state().data("cytara/goods.json").getAsJsonObject();
        int categoryId = intParam(req, "categoryId", -1);
        int type = intParam(req, "type", -1);
        String search = req.param("search");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement g : goods.getAsJsonArray("goods")) {
            JsonObject o = g.getAsJsonObject();
            if ((categoryId <= 0 || inCategory(goods, o, categoryId))
                    && (type <= 0 || o.get("type").getAsInt() == type)
                    && (search == null || search.trim().isEmpty() || o.get("title").getAsString().contains(search.trim()))) {
                found.add(o);
            }
        }
        String order = req.param("order");
        found.sort(newest(order != null && order.matches("downNum|browseNum|collectNum") ? order : "createTime"));
        reply(req, OK, "success", page(req, found, 20));
    }

    /** course/lists (page, num): the courses, ten a page, without their catalogs. */
    void courseLists(Request req) throws IOException {
        if (!appkey(req)) {
            return;
        }
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement c : req.state().data("cytara/courses.json").getAsJsonArray()) {
            JsonObject o = c.getAsJsonObject();
            o.remove("courseCatalogs");
            o.remove("lecturer");
            courses.add(o);
        }
        reply(req, OK, "success", page(req, courses, 10));
    }

    /** chapter/lists (recommend, page, num): the articles (only the recommended ones when asked), newest first. */
    void chapterLists(Request req) throws IOException {
        if (!appkey(req)) {
            return;
        }
        int recommend = intParam(req, "recommend", -1);
        List<JsonObject> articles = new ArrayList<>();
        for (JsonElement a : req.state().data("cytara/articles.json").getAsJsonArray()) {
            JsonObject o = a.getAsJsonObject();
            if (recommend < 0 || o.get("recommend").getAsInt() == recommend) {
                o.remove("content");
                o.remove("images");
                o.remove("user");
                articles.add(o);
            }
        }
        articles.sort(newest("createTime"));
        reply(req, OK, "success", page(req, articles, 20));
    }

    // ------------------------------------------------ appkey-era: users

    /** user/login (phone, pwd): the account with a new token. */
    synchronized void userLogin(Request req) throws IOException {
        if (!appkey(req)) {
            return;
        }
        for (JsonObject account : accounts(req)) {
            if (account.get("phone").getAsString().equals(req.param("phone"))
                    && account.get("pwd").getAsString().equals(req.param("pwd"))) {
                String token = hex(24);
                sessions.put(token, account);
                reply(req, OK, "登录成功", profile(req, account, token));
                return;
            }
        }
        reply(req, LOGIN_FAILED, "手机号或密码错误", null);
    }

    /** user/info: the logged-in user's account. */
    synchronized void userInfo(Request req) throws IOException {
        if (!appkey(req)) {
            return;
        }
        String token = req.header("token");
        JsonObject account = token != null ? sessions.get(token) : null;
        if (account == null) {
            reply(req, NOT_LOGGED_IN, "请先登录", null);
        } else {
            reply(req, OK, "success", profile(req, account, token));
        }
    }

    /** user/signOut: ends the token's session. */
    synchronized void userSignOut(Request req) throws IOException {
        if (!appkey(req)) {
            return;
        }
        String token = req.header("token");
        if (token == null || sessions.remove(token) == null) {
            reply(req, NOT_LOGGED_IN, "请先登录", null);
        } else {
            reply(req, OK, "退出成功", null);
        }
    }

    /** The account logged in with the request's "token" header, or null. */
    static JsonObject account(Request req) {
        CytaraApi api = instances.get(req.server());
        synchronized (api) {
            return api.sessions.get(String.valueOf(req.header("token")));
        }
    }

    // ------------------------------------------------ pages

    void terms(Request req) throws IOException {
        html(req, "服务协议", "欢迎使用" + name(req) + "。使用本应用即表示您同意本协议：模板仅供个人学习与工作使用，"
                + "会员权益以购买时的说明为准。");
    }

    void privacy(Request req) throws IOException {
        html(req, "隐私政策", name(req) + "只在提供服务所需的范围内使用您的手机号、设备信息与下载记录，"
                + "不会向第三方出售您的个人信息。");
    }

    private static String name(Request req) throws IOException {
        String name = req.param("name");
        return name == null || name.isEmpty() ? "本应用" : name.replace("&", "&amp;").replace("<", "&lt;");
    }

    static void html(Request req, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------ helpers

    private static JsonObject app(Request req) throws IOException {
        return req.state().data("cytara/app.json").getAsJsonObject();
    }

    /** The appkey-era account of the request's token; else answers (bad app key, or not logged in) and null. */
    static JsonObject loggedIn(Request req) throws IOException {
        if (!appkey(req)) {
            return null;
        }
        JsonObject account = account(req);
        if (account == null) {
            reply(req, NOT_LOGGED_IN, "请先登录", null);
        }
        return account;
    }

    /** true when the request carries the app's key; else answers BAD_APPKEY. */
    static boolean appkey(Request req) throws IOException {
        if (app(req).get("key").getAsString().equals(req.param("appkey"))) {
            return true;
        }
        reply(req, BAD_APPKEY, "appkey错误", null);
        return false;
    }

    static void reply(Request req, int code, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        req.sendJson(200, o);
    }

    private static JsonArray children(Request req, int parentId) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement c : req.state().data("cytara/goods.json").getAsJsonObject().getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("parent_id").getAsInt() == parentId) {
                list.add(c);
            }
        }
        return list;
    }

    /** Whether the goods is of the category or of one of its children. */
    static boolean inCategory(JsonObject all, JsonObject goods, int categoryId) {
        int id = goods.get("categoryId").getAsInt();
        if (id == categoryId) {
            return true;
        }
        for (JsonElement c : all.getAsJsonArray("categories")) {
            JsonObject o = c.getAsJsonObject();
            if (o.get("id").getAsInt() == id) {
                return o.get("parent_id").getAsInt() == categoryId;
            }
        }
        return false;
    }

    static Comparator<JsonObject> newest(final String field) {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return field.equals("createTime")
                        ? b.get(field).getAsString().compareTo(a.get(field).getAsString())
                        : Integer.compare(b.get(field).getAsInt(), a.get(field).getAsInt());
            }
        };
    }

    /** Page "page" (from 1) of "num" items (defaultNum when not sent). */
    static JsonArray page(Request req, List<JsonObject> all, int defaultNum) throws IOException {
        int page = Math.max(1, intParam(req, "page", 1));
        int num = Math.max(1, intParam(req, "num", defaultNum));
        int from = (int) Math.min((long) (page - 1) * num, all.size());
        return array(all.subList(from, Math.min(all.size(), from + num)));
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        return array;
    }

    static int intParam(Request req, String name, int def) throws IOException {
        try {
            return Integer.parseInt(req.param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private List<JsonObject> accounts(Request req) throws IOException {
        if (accounts == null) {
            accounts = new ArrayList<>();
            for (JsonElement a : req.state().data("cytara/users.json").getAsJsonArray()) {
                accounts.add(a.getAsJsonObject());
            }
        }
        return accounts;
    }

    /** This server's instance, for the other cytara handlers (account): its accounts and sousuilib users. */
    static CytaraApi of(StubServer server) {
        return instances.get(server);
    }

    /** The accounts (users.json and those registered since); change them while holding this instance. */
    synchronized List<JsonObject> allAccounts(Request req) throws IOException {
        return accounts(req);
    }

    /** The sousuilib user of an accessToken (userStart), or null. */
    synchronized JsonObject device(String accessToken) {
        return accessToken != null ? devices.get(accessToken) : null;
    }

    /** Ends a sousuilib user's session: the next userStart makes a new user. */
    synchronized void removeDevice(String accessToken) {
        devices.remove(accessToken);
    }

    /**
     * The account as UserLoginBean.data reads it: without the password, with the session's token and its membership
     * (vipStatus 1 and the plan's vipType while a paid VIP order runs, else 0).
     */
    private static JsonObject profile(Request req, JsonObject account, String token) throws IOException {
        JsonObject data = account.deepCopy();
        data.remove("pwd");
        data.addProperty("token", token);
        JsonObject vip = vip(req, account);
        data.addProperty("vipStatus", vip != null ? 1 : 0);
        data.addProperty("vipType", vip != null ? vip.get("type").getAsInt() : 0);
        return data;
    }

    /** An appkey-era account's membership: its VIP orders are of type 1, keyId a plan of vip_terms.json. */
    static JsonObject vip(Request req, JsonObject account) throws IOException {
        JsonArray plans = req.state().data("cytara/vip_terms.json").getAsJsonArray();
        return vip(req, "cytara:" + account.get("id").getAsInt(), 1, plans);
    }

    /**
     * The membership that the paid VIP orders of a user give (State orders of that unionid and order type, keyId a
     * plan of plans: id, type, days): each plan's days run from the order's creation, or from the end of the one
     * before; the last plan's type and title hold. {type, title, endTime (s)}, or null when none runs now. The one
     * rule of both APIs: appkey-era accounts (above) and sousuilib users (accessToken, type 3, sousuilib.json's vips).
     */
    static JsonObject vip(Request req, String unionid, int orderType, JsonArray plans) {
        List<State.Order> orders = req.state().orders(unionid);
        Collections.reverse(orders);
        JsonObject vip = null;
        long end = 0;
        for (State.Order order : orders) {
            for (JsonElement p : plans) {
                JsonObject plan = p.getAsJsonObject();
                if (order.type == orderType && order.status == 1 && plan.get("id").getAsLong() == order.keyId) {
                    long created = LocalDateTime.parse(order.createTime.replace(' ', 'T'))
                            .atZone(ZoneId.systemDefault()).toEpochSecond();
                    end = Math.max(end, created) + plan.get("days").getAsLong() * 86400;
                    vip = new JsonObject();
                    vip.add("type", plan.get("type"));
                    vip.add("title", plan.get("title"));
                }
            }
        }
        if (vip == null || end <= State.now()) {
            return null;
        }
        vip.addProperty("endTime", end);
        return vip;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xff));
        }
        return s.toString();
    }
}

/*
 * Part of the stub server (stands in for the app's backend): the goods, buying, orders and downloads of the older
 * version's appkey-era API (cn.cytara.api.ApiAskService under "cytara/", answering {code, msg, data} as CytaraApi
 * does), and the H5 pages that its pay and download screens open (WebH5PayActivity, WebH5HelpActivity).
 * The user is CytaraApi's logged-in account (the request's "token" header). Goods details, sellers and the file of
 * each goods come from data/cytara/goods_details.json, the VIP plans from vip_plans.json, and the type and days of
 * each plan from vip_terms.json (plan 4, no longer listed, is of a type with no quota); an account is a member only
 * through its paid VIP orders (CytaraApi.vip); the files are objects of the bucket "cytara".
 * Orders are kept here; an order's pay status is that of State's order of the same number, which no route sets: the
 * pay pages never pay, only test code marks an order paid (StubServerRule.markOrderPaid).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CytaraGoodsApi {
    static final int OK = CytaraApi.OK;
    static final int NOT_LOGGED_IN = CytaraApi.NOT_LOGGED_IN;
    static final int NOT_MEMBER = 10015;
    static final int DAILY_QUOTA = 10017;
    static final int EXPIRING = 10018;
    static final int UNCOLLECTED = 10019;
    static final int BUSY = 10029;
    static final int NO_GOODS = 10030;
    static final int NO_ORDER = 10031;
    static final int ORDER_CLOSED = 10032;
    /** A member is told this many days ahead that the VIP ends. */
    static final int EXPIRY_NOTICE_DAYS = 7;
    static final int NUM = 20;

    /** Each user's collected goods, in the order collected. */
    private final Map<Integer, Set<Integer>> collects = new HashMap<>();
    /** Views and downloads of each goods since the start, added to the seed counts. */
    private final Map<Integer, Integer> views = new HashMap<>();
    private final Map<Integer, Integer> downs = new HashMap<>();
    /** Member downloads by "userId/date". */
    private final Map<String, Integer> memberDowns = new HashMap<>();
    /** Orders by number, in the order saved. */
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();

    static void register(StubServer server) {
        CytaraGoodsApi api = new CytaraGoodsApi();
        server.route("cytara/goods/details", api::goodsDetails);
        server.route("cytara/goods/isBuy", api::goodsIsBuy);
        server.route("cytara/goods/down", api::goodsDown);
        server.route("cytara/goods/collect", api::goodsCollect);
        server.route("cytara/user/collects", api::userCollects);
        server.route("cytara/vip/index", api::vipLists);
        server.route("cytara/order/save", api::orderSave);
        server.route("cytara/order/details", api::orderDetails);
        server.route("cytara/user/orders", api::userOrders);
        server.route("cytara/user/cancelOrder", api::userCancelOrder);
        server.route("store/down.html", api::memberDownPage);
        server.route("store/down", api::orderDownPage);
        server.route("cytara/down", api::orderDownPage);
        server.route("alipay/alipay.php", api::payPage);
        server.route("shop/wxpay", api::payPage);
        server.route("store/wxpaystatus.html", api::wxPayStatusPage);
        server.route("apply/help.html", api::helpPage);
    }

    // ------------------------------------------------ goods

    /**
     * goods/details (goodsId): the goods with its info, category, seller, images and whether the user collected it;
     * "recommends": the newest four other goods of its parent category.
     */
    synchronized void goodsDetails(Request req) throws IOException {
        if (!CytaraApi.appkey(req)) {
            return;
        }
        int goodsId = CytaraApi.intParam(req, "goodsId", 0);
        JsonObject all = catalogue(req);
        JsonObject goods = find(all.getAsJsonArray("goods"), "id", goodsId);
        JsonObject details = find(details(req).getAsJsonArray("details"), "goodsId", goodsId);
        if (goods == null || details == null) {
            CytaraApi.reply(req, NO_GOODS, "商品不存在", null);
            return;
        }
        views.merge(goodsId, 1, Integer::sum);
        JsonObject category = find(all.getAsJsonArray("categories"), "id", goods.get("categoryId").getAsInt());
        int parent = category.get("parent_id").getAsInt() > 0 ? category.get("parent_id").getAsInt() : category.get("id").getAsInt();
        JsonObject account = account(req);
        JsonObject data = counted(goods);
        data.add("category", category);
        data.add("goodsInfo", details.get("goodsInfo"));
        data.add("goodsImages", details.get("goodsImages"));
        data.add("userId", details.get("userId"));
        data.add("user", find(details(req).getAsJsonArray("sellers"), "id", details.get("userId").getAsInt()));
        data.addProperty("collect", account != null && collected(account).contains(goodsId));
        List<JsonObject> recommends = new ArrayList<>();
        for (JsonElement g : all.getAsJsonArray("goods")) {
            JsonObject o = g.getAsJsonObject();
            if (o.get("id").getAsInt() != goodsId && CytaraApi.inCategory(all, o, parent)) {
                recommends.add(counted(o));
            }
        }
        recommends.sort(CytaraApi.newest("createTime"));
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("msg", "success");
        o.add("data", data);
        o.add("recommends", CytaraApi.array(recommends.subList(0, Math.min(4, recommends.size()))));
        req.sendJson(200, o);
    }

    /**
     * goods/isBuy: whether the user may download now: 10008 not logged in, 10015 not a member (or the VIP ended),
     * 10029 a VIP type without a known quota, 10017 today's quota used (type 1: 6, 2: 10, 3 and 6: no limit),
     * 10018 the VIP ends within EXPIRY_NOTICE_DAYS (data: the days left; the download is still allowed), else 1.
     */
    synchronized void goodsIsBuy(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        int code = memberCode(req, account);
        CytaraApi.reply(req, code, message(code),
                code == EXPIRING ? new JsonPrimitive(daysLeft(CytaraApi.vip(req, account))) : null);
    }

    /**
     * goods/down (goodsId): the goods' file, for a paid order of it, else as a member download within the day's
     * quota (counted); else the reason as goods/isBuy gives it.
     */
    synchronized void goodsDown(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        int goodsId = CytaraApi.intParam(req, "goodsId", 0);
        JsonObject details = find(details(req).getAsJsonArray("details"), "goodsId", goodsId);
        if (details == null) {
            CytaraApi.reply(req, NO_GOODS, "商品不存在", null);
            return;
        }
        if (!bought(req, account, goodsId)) {
            int code = memberCode(req, account);
            if (code != OK && code != EXPIRING) {
                CytaraApi.reply(req, code, message(code), null);
                return;
            }
            memberDowns.merge(today(account), 1, Integer::sum);
        }
        downs.merge(goodsId, 1, Integer::sum);
        JsonObject data = new JsonObject();
        data.add("downAddress", details.get("file"));
        CytaraApi.reply(req, OK, "success", data);
    }

    /** goods/collect (goodsId): collects the goods, or takes back a collect the user made before. */
    synchronized void goodsCollect(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        int goodsId = CytaraApi.intParam(req, "goodsId", 0);
        if (find(catalogue(req).getAsJsonArray("goods"), "id", goodsId) == null) {
            CytaraApi.reply(req, NO_GOODS, "商品不存在", null);
        } else if (collected(account).remove(goodsId)) {
            CytaraApi.reply(req, UNCOLLECTED, "已取消收藏", null);
        } else {
            collected(account).add(goodsId);
            CytaraApi.reply(req, OK, "收藏成功", null);
        }
    }

    /** user/collects (page): the user's collected goods, the latest first, 20 a page. */
    synchronized void userCollects(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        JsonArray goods = catalogue(req).getAsJsonArray("goods");
        List<JsonObject> list = new ArrayList<>();
        for (int id : collected(account)) {
            list.add(0, counted(find(goods, "id", id)));
        }
        CytaraApi.reply(req, OK, "success", CytaraApi.page(req, list, NUM));
    }

    /** vip/index: the VIP plans. */
    void vipLists(Request req) throws IOException {
        if (CytaraApi.appkey(req)) {
            JsonObject data = new JsonObject();
            data.add("vips", req.state().data("cytara/vip_plans.json"));
            CytaraApi.reply(req, OK, "success", data);
        }
    }

    // ------------------------------------------------ orders

    /**
     * order/save (no, type, goodsId): saves the user's unpaid order of a goods (type 0) or VIP plan (type 1), with
     * the title, cover, price and seller of the catalogue (a goods costs gold / 10). Saving a number again keeps it.
     */
    synchronized void orderSave(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        String no = req.param("no");
        int type = CytaraApi.intParam(req, "type", 0);
        int goodsId = CytaraApi.intParam(req, "goodsId", 0);
        JsonObject order = no != null ? orders.get(no) : null;
        if (order != null) {
            CytaraApi.reply(req, order.get("userId").getAsInt() == id(account) ? OK : NO_ORDER,
                    order.get("userId").getAsInt() == id(account) ? "下单成功" : "订单号已存在", null);
            return;
        }
        JsonObject item = type == 1 ? find(req.state().data("cytara/vip_plans.json").getAsJsonArray(), "id", goodsId)
                : find(catalogue(req).getAsJsonArray("goods"), "id", goodsId);
        if (no == null || no.isEmpty() || item == null) {
            CytaraApi.reply(req, NO_GOODS, "商品不存在", null);
            return;
        }
        order = new JsonObject();
        long id = req.state().nextOrderId();
        order.addProperty("id", id);
        order.addProperty("no", no);
        order.addProperty("userId", id(account));
        order.addProperty("type", type);
        order.addProperty("goodsId", goodsId);
        order.add("title", item.get("title"));
        if (type == 1) {
            order.add("cover", item.get("ico"));
            order.add("price", item.get("price"));
            order.addProperty("sellerId", 0);
        } else {
            order.add("cover", item.get("cover"));
            order.addProperty("price", (float) (item.get("gold").getAsInt() / 10));
            order.add("sellerId", find(details(req).getAsJsonArray("details"), "goodsId", goodsId).get("userId"));
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        order.addProperty("createTime", now);
        order.addProperty("updateTime", now);
        orders.put(no, order);
        State.Order paid = new State.Order();
        paid.id = id;
        paid.no = no;
        paid.unionid = "cytara:" + id(account); // no user of the current version's API
        paid.type = type;
        paid.keyId = goodsId;
        paid.createTime = now;
        req.state().addOrder(paid);
        CytaraApi.reply(req, OK, "下单成功", null);
    }

    /** order/details (no): the status (0 unpaid, 1 paid, 2 cancelled) and type of one of the user's orders. */
    synchronized void orderDetails(Request req) throws IOException {
        if (!CytaraApi.appkey(req)) {
            return;
        }
        JsonObject order = own(req);
        if (order != null) {
            JsonObject data = new JsonObject();
            data.addProperty("status", status(req, order));
            data.add("type", order.get("type"));
            CytaraApi.reply(req, OK, "success", data);
        }
    }

    /** user/orders (page, status): the user's orders, the latest first, of that status when one is given. */
    synchronized void userOrders(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        int status = CytaraApi.intParam(req, "status", -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject order : orders.values()) {
            if (order.get("userId").getAsInt() == id(account) && (status < 0 || status(req, order) == status)) {
                JsonObject o = order.deepCopy();
                o.remove("userId");
                o.remove("cancelled");
                o.addProperty("status", status(req, order));
                list.add(0, o);
            }
        }
        CytaraApi.reply(req, OK, "success", CytaraApi.page(req, list, NUM));
    }

    /** user/cancelOrder (orderId): cancels one of the user's unpaid orders. */
    synchronized void userCancelOrder(Request req) throws IOException {
        JsonObject account = CytaraApi.loggedIn(req);
        if (account == null) {
            return;
        }
        int orderId = CytaraApi.intParam(req, "orderId", 0);
        for (JsonObject order : orders.values()) {
            if (order.get("id").getAsInt() == orderId && order.get("userId").getAsInt() == id(account)) {
                if (status(req, order) != 0) {
                    CytaraApi.reply(req, ORDER_CLOSED, "订单已支付或已取消", null);
                } else {
                    order.addProperty("cancelled", true);
                    order.addProperty("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    CytaraApi.reply(req, OK, "订单已取消", null);
                }
                return;
            }
        }
        CytaraApi.reply(req, NO_ORDER, "订单不存在", null);
    }

    // ------------------------------------------------ pages

    /** The members' download page (GoodsDetailsActivity): its button goes to "::paySuccess", asking for the file. */
    void memberDownPage(Request req) throws IOException {
        CytaraApi.html(req, "会员下载", "会员可直接下载本模板。</p><p><a href=\"cytara::paySuccess\">立即下载</a>");
    }

    /**
     * An order's page (no): paid, its button goes to "::paySuccess" (the file); unpaid or cancelled, it says so.
     * The pay pages come back here, and WebH5PayActivity asks for the order's status whenever it is opened.
     */
    synchronized void orderDownPage(Request req) throws IOException {
        JsonObject order = orders.get(String.valueOf(req.param("no")));
        if (order == null) {
            CytaraApi.html(req, "订单查询", "订单不存在");
        } else if (status(req, order) == 1) {
            CytaraApi.html(req, "支付成功", esc(order.get("title").getAsString()) + "</p><p><a href=\"cytara::paySuccess\">立即下载</a>");
        } else {
            CytaraApi.html(req, "订单查询", "订单" + esc(order.get("no").getAsString()) + (status(req, order) == 2 ? "已取消" : "未支付"));
        }
    }

    /**
     * The H5 pay page of Alipay (WIDout_trade_no) or WeChat (no): the order with its price and status. It never
     * pays: its link only goes to the order's page, as the pay site's return address does.
     */
    synchronized void payPage(Request req) throws IOException {
        String no = req.param(req.path().startsWith("alipay") ? "WIDout_trade_no" : "no");
        JsonObject order = orders.get(String.valueOf(no));
        String title = req.path().startsWith("alipay") ? "支付宝支付" : "微信支付";
        if (order == null) {
            CytaraApi.html(req, title, "订单不存在");
            return;
        }
        CytaraApi.html(req, title, "订单号：" + esc(no) + "</p><p>" + esc(order.get("title").getAsString()) + "</p><p>金额：¥"
                + order.get("price").getAsFloat() + "</p><p>" + (status(req, order) == 1 ? "已支付" : "未支付")
                + "</p><p><a href=\"" + req.server().baseUrl() + "store/down?no=" + esc(no) + "\">完成支付后返回</a>");
    }

    void wxPayStatusPage(Request req) throws IOException {
        CytaraApi.html(req, "支付结果", "请确认微信支付是否已完成。");
    }

    /** The download manager's help page (WebH5HelpActivity). */
    void helpPage(Request req) throws IOException {
        CytaraApi.html(req, "帮助中心", "下载的文件保存在手机存储的“文库”文件夹，可在“我的下载”中删除，或发送到其他应用打开。");
    }

    // ------------------------------------------------ helpers

    private static JsonObject account(Request req) {
        return CytaraApi.account(req);
    }

    private static int id(JsonObject account) {
        return account.get("id").getAsInt();
    }

    /** One of the logged-in user's orders by "no", or null after answering why not. */
    private JsonObject own(Request req) throws IOException {
        JsonObject account = account(req);
        if (account == null) {
            CytaraApi.reply(req, NOT_LOGGED_IN, "请先登录", null);
            return null;
        }
        JsonObject order = orders.get(String.valueOf(req.param("no")));
        if (order == null || order.get("userId").getAsInt() != id(account)) {
            CytaraApi.reply(req, NO_ORDER, "订单不存在", null);
            return null;
        }
        return order;
    }

    /** 1 when State's order of that number is paid, else 2 when cancelled here, else 0. */
    private static int status(Request req, JsonObject order) {
        State.Order paid = req.state().order(order.get("no").getAsString());
        if (paid != null && paid.status == 1) {
            return 1;
        }
        return order.has("cancelled") ? 2 : 0;
    }

    private boolean bought(Request req, JsonObject account, int goodsId) {
        for (JsonObject order : orders.values()) {
            if (order.get("userId").getAsInt() == id(account) && order.get("type").getAsInt() == 0
                    && order.get("goodsId").getAsInt() == goodsId && status(req, order) == 1) {
                return true;
            }
        }
        return false;
    }

    /** What a member download would be now: OK or EXPIRING, or why not (NOT_MEMBER, BUSY, DAILY_QUOTA). */
    private int memberCode(Request req, JsonObject account) throws IOException {
        JsonObject vip = CytaraApi.vip(req, account);
        if (vip == null) {
            return NOT_MEMBER;
        }
        int limit;
        switch (vip.get("type").getAsInt()) {
            case 1:
                limit = 6;
                break;
            case 2:
                limit = 10;
                break;
            case 3:
            case 6:
                limit = Integer.MAX_VALUE;
                break;
            default:
                return BUSY;
        }
        if (memberDowns.getOrDefault(today(account), 0) >= limit) {
            return DAILY_QUOTA;
        }
        return daysLeft(vip) <= EXPIRY_NOTICE_DAYS ? EXPIRING : OK;
    }

    private static String message(int code) {
        switch (code) {
            case NOT_MEMBER:
                return "请先开通会员或购买该商品";
            case DAILY_QUOTA:
                return "今日下载次数已用完";
            case EXPIRING:
                return "会员即将到期";
            case BUSY:
                return "服务器繁忙，请稍后再试";
            default:
                return "success";
        }
    }

    /** Whole days left of a running membership (CytaraApi.vip), a part day counting as one. */
    private static int daysLeft(JsonObject vip) {
        return (int) ((vip.get("endTime").getAsLong() - State.now() + 86399) / 86400);
    }

    private static String today(JsonObject account) {
        return id(account) + "/" + LocalDate.now();
    }

    private Set<Integer> collected(JsonObject account) {
        Set<Integer> set = collects.get(id(account));
        if (set == null) {
            set = new LinkedHashSet<>();
            collects.put(id(account), set);
        }
        return set;
    }

    /** A copy of the goods with the views, collects and downloads since the start added to its counts. */
    private JsonObject counted(JsonObject goods) {
        JsonObject o = goods.deepCopy();
        int id = o.get("id").getAsInt();
        int collectors = 0;
        for (Set<Integer> set : collects.values()) {
            collectors += set.contains(id) ? 1 : 0;
        }
        o.addProperty("browseNum", o.get("browseNum").getAsInt() + views.getOrDefault(id, 0));
        o.addProperty("collectNum", o.get("collectNum").getAsInt() + collectors);
        o.addProperty("downNum", o.get("downNum").getAsInt() + downs.getOrDefault(id, 0));
        return o;
    }

    private static JsonObject catalogue(Request req) throws IOException {
        return req.state().data("cytara/goods.json").getAsJsonObject();
    }

    private static JsonObject details(Request req) throws IOException {
        return req.state().data("cytara/goods_details.json").getAsJsonObject();
    }

    private static JsonObject find(JsonArray array, String field, int value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(field).getAsInt() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}

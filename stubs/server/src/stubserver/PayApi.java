/*
 * Part of the stub server (stands in for the app's backend): VIP plans, orders and the pay endpoints of bklib's
 * ApiAskService (RechargeVipActivity, OrderActivity, CourseStudyFragment), and the H5 pay pages. Billing is a
 * stand-in: pay info leads to a page that never reports a payment, and an order stays unpaid until test code
 * marks it paid (StubServerRule.markOrderPaid); paying then grants the VIP the order names.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class PayApi {
    static final int VIP_ORDER = 1;
    static final int COURSE_ORDER = 4;

    static void register(StubServer server) {
        server.route("office/v1/vip/lists", PayApi::vipLists);
        server.route("office/v1/order/auth/create", PayApi::createOrder);
        server.route("office/v1/temp/order/create", PayApi::createOrder);
        server.route("office/v1/order/auth/details", PayApi::orderDetails);
        server.route("office/v1/temp/order/details", PayApi::orderDetails);
        server.route("office/v1/pay/{payWay}/{merchant}/info", PayApi::payInfo);
        server.route("office/v1/pay/{payWay}/{merchant}/query", PayApi::queryOrder);
        server.route("pages/pay.html", PayApi::payPage);
        server.route("pages/wx-pay.html", PayApi::wxPayPage);
    }

    /** vipLists: the VIP plans (VipBean) of data/vips.json. */
    static void vipLists(Request req) throws IOException {
        req.ok(req.state().data("vips.json"));
    }

    /**
     * createOrder (a logged-in user) and createTempOrder (a guest), form id, type (1 VIP plan, 4 course),
     * source, codeId. A temporary order's number starts with "T" and it has no user; a user's order offers
     * the user's coupons usable for it.
     */
    static void createOrder(Request req) throws IOException {
        boolean temp = req.path().startsWith("office/v1/temp/");
        State.User user = req.user();
        if (!temp && user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        int type = parseInt(req.param("type"));
        long keyId = parseInt(req.param("id"));
        JsonObject item = item(req.state(), type, keyId);
        if (item == null) {
            req.fail(40004, "商品不存在");
            return;
        }
        State state = req.state();
        State.Order order = new State.Order();
        order.id = state.nextOrderId();
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        order.no = (temp ? "T" : "") + time + String.format("%04d", order.id % 10000);
        order.unionid = temp ? null : user.unionid;
        order.type = type;
        order.keyId = keyId;
        order.title = item.get("name").getAsString();
        order.price = item.get("price").getAsFloat();
        order.imgUrl = item.has("imgUrl") ? item.get("imgUrl").getAsString() : "";
        order.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        state.addOrder(order);

        JsonObject data = new JsonObject();
        data.addProperty("id", order.id);
        data.addProperty("no", order.no);
        data.addProperty("keyId", order.keyId);
        data.addProperty("type", order.type);
        data.add("coupons", Request.GSON.toJsonTree(coupons(user, order)));
        req.ok(data);
    }

    /** getOrderDetails (the user's own order) and getTempOrderDetails (a temporary order), by id. */
    static void orderDetails(Request req) throws IOException {
        boolean temp = req.path().startsWith("office/v1/temp/");
        State.Order order = req.state().orderById(parseInt(req.param("id")));
        State.User user = req.user();
        if (!temp && user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        if (order == null || (temp ? order.unionid != null : !user.unionid.equals(order.unionid))) {
            req.fail(40004, "订单不存在");
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("title", order.title);
        info.addProperty("price", order.price);
        info.addProperty("imgUrl", order.imgUrl);
        JsonObject data = new JsonObject();
        data.addProperty("id", order.id);
        data.addProperty("no", order.no);
        data.addProperty("createTime", order.createTime);
        data.addProperty("type", order.type);
        data.addProperty("isCoupon", !coupons(user, order).isEmpty());
        if (order.coupon != null) {
            data.add("coupon", Request.GSON.toJsonTree(order.coupon));
        }
        data.add("info", info);
        req.ok(data);
    }

    /**
     * getPayInfo, query id, no, tradeType (APP | MWEB), project and couponId (optional). Alipay and WeChat's
     * MWEB get this server's H5 pay page (h5_url); WeChat's APP gets the prepay fields for the WeChat SDK.
     */
    static void payInfo(Request req) throws IOException {
        String payWay = req.pathParam("payWay");
        State.Order order = req.state().order(req.param("no"));
        if (!"ali".equals(payWay) && !"wx".equals(payWay)) {
            req.fail(40004, "不支持的支付方式");
            return;
        }
        if (order == null || order.id != parseInt(req.param("id"))) {
            req.fail(40004, "订单不存在");
            return;
        }
        if (order.status == 1) {
            req.fail(40009, "订单已支付");
            return;
        }
        State.Coupon coupon = null;
        if (req.param("couponId") != null) {
            long couponId = parseInt(req.param("couponId"));
            for (State.Coupon c : coupons(req.state().user(order.unionid), order)) {
                if (c.id == couponId) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                req.fail(40004, "优惠券不可用");
                return;
            }
        }
        order.coupon = coupon;
        JsonObject data = new JsonObject();
        if ("wx".equals(payWay) && !"MWEB".equals(req.param("tradeType"))) {
            data.addProperty("partnerid", req.pathParam("merchant"));
            data.addProperty("prepayid", "wx" + req.state().hex(14));
            data.addProperty("packageValue", "Sign=WXPay");
            data.addProperty("noncestr", req.state().hex(16));
            data.addProperty("timestamp", String.valueOf(State.now()));
            data.addProperty("sign", md5("partnerid=" + data.get("partnerid").getAsString()
                    + "&prepayid=" + data.get("prepayid").getAsString()
                    + "&package=Sign=WXPay&noncestr=" + data.get("noncestr").getAsString()
                    + "&timestamp=" + data.get("timestamp").getAsString()));
        } else {
            data.addProperty("h5_url", req.server().baseUrl() + "pages/pay.html?way=" + payWay + "&no=" + order.no);
        }
        req.ok(data);
    }

    /**
     * queryOrder, query id, no, norsavio: the order's status (0 unpaid, 1 paid). A paid VIP order also
     * carries the VIP entries it gave: the user's, or for a temporary order the one entry it names.
     */
    static void queryOrder(Request req) throws IOException {
        State.Order order = req.state().order(req.param("no"));
        if (order == null || order.id != parseInt(req.param("id"))) {
            req.fail(40004, "订单不存在");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", order.id);
        data.addProperty("no", order.no);
        data.addProperty("status", order.status);
        data.addProperty("type", order.type);
        data.addProperty("keyId", order.keyId);
        if (order.status == 1 && order.vip != null) {
            State.User user = req.state().user(order.unionid);
            data.add("userVip", Request.GSON.toJsonTree(user != null ? user.vip : Collections.singletonList(order.vip)));
        }
        req.ok(data);
    }

    /** The H5 pay page of an order: what it costs and that it waits for payment. Nothing on it pays. */
    static void payPage(Request req) throws IOException {
        State.Order order = req.state().order(req.param("no"));
        String body;
        if (order == null) {
            body = "<p>订单不存在</p>";
        } else {
            float amount = order.price - (order.coupon != null ? order.coupon.faceVal : 0);
            body = "<p>订单号：" + html(order.no) + "</p><p>" + html(order.title) + "</p><p>应付：¥"
                    + String.format("%.2f", Math.max(amount, 0)) + "</p><p>"
                    + (order.status == 1 ? "已支付" : "待支付，请在" + ("wx".equals(req.param("way")) ? "微信" : "支付宝")
                    + "中完成支付") + "</p>";
        }
        sendPage(req, body);
    }

    /** baseWxPayUrl: the page the app opens for WeChat H5 pay, which goes on to payUrl. */
    static void wxPayPage(Request req) throws IOException {
        String payUrl = req.param("payUrl");
        if (payUrl == null) {
            sendPage(req, "<p>支付地址无效</p>");
            return;
        }
        sendPage(req, "<meta http-equiv=\"refresh\" content=\"0;url=" + html(payUrl) + "\"><p>正在跳转微信支付…</p>");
    }

    /**
     * Paying an order (State.setOrderStatus, test code only): a VIP order gives its user, or the temporary
     * order itself, the plan's VIP, extending an unexpired entry of the same plan; its coupon is used up.
     */
    static void paid(State state, State.Order order) {
        if (order.coupon != null) {
            order.coupon.status = 1;
        }
        if (order.type != VIP_ORDER || order.vip != null) {
            return;
        }
        JsonObject plan = item(state, VIP_ORDER, order.keyId);
        if (plan == null) {
            return;
        }
        State.User user = state.user(order.unionid);
        State.Vip vip = null;
        if (user != null) {
            for (State.Vip v : user.vip) {
                if (v.vipId == order.keyId) {
                    vip = v;
                }
            }
        }
        if (vip == null) {
            vip = new State.Vip();
            vip.vipId = order.keyId;
            vip.type = plan.get("type").getAsInt();
            if (user != null) {
                user.vip.add(vip);
            }
        }
        vip.endTime = Math.max(vip.endTime, State.now()) + plan.get("vaildTime").getAsLong();
        order.vip = vip;
    }

    /** The user's unused, unexpired coupons of the order's type that the order's price reaches. */
    private static List<State.Coupon> coupons(State.User user, State.Order order) {
        List<State.Coupon> list = new ArrayList<>();
        if (user == null) {
            return list;
        }
        for (State.Coupon c : user.coupons) {
            if (c.status == 0 && c.vaildTime > State.now() && c.type == order.type && c.fullVal <= order.price) {
                list.add(c);
            }
        }
        return list;
    }

    /** What an order of this type buys: a VIP plan of data/vips.json, a course of data/courses.json. */
    private static JsonObject item(State state, int type, long id) {
        String file = type == VIP_ORDER ? "vips.json" : type == COURSE_ORDER ? "courses.json" : null;
        if (file == null) {
            return null;
        }
        try {
            JsonElement all = state.data(file);
            JsonArray items = all.isJsonArray() ? all.getAsJsonArray() : all.getAsJsonObject().getAsJsonArray("data");
            for (JsonElement e : items) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    return e.getAsJsonObject();
                }
            }
        } catch (IOException e) {
            // no such catalogue file
        }
        return null;
    }

    private static void sendPage(Request req, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>订单支付</title></head><body>"
                + body + "</body></html>";
        req.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

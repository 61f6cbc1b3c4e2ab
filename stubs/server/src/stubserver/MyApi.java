/*
 * Part of the stub server (stands in for the app's backend): the My tab's endpoints of bklib's ApiAskService
 * (phone code and login, the user's session, log out, delete the account, feedback, the user's coupons,
 * orders, collects, browsing and used templates), the customer service status, and the pages the app opens in
 * its web views (help, protocols, privacy and the minors' privacy, about, algorithm, the customer service chat
 * page and the files it links to). The app reaches the pages' hosts written into its code (m.app.example,
 * m.pages.example, m.support-center.example) through the server setting, so they are paths here.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class MyApi {

    static void register(StubServer server) {
        server.route("office/v1/user/sms/send", MyApi::sendCode);
        server.route("office/v1/user/login", MyApi::login);
        server.route("office/v1/user/session", MyApi::session);
        server.route("office/v1/user/auth/exit/login", MyApi::exitLogin);
        server.route("office/v1/user/auth/withdraw", MyApi::withdraw);
        server.route("office/v1/user/auth/feedback", MyApi::feedback);
        server.route("office/v1/user/auth/collect/lists", MyApi::collectLists);
        server.route("office/v1/user/auth/browse/lists", MyApi::browseLists);
        server.route("office/v1/product/auth/apply", MyApi::apply);
        server.route("office/v1/user/auth/coupon/lists", MyApi::couponLists);
        server.route("office/v1/user/auth/order/lists", MyApi::orderLists);
        server.route("office/v1/order/auth/cancel", MyApi::orderCancel);
        server.route("office/v1/user/auth/use/lists", MyApi::useLists);
        server.route("config/v1/qiyu/online", MyApi::customerOnline);
        server.route("pages/help.html", MyApi::helpPage);
        server.route("m/site/protocol.html", MyApi::protocolPage);
        server.route("m/site/v2/privacy.html", MyApi::privacyPage);
        server.route("m/site/algorithm.html", MyApi::algorithmPage);
        server.route("m/app/protocol.html", MyApi::protocolPage);
        server.route("m/app/v2/privacy.html", MyApi::privacyPage);
        server.route("m/children-privacy.html", MyApi::childPrivacyPage);
        server.route("m/about-app.html", MyApi::aboutPage);
        server.route("pages/customer.html", MyApi::customerPage);
        server.route("m/customer-wx.html", MyApi::customerWxPage);
        server.route("m/userinfo.html", MyApi::userInfoPage);
        server.route("m/files/{name}", MyApi::file);
    }

    /**
     * sendCode (QuickLoginActivity), query mobile and project, headers as userStart's with the sorted
     * [project, mobile]: a new login code for the phone. The code goes to the server's output, the stand-in
     * for the text message.
     */
    static void sendCode(Request req) throws IOException {
        String mobile = req.param("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            req.fail(40005, "手机号格式错误");
            return;
        }
        if (!stateHeader(req, mobile)) {
            req.fail(40001, "state 校验失败");
            return;
        }
        String code = req.state().accounts().newCode(mobile);
        System.out.println("短信验证码 " + mobile + ": " + code);
        okMsg(req, "验证码已发送", null);
    }

    /**
     * userLogin (QuickLoginActivity), form mobile, code and project: with the code last sent to the phone,
     * the user bound to the phone (a phone seen first gets a new user bound to it), its session renewed.
     */
    static void login(Request req) throws IOException {
        String mobile = req.param("mobile");
        String code = req.param("code");
        Accounts accounts = req.state().accounts();
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            req.fail(40005, "手机号格式错误");
            return;
        }
        if (code == null || code.isEmpty()) {
            req.fail(40006, "请输入验证码");
            return;
        }
        String sent = accounts.code(mobile);
        if (sent == null) {
            req.fail(40007, "验证码已失效，请重新获取");
            return;
        }
        if (!sent.equals(code)) {
            req.fail(40008, "验证码错误");
            return;
        }
        accounts.useCode(mobile);
        State.User user = accounts.userByMobile(mobile);
        if (user == null) {
            user = req.state().newUser();
            accounts.bind(user, mobile);
        }
        req.state().renew(user);
        okMsg(req, "登录成功", user);
    }

    /**
     * userSession (AccontManagerActivity), form unionid and project, headers as userStart's: the account of
     * the token, which must be the unionid's.
     */
    static void session(Request req) throws IOException {
        String unionid = req.param("unionid");
        if (!stateHeader(req, unionid)) {
            req.fail(40001, "state 校验失败");
            return;
        }
        State.User user = req.user();
        if (user == null || !user.unionid.equals(unionid)) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        req.ok(user);
    }

    /** exitLogin (SettingActivity): the token's user is logged out. */
    static void exitLogin(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        user.isQuit = true;
        okMsg(req, "退出成功", null);
    }

    /** withdraw (SettingActivity): the token's account is deleted with its phone binding. */
    static void withdraw(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        req.state().accounts().unbind(user);
        req.state().removeUser(user);
        okMsg(req, "账号已注销", null);
    }

    /** feedback (FeedbackActivity), form content, contact and appVer: kept for the token's user. */
    static void feedback(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            req.fail(40009, "请输入反馈内容");
            return;
        }
        Accounts.Feedback feedback = new Accounts.Feedback();
        feedback.unionid = user.unionid;
        feedback.content = content;
        feedback.contact = req.param("contact");
        feedback.appVer = req.param("appVer");
        feedback.time = State.now();
        req.state().accounts().addFeedback(feedback);
        okMsg(req, "提交成功，感谢您的反馈", null);
    }

    /** getCollectLists (MyCollectFragment): what the token's user collects, query type, page and num. */
    static void collectLists(Request req) throws IOException {
        records(req, Catalogue.COLLECT);
    }

    /** getBrowseLists (MyBrowseFragment): what the token's user browsed, query type, page and num. */
    static void browseLists(Request req) throws IOException {
        records(req, Catalogue.BROWSE);
    }

    /**
     * getCouponLists (MyCouponActivity): the token's user's unused, unexpired coupons; to choose one for an
     * order (query type and total), only those of the order's type that its total reaches.
     */
    static void couponLists(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        String type = req.param("type");
        float total = req.param("total") != null ? Float.parseFloat(req.param("total")) : 0;
        List<State.Coupon> list = new ArrayList<>();
        for (State.Coupon c : user.coupons) {
            if (c.status == 0 && c.vaildTime > State.now()
                    && (type == null || c.type == Catalogue.num(type) && c.fullVal <= total)) {
                list.add(c);
            }
        }
        req.ok(list);
    }

    /** getOrderLists (MyOrderFragment): the token's user's orders of a status (query status, page, num). */
    static void orderLists(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        int status = Catalogue.num(req.param("status"));
        List<State.Order> list = new ArrayList<>();
        for (State.Order order : req.state().orders(user.unionid)) {
            if (order.status == status) {
                list.add(order);
            }
        }
        req.ok(Catalogue.page(list, page(req), num(req)));
    }

    /** orderCancel (MyOrderFragment), query id: the token's user's unpaid order is cancelled (status 2). */
    static void orderCancel(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        long id = Catalogue.num(req.param("id"));
        State.Order order = null;
        for (State.Order o : req.state().orders(user.unionid)) {
            if (o.id == id) {
                order = o;
            }
        }
        if (order == null) {
            req.fail(40004, "订单不存在");
            return;
        }
        if (order.status != 0) {
            req.fail(40010, "订单不可取消");
            return;
        }
        order.status = 2;
        okMsg(req, "订单已取消", null);
    }

    /** apply, query id: the token's user uses the product. */
    static void apply(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        int id = Catalogue.num(req.param("id"));
        if (req.state().catalogue().product(id) == null) {
            req.fail(40004, "模板不存在");
            return;
        }
        req.state().accounts().addUse(user.unionid, id);
        req.ok(null);
    }

    /** getUserLists (MyUseActivity): the products the token's user used, latest first, query page and num. */
    static void useLists(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        Catalogue catalogue = req.state().catalogue();
        JsonArray data = new JsonArray();
        for (int id : Catalogue.page(req.state().accounts().uses(user.unionid), page(req), num(req))) {
            if (catalogue.product(id) != null) {
                data.add(Catalogue.productBean(catalogue.product(id)));
            }
        }
        req.ok(data);
    }

    /**
     * The items of one type ("type": 2 products as ProductBean, 3 albums as BannerItemBean) the token's user
     * recorded with a kind (Catalogue: browse or collect), latest first, a page of them.
     */
    private static void records(Request req, int kind) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        Catalogue catalogue = req.state().catalogue();
        int type = Catalogue.num(req.param("type"));
        JsonArray data = new JsonArray();
        for (int id : Catalogue.page(catalogue.records(user.unionid, kind, type), page(req), num(req))) {
            if (type == Catalogue.PRODUCT && catalogue.product(id) != null) {
                data.add(Catalogue.productBean(catalogue.product(id)));
            } else if (type == Catalogue.ALBUM && catalogue.album(id) != null) {
                data.add(catalogue.albumBean(catalogue.album(id), false));
            }
        }
        req.ok(data);
    }

    /** customerOnline (CustomerOnlineActivity): QiyuCustomerOnlineBean.data, the staff and their status. */
    static void customerOnline(Request req) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("code", 200);
        data.addProperty("message", "success");
        data.add("list", req.state().accounts().staff());
        req.ok(data);
    }

    // ------------------------------------------------ pages

    static void helpPage(Request req) throws IOException {
        page(req, "帮助中心", "<p>常见问题：如何新建PPT、如何导入文档、如何开通会员。</p>");
    }

    static void protocolPage(Request req) throws IOException {
        page(req, "服务协议", "<p>欢迎使用" + esc(req.param("name")) + "。本协议是您与本软件之间关于使用本软件服务的约定。</p>");
    }

    static void privacyPage(Request req) throws IOException {
        page(req, "隐私政策", "<p>" + esc(req.param("name")) + "重视您的隐私，本政策说明我们如何收集、使用和保护您的信息。</p>");
    }

    static void childPrivacyPage(Request req) throws IOException {
        page(req, "未成年人隐私保护政策", "<p>" + esc(req.param("name")) + "保护未满18周岁的未成年人的个人信息，未成年人请在监护人陪同下阅读本政策。</p>");
    }

    static void algorithmPage(Request req) throws IOException {
        page(req, "算法备案", "<p>本软件生成内容所用的模型：" + esc(req.param("model")) + "</p>");
    }

    /** About: the app's name, description, version and icon (appInfo) and its ICP code (icpInfo). */
    static void aboutPage(Request req) throws IOException {
        JsonObject app = object(req.param("appInfo"));
        JsonObject icp = object(req.param("icpInfo"));
        page(req, "关于我们", "<img src=\"" + esc(string(app, "iconUrl")) + "\"><h2>" + esc(string(app, "name")) + "</h2><p>"
                + esc(string(app, "desc")) + "</p><p>" + esc(string(app, "version")) + "</p><p>" + esc(string(icp, "icp")) + "</p>");
    }

    /**
     * The customer service chat page (CustomerOnlineActivity, SharedUtils.getCustomerUrl): greets the user
     * it is given (name, uid), offers a file to send (the page asks the app for it through its file input),
     * and links the files of customer.json for download.
     */
    static void customerPage(Request req) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<p>您好，").append(esc(req.param("name"))).append("（").append(esc(req.param("uid"))).append("）</p>");
        for (JsonElement e : req.state().accounts().staff()) {
            JsonObject staff = e.getAsJsonObject();
            sb.append("<p>").append(esc(string(staff, "name"))).append(staff.get("status").getAsInt() == 1 ? " 在线" : " 离线").append("</p>");
        }
        sb.append("<form><input type=\"file\" accept=\"*/*\" name=\"file\"></form>");
        for (JsonElement e : req.state().accounts().files()) {
            String name = URLEncoder.encode(e.getAsString(), "UTF-8").replace("+", "%20");
            sb.append("<p><a href=\"").append(req.server().baseUrl()).append("m/files/").append(name)
                    .append("?download=").append(name).append("\">").append(esc(e.getAsString())).append("</a></p>");
        }
        page(req, "在线客服", sb.toString());
    }

    /** The WeChat customer service page: a link to the customer service (cUrl). */
    static void customerWxPage(Request req) throws IOException {
        page(req, "微信客服", "<p><a href=\"" + esc(req.param("cUrl")) + "\">打开微信客服</a></p>");
    }

    /** The user's details the chat page is given (userinfo: [{key, val}]). */
    static void userInfoPage(Request req) throws IOException {
        StringBuilder sb = new StringBuilder();
        String json = req.param("userinfo");
        if (json != null) {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                sb.append("<p>").append(esc(string(e.getAsJsonObject(), "key"))).append("：")
                        .append(esc(string(e.getAsJsonObject(), "val"))).append("</p>");
            }
        }
        page(req, "用户信息", sb.toString());
    }

    /** A file the chat page links to, by name: a small document naming itself. */
    static void file(Request req) throws IOException {
        String name = req.pathParam("name");
        boolean known = false;
        for (JsonElement e : req.state().accounts().files()) {
            known |= e.getAsString().equals(name);
        }
        if (!known) {
            req.send(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = name.endsWith(".pdf") ? "%PDF-1.4\n% " + name + "\n%%EOF\n" : name + "\n";
        req.responseHeader("Content-Disposition", "attachment");
        req.send(200, "application/octet-stream", text.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------ helpers

    /** The "state" header as bk-lib's getState builds it: sys.timestamp.fnv1a(JSON of sorted [project, value]). */
    private static boolean stateHeader(Request req, String value) throws IOException {
        if (value == null) {
            return false;
        }
        String[] sorted = {String.valueOf(req.param("project")), value};
        Arrays.sort(sorted);
        String expected = req.header("sys") + "." + req.header("timestamp") + "." + UserApi.fnv1a(new Gson().toJson(sorted));
        return expected.equals(req.header("state"));
    }

    /** The "page" asked for, from 1. */
    private static int page(Request req) throws IOException {
        return Math.max(1, Catalogue.num(req.param("page")));
    }

    /** Items a page ("num"), 20 when not given. */
    private static int num(Request req) throws IOException {
        int num = Catalogue.num(req.param("num"));
        return num > 0 ? num : 20;
    }

    private static void okMsg(Request req, String msg, Object data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("stateCode", 0);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", Request.GSON.toJsonTree(data));
        }
        req.sendJson(200, o);
    }

    private static void page(Request req, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        req.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject object(String json) {
        try {
            return json != null ? JsonParser.parseString(json).getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/*
 * Part of the stub server (stands in for the app's backend): creating a course order (type 4), the one order
 * call of bklib's ApiAskService that buying a course needs (CourseStudyFragment.createOrder, a logged-in user).
 * It stands until the pay issue's order endpoints (which also make VIP orders, temporary orders, details and pay
 * info) come in and replace it. The order stays unpaid: only test code marks it paid (StubServerRule).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class CourseOrderApi {
    private long lastOrderId;

    static void register(StubServer server) {
        server.route("office/v1/order/auth/create", new CourseOrderApi()::createOrder);
    }

    /** createOrder, form id (the course), type (4), source, codeId. */
    synchronized void createOrder(Request req) throws IOException {
        State.User user = req.user();
        if (user == null) {
            req.fail(Request.TOKEN_EXPIRED, "登录已过期，请重新登录");
            return;
        }
        long keyId = parseLong(req.param("id"));
        if (parseLong(req.param("type")) != CourseApi.COURSE_ORDER || !hasCourse(req.state(), keyId)) {
            req.fail(40004, "商品不存在");
            return;
        }
        State.Order order = new State.Order();
        order.id = ++lastOrderId;
        order.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", order.id % 10000);
        order.unionid = user.unionid;
        order.type = CourseApi.COURSE_ORDER;
        order.keyId = keyId;
        req.state().addOrder(order);

        JsonObject data = new JsonObject();
        data.addProperty("id", order.id);
        data.addProperty("no", order.no);
        data.addProperty("keyId", order.keyId);
        data.addProperty("type", order.type);
        data.add("coupons", new JsonArray());
        req.ok(data);
    }

    private static boolean hasCourse(State state, long id) throws IOException {
        for (JsonElement e : state.data("courses.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

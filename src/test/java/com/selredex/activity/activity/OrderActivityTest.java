/*
 * Robolectric tests of OrderActivity against a per-test stub server, with app stores reset by
 * freshApp before each one. Each test seeds an order into the server state with order(), opens the
 * screen with that order's no, id and payWay extras, then clicks through it. Screen changes are
 * checked through the started-activity queue in waitForStarted. The return from the pay page is
 * played by pausing and resuming the activity; the screen then asks for confirmation, and what
 * follows depends on whether the test marked the order paid on the server.
 */
package com.selredex.activity.activity;

import static com.selredex.activity.activity.PayScreens.confirm;
import static com.selredex.activity.activity.PayScreens.freshApp;
import static com.selredex.activity.activity.PayScreens.signIn;
import static com.selredex.activity.activity.PayScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selredex.activity.R;
import com.telririx.bklib.bean.CouponBean;
import com.telririx.bklib.events.OrderEventMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import stubserver.State;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    /**
     * Each test gets its own server and state; the orders seeded through server.state() are the
     * ones the screen sees.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    private Context context;
    /**
     * Kept so the tests can pause and resume the screen, which is how coming back from the pay
     * page is played.
     */
    private ActivityController<OrderActivity> controller;
    private OrderActivity activity;

    /**
     * Registered on the default EventBus only for the span of one check; it keeps just the latest
     * OrderEventMsg, readable from the waiting lambda.
     */
    public static class OrderEvents {
        final AtomicReference<OrderEventMsg> msg = new AtomicReference<>();

        @Subscribe
        public void onOrder(OrderEventMsg event) {
            msg.set(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        context = freshApp(server);
    }

    /** An order on the server, as createOrder (a user's) or createTempOrder (no user) leaves it. */
    private State.Order order(State.User user, int type, String title) {
        State.Order order = new State.Order();
        // The id comes from the server state's own counter, so it cannot clash with orders the
        // screen creates.
        order.id = server.state().nextOrderId();
        // A guest's order number starts with T and a user's has no prefix; the id is appended at
        // the end.
        order.no = (user == null ? "T" : "") + "2026010100000" + order.id;
        order.unionid = user != null ? user.unionid : null;
        order.type = type;
        order.keyId = 4;
        order.title = title;
        order.price = 99;
        order.createTime = "2026-01-01 10:00:00";
        // Added to the server state before the screen is opened.
        server.state().addOrder(order);
        return order;
    }

    private void open(State.Order order, String payWay) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("no", order.no);
        // Put as an int; the recharge test reads the same extra back with getIntExtra.
        intent.putExtra("id", (int) order.id);
        intent.putExtra("payWay", payWay);
        // setup() runs create, start and resume, so the screen begins loading at once.
        controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Takes the start off the queue, so a later call sees only later starts. If nothing starts,
     * waitFor gives up silently and getComponent throws on the null intent.
     */
    private Intent waitForStarted(Class<?> screen) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The cast fails if the id is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void orderTakesACouponPaysOnThePayPageAndStaysUnpaid() throws Exception {
        // a new user's VIP coupon (data/coupons.json: 30 off from 100)
        State.User user = signIn(context, server);
        State.Order order = order(user, 1, "终身会员");
        // Raised to 199 so the coupon, which applies from 100, can be used.
        order.price = 199;
        open(order, "ali");
        // The screen showing this order's number marks the end of its load.
        waitFor(() -> order.no.equals(text(R.id.tvNo)));
        assertEquals("终身会员", text(R.id.tvOrderTitle));
        assertEquals("¥199.0", text(R.id.tvTotal));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlCoupon).getVisibility());

        activity.findViewById(R.id.rlCoupon).performClick();
        Intent choose = waitForStarted(MyCouponActivity.class);
        assertTrue(choose.getBooleanExtra("isSelect", false));
        assertEquals(199f, choose.getFloatExtra("total", 0), 0);
        // A JSON round trip turns the server's coupon into the app's CouponBean with the same
        // fields.
        CouponBean chosen = new Gson().fromJson(new Gson().toJson(user.coupons.get(0)), CouponBean.class);
        // Plays the coupon screen returning request code 10001 with the chosen coupon.
        shadowOf(activity).receiveResult(choose, 10001, new Intent().putExtra("coupon", chosen));
        // 199 minus the coupon's 30 gives 169.
        assertEquals("¥169.0", text(R.id.tvTotal));

        activity.findViewById(R.id.btnPay).performClick();
        Intent pay = waitForStarted(WebPayActivity.class);
        assertTrue(pay.getStringExtra("url").contains("no=" + order.no));
        // Starting payment made the server record the coupon on the order.
        assertEquals(user.coupons.get(0), order.coupon);

        OrderEvents events = new OrderEvents();
        // Registered before the resume, so an event posted after the confirmation is not missed.
        EventBus.getDefault().register(events);
        try {
            controller.pause().resume();
            confirm(activity, "确认支付是否已完成？");
            waitFor(() -> events.msg.get() != null);
            // The test never marked the order paid, so the server still reports it unpaid.
            assertEquals("未支付，请重新支付！", ShadowToast.getTextOfLatestToast());
            assertNotNull(events.msg.get());
            assertEquals(order.no, events.msg.get().getNo());
        } finally {
            // Unregistered in finally, so the shared default bus keeps no subscriber into the next
            // test.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void paidCourseOrderOfAGuestAsksToLogInToWatch() throws Exception {
        State.Order order = order(null, 4, "PPT入门课");
        open(order, "ali");
        waitFor(() -> order.no.equals(text(R.id.tvNo)));
        activity.findViewById(R.id.btnPay).performClick();
        waitForStarted(WebPayActivity.class);

        // Only the test marks the order paid; nothing on the pay page does.
        server.markOrderPaid(order.no);
        controller.pause().resume();
        confirm(activity, "确认支付是否已完成？");
        // A guest who has paid gets a second popup, and confirming it leads to the quick login
        // screen.
        confirm(activity, "支付成功，请登录后观看");
        waitForStarted(QuickLoginActivity.class);
    }
}

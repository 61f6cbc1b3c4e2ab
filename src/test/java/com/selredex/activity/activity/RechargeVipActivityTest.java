/*
 * Robolectric tests of RechargeVipActivity, whose WebView page talks to the screen through a
 * JavaScript interface named VIP, while the screen answers by evaluating VIPHandle calls. The
 * shadow WebView runs no page. So open() fires onPageFinished by hand, and pickYearlyAndPay feeds
 * a plan's JSON through the bridge as the page would, then taps a pay option in the popup that
 * follows. The order this creates is read back as orderById(1) from that test's server. Tests mark
 * it paid there and play the return from the pay page with pause, resume and a confirmed popup.
 * They then check the local order record, the stored user, toasts and the next started screen.
 */
package com.selredex.activity.activity;

import static com.selredex.activity.activity.PayScreens.confirm;
import static com.selredex.activity.activity.PayScreens.find;
import static com.selredex.activity.activity.PayScreens.freshApp;
import static com.selredex.activity.activity.PayScreens.signIn;
import static com.selredex.activity.activity.PayScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.selredex.activity.R;
import com.selredex.activity.dao.DaoManager;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.bean.UserVipBean;
import com.telririx.bklib.utils.SharedUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.State;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class RechargeVipActivityTest {
    /** The yearly and the lifetime plan of stubs/server/data/vips.json, as the page sends them back. */
    private static final String YEARLY = "{\"id\":4,\"type\":1,\"num\":20,\"price\":99.0,\"origPrice\":199.0}";
    /**
     * Priced 199, which is above the 100 from which the new user's coupon applies.
     */
    private static final String LIFETIME = "{\"id\":5,\"type\":1,\"num\":30,\"price\":199.0,\"origPrice\":399.0}";

    @Rule
    public StubServerRule server = new StubServerRule();
    private Context context;
    private ActivityController<RechargeVipActivity> controller;
    private RechargeVipActivity activity;
    /**
     * The shadow records the last loaded URL, the last evaluated script and the registered
     * JavaScript interfaces.
     */
    private ShadowWebView page;

    @Before
    public void setUp() throws Exception {
        context = freshApp(server);
    }

    /** Opens the screen as its hosts do and plays the page's side: loaded, then a plan picked. */
    private void open() {
        controller = Robolectric.buildActivity(RechargeVipActivity.class).setup();
        activity = controller.get();
        WebView webView = activity.findViewById(R.id.webRechargeVip);
        page = shadowOf(webView);
        // Fired by hand with the recorded URL, since no page runs; the screen's calls into the
        // page follow from it.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
    }

    private void pickYearlyAndPay(int payView) throws InterruptedException {
        ((RechargeVipActivity) page.getJavascriptInterface("VIP")).executeCallback("vip-open", YEARLY);
        // The pay options show in a popup over the screen, so find searches the decor view, and
        // the test waits until the option exists.
        waitFor(() -> find(activity, payView) != null);
        find(activity, payView).performClick();
    }

    /**
     * The started intent is popped, not peeked, so each wait sees only the next start.
     */
    private Intent waitForStarted(Class<?> screen) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Back from the pay page: the screen asks whether the payment is done and the user says it is. */
    private void backFromPayPage() throws InterruptedException {
        // Pause then resume is the screen's signal that the user came back from paying.
        controller.pause().resume();
        confirm(activity, "确认支付是否已完成？");
    }

    @Test
    public void pageGetsThePlansAndTheUserFromTheServer() throws Exception {
        State.User user = signIn(context, server);
        open();
        // String.valueOf covers the null that getLastEvaluatedJavascript returns before any script
        // has run.
        waitFor(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("VIPHandle.setVipLists("));
        String plans = page.getLastEvaluatedJavascript();
        // Passing plans as the message shows the whole script if a plan name is missing.
        assertTrue(plans, plans.contains("包年会员") && plans.contains("终身会员") && plans.contains("包月会员"));

        // coming back to the screen redraws the user block
        controller.pause().resume();
        // The user block is sent only after the resume, so the test waits for that call and not
        // for the plans call before it.
        waitFor(() -> String.valueOf(page.getLastEvaluatedJavascript()).contains("VIPHandle.setUserInfo("));
        assertTrue(page.getLastEvaluatedJavascript().contains(user.nickname));

        // the page's bridge calls in on a thread of its own
        Thread bridge = new Thread(() -> ((RechargeVipActivity) page.getJavascriptInterface("VIP")).executeCallback("vip-open", YEARLY));
        // Joined before waiting, so the callback has run; the popup then appears only as the main
        // looper is idled by waitFor.
        bridge.start();
        bridge.join();
        waitFor(() -> find(activity, R.id.tvAlipay) != null);
        assertNotNull(find(activity, R.id.tvWepay));
    }

    @Test
    public void guestGetsATemporaryOrderThatStaysUnpaidUntilPaidThenIsAskedToLogIn() throws Exception {
        open();
        pickYearlyAndPay(R.id.tvAlipay);
        Intent pay = waitForStarted(WebPayActivity.class);
        // The first order of this test's server is the one the screen just created.
        State.Order order = server.state().orderById(1);
        // Without a signed-in user the screen made a temporary order: its number starts with T and
        // it has no unionid.
        assertTrue(order.no, order.no.startsWith("T"));
        assertNull(order.unionid);
        assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").contains("no=" + order.no));

        backFromPayPage();
        waitFor(() -> "未支付，请重新支付！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未支付，请重新支付！", ShadowToast.getTextOfLatestToast());
        // Status 0 in the local order record means the order is still unpaid.
        assertEquals(0, DaoManager.getInstance(context).findUserOrder(order.no).getStatus());

        // pays on the page the second time: the same order, marked paid by test code only
        pickYearlyAndPay(R.id.tvAlipay);
        waitForStarted(WebPayActivity.class);
        // The same order is reused on the second try and marked paid on the server here.
        server.markOrderPaid(order.no);
        backFromPayPage();
        // For a guest, a paid VIP order ends in a popup asking to log in and bind the account;
        // confirming it opens quick login.
        confirm(activity, "恭喜开通会员，请登录绑定账号使用");
        waitForStarted(QuickLoginActivity.class);
        assertEquals(1, DaoManager.getInstance(context).findUserOrder(order.no).getStatus());
    }

    @Test
    public void paidOrderGivesTheUserTheVipItNames() throws Exception {
        signIn(context, server);
        open();
        pickYearlyAndPay(R.id.tvAlipay);
        waitForStarted(WebPayActivity.class);
        State.Order order = server.state().orderById(1);

        server.markOrderPaid(order.no);
        backFromPayPage();
        // Local status 1 is the last step of the paid handling, so the stored user is read only
        // after it.
        waitFor(() -> DaoManager.getInstance(context).findUserOrder(order.no).getStatus() == 1);

        // The user is read back from shared storage, where the screen stores it after the
        // purchase.
        UserBean stored = new Gson().fromJson(SharedUtils.getUserInfo(context), UserBean.class);
        assertEquals(1, stored.getVip().size());
        UserVipBean vip = stored.getVip().get(0);
        assertEquals(4, vip.getVipId());
        // The yearly plan should end about a year from now, in seconds: 31536000 is 365 times
        // 86400.
        long year = System.currentTimeMillis() / 1000 + 31536000;
        // A 60-second margin absorbs the time between the grant and this check.
        assertTrue(Math.abs(vip.getEndTime() - year) < 60);
        assertEquals(1, DaoManager.getInstance(context).findUserOrder(order.no).getStatus());
    }

    @Test
    public void userWithCouponsPaysOnTheOrderScreen() throws Exception {
        // a new user's VIP coupon (data/coupons.json) is for orders from 100: the lifetime plan
        signIn(context, server);
        open();
        ((RechargeVipActivity) page.getJavascriptInterface("VIP")).executeCallback("vip-open", LIFETIME);
        waitFor(() -> find(activity, R.id.tvWepay) != null);
        find(activity, R.id.tvWepay).performClick();

        // A user with coupons is sent to OrderActivity with the created order instead of straight
        // to the pay page.
        Intent order = waitForStarted(OrderActivity.class);
        State.Order created = server.state().orderById(1);
        assertEquals(created.no, order.getStringExtra("no"));
        assertEquals(created.id, order.getIntExtra("id", 0));
        // Tapping the WeChat option passes the pay way "wx".
        assertEquals("wx", order.getStringExtra("payWay"));
    }

    @Test
    public void wechatPayWithoutWechatInstalledSaysSo() throws Exception {
        signIn(context, server);
        open();
        pickYearlyAndPay(R.id.tvWepay);
        // The test environment has no WeChat installed, so the option only shows a toast and
        // starts nothing.
        waitFor(() -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}

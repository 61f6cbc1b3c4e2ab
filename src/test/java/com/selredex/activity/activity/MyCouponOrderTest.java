/*
 * Checks the coupon and order screens against the class-wide stub server of MyTabTestBase. Each
 * test stores a freshly bound user as logged in, adds data to the stub's state and waits for the
 * screens to show it. Coupons are checked both in plain listing and in select mode, where a tap
 * returns the coupon as the screen's result. Orders are grouped into tabs by status, and
 * cancelling one moves it from tab 0 to tab 2 on the server.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selredex.activity.R;
import com.telririx.bklib.bean.CouponBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;

/**
 * Coupons and orders of the user, from the server; choosing a coupon for an order; cancelling an order.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCouponOrderTest extends MyTabTestBase {

    @Test
    public void aNewUsersCouponsShowInMyCoupons() throws Exception {
        loggedIn("13700001111");
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        View list = coupons.findViewById(R.id.recyclerCoupon);
        waitFor(() -> texts(list).contains("会员券") && texts(list).contains("课程券"));
        // Passing the text dump as the message shows everything on screen when the check fails.
        assertTrue(texts(list), texts(list).contains("满100.0元立减") && texts(list).contains("满15.0元立减"));
    }

    @Test
    public void choosingACouponForAnOrderReturnsItAsResult10001() throws Exception {
        State.User user = loggedIn("13700002222");
        Intent intent = new Intent(app, MyCouponActivity.class);
        intent.putExtra("isSelect", true);
        // In select mode with type 1 and a total of 199, only the membership coupon is listed. The
        // course coupon is filtered out.
        intent.putExtra("type", 1);
        intent.putExtra("total", 199f);
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class, intent).setup().get();
        View list = coupons.findViewById(R.id.recyclerCoupon);
        waitFor(() -> texts(list).contains("会员券"));
        assertFalse(texts(list).contains("课程券"));

        // findViewById returns the first coupon row, which the last check expects to be the user's
        // first coupon.
        list.findViewById(R.id.llCoupon).performClick();
        assertTrue(coupons.isFinishing());
        assertEquals(10001, shadowOf(coupons).getResultCode());
        assertEquals(user.coupons.get(0).id, ((CouponBean) shadowOf(coupons).getResultIntent().getSerializableExtra("coupon")).getId());
    }

    private static State.Order order(State.User user, int status, String title) {
        State.Order o = new State.Order();
        // Orders share the stub's id counter, and the order number is "NO" followed by that id, so
        // every order has a distinct number.
        o.id = stub.state().nextOrderId();
        o.no = "NO" + o.id;
        o.unionid = user.unionid;
        o.type = 1;
        o.status = status;
        o.title = title;
        o.price = 30;
        o.createTime = "2026-01-01 10:00:00";
        stub.state().addOrder(o);
        return o;
    }

    private static View page(FragmentActivity activity, int tab) {
        // Picks the page by its place in the fragment manager's list, so tab indices depend on the
        // order the screen adds its fragments.
        return activity.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    @Test
    public void ordersListPerStatusTab_cancellingIsStoredByTheServer() throws Exception {
        State.User user = loggedIn("13700003333");
        // Statuses 0, 1 and 2 are expected to appear in tabs 0, 1 and 2.
        State.Order open = order(user, 0, "月度会员");
        order(user, 1, "年度会员");
        order(user, 2, "季度会员");
        // An order of another user, which must not be listed.
        order(stub.state().newUser(), 0, "终身会员");

        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        waitFor(() -> texts(page(orders, 0)).contains("月度会员") && texts(page(orders, 1)).contains("年度会员")
                && texts(page(orders, 2)).contains("季度会员"));
        assertFalse(texts(page(orders, 0)).contains("终身会员"));
        assertFalse(texts(page(orders, 0)).contains("年度会员"));

        page(orders, 0).findViewById(R.id.btnCancel).performClick();
        confirm(orders);
        waitFor(() -> texts(page(orders, 2)).contains("月度会员"));
        // open is the object handed to addOrder, and this reads its status after the cancel
        // reached the server.
        assertEquals(2, open.status);
        assertFalse(texts(page(orders, 0)).contains("月度会员"));
    }
}

/*
 * Checks the My orders screen against the stub server. A logged-in user gets three orders created
 * through the server's order/save call, one of them marked paid, and the screen's four tabs list
 * them as all, open, paid and cancelled. Rows are reached through list, which takes a tab's
 * fragment from the ViewPager adapter and then its rvOrders RecyclerView. Row actions go through
 * findViewHolderForAdapterPosition, so only rows already laid out can be clicked.
 */
package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.cytara.bean.GoodsOrderBean;

import com.google.android.material.tabs.TabLayout;
import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServerRule;

/** cytara's My orders: the orders by status, opened, paid, downloaded and cancelled from their rows. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
    }

    @Test
    public void ordersByStatusOpenPayDownloadAndCancel() throws Exception {
        // The orders are saved after homeAs logs this user in, and 9001 is marked paid before the
        // screen is built, so its first load already sees all three in their final state.
        GoodsHost.homeAs("13800000002", "654321");
        GoodsHost.call(server.server(), "order/save?no=9001&type=0&goodsId=102");
        GoodsHost.call(server.server(), "order/save?no=9002&type=0&goodsId=105");
        GoodsHost.call(server.server(), "order/save?no=9003&type=0&goodsId=108");
        server.markOrderPaid("9001");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        CytaraHost.settle();

        RecyclerView all = list(orders, 0);
        // Row 0 of the open tab turns out to be order 9003, so the lists run newest first: all
        // shows 9003, 9002 and 9001, the last being goods 102.
        assertEquals(Arrays.asList("春节促销海报", "应届生求职简历", "季度述职报告PPT"), CytaraHost.rows(all));
        // Row 1 is order 9002, and its details intent carries that order's goodsId 105.
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(105, shadowOf(orders).getNextStartedActivity().getIntExtra("goodsId", 0));

        RecyclerView open = list(orders, 1);
        assertEquals(Arrays.asList("春节促销海报", "应届生求职简历"), CytaraHost.rows(open));
        // An open order's status button reads 立即支付 and starts OrderActivity with the
        // GoodsOrderBean for 9003.
        Button pay = open.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnStatus);
        assertEquals("立即支付", pay.getText().toString());
        pay.performClick();
        Intent order = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("9003", ((GoodsOrderBean) order.getSerializableExtra("goodsOrder")).getNo());
        // Cancelling row 1 (9002) needs the dialog's tvOk confirm; after settling, the open tab
        // keeps only 9003.
        open.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnCannel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOk).performClick();
        CytaraHost.settle();
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("春节促销海报"), CytaraHost.rows(open));

        TabLayout indicator = orders.findViewById(R.id.indicator);
        // The paid tab is selected and settled before its list is read, so its rows have loaded.
        indicator.getTabAt(2).select();
        CytaraHost.settle();
        RecyclerView paid = list(orders, 2);
        assertEquals(Collections.singletonList("季度述职报告PPT"), CytaraHost.rows(paid));
        // A paid order's button reads 立即下载 and opens the H5 screen at the stub's down link for
        // 9001, whose page carries the paySuccess marker.
        Button down = paid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnStatus);
        assertEquals("立即下载", down.getText().toString());
        down.performClick();
        WebH5PayActivity page = GoodsHost.next(orders, WebH5PayActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.wvWeb)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "cytara/down?no=9001", url);
        assertTrue(GoodsHost.page(url).contains("cytara::paySuccess"));

        // The cancelled 9002 now sits on tab 3, and its status button is hidden.
        indicator.getTabAt(3).select();
        CytaraHost.settle();
        RecyclerView cancelled = list(orders, 3);
        assertEquals(Collections.singletonList("应届生求职简历"), CytaraHost.rows(cancelled));
        assertEquals(View.GONE, cancelled.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnStatus).getVisibility());
    }

    /**
     * Returns the rvOrders list inside the fragment on a given tab; that fragment's view must
     * already exist.
     */
    private static RecyclerView list(MyOrderActivity orders, int tab) {
        ViewPager vpPager = orders.findViewById(R.id.vpPager);
        return ((FragmentPagerAdapter) vpPager.getAdapter()).getItem(tab).getView().findViewById(R.id.rvOrders);
    }
}

/*
 * Follows one purchase of goods 102 from the details screen to the download manager. The buy
 * dialog creates an order, the H5 pay screen loads the pay page, and the test plays the pay site's
 * return by passing URLs to the WebView's client by hand. The stub server's order status drives
 * each step: while unpaid, the return leaves Contact.orderPay false and the paySuccess link only
 * toasts; after markOrderPaid, the same calls set the flag and start DownloadService. The download
 * is then run by hand, and its file appears in the manager's list.
 */
package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cytara.service.DownloadService;
import cn.cytara.utils.Contact;

import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import stubserver.StubServerRule;

/** Buying goods in cytara: the order, the H5 pay page that stays unpaid, and, once paid, the download. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayDownloadTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
        // Robolectric grants both storage permissions before the test, so permission checks on the
        // way to the download pass without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void anOrderStaysUnpaidUntilPaidThenItsGoodsDownloadIntoTheDownloadManager() throws Exception {
        GoodsHost.homeAs("13800000002", "654321");
        // Opens details for goods 102 through GoodsDetailsActivityTest's helper, with this user
        // already logged in.
        GoodsDetailsActivity details = GoodsDetailsActivityTest.details(102);
        details.findViewById(R.id.tvBuy).performClick();
        CytaraHost.settle();
        // The buy dialog's tvGoodsBuy confirms the purchase and starts the order screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGoodsBuy).performClick();
        OrderActivity order = GoodsHost.next(details, OrderActivity.class);
        assertEquals("¥5.0", GoodsDetailsActivityTest.text(order, R.id.tvPrice));
        // The order number is the tvNo text with its 订单号: prefix removed; the server reports that
        // order at status 0.
        String no = GoodsDetailsActivityTest.text(order, R.id.tvNo).replace("订单号:", "");
        assertEquals(0, GoodsHost.call(server.server(), "order/details?no=" + no).getAsJsonObject("data").get("status").getAsInt());

        order.findViewById(R.id.btnPay).performClick();
        WebH5PayActivity pay = GoodsHost.next(order, WebH5PayActivity.class);
        WebView wvWeb = pay.findViewById(R.id.wvWeb);
        ShadowWebView web = shadowOf(wvWeb);
        // The pay screen loads the stub's alipay script with this order number as WIDout_trade_no.
        assertTrue(web.getLastLoadedUrl().startsWith(server.baseUrl() + "alipay/alipay.php?WIDout_trade_no=" + no));
        String page = GoodsHost.page(web.getLastLoadedUrl());
        assertTrue(page.contains("未支付"));
        String back = server.baseUrl() + "store/down?no=" + no; // the page's link, where the pay site returns to
        assertTrue(page.contains(back));

        // unpaid: the order stays open and its goods are not given
        web.getWebViewClient().shouldOverrideUrlLoading(wvWeb, back);
        // Settling lets the order check started by the return finish before the flag is read.
        CytaraHost.settle();
        // Unpaid: the return leaves Contact.orderPay false, and the down page carries no
        // paySuccess link.
        assertFalse(Contact.orderPay);
        assertFalse(GoodsHost.page(back).contains("::paySuccess"));
        // Sending the paySuccess URL anyway while unpaid gives only the buy-first toast.
        web.getWebViewClient().shouldOverrideUrlLoading(wvWeb, "cytara::paySuccess");
        CytaraHost.settle();
        assertEquals("请先开通会员或购买该商品", ShadowToast.getTextOfLatestToast());

        // Once the server marks the order paid, the same return sets the flag, and the down page
        // now holds the paySuccess link.
        server.markOrderPaid(no);
        web.getWebViewClient().shouldOverrideUrlLoading(wvWeb, back);
        CytaraHost.settle();
        assertTrue(Contact.orderPay);
        assertTrue(GoodsHost.page(back).contains("cytara::paySuccess"));
        web.getWebViewClient().shouldOverrideUrlLoading(wvWeb, "cytara::paySuccess");
        CytaraHost.settle();
        // Started services are popped until DownloadService's intent; getNextStartedService
        // returns null once none is left, so the loop depends on the download having been started.
        Intent download = shadowOf(pay).getNextStartedService();
        while (!DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(pay).getNextStartedService(); // the details screen started its player's cast service
        }
        assertTrue(download.getStringExtra("url").endsWith("cytara/files/template.pptx"));
        // Robolectric does not run started services itself, so the service is built from that
        // intent and given its start command here.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        CytaraHost.settle();
        // The download shows a progress dialog while it runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // runDownloads completes the download, after which the progress closes, the pay screen
        // finishes and the download manager lists the file named from the goods title with a .pptx
        // extension.
        GoodsHost.runDownloads(pay);
        assertFalse(progress.isShowing());
        assertTrue(pay.isFinishing());
        DownManagerActivity downs = GoodsHost.next(pay, DownManagerActivity.class);
        assertEquals(Collections.singletonList("季度述职报告PPT(www.download-site.example).pptx"),
                GoodsHost.rows((ListView) downs.findViewById(R.id.lvDowns), R.id.tvName));
    }
}

/*
 * Opens WebOrderActivity over a home screen started by CytaraHost and plays the web page's side by
 * calling the WebView's client directly. shouldOverrideUrlLoading stands for a tapped link and
 * onPageFinished for a loaded page. Orders are placed on the test server for the stored user's
 * accessToken and marked paid with markOrderPaid. The tests then check a downloaded file, the
 * static WebOrderActivity.payStatus flag and the user JSON kept in the sousuilib preferences.
 */
package cn.cytara.activity;

import static cn.cytara.activity.CytaraUser.answerPermissions;
import static cn.cytara.activity.CytaraUser.open;
import static cn.cytara.activity.CytaraUser.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import cn.cytara.sousuilib.utils.SharedUtils;
import cn.cytara.view.DownProgressDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selredex.activity.R;
import com.telririx.doclib.activity.KdocActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServerRule;

/**
 * sousuilib's WebOrderActivity (reached only through the manifest): the order page in the web stand-in, its
 * down:// links, and the order status it polls. The page's side (a tapped link, a finished page) is played here.
 */
@RunWith(RobolectricTestRunner.class)
public class WebOrderTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Set in setUp: the home screen that was started and the accessToken of the user it stored,
     * which every order below is placed for.
     */
    private HomeActivity home;
    private String accessToken;

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
        home = CytaraHost.startHome();
        accessToken = SharedUtils.getUserInfo(home).getAccessToken();
        // payStatus is static and outlives any activity, so it is reset here to keep an earlier
        // test's paid result out of the polling checks.
        WebOrderActivity.payStatus = false;
    }

    @Test
    public void thePaidOrderPageLoadsAndItsDownLinkDownloadsTheDocumentIntoMyDocs() throws Exception {
        // The numbers are passed as they stand to CytaraUser.order; the last one, 107, is also the
        // goodsId extra and the name of the docs/107.xlsx file compared below.
        CytaraUser.order(server, accessToken, 51, 1, 107);
        server.markOrderPaid("51");
        final WebOrderActivity order = open(WebOrderActivity.class, webOrder(51).putExtra("goodsId", 107));
        WebView web = webView(order);
        String page = server.baseUrl() + "pages/order/details?id=51";
        // The page that loads uses the test server's base URL with the same path and id, not the
        // host given in webOrder's url extra.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String html = read(page);
        assertTrue(html.contains("公司年度财务报表</h1><p>订单号：51</p><p>已支付</p>") && html.contains("href=\"down://two\""));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "down://two"));
        // The permission request is answered with a grant, and only then is the download awaited.
        answerPermissions(order, true);
        // peek leaves the intent queued, so started() can still read and check it next.
        CytaraUser.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        String name = started(order, MyDocsActivity.class).getStringExtra("fileName");
        assertEquals("公司年度财务报表(www.shop.example).xlsx", name);
        byte[] doc = Files.readAllBytes(server.server().store().file("cytara", "docs/107.xlsx").toPath());
        // Byte-for-byte equality with the server's stored docs/107.xlsx shows the whole file was
        // written under doc/ in the app's external files directory, under the name the intent
        // carries.
        assertArrayEquals(doc, Files.readAllBytes(new File(order.getExternalFilesDir(null), "doc/" + name).toPath()));
        DownProgressDialog progress = (DownProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's maximum is the file length in bytes, and the dialog is closed once
        // the download is done.
        assertEquals(doc.length, progress.getMax());
        assertFalse(progress.isShowing());
    }

    @Test
    public void pollingLeavesAnUnpaidVipOrderAloneAndAPaidOneGivesTheStoredUserItsVip() throws Exception {
        // Order 52 is left unpaid, so the page shows the unpaid state and the first poll must
        // change nothing.
        CytaraUser.order(server, accessToken, 52, 3, 2);
        WebOrderActivity order = open(WebOrderActivity.class, webOrder(52));
        WebView web = webView(order);
        assertTrue(read(server.baseUrl() + "pages/order/details?id=52").contains("年度会员</h1><p>订单号：52</p><p>未支付</p>"));

        // "我已完成支付" opens the status page, whose end starts the status query
        String status = server.baseUrl() + "pages/order/status?id=52";
        // The link is given with the page's own host, as the page would have it; the load that
        // follows again goes to the test server's base URL.
        tapLink(web, "http://m.app.shop.example/pages/order/status?id=52");
        assertEquals(status, shadowOf(web).getLastLoadedUrl());
        // Finishing the status page is what starts the status query, and settle lets its answer
        // come back before the checks.
        shadowOf(web).getWebViewClient().onPageFinished(web, status);
        CytaraHost.settle();
        // Still unpaid: the flag stays false and the stored user JSON gains no uservip field.
        assertFalse(WebOrderActivity.payStatus);
        assertFalse(storedUser(order).has("uservip"));

        server.markOrderPaid("52");
        // After the server marks the order paid, goComplete reloads the same status page, and
        // finishing it again runs a second query that now sees the payment.
        order.goComplete();
        assertEquals(status, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, status);
        CytaraHost.settle();
        assertTrue(WebOrderActivity.payStatus);
        // The paid query writes the VIP into the stored user, and its title matches the order's
        // goods.
        assertEquals("年度会员", storedUser(order).getAsJsonObject("uservip").get("title").getAsString());
    }

    @Test
    public void theAlbumLinkOpensTheBoughtAlbumsDocumentsForDownload() {
        CytaraUser.order(server, accessToken, 53, 2, 1);
        server.markOrderPaid("53");
        WebOrderActivity order = open(WebOrderActivity.class, webOrder(53).putExtra("keyId", 1));
        WebView web = webView(order);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "down://album"));
        // The album link is taken by the client and closes the order screen while starting the
        // album list.
        assertTrue(order.isFinishing());
        AlbumDownListsActivity album = open(AlbumDownListsActivity.class, started(order, AlbumDownListsActivity.class));
        CytaraHost.settle();
        ListView list = album.findViewById(R.id.lvGoods);
        assertEquals(Arrays.asList("年终工作总结PPT", "季度述职报告PPT"), CytaraHost.rows(list));
        // Clicking the second row (position 1) starts DocsDownActivity with that row's goodsId,
        // 102, and the order id 53 passed through from the order screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent down = started(album, DocsDownActivity.class);
        assertEquals(Arrays.asList(102, 53), Arrays.asList(down.getIntExtra("goodsId", 0), down.getIntExtra("orderId", 0)));
    }

    /**
     * Each intent carries the page title, the order id and the order details address on the page's
     * own host; the activity is expected to turn that address into the test server's.
     */
    private Intent webOrder(int id) {
        return new Intent(home, WebOrderActivity.class).putExtra("title", "订单详情").putExtra("orderId", id)
                .putExtra("url", "http://m.app.shop.example/pages/order/details?id=" + id);
    }

    private static WebView webView(WebOrderActivity order) {
        // The same two-level path into layout_web that StartActivityTest uses to reach the
        // WebView.
        return (WebView) ((ViewGroup) ((ViewGroup) order.findViewById(R.id.layout_web)).getChildAt(0)).getChildAt(0);
    }

    /** A tap on a link of the page: the WebView asks its client about the address first. */
    private static void tapLink(WebView web, final String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Asks through the WebResourceRequest overload built by KdocActivityTest.request, and
        // loads the address itself only when the client declines it.
        if (!client.shouldOverrideUrlLoading(web, KdocActivityTest.request(url))) {
            web.loadUrl(url);
        }
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body as UTF-8 text, so the checks can match exact pieces of
            // markup.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The user the app stores (sousuilib SharedUtils), as its JSON. */
    private static JsonObject storedUser(Context context) {
        // Reads the raw userInfo string from the sousuilib preferences file and parses it, so the
        // checks see exactly the fields that were stored.
        return JsonParser.parseString(context.getSharedPreferences("sousuilib", Context.MODE_PRIVATE)
                .getString("userInfo", null)).getAsJsonObject();
    }
}

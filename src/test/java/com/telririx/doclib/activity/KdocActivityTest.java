/*
 * Opens a stored local presentation in KdocActivity as the local list would, with the stub server
 * acting as the online document service. The test makes a three-page pptx, caps the page count at
 * two and builds the intent from DaoManager's KdocData and the file path. It then waits for the
 * WebView to load an address and fetches that address itself to check the served page and the
 * first page's image. Finally it asks the activity's WebViewClient how it routes several links,
 * using request() to build the requests the WebView would pass.
 */
package com.telririx.doclib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selredex.activity.DocTestHost;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.telririx.bklib.R;
import com.telririx.doclib.data.KdocData;
import com.telririx.doclib.utils.SharedDocUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServerRule;

/**
 * A local document opened online, as the local list opens it: the online document service (SharedDocUtils'
 * settings from projectInfo) shows its pages; the page's links are opened, kept out or close the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KdocActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        DocTestHost.reset(server.server());
    }

    /** A main-frame GET of the address, as the WebView hands its client. */
    public static WebResourceRequest request(final String url) {
        // Only the interface's six methods are implemented, and getRequestHeaders returns null, so
        // a client that reads headers gets nothing.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws for an error status, so a failing address fails the test instead
        // of returning an error body.
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theDocOpensOnlineWithUpToMaxPagePagesAndItsBackAddressClosesIt() throws Exception {
        Doc doc = DocTestHost.localDoc("季度汇报", "pptx", 0);
        DocTestHost.pptx(new File(DaoManager.BASEFILEPATH + "季度汇报.pptx"), 3);
        // Two pages are allowed against three in the file, so the served page must hold two
        // images, not three.
        SharedDocUtils.setWpsMaxPage(DocTestHost.context(), 2);
        KdocData kdocData = DaoManager.getInstance(DocTestHost.context()).getKdocData(doc);
        Intent intent = new Intent(DocTestHost.context(), KdocActivity.class);
        intent.putExtra("kdocData", kdocData);
        intent.putExtra("filePath", DaoManager.BASEFILEPATH + "季度汇报.pptx");
        KdocActivity activity = Robolectric.buildActivity(KdocActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        DocTestHost.waitFor(activity, () -> shadowOf(webView).getLastLoadedUrl() != null);

        String link = shadowOf(webView).getLastLoadedUrl();
        assertTrue(link.startsWith(server.baseUrl() + "kdoc/v1/view/"));
        String page = new String(get(link), StandardCharsets.UTF_8);
        assertTrue(page.contains("<title>季度汇报.pptx</title>"));
        // Splitting on "<img " gives one more piece than there are images: two images give three
        // pieces, hence 2.
        assertEquals(2, page.split("<img ").length - 1);
        BufferedImage first = ImageIO.read(new java.io.ByteArrayInputStream(get(link.replace("/view/", "/page/") + "/1")));
        assertEquals(720, first.getWidth());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A true answer from WebViewClient means the WebView does not load the address itself. The
        // document view loads in place; a report address on the same server and any other host are
        // kept out; the back address closes the screen.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(link)));
        assertTrue(client.shouldOverrideUrlLoading(webView, request(server.baseUrl() + "kdoc/v1/report?id=1")));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://elsewhere.example/ad")));
        // Checked before the back address, so none of the earlier links can be what closed the
        // screen.
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(webView, request(server.baseUrl() + "kdoc/v1/back")));
        assertTrue(activity.isFinishing());
    }
}

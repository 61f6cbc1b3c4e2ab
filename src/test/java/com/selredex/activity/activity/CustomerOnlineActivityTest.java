/*
 * Drives customer service, reached from the My tab's rlCustomer row, against the stub server. The
 * customer URL is pointed at the stub's page and the WebView's last loaded URL is checked. The
 * staff status on the server decides between the chat page and the WeChat page. The page's file
 * chooser is answered through DocManagerActivity's result. A link the page navigates to is
 * downloaded into DaoManager.BASEFILEPATH and announced on EventBus as a saved KdocData.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.selredex.activity.dao.DaoManager;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.doclib.data.KdocData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Customer service from the My tab: the chat page the server's status answer picks, a file the page asks
 * for, and a file link saved to the app's documents.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerOnlineActivityTest extends MyTabHostTestBase {

    /**
     * Each call stores the customer URL before opening, then starts a new screen from the My tab,
     * so a test can open it twice after changing server state.
     */
    private CustomerOnlineActivity openCustomer() {
        SharedUtils.setCustomerUrl(app, stub.baseUrl() + "pages/customer.html");
        HomeActivity my = openMyTab();
        my.findViewById(R.id.rlCustomer).performClick();
        return started(my, CustomerOnlineActivity.class);
    }

    /**
     * Null until the screen has told its WebView to load something, which is what the waits poll
     * for.
     */
    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webCustomer)).getLastLoadedUrl();
    }

    @Test
    public void theChatPageOpensFromTheServersStatusAnswer() throws Exception {
        CustomerOnlineActivity customer = openCustomer();
        waitFor(() -> loaded(customer) != null);
        // With staff online, the screen loads the configured customer page with a name query
        // appended; the URL is the assertion message so a mismatch shows what was loaded.
        assertTrue(loaded(customer), loaded(customer).startsWith(stub.baseUrl() + "pages/customer.html?name="));

        // no staff online: the WeChat customer service page instead
        stub.state().accounts().staff().get(0).getAsJsonObject().addProperty("status", 0);
        // The staff status is put back to 1 in finally so the rest of this test's server state
        // sees staff online even if the second opening fails.
        try {
            CustomerOnlineActivity wx = openCustomer();
            waitFor(() -> loaded(wx) != null);
            assertTrue(loaded(wx), loaded(wx).startsWith(stub.baseUrl() + "m/customer-wx.html?cUrl="));
        } finally {
            stub.state().accounts().staff().get(0).getAsJsonObject().addProperty("status", 1);
        }
    }

    @Test
    public void aDocumentChosenForThePageIsHandedToIt() throws Exception {
        // An empty file plus a stored record with this base path gives DocManagerActivity one row
        // to pick, and its Uri is what the page must receive.
        File file = new File(DaoManager.BASEFILEPATH, "方案.pptx");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        KdocData kdocData = new KdocData();
        kdocData.setName("方案");
        kdocData.setFormat("pptx");
        kdocData.setBasePath(DaoManager.BASEFILEPATH);
        DaoManager.getInstance(app).addDoc(kdocData, app);

        CustomerOnlineActivity customer = openCustomer();
        WebView web = customer.findViewById(R.id.webCustomer);
        AtomicReference<Uri[]> sent = new AtomicReference<>();
        // Plays the page's part: it asks for a file through the chrome client, and the callback
        // records the Uris the screen hands back.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                sent.set(value);
            }
        }, new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"*/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
            }
        });
        // Clicking rlTakePhoto must launch DocManagerActivity for a result, not a system picker.
        customer.findViewById(R.id.rlTakePhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(customer).getNextStartedActivityForResult();
        assertEquals(DocManagerActivity.class.getName(), pick.intent.getComponent().getClassName());

        // The picker is built from the very intent the customer screen sent, so it knows it was
        // opened to choose a file and returns a result.
        DocManagerActivity docs = Robolectric.buildActivity(DocManagerActivity.class, pick.intent).setup().get();
        waitFor(() -> docs.findViewById(R.id.rlDocItem) != null);
        docs.findViewById(R.id.rlDocItem).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(docs).getResultCode());
        // Feeding the picker's result back under the original request should complete the chooser
        // callback with the picked file's Uri.
        shadowOf(customer).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(docs).getResultIntent());
        assertNotNull(sent.get());
        assertEquals(Uri.fromFile(file), sent.get()[0]);
    }

    /**
     * EventBus subscriber that keeps the last KdocData posted, used to see when a download is
     * saved.
     */
    public static class Saved {
        final AtomicReference<KdocData> doc = new AtomicReference<>();

        @Subscribe
        public void onKdocData(KdocData kdocData) {
            doc.set(kdocData);
        }
    }

    @Test
    public void aFileLinkDownloadsIntoTheAppsDocuments() throws Exception {
        File file = new File(DaoManager.BASEFILEPATH, "使用指南.pdf");
        // Deleting any earlier copy means the later exists check proves this download wrote the
        // file.
        file.delete();
        CustomerOnlineActivity customer = openCustomer();
        WebView web = customer.findViewById(R.id.webCustomer);
        String link = stub.baseUrl() + "m/files/%E4%BD%BF%E7%94%A8%E6%8C%87%E5%8D%97.pdf?download=%E4%BD%BF%E7%94%A8%E6%8C%87%E5%8D%97.pdf";
        // Binds the download service and gives the disk room, since the download path needs both
        // under Robolectric.
        DocTestHost.downloadService(app);
        Saved saved = new Saved();
        // Registered before the link is followed so the saved event cannot be missed, and
        // unregistered in finally so it does not stay subscribed for later tests.
        EventBus.getDefault().register(saved);
        try {
            // Plays the page navigating to the link; the test then expects the screen to save it
            // as 使用指南.pdf.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            confirm(customer);
            waitFor(() -> saved.doc.get() != null);
        } finally {
            EventBus.getDefault().unregister(saved);
        }
        assertTrue(file.exists());
        assertEquals("使用指南", saved.doc.get().getName());
        assertTrue(saved.doc.get().isSaveStatus());
    }
}

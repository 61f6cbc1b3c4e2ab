/*
 * Exercises cytara's download manager screen and DownloadService under Robolectric against a stub
 * server. setUp grants storage permissions, clears the static download listener and empties
 * FileProvider's static root cache, which is cleared again after each test. This keeps state left
 * by one test from steering the next. One test seeds two files in the 文库 folder of external
 * storage and goes through listing, send, delete and the help page with its link handling. The
 * other starts the service with an apk and a patch, plays the system download manager through
 * GoodsHost.runDownloads, and checks where each file ends up.
 */
package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import cn.cytara.dialog.ApplyDialog;
import cn.cytara.dialog.DeleteDialog;
import cn.cytara.service.DownloadService;

import com.selredex.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import stubserver.StubServerRule;

/** cytara's downloads: the download manager's list, delete, send and help, and what DownloadService does with a download. */
@RunWith(RobolectricTestRunner.class)
public class DownManagerActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        CytaraHost.reset(server.server());
        // Granting both storage permissions up front keeps the screens from stopping at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DownloadService.setDownListener(null); // a pay screen of an earlier test
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the roots of each authority (folders of the test that used it first) in a static cache; the
     * tests share one sandbox, each with its own folders.
     */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The cache is reached by its private field name; getDeclaredField throws
        // NoSuchFieldException if FileProvider has no such field, failing every test in setUp.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void theDownloadManagerListsDeletesAndSendsTheDownloads() throws Exception {
        CytaraHost.startHome();
        // The files are written before the activity is built, because the list already counts them
        // right after setup.
        File folder = new File(Environment.getExternalStorageDirectory(), "文库");
        folder.mkdirs();
        File pptx = new File(folder, "年终工作总结PPT(www.download-site.example).pptx");
        Files.write(pptx.toPath(), "ppt".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder, "应届生求职简历(www.download-site.example).docx").toPath(), "doc".getBytes(StandardCharsets.UTF_8));
        DownManagerActivity downs = Robolectric.buildActivity(DownManagerActivity.class).setup().get();
        ListView lvDowns = downs.findViewById(R.id.lvDowns);
        assertEquals(2, lvDowns.getAdapter().getCount());
        // The empty view stays hidden while the folder holds files; rlEmtpy is the id as it
        // stands.
        assertEquals(View.GONE, downs.findViewById(R.id.rlEmtpy).getVisibility());

        // Delete with nothing selected only toasts; no dialog is shown.
        downs.findViewById(R.id.tvDelete).performClick();
        assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());
        // The row is looked up by name instead of assuming an order; performItemClick is given
        // that row as both position and id to select it.
        int row = GoodsHost.rows(lvDowns, R.id.tvName).indexOf(pptx.getName());
        lvDowns.performItemClick(null, row, row);
        downs.findViewById(R.id.tvSend).performClick();
        // Send with a selection shows an ApplyDialog with the WPS option visible; cancel closes it
        // before delete is tried.
        Dialog send = ShadowDialog.getLatestDialog();
        assertTrue(send instanceof ApplyDialog && send.isShowing());
        assertEquals(View.VISIBLE, send.findViewById(R.id.llWps).getVisibility());
        send.findViewById(R.id.btnCancel).performClick();
        downs.findViewById(R.id.tvDelete).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        assertTrue(delete instanceof DeleteDialog && delete.isShowing());
        // Confirming in the DeleteDialog removes the file from disk, and the list is left with
        // only the docx.
        delete.findViewById(R.id.tvDelete).performClick();
        assertFalse(pptx.exists());
        assertEquals(Collections.singletonList("应届生求职简历(www.download-site.example).docx"),
                GoodsHost.rows(lvDowns, R.id.tvName));

        // The help screen loads apply/help.html from the stub server; fetching that page directly
        // shows it mentions the folder.
        downs.findViewById(R.id.tvRight).performClick();
        WebH5HelpActivity help = GoodsHost.next(downs, WebH5HelpActivity.class);
        String url = shadowOf((WebView) help.findViewById(R.id.wvWeb)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "apply/help.html", url);
        assertTrue(GoodsHost.page(url).contains("文库"));

        // a phone link goes to the dialer; a server redirect loads in the same page
        WebView page = help.findViewById(R.id.wvWeb);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // true means the app handled the link itself, here by starting ACTION_VIEW on the same
        // tel: data.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:4000000000"));
        Intent dial = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // The request overload, flagged as a redirect, returns false, so the WebView loads it in
        // place and no activity is started; the anonymous class supplies only the interface's six
        // methods.
        assertFalse(client.shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(server.baseUrl() + "apply/help.html"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }));
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void aDownloadedApkGoesToTheInstallerAndAPatchToThePatchManager() throws Exception {
        // Each service start gets its own startId (1, then 2); runDownloads fetches the enqueued
        // request, marks it done and broadcasts completion.
        ServiceController<DownloadService> apk = Robolectric.buildService(DownloadService.class, download("app.apk", "app"))
                .create().startCommand(0, 1);
        GoodsHost.runDownloads(RuntimeEnvironment.getApplication());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install Uri comes from FileProvider under the app's authority and the external root,
        // with the folder name percent-encoded ahead of app.apk.
        assertEquals("content://com.selredex.activity.fileprovider/external/%E6%96%87%E5%BA%93/app.apk",
                install.getData().toString());
        // The service stops itself once the installer is started, and is destroyed before the next
        // one starts.
        assertTrue(shadowOf(apk.get()).isStoppedBySelf());
        apk.destroy();

        // A .apatch file goes to the internal files folder under apatch/, holds the stub server's
        // body, and starts no activity.
        Robolectric.buildService(DownloadService.class, download("patch.apatch", "patch")).create().startCommand(0, 2);
        GoodsHost.runDownloads(RuntimeEnvironment.getApplication());
        File patch = new File(RuntimeEnvironment.getApplication().getFilesDir(), "apatch/patch.apatch");
        assertEquals("stub server file: patch.apatch\n", new String(Files.readAllBytes(patch.toPath()), StandardCharsets.UTF_8));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // restarted by the system after it was killed, without an intent
        Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 3);
    }

    /**
     * The file is served under cytara/files/ of the stub server, and the name extra travels with
     * it.
     */
    private Intent download(String file, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("url", server.baseUrl() + "cytara/files/" + file).putExtra("name", name);
    }
}

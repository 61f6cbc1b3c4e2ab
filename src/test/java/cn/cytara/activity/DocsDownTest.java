/*
 * Drives the library's document download screen against a stub server. An order is placed for a
 * goods id and, where the test wants, marked paid. Either download button then leads to
 * MyDocsActivity, with the file saved under doc/ in the app's external files folder. Storage
 * folders are forgotten before and after each test, so files of one test do not reach the next.
 * The first test follows the file into MyDocs to send and delete it. The second checks a refused
 * permission and an unpaid order before the download goes through.
 */
package cn.cytara.activity;

import static cn.cytara.activity.CytaraUser.answerPermissions;
import static cn.cytara.activity.CytaraUser.open;
import static cn.cytara.activity.CytaraUser.started;
import static cn.cytara.activity.CytaraUser.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import cn.cytara.sousuilib.utils.SharedUtils;

import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import stubserver.StubServerRule;

/** sousuilib's DocsDownActivity (reached only through the manifest) and the MyDocsActivity it opens. */
@RunWith(RobolectricTestRunner.class)
public class DocsDownTest {

    /**
     * As a JUnit rule the stub server is running before setUp, which hands it to the host.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Reset comes before startHome, so the home screen talks to this test's server.
        CytaraHost.reset(server.server());
        CytaraUser.forgetStorageFolders();
        home = CytaraHost.startHome();
    }

    @After
    public void tearDown() throws Exception {
        CytaraUser.forgetStorageFolders();
    }

    @Test
    public void theFirstButtonDownloadsTheBoughtDocumentIntoMyDocsWhereItIsSentAndDeleted() throws Exception {
        // Order 41 for goods 101 must match the extras docsDown puts in; paying it before the
        // screen opens lets the first click download at once.
        CytaraUser.order(server, SharedUtils.getUserInfo(home).getAccessToken(), 41, 1, 101);
        server.markOrderPaid("41");
        final DocsDownActivity down = open(DocsDownActivity.class, docsDown(41, 101));
        DocTestHost.downloadService(down);

        down.findViewById(R.id.btnDownOne).performClick();
        // The download takes time, so the test polls; peekNextStartedActivity leaves the intent in
        // place for started() on the next line.
        answerPermissions(down, true);
        CytaraUser.waitFor(() -> shadowOf(down).peekNextStartedActivity() != null);
        Intent docs = started(down, MyDocsActivity.class);
        // The expected name is the goods title with a site tag and the extension of the stored
        // file docs/101.pptx.
        String name = "年终工作总结PPT(www.docs-site.example).pptx";
        assertEquals(name, docs.getStringExtra("fileName"));

        MyDocsActivity my = open(MyDocsActivity.class, docs);
        // Settle before reading the list, so its rows come from the loaded folder.
        CytaraHost.settle();
        ListView list = my.findViewById(R.id.lvDocs);
        assertEquals(Collections.singletonList(name), CytaraHost.rows(list));
        // The file must sit under doc/ in the app-specific external folder, byte for byte equal to
        // the server's stored copy.
        File file = new File(my.getExternalFilesDir(null), "doc/" + name);
        assertArrayEquals(Files.readAllBytes(server.server().store().file("cytara", "docs/101.pptx").toPath()),
                Files.readAllBytes(file.toPath()));

        // send: without QQ it says so; with QQ the file goes to it
        my.findViewById(R.id.tvSend).performClick();
        // The first tap, with no QQ package, only toasts; after the shadow package manager
        // installs one, the same tap starts ACTION_SEND with a stream Uri ending in /doc/name.
        my.findViewById(R.id.llComputer).performClick();
        assertEquals("未安装QQ，无法发送电脑！", toast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(my.getPackageManager()).installPackage(qq);
        my.findViewById(R.id.llComputer).performClick();
        Intent send = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/doc/" + name));

        // Delete needs the popup's confirm; once settled, the file is gone from disk and the empty
        // view shows.
        my.findViewById(R.id.tvDelete).performClick();
        my.findViewById(R.id.xpopupConfirm).performClick();
        CytaraHost.settle();
        assertTrue(!file.exists());
        assertEquals(View.VISIBLE, my.findViewById(R.id.rlEmpty).getVisibility());
    }

    @Test
    public void theSecondButtonNeedsThePermissionAndAPaidOrderThenDownloads() throws Exception {
        CytaraUser.order(server, SharedUtils.getUserInfo(home).getAccessToken(), 42, 1, 105);
        // Order 42 is left unpaid on purpose, so the second attempt below must be refused.
        final DocsDownActivity down = open(DocsDownActivity.class, docsDown(42, 105));

        down.findViewById(R.id.btnDownTwo).performClick();
        // A denied permission gives the toast and no download.
        answerPermissions(down, false);
        assertEquals("文件读写权限已被禁止！", toast());

        down.findViewById(R.id.btnDownTwo).performClick();
        // Granted but unpaid: the buy-first toast, and getNextStartedActivity returns null because
        // nothing was started.
        answerPermissions(down, true);
        CytaraHost.settle();
        assertEquals("请先购买该文档", toast());
        assertNull(shadowOf(down).getNextStartedActivity());

        server.markOrderPaid("42");
        // The grant from the second click still stands, so this third click needs no permission
        // answer.
        down.findViewById(R.id.btnDownTwo).performClick();
        CytaraUser.waitFor(() -> shadowOf(down).peekNextStartedActivity() != null);
        String name = started(down, MyDocsActivity.class).getStringExtra("fileName");
        assertEquals("应届生求职简历(www.docs-site.example).docx", name);
        assertArrayEquals(Files.readAllBytes(server.server().store().file("cytara", "docs/105.docx").toPath()),
                Files.readAllBytes(new File(down.getExternalFilesDir(null), "doc/" + name).toPath()));
    }

    /**
     * orderId and goodsId go in as int extras, alongside the title.
     */
    private Intent docsDown(int orderId, int goodsId) {
        return new Intent(home, DocsDownActivity.class).putExtra("title", "下载文档").putExtra("orderId", orderId)
                .putExtra("goodsId", goodsId);
    }
}

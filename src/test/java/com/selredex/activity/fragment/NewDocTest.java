/*
 * Drives the new-document screen under Robolectric the way a user reaches it. openNewDoc clicks
 * the Documents tab's create button, takes the intent that click started and builds NewDocActivity
 * from it. Each test gets a fresh stub server from the rule and hands it to DocTestHost.reset. It
 * also registers Host on the default EventBus, so events the document screens post land in the
 * DocFragment the home screen hosts. grantStorage and pick play the user's part in the permission
 * and picker steps. The tests then check the database, the copied files and the home tab's lists.
 */
package com.selredex.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.selredex.activity.activity.NewDocActivity;
import com.selredex.activity.activity.SlideEditorActivity;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.telririx.bklib.events.NorsavioDocEventMsg;
import com.telririx.doclib.activity.KdocActivity;
import com.telririx.doclib.data.KdocData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import stubserver.StubServerRule;

/**
 * New document, reached from the Documents tab's create button.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDocTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private DocFragment docFragment;
    private AppCompatActivity home;
    private NewDocActivity newDoc;

    /** The host's part: the events of the document screens reach the tab (HomeActivity's hooks). */
    public class Host {
        @Subscribe
        public void onDocEvent(NorsavioDocEventMsg msg) {
            docFragment.handleNorsavioDocEvent(msg);
        }

        @Subscribe
        public void onKdocData(KdocData kdocData) {
            docFragment.handleKdocData(kdocData);
        }
    }

    /**
     * Host is a non-static inner class, so its handlers reach this test instance's docFragment.
     * Events are only expected after openNewDoc has assigned that field.
     */
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        DocTestHost.reset(server.server());
        EventBus.getDefault().register(host);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault() lives for the whole test process. Without this, each earlier
        // test's Host would stay subscribed and forward events into that test's stale fragment.
        EventBus.getDefault().unregister(host);
    }

    private void openNewDoc() {
        docFragment = new DocFragment();
        home = DocTestHost.host(docFragment);
        home.findViewById(R.id.fabCreate).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so this check is against
        // the create button's launch and later calls see only newer launches.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NewDocActivity.class.getName(), intent.getComponent().getClassName());
        newDoc = Robolectric.buildActivity(NewDocActivity.class, intent).setup().get();
        DocTestHost.settle(newDoc);
    }

    /** The storage permission as the user gives it: the app's explanation first, then the system's. */
    private void grantStorage() {
        // The app's own explanation button, 去开启, is what raises the system request. The shadow
        // only records that request, so the grant is applied to the application shadow and the
        // result is delivered by hand.
        DocTestHost.text(newDoc.getWindow().getDecorView(), "去开启").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(newDoc).getLastRequestedPermission();
        shadowOf(newDoc.getApplication()).grantPermissions(request.requestedPermissions);
        // Two grant results match the request only while the app asks for exactly two permissions;
        // any other count leaves the arrays mismatched.
        newDoc.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        DocTestHost.settle(newDoc);
    }

    @Test
    public void theCreatePageShowsTheServersCreateListsAndPagesInMoreProducts() throws Exception {
        openNewDoc();
        RecyclerView recycler = newDoc.findViewById(R.id.recyclerDocs);

        assertNotNull(DocTestHost.text(recycler, "精选热榜"));
        assertNotNull(DocTestHost.text(recycler, "商业计划书路演"));
        assertNotNull(DocTestHost.text(recycler, "工作总结"));
        // the first select page: the six newest products of category 1, two a row
        int rows = recycler.getAdapter().getItemCount();
        recycler.scrollToPosition(2);
        DocTestHost.settle(newDoc);
        assertNotNull(DocTestHost.text(recycler, "热门模板"));
        assertNotNull(DocTestHost.text(recycler, "年终工作总结汇报"));

        // Reaching the last row is what asks for the next product page. rows was counted before
        // this, so the check below measures only the added rows.
        recycler.smoothScrollToPosition(rows - 1);
        DocTestHost.settle(newDoc);

        // the next product page (products 7 to 11, paired: two rows) is added below
        assertEquals(rows + 2, recycler.getAdapter().getItemCount());
        // With R rows before, the count is now R + 2, so position count - 2, which equals R, is
        // the first added row.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 2);
        DocTestHost.settle(newDoc);
        assertNotNull(DocTestHost.text(recycler, "开题报告模板"));
    }

    @Test
    public void aBlankSlideDocOpensInTheEditorAndIsListedInTheTab() throws Exception {
        DocTestHost.login(server.server(), false);
        openNewDoc();

        newDoc.findViewById(R.id.rlCreateDoc).performClick();
        DocTestHost.settle(newDoc);
        grantStorage();

        Intent editor = shadowOf(newDoc).getNextStartedActivity();
        assertEquals(SlideEditorActivity.class.getName(), editor.getComponent().getClassName());
        long docId = editor.getLongExtra("docId", 0);
        // The full name is needed because this is the cc.norsavio.dblib DaoManager, not the
        // com.selredex one imported for the import tests.
        assertEquals(3, cc.norsavio.dblib.dao.DaoManager.getInstance(newDoc).findDoc(docId).getType());
        assertTrue(newDoc.isFinishing());
        DocTestHost.settle(home);
        String name = cc.norsavio.dblib.dao.DaoManager.getInstance(newDoc).findDoc(docId).getName();
        assertEquals(name, DocTestHost.names((RecyclerView) home.findViewById(R.id.recyclerCloudDocs)));
    }

    /**
     * setLength alone gives a file of exactly the wanted size with no presentation inside, so the
     * import gets only a name and a size to go on.
     */
    private File pptFile(String name, long bytes) throws Exception {
        File file = new File(newDoc.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        return file;
    }

    /** Picks the file in the system's document picker the import opened. */
    private void pick(File file) {
        Intent picker = shadowOf(newDoc).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(newDoc).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        DocTestHost.settle(newDoc);
    }

    @Test
    public void importingAPptIsForMembersAndMakesALocalDocOpenedOnline() throws Exception {
        DocTestHost.login(server.server(), false);
        openNewDoc();
        newDoc.findViewById(R.id.rlExportDoc).performClick();
        DocTestHost.settle(newDoc);
        assertNotNull(DocTestHost.text(newDoc.getWindow().getDecorView(), "开通会员"));
        assertNull(shadowOf(newDoc).getLastRequestedPermission());

        DocTestHost.login(server.server(), true);
        DocTestHost.text(newDoc.getWindow().getDecorView(), "开通会员").performClick();
        // The prompt's click starts another screen. Taking that intent off the queue here means
        // the getNextStartedActivity after the import returns the online viewer instead.
        shadowOf(newDoc).getNextStartedActivity();
        newDoc.findViewById(R.id.rlExportDoc).performClick();
        DocTestHost.settle(newDoc);
        grantStorage();
        pick(pptFile("年会.pptx", 2048));

        List<Doc> docs = DaoManager.getInstance(newDoc).getDocLists(1, null);
        assertEquals(1, docs.size());
        assertEquals("年会", docs.get(0).getName());
        assertEquals(1, docs.get(0).getStatus());
        assertEquals(2048, new File(DaoManager.BASEFILEPATH + "年会.pptx").length());
        Intent online = shadowOf(newDoc).getNextStartedActivity();
        assertEquals(KdocActivity.class.getName(), online.getComponent().getClassName());
        assertEquals(DaoManager.BASEFILEPATH + "年会.pptx", online.getStringExtra("filePath"));
        DocTestHost.settle(home);
        assertEquals("年会", DocTestHost.names((RecyclerView) home.findViewById(R.id.recyclerDocs)));
    }

    @Test
    public void anImportOver9Point5MBIsRefused() throws Exception {
        DocTestHost.login(server.server(), true);
        openNewDoc();
        newDoc.findViewById(R.id.rlExportDoc).performClick();
        DocTestHost.settle(newDoc);
        grantStorage();

        // 9.5 * 1048576 is exactly 9961472, so this file is one byte over. The next file is
        // exactly 9961472 bytes and is taken, so the limit includes its end value.
        pick(pptFile("大文件.ppt", (long) (9.5 * 1048576) + 1));

        assertNotNull(DocTestHost.text(newDoc.getWindow().getDecorView(), "导入文档限制9.5MB以内"));
        assertEquals(0, DaoManager.getInstance(newDoc).getDocLists(1, null).size());
        DocTestHost.text(newDoc.getWindow().getDecorView(), "确定").performClick();
        // pickAgain reopens the import without grantStorage, because this test already granted
        // storage on the application shadow, so the import has to go straight to the picker.
        pickAgain(pptFile("小文件.ppt", (long) (9.5 * 1048576)));
        assertEquals(1, DaoManager.getInstance(newDoc).getDocLists(1, null).size());
    }

    private void pickAgain(File file) {
        newDoc.findViewById(R.id.rlExportDoc).performClick();
        DocTestHost.settle(newDoc);
        pick(file);
    }
}

/*
 * Tests DocFragment's local list: files on disk under BASEFILEPATH with database rows, outside the
 * recycle bin. Each test seeds docs through DocTestHost.localDoc, opens the second tab of
 * tabDocIndicator, and then works rows by clicking their body or through the more popup. Started
 * activities are popped from the shadow's queue. Effects are checked on disk, in the database and
 * in the list's names. Membership decides whether share and convert go ahead or show the 开通会员
 * popup.
 */
package com.selredex.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.selredex.activity.activity.DocLimitActivity;
import com.selredex.activity.activity.PicturePreviewActivity;
import com.selredex.activity.activity.TransformActivity;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.doclib.activity.KdocActivity;
import com.telririx.doclib.data.KdocData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServerRule;

/**
 * The Documents tab's local list: the files the app holds, as a started user works them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDocTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private AppCompatActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        DocTestHost.reset(server.server());
    }

    private void openTab() {
        activity = DocTestHost.host(new DocFragment());
        // The cloud list is the tab shown by default, so tab 1 is selected and settled before the
        // local recycler is read.
        TabLayout tabs = activity.findViewById(R.id.tabDocIndicator);
        tabs.getTabAt(1).select();
        DocTestHost.settle(activity);
        recycler = activity.findViewById(R.id.recyclerDocs);
    }

    private void more(String name, String action) {
        DocTestHost.row(recycler, name).findViewById(R.id.ibtnMore).performClick();
        DocTestHost.settle(activity);
        DocTestHost.text(activity.getWindow().getDecorView(), action).performClick();
        DocTestHost.settle(activity);
    }

    private Intent open(String name) {
        // Clicking the row body, not its more button, opens the doc. The started intent is popped
        // and returned, or null if nothing was started.
        DocTestHost.row(recycler, name).findViewById(R.id.rlDocItem).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theListIsTheFilesTheAppHoldsOutsideTheRecycleBin() throws Exception {
        // The last argument is the file's size in bytes, as the 200-byte length check in the
        // rename test shows.
        DocTestHost.localDoc("季度汇报", "pptx", 100);
        Doc recycled = DocTestHost.localDoc("旧文档", "pptx", 100);
        // recycleDoc moves the row into the recycle bin, so it must drop out of the list.
        DaoManager.getInstance(DocTestHost.context()).recycleDoc(recycled.getID(), DocTestHost.context());
        DocTestHost.localDoc("封面", "png", 100);

        openTab();

        assertTrue(DocTestHost.names(recycler).contains("季度汇报"));
        assertTrue(DocTestHost.names(recycler).contains("封面"));
        assertFalse(DocTestHost.names(recycler).contains("旧文档"));
    }

    @Test
    public void anImageOpensInThePreviewAndADocOnlineUnlessItIsPastTheLimits() throws Exception {
        DocTestHost.localDoc("封面", "png", 100);
        Doc slides = DocTestHost.localDoc("季度汇报", "pptx", 100);
        DocTestHost.localDoc("说明", "docx", 100);
        // One byte over 9.8 MB: 9.8 × 1048576 = 10276044.8, the cast gives 10276044, and adding 1
        // makes 10276045 bytes.
        DocTestHost.localDoc("大演示", "pptx", (long) (9.8 * 1024 * 1024) + 1);
        openTab();

        Intent preview = open("封面");
        // An image opens in the picture preview and carries its KdocData, with format png.
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("png", ((KdocData) preview.getSerializableExtra("kdocData")).getFormat());

        Intent online = open("季度汇报");
        assertEquals(KdocActivity.class.getName(), online.getComponent().getClassName());
        // The online viewer gets the path built from BASEFILEPATH, the name and the extension.
        assertEquals(DaoManager.BASEFILEPATH + "季度汇报.pptx", online.getStringExtra("filePath"));
        assertEquals(slides.getID(), ((KdocData) online.getSerializableExtra("kdocData")).getId());

        // The docx and the oversized pptx both go to DocLimitActivity instead of the online
        // viewer.
        assertEquals(DocLimitActivity.class.getName(), open("说明").getComponent().getClassName());
        assertEquals(DocLimitActivity.class.getName(), open("大演示").getComponent().getClassName());
    }

    /** Renames a local doc through its row's 重命名 popup. */
    private void rename(String from, String to) {
        // The popup's input and confirm button are found from the decor view because they belong
        // to the popup, not to the fragment's layout.
        more(from, "重命名");
        EditText input = activity.getWindow().getDecorView().findViewById(R.id.xpopupInput);
        input.setText(to);
        activity.getWindow().getDecorView().findViewById(R.id.xpopupConfirm).performClick();
        DocTestHost.settle(activity);
    }

    @Test
    public void renamingALocalDocRenamesItsFile() throws Exception {
        DocTestHost.localDoc("季度汇报", "pptx", 100);
        openTab();

        rename("季度汇报", "年度汇报");

        // The file on disk is renamed along with the row, and the list shows only the new name.
        assertTrue(new File(DaoManager.BASEFILEPATH + "年度汇报.pptx").exists());
        assertFalse(new File(DaoManager.BASEFILEPATH + "季度汇报.pptx").exists());
        assertEquals("年度汇报", DocTestHost.names(recycler));
    }

    @Test
    public void renamingOntoAnotherDocsNameKeepsThatDocsFile() throws Exception {
        DocTestHost.localDoc("季度汇报", "pptx", 100);
        DocTestHost.localDoc("年度汇报", "pptx", 200);
        openTab();

        rename("季度汇报", "年度汇报");

        // Renaming onto a taken name must not overwrite that file: it keeps its 200 bytes. The
        // renamed doc's old file is gone.
        assertEquals(200, new File(DaoManager.BASEFILEPATH + "年度汇报.pptx").length());
        assertFalse(new File(DaoManager.BASEFILEPATH + "季度汇报.pptx").exists());
    }

    @Test
    public void deletingALocalDocMovesItToTheRecycleBin() throws Exception {
        Doc doc = DocTestHost.localDoc("季度汇报", "pptx", 100);
        openTab();

        more("季度汇报", "删除");
        DocTestHost.text(activity.getWindow().getDecorView(), "删除").performClick();
        DocTestHost.settle(activity);

        // The row's folder becomes the recycle folder id from shared settings, while the file
        // stays on disk.
        assertEquals(SharedUtils.getRecycleFolderID(activity),
                (long) DaoManager.getInstance(activity).findDoc(doc.getID()).getFolderId());
        assertTrue(new File(DaoManager.BASEFILEPATH + "季度汇报.pptx").exists());
        assertEquals("", DocTestHost.names(recycler));
    }

    @Test
    public void sharingIsForMembersAndHandsACopyToTheChooser() throws Exception {
        DocTestHost.localDoc("季度汇报", "pptx", 100);
        DocTestHost.login(server.server(), false);
        openTab();

        more("季度汇报", "分享");
        assertNotNull(DocTestHost.text(activity.getWindow().getDecorView(), "开通会员"));
        // A non-member gets the 开通会员 popup and no chooser is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The user is logged in again as a member. The popup's click starts an activity that is
        // popped here, so the next pop reads the chooser.
        DocTestHost.login(server.server(), true);
        DocTestHost.text(activity.getWindow().getDecorView(), "开通会员").performClick();
        shadowOf(activity).getNextStartedActivity();
        more("季度汇报", "分享");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and that intent's stream Uri points into share/doc,
        // the copy made for sharing.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("share/doc/季度汇报.pptx"));
    }

    @Test
    public void convertingIsForMembersAndOpensTheConversionOfTheDoc() throws Exception {
        Doc doc = DocTestHost.localDoc("季度汇报", "pptx", 100);
        DocTestHost.login(server.server(), false);
        openTab();

        more("季度汇报", "格式转换");
        assertNotNull(DocTestHost.text(activity.getWindow().getDecorView(), "开通会员"));
        DocTestHost.text(activity.getWindow().getDecorView(), "开通会员").performClick();
        // The activity started by the popup is popped and discarded, so the next pop reads the
        // conversion intent.
        shadowOf(activity).getNextStartedActivity();

        DocTestHost.login(server.server(), true);
        more("季度汇报", "格式转换");
        Intent transform = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransformActivity.class.getName(), transform.getComponent().getClassName());
        // The conversion opens on this doc, matched by its id.
        assertEquals(doc.getID(), ((KdocData) transform.getSerializableExtra("kdocData")).getId());
    }
}

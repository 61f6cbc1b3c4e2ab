/*
 * Each test starts from DocTestHost.reset against the rule's server. The cloud test creates
 * documents on the server, moves each one to folder 0 through the update API, and mirrors it in
 * the norsavio local store. The local test adds documents with real files to the app's own
 * DaoManager and recycles them. The bin opens with folder 0 and the recycle folder id, and after
 * every click DocTestHost.settle lets the screen finish before the test reads the server, both
 * local stores and the list rows.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.doclib.data.KdocData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.DocApi;
import stubserver.State;
import stubserver.StubServerRule;

/**
 * The recycle bin, opened from Settings: the cloud documents deleted to folder 0, and the local ones in the
 * recycle folder.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Null until openRecycleBin runs; deletedCloudDoc falls back to the host context while it is
     * null.
     */
    private FolderDocActivity activity;

    @Before
    public void setUp() throws Exception {
        DocTestHost.reset(server.server());
    }

    /** As SettingActivity opens it. */
    private void openRecycleBin() {
        Intent intent = new Intent(DocTestHost.context(), FolderDocActivity.class);
        // Folder 0 is where the cloud documents go when deleted; the local folder id is the one
        // shared storage keeps for the bin.
        intent.putExtra("folderId", 0L);
        intent.putExtra("localFolderId", SharedUtils.getRecycleFolderID(DocTestHost.context()));
        activity = Robolectric.buildActivity(FolderDocActivity.class, intent).setup().get();
        // Settled so both lists are filled before any row is read.
        DocTestHost.settle(activity);
    }

    /** A cloud document the user deleted from the Documents tab (kept locally, in folder 0). */
    private long deletedCloudDoc(State.User user, String k, String name) throws Exception {
        // The new document's id is read from data.id of the server's reply.
        long id = DocTestHost.createCloudDoc(server.server(), user, k, name, 3).getAsJsonObject("data").get("id").getAsLong();
        // Moving a cloud document to folder 0 is what deleting it from the Documents tab does on
        // the server.
        DocTestHost.call(server.server(), user, "cloud/v1/auth/doc/update?id=" + id + "&folderId=0");
        long time = System.currentTimeMillis() / 1000;
        // The local row carries the cloud id and the same created and updated times, so the two
        // stores describe one document.
        cc.norsavio.dblib.dao.DaoManager.getInstance(activity != null ? activity : DocTestHost.context())
                .addDoc(k, name, 3, null, 0, 0, 0, 0, 0, id, time, time);
        return id;
    }

    /**
     * Finds the button by its text anywhere in the decor view, so it also reaches dialog buttons,
     * then settles.
     */
    private void confirm(String button) {
        DocTestHost.text(activity.getWindow().getDecorView(), button).performClick();
        DocTestHost.settle(activity);
    }

    @Test
    public void aDeletedCloudDocIsRestoredByAMemberAndPurged() throws Exception {
        State.User user = DocTestHost.login(server.server(), false);
        long restored = deletedCloudDoc(user, "SLIDE-A", "要恢复的演示");
        long purged = deletedCloudDoc(user, "SLIDE-B", "要清除的演示");
        openRecycleBin();
        RecyclerView recycler = activity.findViewById(R.id.recyclerCloudDocs);
        // The document made second is listed first.
        assertEquals("要清除的演示,要恢复的演示", DocTestHost.names(recycler));

        DocTestHost.row(recycler, "要恢复的演示").findViewById(R.id.rlDocItem).performClick();
        DocTestHost.settle(activity);
        // A non-member tapping a deleted document is offered membership instead of a restore.
        assertNotNull(DocTestHost.text(activity.getWindow().getDecorView(), "开通会员"));
        confirm("开通会员");

        // Once the user is a member, the same tap offers the restore.
        DocTestHost.member(user);
        DocTestHost.row(recycler, "要恢复的演示").findViewById(R.id.rlDocItem).performClick();
        DocTestHost.settle(activity);
        confirm("恢复");
        // Restoring moves the document to folder 1 both on the server and in the local store.
        assertEquals(1, DocApi.of(server.server()).doc(user, restored).folderId);
        assertEquals(1L, cc.norsavio.dblib.dao.DaoManager.getInstance(activity).findDoc("SLIDE-A").getFolderId());

        DocTestHost.row(recycler, "要清除的演示").findViewById(R.id.ibtnMore).performClick();
        DocTestHost.settle(activity);
        // Deleting takes two confirmations, each in its own popup.
        confirm("删除");
        confirm("删除");
        assertNull(DocApi.of(server.server()).doc(user, purged));
        // After the purge the server has no document, and the local row is left with folder -1.
        assertEquals(-1L, cc.norsavio.dblib.dao.DaoManager.getInstance(activity).findDoc("SLIDE-B").getFolderId());
        assertEquals("", DocTestHost.names(recycler));
    }

    private Doc recycledLocalDoc(String name) throws Exception {
        KdocData kdocData = new KdocData();
        kdocData.setName(name);
        kdocData.setFormat("pptx");
        kdocData.setSaveStatus(true);
        Doc doc = DaoManager.getInstance(DocTestHost.context()).addDoc(kdocData, DocTestHost.context());
        // A one-byte file at the store's path for the name, so the test can later check which
        // files remain.
        try (FileOutputStream out = new FileOutputStream(DaoManager.BASEFILEPATH + name + ".pptx")) {
            out.write(1);
        }
        // Recycling moves the document into the bin folder that openRecycleBin passes to the
        // screen.
        DaoManager.getInstance(DocTestHost.context()).recycleDoc(doc.getID(), DocTestHost.context());
        return doc;
    }

    @Test
    public void aRecycledLocalDocIsRestoredOrDeletedForGood() throws Exception {
        Doc restored = recycledLocalDoc("要恢复的文档");
        Doc deleted = recycledLocalDoc("要删除的文档");
        openRecycleBin();
        ((ViewPager) activity.findViewById(R.id.viewDocPager)).setCurrentItem(1);
        // Page 1 of the pager holds the local documents.
        DocTestHost.settle(activity);
        RecyclerView recycler = activity.findViewById(R.id.recyclerDocs);

        DocTestHost.row(recycler, "要恢复的文档").findViewById(R.id.rlDocItem).performClick();
        DocTestHost.settle(activity);
        confirm("恢复");
        // A restored local document goes back to the root folder.
        assertEquals(SharedUtils.getRootFolderID(activity),
                (long) DaoManager.getInstance(activity).findDoc(restored.getID()).getFolderId());

        DocTestHost.row(recycler, "要删除的文档").findViewById(R.id.ibtnMore).performClick();
        DocTestHost.settle(activity);
        confirm("删除");
        confirm("删除");
        // Deleting for good removes the record and its file, while the restored document keeps its
        // file.
        assertNull(DaoManager.getInstance(activity).findDoc(deleted.getID()));
        assertFalse(new File(DaoManager.BASEFILEPATH + "要删除的文档.pptx").exists());
        assertTrue(new File(DaoManager.BASEFILEPATH + "要恢复的文档.pptx").exists());
        assertEquals("", DocTestHost.names(recycler));
    }
}

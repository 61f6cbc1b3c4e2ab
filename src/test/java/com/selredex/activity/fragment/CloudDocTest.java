/*
 * Tests DocFragment's cloud list against the stub server. setUp resets shared state, and each test
 * logs a user in and seeds local rows through the database manager, cloud docs on the server, or
 * both. openTab then hosts the fragment and reads its recycler. The more helper works a row's
 * overflow popup by its action text. Results are checked on the server through DocApi, in the
 * local database by key, and in the list's names in order.
 */
package com.selredex.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;

import com.google.gson.JsonObject;
import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.selredex.activity.activity.GenerateActivity;
import com.selredex.activity.activity.SlideEditorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.State;
import stubserver.StubServerRule;

/**
 * The Documents tab's cloud list, as a started user works it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDocTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private AppCompatActivity activity;
    /**
     * Assigned by openTab, so the seeding done before it is what the list loads.
     */
    private RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        DocTestHost.reset(server.server());
    }

    private void openTab() {
        activity = DocTestHost.host(new DocFragment());
        recycler = activity.findViewById(R.id.recyclerCloudDocs);
    }

    /**
     * Creates a local row whose create and update times are age seconds in the past, so a smaller
     * age sorts higher by update time. Returns the row id that the intent extras are compared
     * with.
     */
    private long localDoc(String key, String name, int type, long age) {
        // Times are in seconds: an age of 7200 puts the doc two hours back, and an age of 60 puts
        // it one minute back.
        long time = System.currentTimeMillis() / 1000 - age;
        return DaoManager.getInstance(DocTestHost.context()).createDoc(key, name, type, null, 0, 0, 0, 0, 1,
                null, time, time, false, null, null, null).getId();
    }

    private void more(String name, String action) {
        // Each settle lets the popup attach before its action text is searched for.
        DocTestHost.row(recycler, name).findViewById(R.id.ibtnMore).performClick();
        DocTestHost.settle(activity);
        DocTestHost.text(activity.getWindow().getDecorView(), action).performClick();
        DocTestHost.settle(activity);
    }

    @Test
    public void theListIsTheUsersCloudDocsMergedWithTheUnsyncedLocalOnesByUpdateTime() throws Exception {
        State.User user = DocTestHost.login(server.server(), false);
        localDoc("SLIDE-OLD", "本地旧演示", 3, 7200);
        DocTestHost.createCloudDoc(server.server(), user, "SLIDE-CLOUD", "云端演示", 3);
        localDoc("SLIDE-LOCAL", "本地演示", 3, 60);
        // newUser creates a second account, and its doc must not appear in this user's list.
        DocTestHost.createCloudDoc(server.server(), server.state().newUser(), "SLIDE-OTHER", "别人的演示", 3);

        openTab();

        // The cloud doc, created just now, comes first, then the local doc from 60 s ago, then the
        // one from 7200 s ago; the other account's doc is absent.
        assertEquals("云端演示,本地演示,本地旧演示", DocTestHost.names(recycler));
        // the cloud doc is kept locally from now on, as saved
        NorsavioDoc kept = DaoManager.getInstance(activity).findDoc("SLIDE-CLOUD");
        assertTrue(kept.getStatus());
        assertTrue(kept.getCloudId() > 0);
    }

    @Test
    public void aSlideDocOpensInTheEditorAndAnOutlineInTheGenerator() throws Exception {
        DocTestHost.login(server.server(), false);
        long slideId = localDoc("SLIDE-1", "演示一", 3, 60);
        long outlineId = localDoc("OUTLINE-1", "大纲一", 7, 120);
        openTab();

        // The two rows differ only in type. Each opens a different activity and carries the row id
        // under that activity's own extra name.
        DocTestHost.row(recycler, "演示一").findViewById(R.id.rlDocItem).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(slideId, editor.getLongExtra("docId", 0));

        DocTestHost.row(recycler, "大纲一").findViewById(R.id.rlDocItem).performClick();
        Intent generator = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenerateActivity.class.getName(), generator.getComponent().getClassName());
        assertEquals(outlineId, generator.getLongExtra("outlineId", 0));
    }

    @Test
    public void renamingACloudDocRenamesItOnTheServerAndHere() throws Exception {
        State.User user = DocTestHost.login(server.server(), false);
        // createCloudDoc returns the server's JSON reply, and the cloud id is read from data.id.
        long cloudId = DocTestHost.createCloudDoc(server.server(), user, "SLIDE-R", "旧名称", 3)
                .getAsJsonObject("data").get("id").getAsLong();
        openTab();

        more("旧名称", "重命名");
        // The rename popup's input and confirm button are found from the decor view by their ids.
        EditText input = activity.getWindow().getDecorView().findViewById(R.id.xpopupInput);
        input.setText("新名称");
        activity.getWindow().getDecorView().findViewById(R.id.xpopupConfirm).performClick();
        DocTestHost.settle(activity);

        // The new name is checked in three places: on the server, in the local row by key, and as
        // the list's only name.
        assertEquals("新名称", stubserver.DocApi.of(server.server()).doc(user, cloudId).name);
        assertEquals("新名称", DaoManager.getInstance(activity).findDoc("SLIDE-R").getName());
        assertEquals("新名称", DocTestHost.names(recycler));
    }

    @Test
    public void deletingACloudDocMovesItToTheRecycleBinThereAndHere() throws Exception {
        State.User user = DocTestHost.login(server.server(), false);
        long cloudId = DocTestHost.createCloudDoc(server.server(), user, "SLIDE-D", "要删的演示", 3)
                .getAsJsonObject("data").get("id").getAsLong();
        localDoc("SLIDE-L", "未同步演示", 3, 60);
        openTab();

        more("要删的演示", "删除");
        // The second 删除 is the confirm button of the popup that the menu item opened.
        DocTestHost.text(activity.getWindow().getDecorView(), "删除").performClick();
        DocTestHost.settle(activity);
        more("未同步演示", "删除");
        DocTestHost.text(activity.getWindow().getDecorView(), "删除").performClick();
        DocTestHost.settle(activity);

        // Both the synced row and the local-only row end in folder 0, and the emptied list shows
        // rlEmpty.
        assertEquals(0, stubserver.DocApi.of(server.server()).doc(user, cloudId).folderId);
        assertEquals(0L, DaoManager.getInstance(activity).findDoc("SLIDE-D").getFolderId());
        assertEquals(0L, DaoManager.getInstance(activity).findDoc("SLIDE-L").getFolderId());
        assertEquals("", DocTestHost.names(recycler));
        assertTrue(activity.findViewById(R.id.rlEmpty).isShown());
    }

    @Test
    public void sharingIsForMembersAndSharesThePptxTheEditorSaved() throws Exception {
        State.User user = DocTestHost.login(server.server(), false);
        DocTestHost.createCloudDoc(server.server(), user, "SLIDE-S", "分享演示", 3);
        openTab();

        more("分享演示", "分享");
        // A non-member gets the 开通会员 popup and no share menu, and clicking it starts
        // RechargeVipActivity.
        assertNotNull(DocTestHost.text(activity.getWindow().getDecorView(), "开通会员"));
        assertNull(activity.getWindow().getDecorView().findViewById(R.id.llShareMenu));
        DocTestHost.text(activity.getWindow().getDecorView(), "开通会员").performClick();
        assertEquals("com.selredex.activity.activity.RechargeVipActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a member, with the pptx the editor saved under the local record's name, which the list's
        // name no longer matches
        DocTestHost.member(user);
        NorsavioDoc doc = DaoManager.getInstance(activity).findDoc("SLIDE-S");
        // renameDoc changes only the local record's name, and the file below is created under that
        // new name.
        DaoManager.getInstance(activity).renameDoc(doc.getId(), "本机名称");
        DaoManager.getInstance(activity).updateLocalSatus(doc.getId(), true);
        // The editor's saved pptx lives under the files dir at assets/slide/save/pptx, named after
        // the local record.
        File pptx = new File(activity.getFilesDir(), "assets/slide/save/pptx/本机名称.pptx");
        pptx.getParentFile().mkdirs();
        assertTrue(pptx.createNewFile());

        more("分享演示", "分享");
        // The share menu appearing shows the file was found through the local record's name, not
        // the list's.
        assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.llShareMenu));
    }
}

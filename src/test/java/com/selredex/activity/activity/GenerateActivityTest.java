/*
 * Drives the outline screen against a stub server through the AiSlides helpers. The outline
 * streams in, can be edited, and is saved to a local JSON file and to the stub's cloud store when
 * "next" is pressed. The tests also cover reloading on a second device, renaming from the
 * Documents tab, the login prompt shown to a guest who leaves, and failure on text that is too
 * short. They also check reopening an outline stored on the device. Each test starts the helpers
 * in setUp and closes every screen they opened in tearDown.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.utils.NativeUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selredex.activity.DocTestHost;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.view.FlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.State;
import stubserver.StubServerRule;

/**
 * The outline screen: the outline streams in from the LLM service, can be edited, is saved locally and to
 * the cloud on "next", and reloads from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateActivityTest {

    /**
     * This is an instance rule, and JUnit builds a new test object for each method, so every test
     * gets its own rule instance.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Every AiSlides call in the tests depends on this start call, which binds the helpers to
        // the application context and this test's server.
        AiSlides.start(context, server);
    }

    @After
    public void tearDown() {
        // Pairs with AiSlides.start. It runs even when a test fails, so screens left open do not
        // carry into the next test.
        AiSlides.closeAll();
    }

    /** From the AI entry: a theme chip opens the outline screen, which streams its outline until done. */
    private ActivityController<GenerateActivity> outlineOf(int chip) throws Exception {
        ActivityController<SlideAiActivity> ai = AiSlides.aiEntry();
        ((FlowLayout) ai.get().findViewById(com.selredex.activity.R.id.flThemes)).getChildAt(chip).performClick();
        // AiSlides.next checks that the click started the outline screen and builds that screen.
        ActivityController<GenerateActivity> generate = AiSlides.next(ai, GenerateActivity.class);
        View llBottomHandle = generate.get().findViewById(R.id.llBottomHandle);
        // The bottom handle becomes visible only once the stream has ended. Checking rows before
        // that would see a partial outline.
        AiSlides.idleUntil(() -> llBottomHandle.getVisibility() == View.VISIBLE);
        return generate;
    }

    private static View row(GenerateActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerGenerates);
        // Robolectric does not lay views out on its own. Without this scroll, measure and layout
        // pass, a position that has not been bound has no view holder, and the next call returns
        // null.
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private long outlineId(GenerateActivity activity) {
        // The screen's outline is a local document, and its id travels as this extra. The default
        // 0 is returned only when the extra is absent.
        return activity.getIntent().getLongExtra("outlineId", 0);
    }

    @Test
    public void theOutlineOfATopicStreamsInLineByLineAndEndsEditable() throws Exception {
        ActivityController<SlideAiActivity> ai = AiSlides.aiEntry();
        ((FlowLayout) ai.get().findViewById(com.selredex.activity.R.id.flThemes)).getChildAt(0).performClick();
        // A one-element array lets the observer's callback raise the count, because a variable
        // captured by a lambda or an inner class must be effectively final.
        int[] inserts = {0};
        // The observer is attached inside the callback of AiSlides.next, on the new screen's own
        // adapter.
        ActivityController<GenerateActivity> generate = AiSlides.next(ai, GenerateActivity.class, activity ->
                ((RecyclerView) activity.findViewById(R.id.recyclerGenerates)).getAdapter()
                        .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onItemRangeInserted(int positionStart, int itemCount) {
                                inserts[0]++;
                            }
                        }));
        RecyclerView recycler = generate.get().findViewById(R.id.recyclerGenerates);
        View llBottomHandle = generate.get().findViewById(R.id.llBottomHandle);
        AiSlides.idleUntil(() -> llBottomHandle.getVisibility() == View.VISIBLE);

        // lines arrive split across stream chunks and are shown as they grow
        assertTrue(inserts[0] > 10);
        // 26 rows: the title row followed by the chapter and point rows of the outline.
        assertEquals(26, recycler.getAdapter().getItemCount());
        View title = row(generate.get(), 0);
        assertEquals("主题", ((TextView) title.findViewById(R.id.tvContentsTitle)).getText().toString());
        assertEquals("年终工作总结", ((EditText) title.findViewById(R.id.etContents)).getText().toString());
        // the title lists the three chapters
        LinearLayout chapters = title.findViewById(R.id.llContentsList);
        assertEquals(3, chapters.getChildCount());
        // Child 1 is the second of the three chapter lines listed under the title.
        assertEquals("2. 核心内容", ((TextView) chapters.getChildAt(1)).getText().toString());
        View point = row(generate.get(), 3);
        assertEquals("要点", ((EditText) point.findViewById(R.id.etContentTitle)).getText().toString());
        assertEquals("年终工作总结的发展历程要点", ((EditText) point.findViewById(R.id.etContentDesc)).getText().toString());
        // Descriptions stay disabled while streaming, and this checks that they can be edited once
        // it ends.
        assertTrue(point.findViewById(R.id.etContentDesc).isEnabled());

        // tokens of both calls (subject and outline) are counted on the outline and for this device
        NorsavioDoc outline = DaoManager.getInstance(context).findDoc(outlineId(generate.get()));
        assertTrue(outline.getTokens() > 0);
        // No user is signed in here, so the token count is stored under this device's code id.
        assertEquals(outline.getTokens(), SharedUtils.getLlmTokens(context, SharedUtils.getCodeID(context)));
    }

    @Test
    public void nextSavesTheEditedOutlineLocallyAndToTheCloudAndOpensTheTemplates() throws Exception {
        // Signs in through AiSlides so the save also goes to the cloud under this user's unionid.
        State.User user = AiSlides.signIn(context, server, false);
        ActivityController<GenerateActivity> generate = outlineOf(2);
        GenerateActivity activity = generate.get();
        EditText etContents = row(activity, 0).findViewById(R.id.etContents);
        etContents.requestFocus();
        // Robolectric's activity reports the focused view only when told
        shadowOf(activity).setCurrentFocus(etContents);
        etContents.setText("项目汇报2024");

        activity.findViewById(R.id.rlTemplateSelect).performClick();
        // peek leaves the started intent in the queue, so the AiSlides.next call at the end can
        // still take it.
        AiSlides.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        NorsavioDoc outline = DaoManager.getInstance(context).findDoc(outlineId(activity));
        // The stub keeps the cloud copy in its "data" bucket at data.outline/<unionid>/<doc
        // key>.JSON.
        File cloud = server.server().store().file("data", "data.outline/" + user.unionid + "/" + outline.getKey() + ".JSON");
        // The upload happens after the screen has moved on, so the test waits for the file before
        // reading it.
        AiSlides.idleUntil(cloud::isFile);

        // the cloud id is stored, the cloud copy holds the edited outline encrypted with the doc key
        assertTrue(outline.getCloudId() > 0);
        assertTrue(outline.getStatus());
        JsonObject bean = JsonParser.parseString(new String(Files.readAllBytes(cloud.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // The "mark" field is stored encrypted. Decrypting it with the document's own key gives
        // back the outline markdown.
        String mark = NativeUtils.aesDecryptData(outline.getKey(), bean.get("mark").getAsString());
        // The markdown starts with "# " and the edited title, followed by "## 1. " and the first
        // chapter.
        assertTrue(mark.startsWith("# 项目汇报2024\n## 1. 背景与现状\n"));
        File local = new File(context.getFilesDir(), "assets/outline/save/json/" + outline.getKey() + ".JSON");
        // The local file is JSON, so the newline after the title is stored as the two characters
        // backslash and n. That is why the Java literal has "\\n".
        assertTrue(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8).contains("# 项目汇报2024\\n"));
        // the token counts go with the user and to the cloud document
        assertEquals(outline.getTokens(), SharedUtils.getLlmTokens(context, user.unionid));
        // The cloud document's "tokens" value must equal the local count. The outline being the
        // same document on both sides depends on this.
        assertEquals(outline.getTokens(), AiSlides.cloudDoc(server, user, outline.getKey()).get("tokens").getAsLong());

        // Pressing "next" must have started the template list screen, or this call fails.
        AiSlides.next(generate, SlideTemplateListsActivity.class);
    }

    @Test
    public void anOutlineSavedToTheCloudReloadsFromIt() throws Exception {
        State.User user = AiSlides.signIn(context, server, false);
        // Chip 3 is the theme that produces the "商业计划书" title checked after the reload.
        ActivityController<GenerateActivity> generate = outlineOf(3);
        GenerateActivity activity = generate.get();
        activity.findViewById(R.id.rlTemplateSelect).performClick();
        NorsavioDoc outline = DaoManager.getInstance(context).findDoc(outlineId(activity));
        File cloud = server.server().store().file("data", "data.outline/" + user.unionid + "/" + outline.getKey() + ".JSON");
        // The second device can only find the outline once the cloud file exists, so the test
        // waits for it first.
        AiSlides.idleUntil(cloud::isFile);

        // on another device, the Documents tab lists the cloud outline and opens it
        AiSlides.newDevice(context, user);
        ActivityController<GenerateActivity> reopened = AiSlides.fromDocuments("商业计划书", GenerateActivity.class, null);
        View llBottomHandle = reopened.get().findViewById(R.id.llBottomHandle);
        AiSlides.idleUntil(() -> llBottomHandle.getVisibility() == View.VISIBLE);

        // The reloaded outline has the same 26 rows that were streamed on the first device.
        assertEquals(26, ((RecyclerView) reopened.get().findViewById(R.id.recyclerGenerates)).getAdapter().getItemCount());
        assertEquals("商业计划书", ((EditText) row(reopened.get(), 0).findViewById(R.id.etContents)).getText().toString());
    }

    @Test
    public void anOutlineRenamedInTheDocumentsTabRightAfterItsCloudSaveIsRenamedOnTheServer() throws Exception {
        State.User user = AiSlides.signIn(context, server, false);
        ActivityController<HomeActivity> home = AiSlides.build(HomeActivity.class, null).setup();
        // The Documents tab is opened once and left before the outline exists. The rename flow
        // below then comes back to a tab that has already been shown.
        home.get().findViewById(com.selredex.activity.R.id.tvDoc).performClick();
        AiSlides.idleFor(500);
        home.get().findViewById(com.selredex.activity.R.id.tvHome).performClick();
        ActivityController<SlideAiActivity> ai = AiSlides.aiEntry(home);
        ((FlowLayout) ai.get().findViewById(com.selredex.activity.R.id.flThemes)).getChildAt(3).performClick();
        ActivityController<GenerateActivity> generate = AiSlides.next(ai, GenerateActivity.class);
        View llBottomHandle = generate.get().findViewById(R.id.llBottomHandle);
        AiSlides.idleUntil(() -> llBottomHandle.getVisibility() == View.VISIBLE);
        generate.get().findViewById(R.id.rlTemplateSelect).performClick();
        long outlineId = outlineId(generate.get());
        // the saved outline's data goes up to the cloud storage
        File saved = server.server().store().file("backups", "data.mkey/" + user.unionid);
        // list() returns null while the backup directory does not exist, so the test waits for the
        // directory to exist and hold at least one file.
        AiSlides.idleUntil(() -> saved.list() != null && saved.list().length > 0);
        // The key is read after the save, because it names the server's copy that the final check
        // looks up.
        String key = DaoManager.getInstance(context).findDoc(outlineId).getKey();

        // back on the Documents tab, the outline is renamed
        AiSlides.close(generate);
        AiSlides.close(ai);
        // Restarting and resuming the home screen is what the user sees when they come back to it
        // after the other screens are closed.
        home.restart().resume();
        home.get().findViewById(com.selredex.activity.R.id.tvDoc).performClick();
        DocTestHost.settle(home.get());
        RecyclerView docs = home.get().findViewById(com.selredex.activity.R.id.recyclerCloudDocs);
        // Finds the row by its shown name and opens its "more" menu.
        DocTestHost.row(docs, "商业计划书").findViewById(com.selredex.activity.R.id.ibtnMore).performClick();
        DocTestHost.settle(home.get());
        View decor = home.get().getWindow().getDecorView();
        DocTestHost.text(decor, "重命名").performClick();
        DocTestHost.settle(home.get());
        ((EditText) decor.findViewById(com.lxj.xpopup.R.id.xpopupInput)).setText("融资计划书");
        decor.findViewById(com.lxj.xpopup.R.id.xpopupConfirm).performClick();
        DocTestHost.settle(home.get());

        // Checks the server's copy, found by the key read earlier.
        assertEquals("融资计划书", AiSlides.cloudDoc(server, user, key).get("name").getAsString());
    }

    @Test
    public void leavingAGuestsOutlineAsksToLogInOnTheLoginScreen() throws Exception {
        // No one is signed in, so the outline belongs to a guest.
        ActivityController<GenerateActivity> generate = outlineOf(0);
        generate.get().getOnBackPressedDispatcher().onBackPressed();
        // Gives the popup time to show before its views are looked up in the decor view.
        AiSlides.idleFor(200);
        View decor = generate.get().getWindow().getDecorView();
        assertEquals("登录提醒", ((TextView) decor.findViewById(com.lxj.xpopup.R.id.xpopupTitle)).getText().toString());
        decor.findViewById(com.lxj.xpopup.R.id.xpopupConfirm).performClick();

        assertEquals(QuickLoginActivity.class.getName(),
                shadowOf(generate.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTextTooShortForAnOutlineFailsAndDropsItsDocument() throws Exception {
        // Signs in with the other flag value than the earlier tests use.
        AiSlides.signIn(context, server, true);
        ActivityController<SlideAiActivity> ai = AiSlides.aiEntry();
        // This opens a text-input popup in the same window. Its field and button are found through
        // the decor view.
        ai.get().findViewById(com.selredex.activity.R.id.rlGenerateExport).performClick();
        AiSlides.idleFor(200);
        ((EditText) ai.get().getWindow().getDecorView().findViewById(com.selredex.activity.R.id.etGenerateContent))
                .setText("只有一句话。");
        ai.get().getWindow().getDecorView().findViewById(com.selredex.activity.R.id.btnGenerateOK).performClick();
        ActivityController<GenerateActivity> generate = AiSlides.next(ai, GenerateActivity.class);
        long outlineId = outlineId(generate.get());
        // The screen closes itself when generation fails, and that is the signal to check the
        // toast.
        AiSlides.idleUntil(() -> generate.get().isFinishing());

        assertEquals("文案生成失败！", ShadowToast.getTextOfLatestToast());
        // A failed generation must not leave an empty document behind.
        assertNull(DaoManager.getInstance(context).findDoc(outlineId));
    }

    @Test
    public void anOutlineStoredOnThisDeviceIsKeptWhenReopenedShortAndWhenANewThemeIsGivenUp() throws Exception {
        ActivityController<GenerateActivity> generate = outlineOf(0);
        long outlineId = outlineId(generate.get());
        AiSlides.close(generate);
        // the outline, cut down to a title and two chapters, stored as the screen stores it
        File local = new File(context.getFilesDir(), "assets/outline/save/json/"
                + DaoManager.getInstance(context).findDoc(outlineId).getKey() + ".JSON");
        // Replaces the stored outline with one title and two chapters. The timeStamp is the
        // current time in seconds plus one, so it is newer than the save just made. For example,
        // 12,345 ms gives 12 + 1 = 13.
        Files.write(local.toPath(), ("{\"mark\":\"# 年终总结\\n## 1. 回顾\\n## 2. 展望\",\"timeStamp\":"
                + (System.currentTimeMillis() / 1000 + 1) + "}").getBytes(StandardCharsets.UTF_8));

        ActivityController<GenerateActivity> reopened = AiSlides.build(GenerateActivity.class,
                new Intent(context, GenerateActivity.class).putExtra("outlineId", outlineId)).setup();
        AiSlides.idleFor(500);

        assertFalse(reopened.get().isFinishing());
        // 3 rows: the title and the two chapters from the replaced file. This shows the stored
        // outline was loaded rather than generated again.
        assertEquals(3, ((RecyclerView) reopened.get().findViewById(R.id.recyclerGenerates)).getAdapter().getItemCount());
        assertTrue(local.isFile());
        assertNotNull(DaoManager.getInstance(context).findDoc(outlineId));

        // a new theme starts a new generation; leaving it keeps the stored outline
        reopened.get().findViewById(R.id.rlThemeEdit).performClick();
        AiSlides.idleFor(200);
        View decor = reopened.get().getWindow().getDecorView();
        ((EditText) decor.findViewById(com.lxj.xpopup.R.id.xpopupInput)).setText("年度总结");
        // Confirming a new theme starts a new generation on the same screen.
        decor.findViewById(com.lxj.xpopup.R.id.xpopupConfirm).performClick();
        reopened.get().getOnBackPressedDispatcher().onBackPressed();
        AiSlides.idleUntil(() -> DocTestHost.text(decor, "您确定要放弃当前操作吗？") != null);
        ((View) DocTestHost.text(decor, "您确定要放弃当前操作吗？").getParent()).findViewById(com.lxj.xpopup.R.id.xpopupConfirm).performClick();

        assertTrue(reopened.get().isFinishing());
        // Giving up the new generation leaves the earlier stored outline in place.
        assertNotNull(DaoManager.getInstance(context).findDoc(outlineId));
    }
}

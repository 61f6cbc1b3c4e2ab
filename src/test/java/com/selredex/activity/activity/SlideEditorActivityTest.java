/*
 * Drives the slide editor end to end under Robolectric against a stub server that is started fresh
 * for each test. There are two ways to reach an editor: deck walks the AI entry, theme, outline
 * and template screens, while blankSlide creates a slide row directly. Each way wraps the editor
 * in a SlidePage that answers the web view. Tests send page messages with SlidePage.send and run
 * the looper through the page. They then check the page's slides, the local database rows, files
 * under the app's files directory and the server's store. The page field is shared: every helper
 * that opens an editor replaces it, so page calls address the editor opened last.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;
import cc.norsavio.slideextlib.utils.NativeUtils;
import cc.norsavio.utilslib.utils.KeyUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubserver.State;
import stubserver.StubServerRule;

/**
 * The slide editor: a deck made from the outline and a template, the toolbars, saving (with the AI plan's
 * template rule) locally and to the cloud, reloading from the cloud, and images; the page's side is played
 * by SlidePage.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideEditorActivityTest {

    /**
     * A new server for each test; its baseUrl, state() and server().store() give the test direct
     * access to the server's data for setup and checks.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private Context context;
    /**
     * Reassigned by open, blankSlide and the tests that reopen an editor, so it must be set before
     * any page call.
     */
    private SlidePage page;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Hands the context and this test's server to AiSlides before any screen is built by the
        // helpers.
        AiSlides.start(context, server);
    }

    @After
    public void tearDown() {
        // Releases through AiSlides whatever the test opened, so the next test starts from
        // nothing.
        AiSlides.closeAll();
    }

    /** AI entry, first theme, outline, next, the first template: the editor with its generated deck. */
    private ActivityController<SlideEditorActivity> deck() throws Exception {
        ActivityController<SlideAiActivity> ai = AiSlides.aiEntry();
        ((FlowLayout) ai.get().findViewById(R.id.flThemes)).getChildAt(0).performClick();
        // Follows the activity the AI screen started, after the first theme chip was clicked, into
        // a GenerateActivity controller.
        ActivityController<GenerateActivity> generate = AiSlides.next(ai, GenerateActivity.class);
        View llBottomHandle = generate.get().findViewById(cc.norsavio.slideextlib.R.id.llBottomHandle);
        // The template selector is used only after generation shows the bottom handle, so the
        // looper idles until that view is visible.
        AiSlides.idleUntil(() -> llBottomHandle.getVisibility() == View.VISIBLE);
        generate.get().findViewById(cc.norsavio.slideextlib.R.id.rlTemplateSelect).performClick();
        // The click starts the template list later; waiting for a started intent keeps next from
        // running before there is one to follow.
        AiSlides.idleUntil(() -> shadowOf(generate.get()).peekNextStartedActivity() != null);
        ActivityController<SlideTemplateListsActivity> templates = AiSlides.next(generate, SlideTemplateListsActivity.class);
        RecyclerView recycler = templates.get().findViewById(R.id.recyclerTemplates);
        // Waits for the list to hold more than one template from the server before laying it out.
        AiSlides.idleUntil(() -> recycler.getAdapter().getItemCount() > 1);
        // A RecyclerView makes no view holders until it is measured and laid out, so it gets a
        // fixed 1080 by 1920 area; without it findViewHolderForAdapterPosition returns null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View row = recycler.findViewHolderForAdapterPosition(0).itemView;
        // Checks that the first row holds the expected template before it is picked, so a change
        // in list order fails here rather than in later deck checks.
        assertEquals("商务蓝·工作汇报", ((TextView) row.findViewById(R.id.tvLeftName)).getText().toString());
        row.findViewById(R.id.llLeftTemplate).performClick();
        return open(templates);
    }

    /** The editor the screen started, with its page finished loading, run until the page is loaded. */
    private ActivityController<SlideEditorActivity> open(ActivityController<?> from) throws Exception {
        // The callback builds the SlidePage from the new activity and stores it in the page field
        // that the waits below use.
        ActivityController<SlideEditorActivity> editor = AiSlides.next(from, SlideEditorActivity.class,
                activity -> page = new SlidePage(activity));
        // Waits until the page has answered a load, then runs 300 ms more so that replies the app
        // sends after loading are also handled.
        page.runUntil(() -> page.loaded);
        page.runFor(300);
        return editor;
    }

    /** A new slide as the Documents tab's create button makes it, opened in the editor. */
    private ActivityController<SlideEditorActivity> blankSlide() throws Exception {
        // Creates the document row directly with the values shown; the returned row id is what the
        // editor receives as its docId extra.
        long docId = DaoManager.getInstance(context).createDoc(KeyUtils.getKey("SLIDE"), KeyUtils.getFileSFName("演示"), 3, 1L);
        // Only create runs first, so the SlidePage can find the web view and note its log position
        // before start and resume let the editor send anything.
        ActivityController<SlideEditorActivity> editor = AiSlides.build(SlideEditorActivity.class,
                new Intent(context, SlideEditorActivity.class).putExtra("docId", docId)).create();
        page = new SlidePage(editor.get());
        editor.start().postCreate(null).resume().visible();
        page.runUntil(() -> page.loaded);
        page.runFor(300);
        return editor;
    }

    /** Taps the bottom bar's tool that carries this word (the word lies on the tool). */
    private static void tapTool(ActivityController<SlideEditorActivity> editor, String word) {
        // DocTestHost.text finds the view showing this word inside the bottom toolbar; the click
        // goes to its parent, which is the tool itself.
        View label = DocTestHost.text(editor.get().findViewById(cc.norsavio.slidelib.R.id.rlBottomToolbar), word);
        ((View) label.getParent()).performClick();
    }

    private NorsavioDoc doc(ActivityController<SlideEditorActivity> editor) {
        // Looks the row up by the editor's docId extra, which is 0 when the extra is missing.
        return DaoManager.getInstance(context).findDoc(editor.get().getIntent().getLongExtra("docId", 0));
    }

    /** The VIP plans as RechargeVipActivity stores those the server lists (the AI plan: 20 template saves a day). */
    private void vipPlans() throws IOException {
        // Fetches the plan list over HTTP from the stub server and stores only its data member
        // through SharedUtils.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "office/v1/vip/lists").openConnection();
        try (InputStream in = c.getInputStream()) {
            SharedUtils.setVipLists(context, JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("data").toString());
        }
    }

    private File cloudDiff(State.User user, NorsavioDoc doc) {
        // Path of the document's cloud diff in the server store: data, then
        // data.diff/<unionid>/<doc key>.DIFF.
        return server.server().store().file("data", "data.diff/" + user.unionid + "/" + doc.getKey() + ".DIFF");
    }

    @Test
    public void pickingATemplateFillsTheEditorFromTheOutlineAndTheTemplatesPages() throws Exception {
        ActivityController<SlideEditorActivity> editor = deck();

        // title, contents, three chapters of two sections, end
        JsonArray slides = page.slides;
        // Twelve slides: title and contents, then for each of three chapters a chapter page plus
        // two section pages, then the end page (1 + 1 + 3 × 3 + 1 = 12).
        assertEquals(12, slides.size());
        assertEquals("P-1-10", slides.get(0).getAsJsonObject().get("id").getAsString());
        // find searches the elements of every slide by id, so this checks that the outline's title
        // was written into the template's title element.
        assertTrue(page.find("#title01").get("content").getAsString().contains(">年终工作总结<"));
        // the master's background and elements come first on each page
        assertEquals("#f8fafc", slides.get(0).getAsJsonObject().getAsJsonObject("background").get("color").getAsString());
        assertEquals("@@band00", slides.get(0).getAsJsonObject().getAsJsonArray("elements").get(0).getAsJsonObject().get("id").getAsString());
        // contents page (LP-): chapter titles without their numbers
        assertTrue(page.find("2##item13").get("content").getAsString().contains(">核心内容<"));
        // a section of three points on the page with three slots, keys and values in order
        assertEquals("P-1-53", slides.get(3).getAsJsonObject().get("id").getAsString());
        // Key and value slots are filled in order, so the slot ids here tie each point's key and
        // value to their positions on the three-slot page.
        assertTrue(page.find("3-*key36").get("content").getAsString().contains(">案例<"));
        assertTrue(page.find("@3-*val37").get("content").getAsString().contains(">年终工作总结的发展历程案例<"));
        NorsavioDoc doc = doc(editor);
        assertEquals("年终工作总结", doc.getName());
        // The generated document also records templateId 1 for the template picked in deck.
        assertEquals(Integer.valueOf(1), DaoManager.getInstance(context).findDocInfo(doc.getId()).getTemplateId());
    }

    @Test
    public void theToolbarsCommandsReachThePage() throws Exception {
        AiSlides.signIn(context, server, false);
        ActivityController<SlideEditorActivity> editor = blankSlide();
        // the user taps the page to edit it: the page asks for the editor and reports it open
        SlidePage.send("all", "mode", "{\"type\":\"editor\",\"action\":\"switch\"}");
        SlidePage.send("all", "mode", "{\"type\":\"editor\",\"action\":\"complete\"}");
        // Lets the app handle both mode messages before the text tool is tapped.
        page.runFor(100);
        tapTool(editor, "文字");
        // These two messages act as the page selecting a text element and reporting its attributes
        // before the formatting tools are tapped.
        SlidePage.send("element", "select", "{\"type\":\"text\",\"width\":200,\"height\":120}");
        SlidePage.send("element", "attrs", "{\"bold\":false,\"fontsize\":\"16px\",\"color\":\"#000000\"}");
        page.runFor(100);
        tapTool(editor, "加粗");
        // 添加, its 字体 tab, and a tool of the font panel by its word
        tapTool(editor, "添加");
        DocTestHost.text(editor.get().findViewById(cc.norsavio.slidelib.R.id.rlBottomToolbar), "字体").performClick();
        ((View) DocTestHost.text(editor.get().findViewById(cc.norsavio.slidelib.R.id.fontToolbarView), "斜体").getParent()).performClick();
        page.runFor(300);

        // received holds each exec as "group target data", so these checks compare the exact JSON
        // the app sent: a text create with value 0, then the bold and em commands.
        assertTrue(page.received.contains("element create {\"type\":\"text\",\"value\":\"0\"}"));
        assertTrue(page.received.contains("element command {\"command\":\"bold\"}"));
        assertTrue(page.received.contains("element command {\"command\":\"em\"}"));
        // The page adds one element for each create, and format commands add none, so only the
        // created text exists.
        assertEquals(1, page.slides.get(0).getAsJsonObject().getAsJsonArray("elements").size());
    }

    @Test
    public void theFontsOfTheProjectInfoAreDownloadedIntoTheEditorsFontList() throws Exception {
        // the fonts as StartActivity stores them from the project config
        SharedUtils.setFonts(context, server.state().project(AiSlides.PROJECT).get("fonts").toString());
        // Prepares the download service through DocTestHost before the editor opens.
        DocTestHost.downloadService(context);
        ActivityController<SlideEditorActivity> editor = blankSlide();
        ViewGroup fonts = editor.get().findViewById(cc.norsavio.slidelib.R.id.llFonts);
        // Three rows are expected: the default entry plus the two fonts checked below.
        page.runUntil(() -> fonts.getChildCount() == 3);
        String list = "";
        for (int i = 0; i < fonts.getChildCount(); i++) {
            // Each row's first child is its label; labels are joined with a trailing "|" so that
            // the contains checks match whole names.
            list += ((TextView) ((ViewGroup) fonts.getChildAt(i)).getChildAt(0)).getText() + "|";
        }
        // The list is the failure message, so a failing run prints every label.
        assertTrue(list, list.startsWith("默认字体|") && list.contains("|Arvo|") && list.contains("|CarroisGothicSC|"));
    }

    @Test
    public void anAiMemberSavesTheGeneratedDeckLocallyAndToTheCloudWithThePptxThePageSent() throws Exception {
        // Signs in with the AI plan, then stores the plan list so the save's template rule has
        // plans to check against.
        State.User user = AiSlides.signIn(context, server, true);
        vipPlans();
        ActivityController<SlideEditorActivity> editor = deck();
        NorsavioDoc doc = doc(editor);
        // The outline row is found by the outlineId extra the editor was started with, for
        // comparing its cloud id with the cloud record.
        NorsavioDoc outline = DaoManager.getInstance(context).findDoc(editor.get().getIntent().getLongExtra("outlineId", 0));

        // The page's preview handle starts the save; the test waits for the editor to finish and
        // then checks both the local and cloud results.
        SlidePage.send("all", "handle", "preview");
        page.runUntil(() -> editor.get().isFinishing());

        // A positive cloud id and a true status show the document reached the server.
        assertTrue(doc.getCloudId() > 0);
        assertTrue(doc.getStatus());
        JsonObject cloud = AiSlides.cloudDoc(server, user, doc.getKey());
        assertEquals(doc.getCloudId().longValue(), cloud.get("id").getAsLong());
        assertEquals(1, cloud.get("templateId").getAsInt());
        assertEquals(outline.getCloudId().longValue(), cloud.get("outlineId").getAsLong());
        // A non-empty diff file in the server store shows the content was uploaded as a diff.
        assertTrue(cloudDiff(user, doc).length() > 0);
        File local = new File(context.getFilesDir(), "assets/slide/save/json/" + doc.getKey() + ".JSON");
        // The local file is JSON whose jsonData member holds the slides as a string, so it is
        // parsed twice before comparing with the page's slides.
        String saved = JsonParser.parseString(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject().get("jsonData").getAsString();
        assertEquals(page.slides, JsonParser.parseString(saved));
        // the pptx is the file the page sent
        File pptx = new File(context.getFilesDir(), "assets/slide/save/pptx/年终工作总结.pptx");
        String sent = new String(Files.readAllBytes(pptx.toPath()), StandardCharsets.UTF_8);
        // SlidePage builds this file as a type header, the title line, then the slides text, so
        // this prefix proves the app wrote the bytes the page sent, beginning with the deck's
        // first slide id.
        assertTrue(sent.startsWith("stand-in pptx file\ntitle: 年终工作总结\n[{\"id\":\"P-1-10\""));
    }

    @Test
    public void aMemberWithoutTheAiPlanIsShownTheAiVipTipsAndNothingIsSaved() throws Exception {
        // Without the AI plan and with no plan list stored, the preview save ends at the tips
        // dialog.
        State.User user = AiSlides.signIn(context, server, false);
        ActivityController<SlideEditorActivity> editor = deck();
        SlidePage.send("all", "handle", "preview");
        // A fixed wait, since nothing finishes here to wait on.
        page.runFor(500);

        // The dialog's views are looked up from the window's decor view.
        View decor = editor.get().getWindow().getDecorView();
        assertEquals("非AI会员提醒", ((TextView) decor.findViewById(R.id.tvVipTitle)).getText().toString());
        assertEquals("智能生成，AI会员用户独享", ((TextView) decor.findViewById(R.id.tvVipDesc)).getText().toString());
        // No cloud id, no cloud record and an editor still open together show that nothing was
        // saved.
        assertNull(doc(editor).getCloudId());
        assertNull(AiSlides.cloudDoc(server, user, doc(editor).getKey()));
        assertFalse(editor.get().isFinishing());
    }

    @Test
    public void theAiPlansDailyNumberOfTemplateSavesIsKept() throws Exception {
        State.User user = AiSlides.signIn(context, server, true);
        vipPlans();
        // today's 20 template saves were made already
        for (int i = 0; i < 20; i++) {
            // Each call sends the user's token and closes the response, and the server counts it
            // as one template save.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v1/auth/template/apply").openConnection();
            c.setRequestProperty("token", user.token);
            c.getInputStream().close();
        }
        ActivityController<SlideEditorActivity> editor = deck();
        SlidePage.send("all", "handle", "preview");
        // A fixed one-second wait for the save attempt and its dialog.
        page.runFor(1000);

        View decor = editor.get().getWindow().getDecorView();
        assertEquals("AI会员提醒", ((TextView) decor.findViewById(R.id.tvVipTitle)).getText().toString());
        assertEquals("今天生成次数已使用完毕", ((TextView) decor.findViewById(R.id.tvVipDesc)).getText().toString());
        // The document still has no cloud id, so the daily limit blocked the upload.
        assertNull(doc(editor).getCloudId());
    }

    @Test
    public void aSlideSavedLocallyAndToTheCloudReloadsWithTheSameContentOnAnotherDevice() throws Exception {
        State.User user = AiSlides.signIn(context, server, false);
        ActivityController<SlideEditorActivity> editor = blankSlide();
        // The text tool makes the app send an element create, which the page answers by adding the
        // element to its last slide.
        editor.get().findViewById(cc.norsavio.slidelib.R.id.rlToolText).performClick();
        page.runFor(100);
        // The element's id is read back from the page, because SlidePage makes one from
        // System.nanoTime when the app gives none.
        String id = page.slides.get(0).getAsJsonObject().getAsJsonArray("elements").get(0).getAsJsonObject().get("id").getAsString();
        // edit changes the element and reports the slides, as a user's edit would.
        page.edit(id, "content", "<p>第一季度计划</p>");
        SlidePage.send("all", "handle", "preview");
        page.runUntil(() -> editor.get().isFinishing());
        // Keeps the slides as they were at save for comparing after reload, since page is replaced
        // below.
        JsonArray saved = page.slides;
        String name = doc(editor).getName();
        assertTrue(doc(editor).getStatus());

        // on another device, the Documents tab lists the cloud slide and opens it
        AiSlides.newDevice(context, user);
        // fromDocuments opens the document by this name, and the callback swaps page for the new
        // editor's page.
        AiSlides.fromDocuments(name, SlideEditorActivity.class, activity -> page = new SlidePage(activity));
        page.runUntil(() -> page.loaded);

        // JsonArray equality compares content deeply, so the reloaded slides must match element by
        // element.
        assertEquals(saved, page.slides);
    }

    @Test
    public void aDiffAppendedToTheCloudAppliesOnReload() throws Exception {
        State.User user = AiSlides.signIn(context, server, false);
        ActivityController<SlideEditorActivity> editor = blankSlide();
        editor.get().findViewById(cc.norsavio.slidelib.R.id.rlToolText).performClick();
        page.runFor(100);
        String id = page.slides.get(0).getAsJsonObject().getAsJsonArray("elements").get(0).getAsJsonObject().get("id").getAsString();
        page.edit(id, "content", "<p>旧标题</p>");
        SlidePage.send("all", "handle", "preview");
        page.runUntil(() -> editor.get().isFinishing());
        NorsavioDoc doc = doc(editor);

        // another device of the user appends its change as the editor writes one: an encrypted
        // {d: JSON patch, p: the position it follows, t, v}, after a comma
        File diff = cloudDiff(user, doc);
        Map<String, Object> record = new HashMap<>();
        record.put("d", "[{\"op\":\"replace\",\"path\":\"/0/elements/0/content\",\"value\":\"<p>新标题</p>\"}]");
        record.put("p", diff.length());
        // t is in seconds, set 60 seconds past now, so it is later than the save that just
        // happened.
        record.put("t", System.currentTimeMillis() / 1000 + 60);
        record.put("v", 2);
        // The record is encrypted with the document key, the same key the editor uses when it
        // reads the diff back on reload.
        Files.write(diff.toPath(), ("," + NativeUtils.aesEncryptData(doc.getKey(), new Gson().toJson(record)))
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

        // A new editor on the same docId acts as the reopen; its SlidePage must be built before
        // start, as in blankSlide.
        ActivityController<SlideEditorActivity> reopened = AiSlides.build(SlideEditorActivity.class,
                new Intent(context, SlideEditorActivity.class).putExtra("docId", doc.getId())).create();
        page = new SlidePage(reopened.get());
        reopened.start().postCreate(null).resume().visible();
        page.runUntil(() -> page.loaded);

        // The replace patch at /0/elements/0/content took effect on the first slide's first
        // element.
        assertEquals("<p>新标题</p>", page.find(id).get("content").getAsString());
    }

    @Test
    public void anInsertedImageIsUploadedUnderTheNameThePageHolds() throws Exception {
        State.User user = AiSlides.signIn(context, server, false);
        ActivityController<SlideEditorActivity> editor = blankSlide();
        // A 64 by 48 red PNG in the cache directory serves as the picked photo.
        File picture = new File(context.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the album's answer: one picture
        Field field = editor.get().getClass().getSuperclass().getSuperclass().getDeclaredField("meOnResultCallbackListener");
        field.setAccessible(true);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        ((OnResultCallbackListener<LocalMedia>) field.get(editor.get())).onResult(result);
        // Waits for the page to receive the image create and add the element.
        page.runUntil(() -> page.slides.size() > 0);
        JsonObject image = page.slides.get(0).getAsJsonObject().getAsJsonArray("elements").get(0).getAsJsonObject();
        String name = image.get("id").getAsString();
        // Store path of the upload: data, then img.base64/<unionid>/<doc key>/<element id>.
        File uploaded = server.server().store().file("data", "img.base64/" + user.unionid + "/" + doc(editor).getKey() + "/" + name);
        // once uploaded, the app points the element at its local file again
        page.runUntil(() -> uploaded.isFile() && page.received.size() > 0
                && page.received.get(page.received.size() - 1).startsWith("element image {\"command\":\"replace\""));

        // The element id is the upload name: SLIDE, 27 word characters, then .WEBP.BASE64.
        assertTrue(name.matches("SLIDE\\w{27}\\.WEBP\\.BASE64"));
        // The element's src points at the compressed local file, whose name plus .BASE64 gives the
        // uploaded name.
        File compressed = new File(image.get("src").getAsString());
        assertEquals(name, compressed.getName() + ".BASE64");
        String body = new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8);
        // The upload is a data URL prefix and then the encrypted base64, split at the first comma.
        int comma = body.indexOf(',');
        assertEquals("data:image/webp;base64,", body.substring(0, comma + 1));
        // Decrypting with the document key and dropping newlines must give the base64 of the local
        // compressed file's bytes, encoded without line wrapping.
        assertEquals(android.util.Base64.encodeToString(Files.readAllBytes(compressed.toPath()), android.util.Base64.NO_WRAP),
                NativeUtils.aesDecryptData(doc(editor).getKey(), body.substring(comma + 1)).replace("\n", ""));
    }
}

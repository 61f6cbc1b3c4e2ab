/*
 * AiSlides.start prepares the app for the rule's server before each test, and closeAll runs after
 * it. Each test opens the AI entry screen and gives it a chip, a typed topic, pasted text or a
 * docx. generator() then pops the next started activity, checks that it is GenerateActivity, and
 * checks that its outlineId names a type 7 document in the norsavio store. Paste and import go
 * through a popup opened from rlGenerateExport, so their views are looked up on the decor view.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.dblib.dao.NorsavioDoc;

import com.selredex.activity.R;
import com.telririx.bklib.view.FlowLayout;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubserver.StubServerRule;

/**
 * The AI entry screen: a theme chip, a typed topic, pasted text or an imported file becomes a new
 * outline document and the generator's input.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideAiActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AiSlides.start(context, server);
    }

    @After
    public void tearDown() {
        // Paired with AiSlides.start in setUp.
        AiSlides.closeAll();
    }

    private SlideAiActivity open() throws InterruptedException {
        return AiSlides.aiEntry().get();
    }

    /** The generator started next, with its new outline document (type 7) checked. */
    private Intent generator(Activity activity) {
        // Popped, not peeked, so a later call sees only later starts.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GenerateActivity.class.getName(), next.getComponent().getClassName());
        NorsavioDoc outline = DaoManager.getInstance(context).findDoc(next.getLongExtra("outlineId", 0));
        assertEquals(7, outline.getType());
        return next;
    }

    private EditText pasteBox(SlideAiActivity activity) throws InterruptedException {
        activity.findViewById(R.id.rlGenerateExport).performClick();
        // Idled 200 ms so the paste popup is showing before its views are looked up.
        AiSlides.idleFor(200);
        return activity.getWindow().getDecorView().findViewById(R.id.etGenerateContent);
    }

    @Test
    public void themeChipsComeFromTheServerAndAChipStartsItsOutline() throws Exception {
        SlideAiActivity activity = open();
        FlowLayout flThemes = activity.findViewById(R.id.flThemes);
        // The server sends eight theme chips, and the second one is the report theme tapped below.
        assertEquals(8, flThemes.getChildCount());
        TextView chip = (TextView) flThemes.getChildAt(1);
        assertEquals("述职报告", chip.getText().toString());

        chip.performClick();
        Intent next = generator(activity);
        assertEquals("述职报告", next.getStringExtra("desc"));
        // The chip's text names both the generator's desc and the new outline document.
        assertEquals("述职报告", DaoManager.getInstance(context).findDoc(next.getLongExtra("outlineId", 0)).getName());
    }

    @Test
    public void aTypedTopicStartsItsOutline() throws Exception {
        SlideAiActivity activity = open();
        ((EditText) activity.findViewById(R.id.etTheme)).setText("智慧农业项目介绍");
        activity.findViewById(R.id.btnGenerate).performClick();

        // A typed topic also goes to the generator as desc.
        assertEquals("智慧农业项目介绍", generator(activity).getStringExtra("desc"));
    }

    @Test
    public void pastedTextOfAnAiMemberBecomesTheGeneratorsInput() throws Exception {
        // true signs in an AI member, which paste and import require.
        AiSlides.signIn(context, server, true);
        SlideAiActivity activity = open();
        pasteBox(activity).setText("团队年度回顾\n今年完成了三个版本。");
        activity.getWindow().getDecorView().findViewById(R.id.btnGenerateOK).performClick();

        Intent next = generator(activity);
        assertEquals("团队年度回顾\n今年完成了三个版本。", next.getStringExtra("text"));
        // Pasted input goes as text, and desc stays unset.
        assertNull(next.getStringExtra("desc"));
    }

    @Test
    public void anImportedDocxOfAnAiMemberBecomesTheGeneratorsInput() throws Exception {
        AiSlides.signIn(context, server, true);
        File docx = new File(context.getCacheDir(), "报告.docx");
        // Apache POI writes a real docx with two paragraphs for the screen to read.
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            doc.createParagraph().createRun().setText("季度总结");
            doc.createParagraph().createRun().setText("销售额增长了 20%。");
            doc.write(out);
        }
        SlideAiActivity activity = open();
        pasteBox(activity);
        activity.getWindow().getDecorView().findViewById(R.id.llGenerateExport).performClick();

        // The screen starts a chooser for a result, and the file picker intent sits inside it.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Drops the chooser from the plain started queue too, so generator() later reads the start
        // that follows.
        shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertTrue(Arrays.asList(pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains(
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"));
        // Returns the docx's file URI as the picked content.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(docx)));
        // The file is read before the generator starts, so the test waits for that start.
        AiSlides.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // spaces are dropped from the text read, as the screen cleans it
        assertEquals("季度总结\n销售额增长了20%。", generator(activity).getStringExtra("text"));
    }

    @Test
    public void pasteAndImportAreForAiMembersOnly() throws Exception {
        // false signs in a user without AI membership.
        AiSlides.signIn(context, server, false);
        SlideAiActivity activity = open();
        pasteBox(activity).setText("一段文字");
        activity.getWindow().getDecorView().findViewById(R.id.btnGenerateOK).performClick();
        AiSlides.idleFor(200);

        TextView tvVipTitle = activity.getWindow().getDecorView().findViewById(R.id.tvVipTitle);
        assertEquals("非AI会员提醒", tvVipTitle.getText().toString());
        // The buy-or-use button is hidden in this reminder, and nothing is started.
        assertEquals(View.GONE, activity.getWindow().getDecorView().findViewById(R.id.btnBuyOrUse).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreThan12000CharactersAreRefused() throws Exception {
        AiSlides.signIn(context, server, true);
        SlideAiActivity activity = open();
        // 12001 characters is one over the limit.
        char[] text = new char[12001];
        Arrays.fill(text, '字');
        pasteBox(activity).setText(new String(text));
        activity.getWindow().getDecorView().findViewById(R.id.btnGenerateOK).performClick();
        // The refusal is a toast, and no generator starts.
        assertEquals("粘贴或输入内容超出限制", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Exactly 12000 characters are accepted, so the limit includes 12000.
        pasteBox(activity).setText(new String(text, 0, 12000));
        activity.getWindow().getDecorView().findViewById(R.id.btnGenerateOK).performClick();
        assertEquals(12000, generator(activity).getStringExtra("text").length());
    }
}

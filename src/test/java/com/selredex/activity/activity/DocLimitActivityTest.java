/*
 * Checks the screen shown for a local document that cannot be opened online. The test builds that
 * screen for a document and reads the message it shows. It then checks that the "open with another
 * app" button hands the file to a system chooser. Two cases are covered: a small .docx file, which
 * is refused for its type, and a 10 MiB .pptx file, which is refused for its size.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServerRule;

/**
 * The screen for a local document past the online limits: why it does not open online, and opening it
 * with another app.
 */
@RunWith(RobolectricTestRunner.class)
public class DocLimitActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        // Resets the shared document host against this test's stub server, so documents made by an
        // earlier test are not seen.
        DocTestHost.reset(server.server());
    }

    private DocLimitActivity open(Doc doc) {
        Intent intent = new Intent(DocTestHost.context(), DocLimitActivity.class);
        // The screen finds its document only through the "kdocData" extra, which the DAO builds
        // from the Doc. An intent without that extra gives the screen no document to describe.
        intent.putExtra("kdocData", DaoManager.getInstance(DocTestHost.context()).getKdocData(doc));
        // setup() takes the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(DocLimitActivity.class, intent).setup().get();
    }

    private static String text(DocLimitActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aWordDocOrABigFileIsOfferedToAnotherApp() throws Exception {
        // At 2048 bytes the file is far below the size limit, so the message under test comes from
        // the .docx type alone.
        DocLimitActivity word = open(DocTestHost.localDoc("说明", "docx", 2048));
        assertEquals("说明.docx", text(word, R.id.tvDocName));
        assertEquals("暂不支持在线打开Word文档，请使用其他应用打开", text(word, R.id.tvLimitDesc));

        word.findViewById(R.id.tvOpenOther).performClick();
        Intent chooser = shadowOf(word).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real view intent in EXTRA_INTENT. The checks below look at that
        // inner intent, not at the chooser.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith("说明.docx"));
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());

        // 10 * 1048576 = 10,485,760 bytes, which is above the 9.8MB named in the expected message,
        // so this file is refused for its size.
        DocLimitActivity big = open(DocTestHost.localDoc("大演示", "pptx", 10 * 1048576));
        assertEquals("文档超过9.8MB，暂不支持在线打开，请使用其他应用打开", text(big, R.id.tvLimitDesc));
    }
}

/*
 * Exercises TransformActivity, which sends a document to the stub conversion service and saves the
 * files it returns as local documents. Before each test, DocTestHost.reset clears shared state.
 * Each test logs in as a member or not and opens the activity with either a kdocData extra for an
 * existing local doc or an apply extra that makes the user pick a file. A conversion is a button
 * click followed by waiting until the result text shows. The outputs are checked by their leading
 * bytes, and a Posted subscriber on EventBus counts the KdocData events for the new docs.
 */
package com.selredex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.dao.Doc;
import com.selredex.activity.data.ApplyItemData;
import com.telririx.doclib.data.KdocData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServerRule;

/**
 * Format conversion, from a local document's more menu and from the Apply tab; the conversion service
 * makes the files, which become local documents.
 */
@RunWith(RobolectricTestRunner.class)
public class TransformActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Assigned by each test when it builds the activity; tvResult, convert and pick all read it.
     */
    private TransformActivity activity;

    /** The KdocData events the local list gets (through the host). */
    public static class Posted {
        /**
         * Subscribe with no thread mode runs on the posting thread, so events are added as they
         * are posted. The list is read only after unregistering.
         */
        final List<KdocData> docs = new ArrayList<>();

        @Subscribe
        public void onKdocData(KdocData kdocData) {
            docs.add(kdocData);
        }
    }

    @Before
    public void setUp() throws Exception {
        DocTestHost.reset(server.server());
    }

    private TextView tvResult() {
        return activity.findViewById(R.id.tvResult);
    }

    private void convert(int button) {
        activity.findViewById(button).performClick();
        // Returns as soon as tvResult is shown; DocTestHost.waitFor decides how long it keeps
        // trying.
        DocTestHost.waitFor(activity, () -> tvResult().isShown());
    }

    private static String head(File file, int n) throws Exception {
        // Decodes only the first n bytes as ISO-8859-1, one character per byte, so binary
        // signatures compare as strings. It throws if the file is shorter than n bytes.
        return new String(Files.readAllBytes(file.toPath()), 0, n, "ISO-8859-1");
    }

    @Test
    public void aMembersLocalDocBecomesAPdfAndPicturesKeptAsLocalDocs() throws Exception {
        // true logs the user in as a member, so neither conversion is stopped by the membership
        // popup.
        DocTestHost.login(server.server(), true);
        Doc doc = DocTestHost.localDoc("季度汇报", "pptx", 0);
        // Writes a two-slide pptx at the path the doc row points to, and the picture conversion
        // below yields two files from it.
        DocTestHost.pptx(new File(DaoManager.BASEFILEPATH + "季度汇报.pptx"), 2);
        Intent intent = new Intent(DocTestHost.context(), TransformActivity.class);
        intent.putExtra("kdocData", DaoManager.getInstance(DocTestHost.context()).getKdocData(doc));
        activity = Robolectric.buildActivity(TransformActivity.class, intent).setup().get();
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        try {
            convert(R.id.tvToPdf);
            assertEquals("转换成功，已保存1个文件到本地文档", tvResult().getText().toString());
            // Every PDF file starts with %PDF.
            assertEquals("%PDF", head(new File(DaoManager.BASEFILEPATH + "季度汇报.pdf"), 4));

            convert(R.id.tvToPic);
            assertEquals("转换成功，已保存2个文件到本地文档", tvResult().getText().toString());
            // The PNG signature is one non-ASCII byte followed by PNG, and substring(1) drops that
            // first byte. The second picture is saved with the suffix _2.
            assertEquals("PNG", head(new File(DaoManager.BASEFILEPATH + "季度汇报_2.png"), 4).substring(1));
        } finally {
            EventBus.getDefault().unregister(posted);
        }
        // One PDF and two PNGs give three KdocData events, one for each new local doc.
        assertEquals(3, posted.docs.size());
        // The source pptx plus the three outputs makes four docs in the local list.
        assertEquals(4, DaoManager.getInstance(activity).getDocLists(1, null).size());

        // After the picture conversion, tvOpen starts the picture preview on the first output,
        // 季度汇报_1.
        activity.findViewById(R.id.tvOpen).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("季度汇报_1", ((KdocData) preview.getSerializableExtra("kdocData")).getName());
    }

    private void pick(File file) {
        activity.findViewById(R.id.rlSelect).performClick();
        // The pending result request is popped so receiveResult can answer it with the same
        // intent.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picked file comes back as a file Uri in the result's data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        DocTestHost.settle(activity);
    }

    @Test
    public void fromTheApplyTabAPptIsPickedAndConvertedForAMember() throws Exception {
        State.User user = DocTestHost.login(server.server(), false);
        ApplyItemData apply = new ApplyItemData();
        apply.setType(4);
        apply.setName("PPT转PDF");
        Intent intent = new Intent(DocTestHost.context(), TransformActivity.class);
        intent.putExtra("apply", apply);
        activity = Robolectric.buildActivity(TransformActivity.class, intent).setup().get();
        // With this apply item, only the PDF button remains and the picture button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.tvToPic).getVisibility());

        activity.findViewById(R.id.tvToPdf).performClick();
        // Converting before any file is picked does nothing but show a toast.
        assertEquals("请先选择文档", ShadowToast.getTextOfLatestToast());
        File docx = new File(activity.getCacheDir(), "说明.docx");
        assertTrue(docx.createNewFile());
        pick(docx);
        // The empty .docx is refused with a toast and is not kept as the selection; the pptx
        // picked next is accepted and its name is shown.
        assertEquals("请选择PPT文档", ShadowToast.getTextOfLatestToast());
        File pptx = new File(activity.getCacheDir(), "年会.pptx");
        DocTestHost.pptx(pptx, 1);
        pick(pptx);
        assertEquals("年会.pptx", ((TextView) activity.findViewById(R.id.tvDocName)).getText().toString());

        activity.findViewById(R.id.tvToPdf).performClick();
        DocTestHost.settle(activity);
        // As a non-member, the click opens the 开通会员 popup instead of converting.
        assertNotNull(DocTestHost.text(activity.getWindow().getDecorView(), "开通会员"));
        DocTestHost.text(activity.getWindow().getDecorView(), "开通会员").performClick();

        // The same account becomes a member on the server, so the next click converts without
        // logging in again.
        DocTestHost.member(user);
        convert(R.id.tvToPdf);
        assertEquals("%PDF", head(new File(DaoManager.BASEFILEPATH + "年会.pdf"), 4));
    }
}

/*
 * Shows ShareDocView in an XPopup over a bare activity, after registering three share targets in
 * Robolectric's package manager and writing a 4-byte file under the app's files folder. The test
 * reads the menu cells, then clicks the first app cell and the more cell in turn. For each click
 * it checks the started intent, the file exposed through the FileProvider Uri (name and size), and
 * that the popup has closed.
 */
package cc.norsavio.sharelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.sharelib.view.ShareDocView;

import com.lxj.xpopup.XPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareDocViewTest {

    @Test
    public void sharingAFileOffersTheInstalledTargetsAndHandsTheFileOver() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Each target is registered with a SEND filter; the third belongs to a package ShareConfig
        // does not list, so it must not appear in the menu.
        installSendTarget(activity, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        installSendTarget(activity, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        installSendTarget(activity, "org.other.app", "org.other.app.ShareActivity");
        File file = new File(activity.getFilesDir(), "save/演示.pptx");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes, so describe reports the size as 4.
            out.write("pptx".getBytes(StandardCharsets.UTF_8));
        }

        ShareDocView shareDocView = new ShareDocView(activity);
        shareDocView.setFilePath(file.getPath());
        new XPopup.Builder(activity).asCustom(shareDocView).show();

        // Only the apps ShareConfig knows, in its order, then More.
        List<View> cells = new ArrayList<>();
        ViewGroup llShareMenu = activity.findViewById(R.id.llShareMenu);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < llShareMenu.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) llShareMenu.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(j);
                // Only cells with more than one child count as entries; child 1 is the label, and
                // cells with fewer children, such as padding at the end of a row, are skipped.
                if (cell.getChildCount() > 1) {
                    cells.add(cell);
                    names.add(((TextView) cell.getChildAt(1)).getText().toString());
                }
            }
        }
        // The unknown package is dropped, the two known targets come first in ShareConfig's order,
        // and the more cell is third.
        assertEquals(Arrays.asList("微信", "QQ", "更多"), names);

        // The first cell starts an explicit ACTION_SEND to that target's component, with the file
        // passed as a content Uri in EXTRA_STREAM.
        cells.get(0).performClick();
        Intent toWx = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"), toWx.getComponent());
        assertEquals(Intent.ACTION_SEND, toWx.getAction());
        assertEquals("演示.pptx 4", describe(activity, (Uri) toWx.getParcelableExtra(Intent.EXTRA_STREAM)));
        // A successful share dismisses the popup, so the menu is no longer in the activity's
        // views.
        assertNull(activity.findViewById(R.id.llShareMenu));

        // The same ShareDocView instance is shown again; the test reuses the cells collected on
        // the first show, relying on that instance keeping its views.
        new XPopup.Builder(activity).asCustom(shareDocView).show();
        cells.get(2).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The more cell wraps the send intent in a system chooser; the inner send intent sits in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("演示.pptx 4", describe(activity, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertNull(activity.findViewById(R.id.llShareMenu));
    }

    private static void installSendTarget(AppCompatActivity activity, String pkg, String cls) throws Exception {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName(pkg, cls);
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /**
     * Name and size of the file the app's FileProvider serves under uri.
     */
    private static String describe(AppCompatActivity activity, Uri uri) {
        // The provider answers with one row; DISPLAY_NAME and SIZE are read from its first row.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " "
                    + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }
}

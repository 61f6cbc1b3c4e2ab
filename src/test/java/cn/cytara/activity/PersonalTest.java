/*
 * Edits a logged-in user's profile through each of its picker screens and checks that the save
 * reaches the stub server and the My tab. Pickers are child activities: the test clicks a row,
 * takes the intent PersonalActivity started, opens it with CytaraUser.open, acts in it and hands
 * its result back with returnResult. The birthday uses a date dialog instead, and the avatar is
 * produced by writing PNG bytes where the camera and crop intents point before delivering
 * RESULT_OK. The saved avatar is compared byte for byte with the server's stored image, and a
 * fresh login shows the server kept every field.
 */
package cn.cytara.activity;

import static cn.cytara.activity.CytaraUser.open;
import static cn.cytara.activity.CytaraUser.returnResult;
import static cn.cytara.activity.CytaraUser.started;
import static cn.cytara.activity.CytaraUser.toast;
import static cn.cytara.activity.CytaraUser.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cytara.bean.UserLoginBean;
import cn.cytara.utils.Contact;

import com.selredex.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import stubserver.StubServerRule;

/** cytara's profile: each field through its picker screen, the avatar from the camera, saved and shown on My. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() throws Exception {
        CytaraHost.reset(server.server());
        // CytaraUser.forgetStorageFolders runs before and after each test, so no test starts from
        // storage folder state another left behind.
        CytaraUser.forgetStorageFolders();
    }

    @After
    public void tearDown() throws Exception {
        CytaraUser.forgetStorageFolders();
    }

    @Test
    public void theProfileEditedThroughItsPickersAndANewAvatarIsSavedAndShownOnMy() throws Exception {
        // The home controller is kept, not just its activity, so home can be paused and resumed
        // later to show the saved profile.
        ActivityController<HomeActivity> homeController = CytaraUser.loggedIn("13800000002", "654321");
        HomeActivity home = homeController.get();
        home.findViewById(R.id.rlInfo).performClick();
        PersonalActivity personal = open(PersonalActivity.class, started(home, PersonalActivity.class));
        CytaraHost.settle();

        // Name and email each go through EditActivity via edit.
        edit(personal, R.id.rlUserName, "李设计");
        edit(personal, R.id.rlUserEmail, "li@mail.example");

        personal.findViewById(R.id.rlUserSex).performClick();
        Intent sexRequest = started(personal, SelectActivity.class);
        SelectActivity select = open(SelectActivity.class, sexRequest);
        // Item 1 of the sex picker shows as 女 in the profile and is stored as F on the server.
        click(select.findViewById(R.id.lvSelects), 1);
        returnResult(personal, sexRequest, select);

        personal.findViewById(R.id.rlUserBrith).performClick();
        AlertDialog date = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the row shows 1992-3-14.
        find(date.getWindow().getDecorView(), DatePicker.class).updateDate(1992, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        personal.findViewById(R.id.rlUserAdr).performClick();
        Intent adrRequest = started(personal, SelectAdrActivity.class);
        SelectAdrActivity adr = open(SelectAdrActivity.class, adrRequest);
        // The address picker drills down: item 0 at the first level, then item 3 at the next,
        // giving 北京市海淀区.
        click(adr.findViewById(R.id.lvAreas), 0);
        click(adr.findViewById(R.id.lvAreas), 3);
        returnResult(personal, adrRequest, adr);

        assertEquals("女", text(personal, R.id.tvUserSex));
        assertEquals("1992-3-14", text(personal, R.id.tvUserBrith));
        assertEquals("北京市海淀区", text(personal, R.id.tvUserAdr));

        byte[] photo = avatar(personal);

        // tvRight saves, and settle lets the upload and save finish before the toast and finish
        // are checked.
        personal.findViewById(R.id.tvRight).performClick();
        CytaraHost.settle();
        assertEquals("保存成功", toast());
        assertTrue(personal.isFinishing());

        UserLoginBean.DataBean user = Contact.userLoginBean.getData();
        String avatar = user.getAvatar();
        // The avatar is a server URL under cytara/img/; its last path segment names the stored
        // file, whose bytes must equal the cropped square, not the camera photo.
        assertTrue(avatar.startsWith(server.baseUrl() + "cytara/img/"));
        assertArrayEquals(photo, Files.readAllBytes(server.server().store().file("cytara",
                "img/" + avatar.substring(avatar.lastIndexOf('/') + 1)).toPath()));
        // Home is paused and resumed as on a return from the profile screen, after which its
        // tvUserName shows the new name.
        homeController.pause().resume();
        assertEquals("李设计", text(home, R.id.tvUserName));

        // what the server keeps: a new login gets the saved profile
        Contact.userLoginBean = null;
        // With the cached user cleared, My asks for a login, and logging in again reads back
        // whatever the server stored.
        home.findViewById(R.id.btnMy).performClick();
        CytaraUser.logIn(open(LoginActivity.class, started(home, LoginActivity.class)), "13800000002", "654321");
        user = Contact.userLoginBean.getData();
        // The fields are joined with | so a single assertion shows every field at once.
        assertEquals("李设计|li@mail.example|F|1992-3-14|北京市海淀区|" + avatar, user.getName() + "|" + user.getEmail()
                + "|" + user.getSex() + "|" + user.getBrith() + "|" + user.getAddress() + "|" + user.getAvatar());
    }

    /** Taps the row, types into EditActivity and saves; the text comes back into the profile. */
    private static void edit(PersonalActivity personal, int row, String text) {
        // The row's click must start EditActivity, whose intent is then used both to open the
        // editor and to route its result back.
        personal.findViewById(row).performClick();
        Intent request = started(personal, EditActivity.class);
        EditActivity edit = open(EditActivity.class, request);
        type(edit, R.id.etContent, text);
        edit.findViewById(R.id.tvRight).performClick();
        returnResult(personal, request, edit);
    }

    /**
     * The avatar: the camera (the system's camera writes the photo) and the
     * crop (the system's crop writes the square); the cropped picture is uploaded. Returns its bytes.
     */
    private static byte[] avatar(PersonalActivity personal) throws Exception {
        personal.findViewById(R.id.rlAvatar).performClick();
        PopupWindow choose = shadowOf(personal.getApplication()).getLatestPopupWindow();
        assertTrue(choose.isShowing());
        // The chooser popup's camera button starts the capture intent.
        choose.getContentView().findViewById(R.id.btnCam).performClick();

        Intent camera = shadowOf(personal).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written where EXTRA_OUTPUT points, as the system camera would, and
        // RESULT_OK comes with no data, so the app must read the picture from that URI.
        write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture(Color.BLUE, 600));
        shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);

        // The camera result leads to a crop intent, whose output gets a smaller green square; that
        // square is the picture that gets uploaded.
        Intent crop = shadowOf(personal).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] square = picture(Color.GREEN, 300);
        write((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), square);
        shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, null);
        CytaraHost.settle();
        return square;
    }

    /**
     * Encodes a square of one colour as PNG; different colours and sizes keep the photo and the
     * crop from matching, and the quality of 100 has no effect on lossless PNG.
     */
    private static byte[] picture(int color, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes where the URI points: a file, or a file the app's FileProvider shares under "external". */
    private static void write(Uri uri, byte[] bytes) throws Exception {
        // For a content URI, the part after /external/ is resolved under external storage, so
        // /external/Pictures/a.jpg becomes Pictures/a.jpg in that directory.
        File file = "file".equals(uri.getScheme()) ? new File(uri.getPath())
                : new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
        Files.write(file.toPath(), bytes);
    }

    private static void click(View view, int position) {
        ListView list = (ListView) view;
        // The item's view comes from the adapter because an unlaid list may have no child views
        // yet; the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search of the view tree, checking the view itself before its children, for the
     * first view of the given type; returns null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

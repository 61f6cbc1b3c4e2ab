/*
 * Builds StartActivity with Robolectric against this test's server and works its privacy notice by
 * clicking the dialog's buttons. The checks then read what SharedUtils stored and which activity
 * was started next. setUp hands the server to CytaraHost before each test. setup() brings the
 * activity up with its notice already showing, so ShadowDialog.getLatestDialog() returns that
 * notice.
 */
package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.cytara.sousuilib.activity.WebBrowseActivity;
import cn.cytara.sousuilib.bean.UserBean;
import cn.cytara.sousuilib.utils.SharedUtils;

import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServerRule;

/** cytara's start: the privacy notice, userStart, and the way on to HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule
     * object.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        // Runs before each test builds an activity, so every StartActivity below is created after
        // CytaraHost has this test's server.
        CytaraHost.reset(server.server());
    }

    @Test
    public void agreeingStartsTheUserAndOpensHomeOnceAndTheNextStartKeepsThem() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        notice.findViewById(R.id.tvYes).performClick();
        // Settling after the click lets the work the agree button started finish before the stored
        // key and user are read.
        CytaraHost.settle();
        assertFalse(notice.isShowing());
        // The key SharedUtils holds must equal the key field of the server's cytara/app.json data.
        assertEquals(server.state().data("cytara/app.json").getAsJsonObject().get("key").getAsString(),
                SharedUtils.getKey(CytaraHost.context()));
        UserBean user = SharedUtils.getUserInfo(CytaraHost.context());
        assertTrue(user.getNickname().startsWith("用户"));
        // getNextStartedActivity removes the intent it returns, so the null on the next line shows
        // HomeActivity was started exactly once.
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertTrue(start.isFinishing());

        // the next start shows no notice and keeps the user of its accessToken
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The dialog count is taken before this second build, so an unchanged count after it means
        // the second start showed no notice at all.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        CytaraHost.settle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // An equal accessToken shows the second start kept the stored user instead of replacing it
        // with a new one.
        assertEquals(user.getAccessToken(), SharedUtils.getUserInfo(CytaraHost.context()).getAccessToken());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theTermsOpenFromTheServerAndRefusingLeavesWithoutStarting() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();

        notice.findViewById(R.id.tvAgreement).performClick();
        // The agreement link starts an activity, and its intent is built into a real
        // WebBrowseActivity to see what that screen loads.
        Intent terms = shadowOf(start).getNextStartedActivity();
        WebBrowseActivity web = Robolectric.buildActivity(WebBrowseActivity.class, terms).setup().get();
        assertEquals("服务协议", web.getTitle());
        // The WebView is two levels down: the first child of layout_web, then that child's first
        // child.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(R.id.layout_web)).getChildAt(0)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "pages/userProtocol/userProtocol?name=PPT", url);
        // The loaded address is fetched directly from the server to check the page body it serves.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("欢迎使用PPT"));
        }

        // Refusing must finish the screen without starting anything, leave the privacy flag false
        // and store no user.
        notice.findViewById(R.id.tvNo).performClick();
        CytaraHost.settle();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(SharedUtils.getPrivacy(CytaraHost.context()));
        assertNull(SharedUtils.getUserInfo(CytaraHost.context()));
    }
}

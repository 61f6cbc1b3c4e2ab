/*
 * Drives the launch flow under Robolectric against a stub HTTP server, from the consent popup
 * through to HomeActivity and its tabs. setUp writes the server's base URL into shared settings
 * and clears the static user, token and database singleton, so each test begins like a fresh
 * install. Tests build StartActivity, click the popup's buttons, and then call settle so the
 * server's replies and delayed main-looper messages can run. Only then do they assert on stored
 * preferences, the database and the next started activity. The home field is set only by the
 * project-info test, and tearDown finishes it.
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
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selredex.activity.R;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.events.UnreadEventMsg;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cc.norsavio.dblib.dao.DaoManager;
import cc.norsavio.obslib.utils.SharedObsUtils;
import stubserver.StubServerRule;

/** The program's start: the consent on first launch, the user from userStart, HomeActivity and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The rule supplies the stub server whose baseUrl setUp stores, so the app's calls built from
     * that base URL reach it.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    private Context context;
    /**
     * Set only by theFollowPicturesOfTheProjectInfoShowInTheMyTabsFollowPopup, so tearDown can
     * take that HomeActivity through pause, stop and destroy before the next test.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Written before any activity is built, so the first request of the start flow already
        // resolves against the stub server.
        SharedUtils.setBaseUrl(context, server.baseUrl());
        // The user and token are static fields and outlive a test, so clearing them makes the
        // start flow obtain a user again instead of reusing the previous test's.
        UserUtils.userBean = null;
        UserUtils.token = null;
        // DaoManager keeps itself in a static field. Nulling that field by reflection makes the
        // next getInstance build a new manager instead of returning one left over from an earlier
        // test.
        Field field = DaoManager.class.getDeclaredField("daoManager");
        field.setAccessible(true);
        field.set(null, null);
        // The file is deleted after the singleton is reset, so the fresh manager starts from an
        // empty database.
        context.deleteDatabase("norsavio_document.db");
    }

    @After
    public void tearDown() {
        // Null in every test except the project-info one, which is the only test that assigns the
        // field.
        if (home != null) {
            home.pause().stop().destroy();
        }
        // Cleared again so static user state doesn't leak into tests in other classes that run in
        // the same process.
        UserUtils.userBean = null;
        UserUtils.token = null;
    }

    @Test
    public void firstLaunchShowsConsentAndAgreeingReachesHomeWithTheUserStored() throws Exception {
        // setup runs create, start, resume and makes the activity visible, so the consent popup is
        // attached before it is looked up.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.llPrivacy).getVisibility());
        View agree = start.getWindow().getDecorView().findViewById(R.id.tvAgreeYes);
        // isShown requires the view and all of its parents to be visible, so a popup that was
        // created but never shown fails here.
        assertTrue("the consent popup shows", agree != null && agree.isShown());

        agree.performClick();
        // 3000 ms gives the user request time to go out and its reply, posted to the main looper,
        // time to run together with any delayed navigation.
        settle(3000);

        assertTrue(SharedUtils.getPrivacy(context));
        // getNextStartedActivity removes the intent from the shadow's queue, so the null from the
        // second call proves exactly one start.
        Intent home = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull("HomeActivity opens once", shadowOf(start).getNextStartedActivity());
        assertTrue(start.isFinishing());

        // The user is stored in shared settings as JSON. Parsing it back lets the test check that
        // the stored copy, the static UserUtils.userBean and the database row all carry the same
        // unionid.
        UserBean stored = new Gson().fromJson(SharedUtils.getUserInfo(context), UserBean.class);
        assertNotNull(stored.getUnionid());
        assertEquals(stored.getUnionid(), UserUtils.userBean.getUnionid());
        assertNotNull(DaoManager.getInstance(context).findUnionid(stored.getUnionid()));
        // the configuration of projectInfo names the server's own addresses
        assertTrue(SharedUtils.getNorsavioBaseUrl(context).startsWith(server.baseUrl()));
        assertTrue(SharedObsUtils.getBaseUrl(context).startsWith(server.baseUrl()));
    }

    @Test
    public void theConsentsThreeLinksOpenTheirPagesFromTheServer() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView desc = start.findViewById(R.id.tvPrivacyDesc);
        // The loop pairs span i with titles[i], so the spans must come back in the same order as
        // the titles listed below.
        ClickableSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.getText().length(), ClickableSpan.class);
        String[] titles = {"服务协议", "隐私政策", "未成年人隐私保护政策"};
        // Exactly three links are expected, so an extra or missing span fails before anything is
        // clicked.
        assertEquals(titles.length, links.length);
        for (int i = 0; i < links.length; i++) {
            // Each click starts WebH5Activity. That intent is then used to build the page, so the
            // WebView's loaded URL can be read through its shadow.
            links[i].onClick(desc);
            WebH5Activity page = Robolectric.buildActivity(WebH5Activity.class, shadowOf(start).getNextStartedActivity()).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.webH5)).getLastLoadedUrl();
            // The URL is fetched over real HTTP from the stub server. The page must have the
            // matching title and the app's name, so a link pointing at the wrong page fails here.
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(html, html.contains("<title>" + titles[i] + "</title>") && html.contains(start.getString(R.string.app_name)));
            }
        }
    }

    @Test
    public void theFollowPicturesOfTheProjectInfoShowInTheMyTabsFollowPopup() throws Exception {
        // Consent is given first so the user and the project info are stored before HomeActivity
        // reads them.
        Robolectric.buildActivity(StartActivity.class).setup().get()
                .getWindow().getDecorView().findViewById(R.id.tvAgreeYes).performClick();
        settle(3000);
        // Kept in the field rather than in a local variable, so tearDown destroys this activity.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.tvMy).performClick();
        home.get().findViewById(R.id.tvFollow).performClick();
        View popup = home.get().getWindow().getDecorView();
        // Polls until both images have drawables, because they load asynchronously. Each round is
        // one settle step: 10 ms of real time and 50 ms of looper time. At most 100 rounds gives 5
        // s of looper time, or about 1 s of real time.
        for (int i = 0; i < 100 && (((ImageView) popup.findViewById(R.id.ivSearchImg)).getDrawable() == null
                || ((ImageView) popup.findViewById(R.id.ivFollowImg)).getDrawable() == null); i++) {
            settle(50);
        }
        // After the loop, each assert names which image never loaded once the polling ran out.
        assertNotNull(((ImageView) popup.findViewById(R.id.ivSearchImg)).getDrawable());
        assertNotNull(((ImageView) popup.findViewById(R.id.ivFollowImg)).getDrawable());
    }

    @Test
    public void laterLaunchSkipsConsentAndRestoresTheStoredUser() throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup().get()
                .getWindow().getDecorView().findViewById(R.id.tvAgreeYes).performClick();
        settle(3000);
        // Only the in-memory user is cleared. Shared settings and the database still hold it, as
        // they would after a process restart.
        String unionid = UserUtils.userBean.getUnionid();
        UserUtils.userBean = null;

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With consent already stored, the privacy layout is gone and the agree popup is never
        // attached.
        assertEquals(View.GONE, again.findViewById(R.id.rlPrivacy).getVisibility());
        assertNull(again.getWindow().getDecorView().findViewById(R.id.tvAgreeYes));
        // The stored user must be sent again and HomeActivity started once the reply has run.
        settle(3000);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // the server knew the device by the stored unionid and its state header
        assertEquals(unionid, UserUtils.userBean.getUnionid());
    }

    @Test
    public void refusingLeavesTheAppWithNothingStored() throws Exception {
        // tvAgreeNo is inside the activity's own layout, so it is found without going through the
        // decor view.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tvAgreeNo).performClick();
        settle(3000);
        assertTrue(start.isFinishing());
        assertFalse(SharedUtils.getPrivacy(context));
        assertNull(shadowOf(start).getNextStartedActivity());
        // getUserInfo may return null or an empty string when nothing was written, and both mean
        // nothing was stored.
        assertTrue(SharedUtils.getUserInfo(context) == null || SharedUtils.getUserInfo(context).isEmpty());
    }

    @Test
    public void homeTabsSwitchAndTheBusEventsReachThem() throws Exception {
        // No consent is given and no user is stored first; HomeActivity is built directly. The
        // local controller is torn down at the end of the test rather than in tearDown.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // 500 ms lets the first tab finish its start-up messages before rlSearch is checked.
        settle(500);
        assertTrue(home.findViewById(R.id.rlSearch).isShown());

        home.findViewById(R.id.tvDoc).performClick();
        assertTrue(home.findViewById(R.id.fabCreate).isShown());
        // rlSearch no longer being shown after the switch proves the first tab's views were
        // hidden, not just added to.
        assertFalse(home.findViewById(R.id.rlSearch).isShown());
        home.findViewById(R.id.tvApply).performClick();
        assertTrue(home.findViewById(R.id.recyclerApplys).isShown());
        home.findViewById(R.id.tvMy).performClick();
        assertTrue(home.findViewById(R.id.tvSetting).isShown());
        // The tab's label is marked selected in addition to its content being shown.
        assertTrue(home.findViewById(R.id.tvMy).isSelected());

        // the unread count reaches the My tab's badge on the main thread
        UnreadEventMsg unread = new UnreadEventMsg();
        unread.setTotal(3);
        EventBus.getDefault().post(unread);
        // The badge updates on the main thread, so the looper has to run before its text reads 3.
        settle(100);
        TextView msgNum = home.findViewById(R.id.tvMsgNum);
        assertEquals("3", msgNum.getText().toString());
        assertTrue(msgNum.isShown());

        // back once warns, twice leaves
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // No settle runs between the two presses, so the second one arrives before any delayed
        // reset of the first press could run.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Lets the server's replies come back (Retrofit posts them to the main looper) and delayed messages run. */
    private static void settle(long millis) throws InterruptedException {
        // Each step sleeps 10 ms of real time so the server's reply thread can post its result,
        // then advances the main looper by 50 ms of simulated time. settle(3000) is 60 steps:
        // about 600 ms real and 3 s simulated. Any millis from 1 to 50 still runs one step, and 0
        // runs none.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}

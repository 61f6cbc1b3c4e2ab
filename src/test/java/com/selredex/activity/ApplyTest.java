/*
 * Exercises the Apply tab of HomeActivity and the course screens against the seed data of this
 * test's server. Screens are built directly with Robolectric.buildActivity, and the main looper is
 * idled by hand so network answers and delayed messages run. Started activities are taken from the
 * application's shadow with nextStarted, which also removes them. Login is set by writing
 * UserUtils.token and userBean. setUp clears the DaoManager singleton and its database, and
 * tearDown destroys the home screen kept in the static home field and releases the video players.
 */
package com.selredex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jzvd.JzvdStd;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.selredex.activity.activity.CourseDetailsActivity;
import com.selredex.activity.activity.CourseListsActivity;
import com.selredex.activity.activity.CustomerOnlineActivity;
import com.selredex.activity.activity.OrderActivity;
import com.selredex.activity.activity.QuickLoginActivity;
import com.selredex.activity.activity.SlideAiActivity;
import com.selredex.activity.activity.TransformActivity;
import com.selredex.activity.activity.WebH5Activity;
import com.selredex.activity.dao.DaoManager;
import com.selredex.activity.data.ApplyItemData;
import com.selredex.activity.activity.HomeActivity;
import com.selredex.activity.view.VipTipsView;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.EncodingUtils;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import cn.jzvd.Jzvd;
import stubserver.State;
import stubserver.StubServerRule;

/**
 * The Apply tab (its tools, recent uses, where each tool goes) and the courses on the stub server's seed
 * courses (stubs/server/data/courses.json): lists by type, a course's info and study tabs, playing, and the
 * free / paid / VIP gate of a content.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Points the app at this test's server before any screen is built.
        SharedUtils.setBaseUrl(context, server.baseUrl());
        // Each test starts logged out; signIn sets both fields when a test needs a user.
        UserUtils.token = null;
        UserUtils.userBean = null;
        // the second store is a process singleton: each test starts as a new user with a fresh store
        Field field = DaoManager.class.getDeclaredField("daoManager");
        field.setAccessible(true);
        field.set(null, null);
        context.deleteDatabase("selredex_document.db");
    }

    @After
    public void tearDown() {
        // the home screen leaves the event bus, as when the app closes
        if (home != null) {
            // home is static, so it is also set back to null, which keeps a later tearDown from
            // destroying the same controller twice.
            home.pause().stop().destroy();
            home = null;
        }
        // Releases any player a course screen set up, so no video carries over into the next test.
        Jzvd.releaseAllVideos();
        UserUtils.token = null;
        UserUtils.userBean = null;
    }

    // ------------------------------------------------ apply tab

    @Test
    public void applyTabListsItsToolsInSections() throws Exception {
        // With the store just cleared there is no recent-uses section, so only the four fixed
        // sections show.
        RecyclerView applys = applyTab().findViewById(R.id.recyclerApplys);
        assertEquals(4, applys.getAdapter().getItemCount());
        // CatalogueTest.texts joins a row's texts with "|": first the section title, then each
        // tool in order.
        assertEquals("AI生成|AI PPT", CatalogueTest.texts(row(applys, 0)));
        assertEquals("个性定制|PPT定制|Word定制|Excel定制", CatalogueTest.texts(row(applys, 1)));
        assertEquals("文档转化|PPT转PDF|PPT转图片|Word转PDF|Word转图片|Excel转PDF|Excel转图片|PDF转图片",
                CatalogueTest.texts(row(applys, 2)));
        assertEquals("课程|PPT课程|Word课程|Excel课程|PS课程", CatalogueTest.texts(row(applys, 3)));
    }

    @Test
    public void usedToolShowsUnderRecentUses() throws Exception {
        RecyclerView applys = applyTab().findViewById(R.id.recyclerApplys);
        clickTool(applys, "Word转PDF");
        // 600 ms of looper time passes before the count is read, so the tab has shown the new use.
        idleFor(600);
        // One use adds a fifth section at the top, and the fixed sections move down by one.
        assertEquals(5, applys.getAdapter().getItemCount());
        assertEquals("最近|Word转PDF", CatalogueTest.texts(row(applys, 0)));
        assertEquals("AI生成|AI PPT", CatalogueTest.texts(row(applys, 1)));
    }

    @Test
    public void recentUsesAreNewestFirstWithoutRepeatsAndStay() throws Exception {
        RecyclerView applys = applyTab().findViewById(R.id.recyclerApplys);
        clickTool(applys, "PPT课程");
        clickTool(applys, "PDF转图片");
        clickTool(applys, "PPT课程");
        idleFor(600);
        // The uses were PPT课程, PDF转图片, PPT课程. The repeat moves back to the front and is listed
        // only once.
        assertEquals("最近|PPT课程|PDF转图片", CatalogueTest.texts(row(applys, 0)));

        // the tab shown again later reads them from the store
        RecyclerView again = applyTab().findViewById(R.id.recyclerApplys);
        // A new HomeActivity shows the same list, so the uses were kept in the store and not only
        // in the first tab.
        assertEquals("最近|PPT课程|PDF转图片", CatalogueTest.texts(row(again, 0)));
    }

    @Test
    public void eachToolOpensItsScreen() throws Exception {
        // the customization images as StartActivity stores them from the project config
        SharedUtils.setDesignImgs(context, server.state().project("com.selredex.activity").get("design").toString());
        // The project's design entry is stored as its JSON text before the tab is built, and the
        // customization tools build their addresses from it.
        RecyclerView applys = applyTab().findViewById(R.id.recyclerApplys);
        String[] courses = {"PPT课程", "Word课程", "Excel课程", "PS课程"};
        for (int i = 0; i < courses.length; i++) {
            Intent intent = clickTool(applys, courses[i]);
            assertEquals(CourseListsActivity.class.getName(), intent.getComponent().getClassName());
            // The course tools send types 12 to 15 in the order PPT, Word, Excel, PS; for example,
            // PS课程 at i = 3 gives 15.
            assertEquals(12 + i, intent.getIntExtra("type", 0));
        }
        assertEquals(SlideAiActivity.class.getName(), clickTool(applys, "AI PPT").getComponent().getClassName());

        // Each row holds the tool's name, the key of its images in the design object, and the type
        // value expected at the end of the address.
        String[][] designs = {{"PPT定制", "pptx", "ppt"}, {"Word定制", "docx", "doc"}, {"Excel定制", "xlsx", "xls"}};
        JsonObject design = server.state().project("com.selredex.activity").getAsJsonObject("design");
        for (String[] d : designs) {
            Intent intent = clickTool(applys, d[0]);
            assertEquals(WebH5Activity.class.getName(), intent.getComponent().getClassName());
            // The imgs parameter is the URI-encoded JSON of design[key]; for example, Word定制
            // carries the encoded design.docx value followed by &type=doc.
            assertEquals("http://m.app-host.example/m/pptcopilot/customized.html?imgs="
                    + EncodingUtils.encodeURIComponent(design.get(d[1]).toString()) + "&type=" + d[2],
                    intent.getStringExtra("url"));
        }

        String[] transforms = {"PPT转PDF", "PPT转图片", "Word转PDF", "Word转图片", "Excel转PDF", "Excel转图片", "PDF转图片"};
        for (int i = 0; i < transforms.length; i++) {
            Intent intent = clickTool(applys, transforms[i]);
            assertEquals(TransformActivity.class.getName(), intent.getComponent().getClassName());
            // The transform tools carry an ApplyItemData whose type runs from 4 to 10 in this
            // order; PDF转图片 at i = 6 has type 10.
            assertEquals(4 + i, ((ApplyItemData) intent.getSerializableExtra("apply")).getType());
        }
    }

    // ------------------------------------------------ courses

    @Test
    public void courseListsByTypeFromTheServer() throws Exception {
        // 12 is the same type the PPT course tool sends, and courseLists waits until at least one
        // row has arrived.
        Activity ppt = courseLists(12);
        RecyclerView courses = ppt.findViewById(R.id.recyclerCourses);
        assertEquals("PPT课程", title(ppt));
        assertEquals(3, courses.getAdapter().getItemCount());
        // Each row shows the title, a price label (free, a price, or free for VIPs), then the
        // study and favourite counts.
        assertEquals("PPT零基础入门|免费|1260人学习   88人收藏", CatalogueTest.texts(row(courses, 0).findViewById(R.id.llCourse)));
        assertEquals("PPT动画进阶|¥19.9|640人学习   52人收藏", CatalogueTest.texts(row(courses, 1).findViewById(R.id.llCourse)));
        assertEquals("PPT高手设计课|会员免费|980人学习   140人收藏", CatalogueTest.texts(row(courses, 2).findViewById(R.id.llCourse)));

        row(courses, 1).findViewById(R.id.llCourse).performClick();
        Intent intent = nextStarted();
        assertEquals(CourseDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The second row opens the details of course id 2, the course that details(2) loads below.
        assertEquals(2, intent.getIntExtra("id", 0));

        // Type 15 lists a single course, which shows that the list is filtered by type.
        Activity ps = courseLists(15);
        RecyclerView psCourses = ps.findViewById(R.id.recyclerCourses);
        assertEquals("PS课程", title(ps));
        assertEquals(1, psCourses.getAdapter().getItemCount());
        assertEquals("PS修图入门|会员免费|560人学习   71人收藏", CatalogueTest.texts(row(psCourses, 0).findViewById(R.id.llCourse)));
    }

    @Test
    public void infoTabShowsTheCourseAndLecturerAndCopyrightOpensCustomerService() throws Exception {
        Activity details = details(2);
        assertEquals("PPT动画进阶", title(details));
        assertEquals("PPT动画进阶", text(details, R.id.tvCourseTite));
        assertEquals("¥19.9", text(details, R.id.tvCourseType));
        assertEquals("最近学习640人，最近收藏52人", text(details, R.id.tvStudyNum));
        assertEquals("李老师", text(details, R.id.tvLectorName));
        assertEquals("演示设计师，专注动画与交互", text(details, R.id.tvLectorDesc));

        details.findViewById(R.id.tvCopyright).performClick();
        assertEquals(CustomerOnlineActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void studyTabListsChaptersAndContents() throws Exception {
        ListView contents = details(2).findViewById(R.id.lvCourses);
        // Two chapters give three rows: the row that opens a chapter shows that chapter's heading
        // before its first content, so the second content of chapter one has no heading.
        assertEquals(3, contents.getAdapter().getCount());
        assertEquals("第一章 动画基础|进入与退出动画|试看|最近学习300人|时长:09:30", CatalogueTest.texts(item(contents, 0)));
        assertEquals("路径动画|付费|最近学习120人|时长:12:18", CatalogueTest.texts(item(contents, 1)));
        assertEquals("第二章 切换与节奏|页面切换|付费|最近学习95人|时长:11:02", CatalogueTest.texts(item(contents, 2)));
    }

    @Test
    public void freeContentPlaysAndTheServerRecordsTheStudy() throws Exception {
        Activity details = details(1);
        ListView contents = details.findViewById(R.id.lvCourses);
        click(contents, 1);
        // Course 1's second content is free, so the click sets up the player with that content's
        // video address on the test server.
        assertEquals(server.baseUrl() + "video/course/102.mp4", playing(details));
        assertEquals("新建与保存演示文稿|免费|最近学习411人|时长:06:40", CatalogueTest.texts(item(contents, 1)));
        // The row shows 411 at once, but the study is recorded on the server by a request that
        // finishes later, so the server is polled until its stuNum is 411 too.
        waitFor(() -> content(1, 0, 1).get("stuNum").getAsInt() == 411);
        // The course's own study count is then 1261, read straight from the server's details
        // answer.
        assertEquals(1261, courseDetails(1).get("stuNum").getAsInt());
    }

    @Test
    public void paidContentOfACourseNotBoughtAsksToBuyAndOrdersTheCourse() throws Exception {
        State.User user = signIn(false);
        Activity details = details(2);
        click(details.findViewById(R.id.lvCourses), 1);
        // Paid content of a course the user has not bought gives the player no address.
        assertNull(playing(details));

        ConfirmPopupView confirm = popup(details, ConfirmPopupView.class);
        assertEquals("付款课程提醒|需购买此课程后进行观看|取消|去购买", CatalogueTest.texts(confirm));
        // Confirming the purchase creates an order on the server before OrderActivity starts, so
        // the intent is polled for.
        confirm.findViewById(R.id.xpopupConfirm).performClick();
        Intent[] started = new Intent[1];
        // nextStarted removes the intent it returns, so the one-element array keeps it for the
        // checks below.
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(OrderActivity.class.getName(), started[0].getComponent().getClassName());
        String no = started[0].getStringExtra("no");
        // The server order for the intent's no belongs to this user, has type 4 and keyId 2
        // (course 2), and status 0. Its id matches the intent's id extra.
        State.Order order = server.state().order(no);
        assertEquals(user.unionid, order.unionid);
        assertEquals(4, order.type);
        assertEquals(2, order.keyId);
        assertEquals(0, order.status);
        assertEquals((int) order.id, started[0].getIntExtra("id", 0));
        // The new order is also kept in the local store under its no.
        assertNotNull(DaoManager.getInstance(context).findUserOrder(no));
    }

    @Test
    public void vipContentShowsTheVipTipsToANonVipUser() throws Exception {
        signIn(false);
        Activity details = details(3);
        click(details.findViewById(R.id.lvCourses), 1);
        // VIP content for a non-VIP user gives the player no address and shows VipTipsView
        // instead.
        assertNull(playing(details));
        VipTipsView tips = popup(details, VipTipsView.class);
        assertEquals("会员课程提醒", ((TextView) tips.findViewById(R.id.tvVipTitle)).getText().toString());
        assertEquals("加入会员，独享会员课程免费观看", ((TextView) tips.findViewById(R.id.tvVipDesc)).getText().toString());
    }

    @Test
    public void loggedOutUserIsSentToLogInForAPaidContent() throws Exception {
        Activity details = details(2);
        // A paid content with no user in UserUtils shows a toast and opens the login screen
        // instead of playing.
        click(details.findViewById(R.id.lvCourses), 2);
        assertNull(playing(details));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(QuickLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void boughtCourseOpensItsContents() throws Exception {
        State.User user = signIn(false);
        // A paid order of type 4 for course 2 is placed on the server for this user, the same
        // shape the buy flow creates.
        State.Order order = new State.Order();
        order.id = 900;
        order.no = "20250101000000900";
        order.unionid = user.unionid;
        order.type = 4;
        order.keyId = 2;
        server.state().addOrder(order);
        server.markOrderPaid(order.no);

        Activity details = details(2);
        click(details.findViewById(R.id.lvCourses), 2);
        // The bought course's paid content at position 2 plays, and no popup of any kind is
        // showing.
        assertEquals(server.baseUrl() + "video/course/203.mp4", playing(details));
        assertNull(popup(details, BasePopupView.class));
    }

    @Test
    public void gateLetsTrialContentsThroughForGuestsAndVipContentsForVipUsers() throws Exception {
        // a paid course's free (trial) content needs no login and no purchase
        Activity paid = details(2);
        // Position 0 of course 2 is its trial content; it plays with no user and starts no other
        // screen.
        click(paid.findViewById(R.id.lvCourses), 0);
        assertEquals(server.baseUrl() + "video/course/201.mp4", playing(paid));
        assertNull(nextStarted());

        // a VIP course's content plays for a user with an unexpired VIP
        signIn(true);
        Activity vip = details(3);
        click(vip.findViewById(R.id.lvCourses), 1);
        // With an unexpired VIP, the same VIP content that showed the tips now plays without any
        // popup.
        assertEquals(server.baseUrl() + "video/course/302.mp4", playing(vip));
        assertNull(popup(vip, BasePopupView.class));
    }

    // ------------------------------------------------ helpers

    /** A started user, as the app holds one after userStart; with vip, an unexpired VIP entry. */
    private State.User signIn(boolean vip) {
        // The user is created on the server. UserUtils gets its token and a UserBean made by a
        // Gson round trip through JSON, so the field names of the two classes must match.
        State.User user = server.state().newUser();
        if (vip) {
            State.Vip entry = new State.Vip();
            entry.vipId = 1;
            entry.type = 1;
            // Adds 30 × 24 × 3600 = 2,592,000 to State.now(), which is thirty days counted in
            // seconds.
            entry.endTime = State.now() + 30 * 24 * 3600;
            user.vip.add(entry);
        }
        UserUtils.token = user.token;
        UserUtils.userBean = new Gson().fromJson(new Gson().toJson(user), UserBean.class);
        return user;
    }

    /**
     * Static so the static applyTab can set it; tearDown destroys the controller stored here.
     */
    private static ActivityController<HomeActivity> home;

    private static AppCompatActivity applyTab() {
        // Builds a new HomeActivity on each call and keeps its controller in home.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppCompatActivity activity = home.get();
        // Switches to the Apply tab and idles so the tab's list is laid out before callers read
        // it.
        activity.findViewById(R.id.tvApply).performClick();
        idle();
        return activity;
    }

    /** Clicks the tool of this name (in the first section that has it) and returns what it started. */
    private static Intent clickTool(RecyclerView applys, String name) {
        // Scans the sections top-down and each section's cells in order, so a name in the
        // recent-uses section at the top is matched there first.
        for (int i = 0; i < applys.getAdapter().getItemCount(); i++) {
            RecyclerView items = row(applys, i).findViewById(R.id.recyclerApplyItems);
            for (int k = 0; k < items.getAdapter().getItemCount(); k++) {
                View cell = row(items, k);
                if (name.equals(((TextView) cell.findViewById(R.id.tvApplyItem)).getText().toString())) {
                    cell.findViewById(R.id.rlApplyItem).performClick();
                    // Returns the intent the click started, removing it from the queue, or null if
                    // nothing was started.
                    return nextStarted();
                }
            }
        }
        // A name found in no section fails the test at once instead of returning null.
        throw new AssertionError("no tool " + name);
    }

    private Activity courseLists(int type) throws Exception {
        Activity activity = Robolectric.buildActivity(CourseListsActivity.class,
                new Intent(context, CourseListsActivity.class).putExtra("type", type)).setup().get();
        RecyclerView courses = activity.findViewById(R.id.recyclerCourses);
        // A type with no courses never gets a row, so this would time out after 10 s.
        waitFor(() -> courses.getAdapter().getItemCount() > 0);
        return activity;
    }

    private Activity details(int id) throws Exception {
        Activity activity = Robolectric.buildActivity(CourseDetailsActivity.class,
                new Intent(context, CourseDetailsActivity.class).putExtra("id", id)).setup().get();
        // The list and its adapter exist only once the course details have arrived from the
        // server.
        waitFor(() -> activity.findViewById(R.id.lvCourses) != null
                && ((ListView) activity.findViewById(R.id.lvCourses)).getAdapter() != null);
        return activity;
    }

    /** The address the course player was given, or null when nothing was set up. */
    private static String playing(Activity details) {
        JzvdStd player = details.findViewById(R.id.jzVideo);
        // String.valueOf turns a null current address into the text "null" rather than null.
        return player.jzDataSource == null ? null : String.valueOf(player.jzDataSource.getCurrentUrl());
    }

    private static void click(ListView list, int position) {
        // The row's position is also passed as its id.
        list.performItemClick(item(list, position), position, position);
        idle();
    }

    private static View item(ListView list, int position) {
        // getView with no convertView builds a fresh row from the adapter's current data, so it
        // shows updates such as the new study count.
        return list.getAdapter().getView(position, null, list);
    }

    /** The shown popup of this type over the activity, or null. */
    private static <T extends BasePopupView> T popup(Activity activity, Class<T> type) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Looks only at the direct children of the decor view and skips popups that are not
        // showing.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View v = decor.getChildAt(i);
            if (type.isInstance(v) && ((BasePopupView) v).isShow()) {
                return type.cast(v);
            }
        }
        return null;
    }

    private JsonObject courseDetails(int id) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "office/v1/course/details?id=" + id).openStream()) {
            // The \A delimiter makes the Scanner return the whole body as one token, and the
            // answer's data object is returned.
            String json = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data");
        }
    }

    private JsonObject content(int course, int chapter, int index) throws Exception {
        // Picks the content by chapter index, then by index within that chapter.
        return courseDetails(course).getAsJsonArray("chapters").get(chapter).getAsJsonObject()
                .getAsJsonArray("contents").get(index).getAsJsonObject();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String title(Activity activity) {
        // The screen title is the tvAppTitle text inside topTitleView.
        return ((TextView) activity.findViewById(R.id.topTitleView).findViewById(R.id.tvAppTitle)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The view of a row, laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling to the position and idling makes the RecyclerView bind and lay out that row.
        // The assert names the position if the row is still unbound.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static void idle() {
        idleFor(200);
    }

    private static void idleFor(long ms) {
        // Runs the main looper's posted messages due within the next ms milliseconds of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles the main looper (network answers arrive there) until done, for at most 10 s. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round idles 200 ms of looper time, then checks. If the check fails, it sleeps 20 ms
        // of real time so background threads can post their answers. The 10 s limit is wall time
        // and is checked after done, so a late success still counts.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}

/*
 * Exercises cytara's Bbs tab against the stub server: the course list with paging, a course's
 * lesson player and the skill articles with paging and pull-to-refresh. Each test opens the tab
 * through the private helpers bbs or skills and finds any screen it started through started.
 * Delayed list loads need settleDelayed rather than a single settle. The player checks depend on
 * how the test environment builds the player: its children are TextViews, the first one showing
 * the playing URL, and the others serving as labelled buttons. Login state carries across screens
 * through the app's statics, so logging in on a separate LoginActivity affects the player already
 * open.
 */
package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.google.android.material.tabs.TabLayout;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.CytaraCourseApi;
import stubserver.StubServerRule;

/** cytara's Bbs tab: the courses (paged list, a course's lessons in the player) and the skill articles. */
@RunWith(RobolectricTestRunner.class)
public class BbsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
    }

    @Test
    public void courseListLoadsTheNextPageAtTheEndUntilTheLastPage() {
        HomeActivity home = bbs();
        RecyclerView rvCourses = home.findViewById(R.id.rvCourses);
        // The adapter counts the load-more footer as an item, so ten courses give 11.
        assertEquals(11, rvCourses.getAdapter().getItemCount()); // the first ten courses and the footer

        rvCourses.scrollBy(0, 100000);
        assertEquals("正在加载...", footer(rvCourses).getText().toString());
        settleDelayed();
        // The second page added two courses, 13 items with the footer, and it was the last page,
        // so the footer now says there is no more.
        assertEquals(13, rvCourses.getAdapter().getItemCount());
        assertEquals("没有更多了", footer(rvCourses).getText().toString());

        rvCourses.scrollBy(0, 100000);
        // Once the last page has been reached, scrolling to the end again asks for nothing more.
        assertEquals("没有更多了", footer(rvCourses).getText().toString());
        // Position 11 is the twelfth course, the last of the second page.
        assertEquals(Arrays.asList("PDF转换与打印"), CytaraHost.titles(rvCourses.findViewHolderForAdapterPosition(11).itemView));
    }

    @Test
    public void aCourseShowsItsLessonsAndLecturerAndATappedLessonPlaysAndIsRecordedForTheUser() {
        HomeActivity home = bbs();
        RecyclerView rvCourses = home.findViewById(R.id.rvCourses);
        rvCourses.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the course started CourcePlayActivity; its intent is taken from HomeActivity's
        // started queue.
        CourcePlayActivity play = Robolectric.buildActivity(CourcePlayActivity.class, started(home)).setup().get();
        CytaraHost.settle();

        assertEquals("李老师", ((TextView) play.findViewById(R.id.tvName)).getText().toString());
        assertEquals("十年培训讲师，专注办公软件", ((TextView) play.findViewById(R.id.tvSign)).getText().toString());
        ListView lvCatalogs = play.findViewById(R.id.lvCatalogs);
        assertEquals(Arrays.asList("第1课 认识界面", "第2课 文字与排版", "第3课 图片与形状"), CytaraHost.rows(lvCatalogs));
        // Opening a course loads its first lesson without a tap.
        assertTrue(playerText(play).contains(server.baseUrl() + "cytara/video/1-1.mp4"));

        // not logged in: the lesson plays, the server records nothing
        lvCatalogs.performItemClick(null, 1, 1);
        CytaraHost.settle();
        assertTrue(playerText(play).contains("cytara/video/1-2.mp4"));
        // A row counts as playing when its name has the theme color; only the tapped lesson does.
        assertEquals(Arrays.asList(false, true, false), playing(lvCatalogs));
        assertEquals(Collections.emptySet(), CytaraCourseApi.studied(server.server(), 1));

        // Built without an intent, only to log in: the login is kept in the app's statics, which
        // the player already open reads on the next tap.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.etPwd)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        CytaraHost.settle();
        lvCatalogs.performItemClick(null, 2, 2);
        CytaraHost.settle();
        assertTrue(playerText(play).contains("cytara/video/1-3.mp4"));
        assertEquals(Arrays.asList(false, false, true), playing(lvCatalogs));
        // After login, the tapped lesson is recorded on the server for course 1, and it is the
        // only one recorded.
        assertEquals(Collections.singleton(13), CytaraCourseApi.studied(server.server(), 1));
    }

    @Test
    public void thePlayerGoesFullScreenAndBackLeavesFullScreenThenTheScreenAndCloseHidesIt() {
        HomeActivity home = bbs();
        ((RecyclerView) home.findViewById(R.id.rvCourses)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ActivityController<CourcePlayActivity> controller = Robolectric.buildActivity(CourcePlayActivity.class, started(home)).setup();
        CourcePlayActivity play = controller.get();
        CytaraHost.settle();
        View player = play.findViewById(R.id.videoPlayer);

        playerButton(play, "全屏").performClick();
        // The full-screen button only asks for landscape; the test environment does not turn the
        // screen by itself, so rotate applies the new configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        rotate(controller, "+land");
        assertEquals(View.GONE, play.findViewById(R.id.rlTop).getVisibility());
        assertTrue(player.isShown());
        // In full screen the top bar is hidden, and the player takes the whole landscape height.
        assertEquals(play.getResources().getDisplayMetrics().heightPixels, player.getLayoutParams().height);
        assertNotNull(playerButton(play, "退出全屏"));

        // Back in full screen returns to portrait instead of finishing the screen.
        back(play);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        rotate(controller, "+port");
        assertEquals(View.VISIBLE, play.findViewById(R.id.rlTop).getVisibility());
        // Back in portrait, the player is 16:9 again: its height is width × 9 / 16, for example
        // 1080 wide gives 607.
        assertEquals(player.getLayoutParams().width * 9 / 16, player.getLayoutParams().height);
        assertFalse(play.isFinishing());

        playerButton(play, "关闭").performClick();
        // Closing hides the player and shows the play icon again; after that, back finishes the
        // screen.
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.ivPlay).getVisibility());
        back(play);
        assertTrue(play.isFinishing());
    }

    @Test
    public void skillArticlesLoadMoreAtTheEndAndPullingDownStartsAgainFromTheFirstPage() {
        HomeActivity home = skills();
        XRefreshView xrSkills = home.findViewById(R.id.xrSkills);
        RecyclerView rvSkills = home.findViewById(R.id.rvSkills);
        // Twenty articles and the footer.
        assertEquals(21, rvSkills.getAdapter().getItemCount());

        rvSkills.scrollBy(0, 100000);
        settleDelayed();
        // The second page held one article and was the last page.
        assertEquals(22, rvSkills.getAdapter().getItemCount());
        assertEquals("没有更多了", footer(rvSkills).getText().toString());

        // Scrolls back to the top, because XRefreshView only starts a pull-down from the top of
        // the list.
        rvSkills.scrollBy(0, -100000);
        long t = SystemClock.uptimeMillis();
        int slop = ViewConfiguration.get(home).getScaledTouchSlop();
        // All the events share one down time, so they form a single gesture. The first move goes
        // past the touch slop to start the drag, and the second pulls far enough to trigger the
        // refresh.
        touch(xrSkills, t, MotionEvent.ACTION_DOWN, 10);
        touch(xrSkills, t, MotionEvent.ACTION_MOVE, 10 + slop * 2);
        touch(xrSkills, t, MotionEvent.ACTION_MOVE, 10 + slop * 6);
        touch(xrSkills, t, MotionEvent.ACTION_UP, 10 + slop * 6);
        // The header is the refresh view's first child; it stays visible while the refresh is
        // running.
        View header = xrSkills.getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        settleDelayed();
        assertEquals(View.GONE, header.getVisibility());
        // The refresh starts again from page one: twenty articles and the footer, with the footer
        // back to its pull-up prompt.
        assertEquals(21, rvSkills.getAdapter().getItemCount());
        assertEquals("上拉加载更多", footer(rvSkills).getText().toString());
    }

    @Test
    public void anArticleShowsItsTitleAuthorTextAndImages() {
        HomeActivity home = skills();
        RecyclerView rvSkills = home.findViewById(R.id.rvSkills);
        rvSkills.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChapterDetailsActivity details = Robolectric.buildActivity(ChapterDetailsActivity.class, started(home)).setup().get();
        CytaraHost.settle();

        assertEquals("让PPT更高级的5个配色原则", text(details, R.id.tvTitle));
        assertEquals("设计师小王", text(details, R.id.tvUserName));
        assertEquals("2019-12-18 09:00:00", text(details, R.id.tvCreateTime));
        // Title, author, time and text are all in the list's first row, which text reads.
        assertEquals("配色决定了一份演示的第一印象。先定一个主色，再选一两个辅助色……", text(details, R.id.tvContent));
        ListView lvChapter = details.findViewById(R.id.lvChapter);
        // Two rows: the text row, then one image row with its caption.
        assertEquals(2, lvChapter.getAdapter().getCount());
        View image = lvChapter.getAdapter().getView(1, null, lvChapter);
        assertEquals("主色与辅助色", ((TextView) image.findViewById(R.id.tvDescription)).getText().toString());
        // The image loads asynchronously, so the test settles again before checking that the cover
        // has a drawable.
        CytaraHost.settle();
        assertNotNull(((ImageView) image.findViewById(R.id.ivCover)).getDrawable());
    }

    /** A new user's HomeActivity on the Bbs tab. */
    private static HomeActivity bbs() {
        HomeActivity home = CytaraHost.startHome();
        // The app starts as a new user, then the Bbs tab is selected and its first list loads.
        home.findViewById(R.id.btnBbs).performClick();
        CytaraHost.settle();
        return home;
    }

    /** The same on the skill forum's tab. */
    private static HomeActivity skills() {
        HomeActivity home = bbs();
        ((TabLayout) home.findViewById(R.id.indicator)).getTabAt(1).select();
        CytaraHost.settle();
        return home;
    }

    /** The lists ask the server half a second after the pull: that wait, then the answer. */
    private static void settleDelayed() {
        CytaraHost.settle();
        // A single settle is not enough. Its final two-second idle fires the half-second delayed
        // request, but the answer only arrives after that idle, so the second settle's polling
        // loop is what delivers it.
        CytaraHost.settle();
    }

    private static Intent started(HomeActivity home) {
        // Each call takes the next intent off HomeActivity's queue of started screens, so each
        // started screen is read once.
        return shadowOf(home).getNextStartedActivity();
    }

    private static TextView footer(RecyclerView list) {
        // The adapter's custom load-more view is the footer TextView whose text shows the paging
        // state.
        return (TextView) ((BaseRecyclerAdapter<?>) list.getAdapter()).getCustomLoadMoreView();
    }

    private static String text(ChapterDetailsActivity details, int id) {
        // Reads the field from the list's first child, so that row must be laid out, meaning it is
        // scrolled into view.
        return ((TextView) ((ListView) details.findViewById(R.id.lvChapter)).getChildAt(0).findViewById(id)).getText().toString();
    }

    private static List<Boolean> playing(ListView lvCatalogs) {
        List<Boolean> playing = new ArrayList<>();
        // The playing color is sousuilib's theme color. Rows are built fresh by the adapter for
        // each position, so lessons that are off screen are counted too.
        int theme = lvCatalogs.getResources().getColor(cn.sousuilib.R.color.theme);
        for (int i = 0; i < lvCatalogs.getAdapter().getCount(); i++) {
            View row = lvCatalogs.getAdapter().getView(i, null, lvCatalogs);
            playing.add(((TextView) row.findViewById(R.id.tvName)).getCurrentTextColor() == theme);
        }
        return playing;
    }

    private static String playerText(CourcePlayActivity play) {
        ViewGroup player = play.findViewById(R.id.videoPlayer);
        return ((TextView) player.getChildAt(0)).getText().toString();
    }

    private static View playerButton(CourcePlayActivity play, String label) {
        ViewGroup player = play.findViewById(R.id.videoPlayer);
        for (int i = 0; i < player.getChildCount(); i++) {
            // Every child of the player is read as a TextView. If no label matches, the method
            // returns null.
            if (label.equals(((TextView) player.getChildAt(i)).getText().toString())) {
                return player.getChildAt(i);
            }
        }
        return null;
    }

    /** The phone turns as the screen asked: the new configuration reaches the activity. */
    private static void rotate(ActivityController<CourcePlayActivity> controller, String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        // Hands the application's changed configuration to the activity, as a real rotation would.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    private static void back(CourcePlayActivity play) {
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void touch(View view, long downTime, int action, float y) {
        // The x position is fixed at 50; only y moves, since the pull is vertical.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }
}

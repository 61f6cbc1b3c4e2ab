/*
 * Checks the home screen's four tabs through Robolectric against a stub server reset before each
 * test. It covers the home tab's banners and featured rows, the shop tab's list with its category
 * menu and shortcuts, the forum tab's courses and skill articles, and the My tab, which needs a
 * login and falls back to the home tab when logged out. Each action that loads data is followed by
 * CytaraHost.settle before its results are asserted. Launches are read through started, which pops
 * Robolectric's next started activity, so each check takes one intent in launch order.
 */
package cn.cytara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cytara.bean.CategoryBean;
import cn.cytara.sousuilib.activity.WebBrowseActivity;
import cn.cytara.utils.SharedUtils;

import com.google.android.material.tabs.TabLayout;
import com.selredex.activity.DocTestHost;
import com.selredex.activity.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServerRule;

/** cytara's HomeActivity and its four tabs, as a new user finds them after the start. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        CytaraHost.reset(server.server());
    }

    @Test
    public void homeShowsTheBannersAndFeaturedGoodsWhichOpenTheirScreens() {
        HomeActivity home = CytaraHost.startHome();

        // Once the banners load, the dot row under them holds three children.
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.llDot)).getChildCount());
        ListView lvHomes = home.findViewById(R.id.lvHomes);
        // The home list puts each category heading before its featured goods: PPT模板 then two
        // goods, WORD文档 then one, and so on.
        assertEquals(Arrays.asList("PPT模板", "年终工作总结PPT", "创业融资计划书PPT", "WORD文档", "应届生求职简历",
                "EXCEL表格", "公司年度财务报表", "海报设计", "春节促销海报"), CytaraHost.rows(lvHomes));

        Gallery gallery = home.findViewById(R.id.gyRecommend);
        // The gallery is clicked at whatever position it has selected, so the test does not rely
        // on its starting index; that first banner opens the VIP recharge screen.
        int first = gallery.getSelectedItemPosition();
        gallery.performItemClick(gallery.getSelectedView(), first, first);
        assertEquals(RechargeVipActivity.class.getName(), started(home).getComponent().getClassName());
        // The next banner opens the web browser screen, with the stub server's skills page as its
        // url extra.
        gallery.performItemClick(gallery.getSelectedView(), first + 1, first + 1);
        Intent page = started(home);
        assertEquals(WebBrowseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "cytara/pages/skills.html", page.getStringExtra("url"));

        // Child 1 of the list is the row whose more link opens PPT模板's goods list, and both that
        // link and its goods grid are clicked from it.
        View row = lvHomes.getChildAt(1);
        row.findViewById(R.id.tvMore).performClick();
        Intent more = started(home);
        assertEquals(GoodsListsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("PPT模板", ((CategoryBean) more.getSerializableExtra("category")).getName());
        // A click on that row's goods grid starts details with goodsId 103.
        row.findViewById(R.id.gvRightGoods).performClick();
        assertEquals(103, started(home).getIntExtra("goodsId", 0));
    }

    @Test
    public void shopListsFeaturedGoodsFilteredByTheCategoryMenuAndOpensTheShortcuts() {
        HomeActivity home = CytaraHost.startHome();
        home.findViewById(R.id.btnDesign).performClick();
        CytaraHost.settle();

        ListView lvGoods = home.findViewById(R.id.lvGoods);
        // The shop tab first shows the featured goods from every category.
        assertEquals(Arrays.asList("春节促销海报", "年终工作总结PPT", "应届生求职简历", "创业融资计划书PPT", "公司年度财务报表"),
                CytaraHost.rows(lvGoods));

        // the menu's label, in the shop's own layout (the home tab's list has tvTitles too)
        TextView tvTitle = ((View) lvGoods.getParent()).findViewById(R.id.tvTitle);
        tvTitle.performClick();
        // The title label opens the category menu as a popup, found as Robolectric's latest popup
        // window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lvMune = menu.getContentView().findViewById(R.id.lvMune);
        assertEquals(Arrays.asList("精选商品", "PPT模板", "WORD文档", "EXCEL表格", "海报设计"), CytaraHost.rows(lvMune));
        // Position 2 is WORD文档 in the menu above; picking it closes the popup, relabels the title
        // and narrows lvGoods to that category's single good.
        lvMune.performItemClick(null, 2, 2);
        CytaraHost.settle();
        assertFalse(menu.isShowing());
        assertEquals("WORD文档", tvTitle.getText().toString());
        assertEquals(Collections.singletonList("应届生求职简历"), CytaraHost.rows(lvGoods));
        // Clicking position 2 of this narrowed list starts details with goodsId 105.
        lvGoods.performItemClick(null, 2, 2);
        assertEquals(105, started(home).getIntExtra("goodsId", 0));

        // The shortcuts and the category names they must pass are matched by index, so rlInvite
        // must open 海报设计.
        int[] shortcuts = {R.id.rlPpt, R.id.rlWord, R.id.rlExcel, R.id.rlInvite};
        String[] names = {"PPT模板", "WORD文档", "EXCEL表格", "海报设计"};
        for (int i = 0; i < shortcuts.length; i++) {
            home.findViewById(shortcuts[i]).performClick();
            // Each launch is checked before the next click, since started pops one intent at a
            // time.
            Intent list = started(home);
            assertEquals(GoodsListsActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(names[i], ((CategoryBean) list.getSerializableExtra("category")).getName());
        }
    }

    @Test
    public void bbsShowsTheCoursesAndTheRecommendedSkillArticles() {
        HomeActivity home = CytaraHost.startHome();
        home.findViewById(R.id.btnBbs).performClick();
        CytaraHost.settle();

        TabLayout indicator = home.findViewById(R.id.indicator);
        // The forum tab's indicator has the courses tab first and the skills forum second.
        assertEquals("视频教程", indicator.getTabAt(0).getText().toString());
        assertEquals("技能论坛", indicator.getTabAt(1).getText().toString());
        // Only the first four course titles and the first two article titles are compared; subList
        // throws if fewer rows have loaded, and any extra rows are ignored.
        assertEquals(Arrays.asList("PPT入门：从零做出第一份演示", "动画与切换效果精讲", "Excel函数实战", "Word长文档排版"),
                CytaraHost.rows((RecyclerView) home.findViewById(R.id.rvCourses)).subList(0, 4));
        assertEquals(Arrays.asList("让PPT更高级的5个配色原则", "一页纸讲清楚项目进度"),
                CytaraHost.rows((RecyclerView) home.findViewById(R.id.rvSkills)).subList(0, 2));
    }

    @Test
    public void myNeedsALoginThenShowsTheProfileAndVipUntilLogout() {
        HomeActivity home = CytaraHost.startHome();
        home.findViewById(R.id.btnMy).performClick();
        // Without a login the My tab shows a toast, keeps the home tab selected and starts the
        // login screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(home.findViewById(R.id.btnHome).isSelected());
        Intent intent = started(home);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        // The login screen is built from the very intent home started, so it gets whatever extras
        // home gave it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.etPwd)).setText("000000");
        // A wrong password leaves the login screen open with an error toast; the right password
        // for the same phone finishes it after settling.
        login.findViewById(R.id.btnLogin).performClick();
        CytaraHost.settle();
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.etPwd)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        CytaraHost.settle();
        assertTrue(login.isFinishing());

        // After login the My tab stays selected and shows the stub user's name, a plain-user
        // status and an enabled recharge entry.
        home.findViewById(R.id.btnMy).performClick();
        CytaraHost.settle();
        assertTrue(home.findViewById(R.id.btnMy).isSelected());
        assertEquals("设计师小王", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("普通用户", ((TextView) home.findViewById(R.id.tvVipStatus)).getText().toString());
        TextView tvVipRecharge = home.findViewById(R.id.tvVipRecharge);
        assertEquals("充值会员", tvVipRecharge.getText().toString());
        assertTrue(tvVipRecharge.isEnabled());
        // Logged in, the window has a 修改密码 entry and no 登录/注册 entry, as found through
        // DocTestHost.text.
        assertNotNull(DocTestHost.text(home.getWindow().getDecorView(), "修改密码"));
        assertNull(DocTestHost.text(home.getWindow().getDecorView(), "登录/注册"));

        // tvLogin on the logged-in profile logs out: it starts the login screen, returns to the
        // home tab and leaves the stored token empty, so a later My click asks for login again.
        home.findViewById(R.id.tvLogin).performClick();
        CytaraHost.settle();
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
        assertTrue(home.findViewById(R.id.btnHome).isSelected());
        assertTrue(SharedUtils.getToken(home).isEmpty());
        home.findViewById(R.id.btnMy).performClick();
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void backTwiceWithoutSwitchingTabsLeaves() {
        // The first back press only shows a toast; switching tabs before the second press resets
        // that, so the second does not leave, and only a third press with no switch in between
        // moves the task to the back.
        HomeActivity home = CytaraHost.startHome();
        back(home);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.btnBbs).performClick();
        back(home);
        assertFalse(shadowOf(home).isTaskMovedToBack());
        back(home);
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }

    /**
     * Sends one full back press, a down event then an up event, both through dispatchKeyEvent as a
     * device key would arrive.
     */
    private static void back(HomeActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Pops the next activity intent home started; each call takes one launch in order, and
     * Robolectric returns null when none is left.
     */
    private static Intent started(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }
}
